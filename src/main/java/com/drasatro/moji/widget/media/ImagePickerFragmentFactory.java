/*
 * Shows the device's scanned images in a four-column grid, optionally with a camera cell at
 * position 0, and returns the chosen paths through the options' callback before finishing the host
 * activity. MediaScanTask fills the item list through onScanned, and taps on the grid go to
 * onItemClick. With a max count of one or less, a tap (or a camera photo) goes through pick, to
 * the preview or straight out. With a larger max, taps toggle items in the options' selected list
 * and the done button delivers them. The options object is the shared state: it holds the
 * selection, the limits and the callback, and it must be set before the view is created.
 */
package com.drasatro.moji.widget.media;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import app.util.DeviceUtils;
import app.util.ToastUtils;

/**
 * Builds the picker page for a set of options.
 */
final class ImagePickerFragmentFactory {

    private ImagePickerFragmentFactory() {
    }

    /**
     * The options must be non-null, because onCreateView reads their max count right away.
     */
    static Fragment newInstance(ImagePickerOptions options) {
        PickerFragment fragment = new PickerFragment();
        fragment.options = options;
        // Kept across a configuration change, so the page keeps its options.
        fragment.setRetainInstance(true);
        return fragment;
    }

    /**
     * Grid of the device's images, newest first, with an optional camera cell in front. One image
     * is previewed (and cropped) before it is handed on; several are picked with the done button.
     */
    public static class PickerFragment extends Fragment implements MediaLoadListener, MediaScanTask.ScanCallback {

        /**
         * These request codes let onActivityResult tell a camera result apart from a preview
         * result.
         */
        private static final int REQUEST_CAMERA = 1;
        private static final int REQUEST_PREVIEW = 9;

        private ImagePickerOptions options;
        /**
         * Holds only the scanned media, in grid order. With the camera cell shown, adapter
         * positions are one higher than indexes here.
         */
        private final List<MediaItem> items = new ArrayList<>();
        private RecyclerView.Adapter<RecyclerView.ViewHolder> adapter;
        private TextView doneButton;
        /**
         * Set in onLoadStart before the camera starts and read when its result comes back. If the
         * media store insert returned null, the camera result is ignored.
         */
        private Uri cameraUri;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            LinearLayout root = new LinearLayout(getContext());
            root.setOrientation(LinearLayout.VERTICAL);
            RecyclerView grid = new RecyclerView(getContext());
            grid.setLayoutManager(new GridLayoutManager(getContext(), 4));
            adapter = new GridAdapter();
            grid.setAdapter(adapter);
            // A height of 0 with weight 1 lets the grid fill whatever space the wrap-content done
            // button leaves.
            root.addView(grid, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
            doneButton = new TextView(getContext());
            doneButton.setGravity(Gravity.CENTER);
            int padding = DeviceUtils.dp2px(getContext(), 14);
            doneButton.setPadding(padding, padding, padding, padding);
            doneButton.setOnClickListener(v -> deliverSelection());
            // The done button is for picking several images; one image goes through the preview.
            doneButton.setVisibility(options.getMaxCount() > 1 ? View.VISIBLE : View.GONE);
            root.addView(doneButton, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // Shows the count at once; with nothing picked and a max of 9 the text ends in
            // "(0/9)".
            updateDoneButton();
            return root;
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            ((MediaLoader) requireActivity()).setPickerFragment(this);
            // A scan starts each time the view is created. onScanned replaces the list rather than
            // appending, so a rescan does not duplicate cells.
            new MediaScanTask(requireContext(), this).start();
        }

        @Override
        public void onScanned(List<MediaItem> list, List<MediaFolder> folders) {
            items.clear();
            items.addAll(list);
            adapter.notifyDataSetChanged();
        }

        @Override
        public void onItemScanned(MediaItem item) {
        }

        /** Camera permission granted: take a photo into the media store. */
        @Override
        public void onLoadStart() {
            ContentValues values = new ContentValues();
            // The name carries the current time in milliseconds, so successive photos get
            // different names.
            values.put(MediaStore.Images.Media.DISPLAY_NAME, "moji_" + System.currentTimeMillis() + ".jpg");
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            // The media store entry is created first so the camera app can write into it through
            // EXTRA_OUTPUT.
            cameraUri = requireContext().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
            // If no activity can take the capture intent, the error is only printed and the grid
            // stays as it was.
            try {
                startActivityForResult(intent, REQUEST_CAMERA);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onLoadEnd() {
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            // Cancelled or failed results are dropped for both request codes.
            if (resultCode != Activity.RESULT_OK)
                return;
            if (requestCode == REQUEST_CAMERA && cameraUri != null) {
                MediaItem item = new MediaItem();
                // The stored path is the content URI's string, not a file path.
                item.setPath(cameraUri.toString());
                pick(item);
            } else if (requestCode == REQUEST_PREVIEW) {
                // The preview has handed the image on already.
                requireActivity().finish();
            }
        }

        private void onItemClick(int position) {
            if (options.isShowCamera() && position == 0) {
                ((MediaLoader) requireActivity()).load();
                return;
            }
            // With the camera shown, tapping position 3 selects items[2].
            MediaItem item = items.get(options.isShowCamera() ? position - 1 : position);
            if (options.getMaxCount() <= 1) {
                pick(item);
                return;
            }
            // This list belongs to the options, so the preview and the callback see the same
            // selection.
            List<MediaItem> selected = options.getSelectedPaths();
            // Deselecting is checked before the limit, so a full selection can still be reduced.
            if (item.isSelected()) {
                item.setSelected(false);
                selected.remove(item);
            } else if (selected.size() >= options.getMaxCount()) {
                ToastUtils.showToastTextFallback(getContext(), "最多选择" + options.getMaxCount() + "张图片");
                return;
            } else {
                item.setSelected(true);
                selected.add(item);
            }
            // The adapter position already includes the camera offset, so the tapped cell is the
            // one redrawn.
            adapter.notifyItemChanged(position);
            updateDoneButton();
        }

        /** A single image goes to the preview when it is enabled, else straight back. */
        private void pick(MediaItem item) {
            // A single pick replaces any earlier selection with just this item.
            options.getSelectedPaths().clear();
            options.getSelectedPaths().add(item);
            if (options.isPreviewEnabled()) {
                ImagePreviewActivity.startPreviewForResult(this, options);
            } else {
                deliverSelection();
            }
        }

        private void deliverSelection() {
            // With nothing selected, the done button does nothing and the picker stays open.
            if (options.getSelectedPaths().isEmpty())
                return;
            options.getCallback().onResult(MediaFileUtils.toPathArray(options.getSelectedPaths()));
            requireActivity().finish();
        }

        private void updateDoneButton() {
            doneButton.setText("完成(" + options.getSelectedPaths().size() + "/" + options.getMaxCount() + ")");
        }

        private class GridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                // The image is added as child 0 and the label as child 1; onBindViewHolder reads
                // them back by these indexes.
                SquareLayout cell = new SquareLayout(parent.getContext());
                int margin = DeviceUtils.dp2px(parent.getContext(), 1);
                ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.setMargins(margin, margin, margin, margin);
                cell.setLayoutParams(params);
                ImageView image = new ImageView(parent.getContext());
                image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                cell.addView(image);
                TextView label = new TextView(parent.getContext());
                label.setGravity(Gravity.CENTER);
                label.setTextColor(Color.WHITE);
                cell.addView(label);
                return new RecyclerView.ViewHolder(cell) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                ViewGroup cell = (ViewGroup) holder.itemView;
                ImageView image = (ImageView) cell.getChildAt(0);
                TextView label = (TextView) cell.getChildAt(1);
                // The position is read when the click happens, not when the cell is bound, so it
                // stays right if the list shifts.
                cell.setOnClickListener(v -> onItemClick(holder.getAdapterPosition()));
                if (options.isShowCamera() && position == 0) {
                    // Clearing the drawable keeps a reused cell from showing a photo it held
                    // before.
                    image.setImageDrawable(null);
                    image.setBackgroundColor(Color.GRAY);
                    label.setText("拍照");
                    return;
                }
                MediaItem item = items.get(options.isShowCamera() ? position - 1 : position);
                // Glide loads the image asynchronously into the view.
                Glide.with(image).load(item.getPath()).into(image);
                // A selected image is dimmed and ticked.
                image.setColorFilter(item.isSelected() ? 0x88000000 : 0);
                label.setText(item.isSelected() ? "✓" : "");
            }

            @Override
            public int getItemCount() {
                // Two photos with the camera shown give 3 cells.
                return items.size() + (options.isShowCamera() ? 1 : 0);
            }
        }
    }
}
