/*
 * A popup strip of font sizes in a horizontal RecyclerView under a TrianglePopupLinearLayout whose
 * pointer is aimed at the anchor view. SizeAdapter holds a fixed list of sizes and the selected
 * position, which a tap moves by default and which setSelectedSize or selectPosition set from
 * outside. showBelow sets the shown flag and dismiss clears it about 100 ms later through a
 * background post, so isPanelShown lags the popup's real state.
 */
package com.drasatro.moji.view.write;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.util.AppPrefs;
import app.util.AppResources;
import app.util.DeviceUtils;
import gallery.GridSpacingDecoration;
import ui.adapter.BaseListAdapter;
import ui.adapter.ItemViewHolder;

import com.drasatro.moji.R;
import com.drasatro.moji.widget.TrianglePopupLinearLayout;

public class DemoFontSizePopupWindow extends PopupWindow {

    @SuppressLint("InflateParams")
    public DemoFontSizePopupWindow(Context context) {
        super(LayoutInflater.from(context).inflate(R.layout.popup_demo_font_size, null), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOutsideTouchable(true);

        View v = getContentView();
        recyclerView = v.findViewById(R.id.recyclerView);
        triangleLayout = v.findViewById(R.id.triangle_layout);

        setupRecyclerView(context);
    }

    private void setupRecyclerView(Context context) {
        adapter = new SizeAdapter(context);
        RecyclerView.LayoutManager manager = new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false);
        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new GridSpacingDecoration(DeviceUtils.dp2px(context, 16.0F), DeviceUtils.dp2px(context, 12.0F)));

        adapter.setOnItemClickListener(this::onItemClick);
    }

    @Override
    public void dismiss() {
        super.dismiss();

        DeviceUtils.postDelayedBackground(this::markHidden, 100L);
    }

    public void showBelow(View anchor) {
        int[] loc = new int[2];
        anchor.getLocationInWindow(loc);
        // The y offset moves the popup's top from the anchor's bottom to 56 dp above the anchor's
        // top; the x offset -loc[0] aligns the full-width popup with the window's left edge.
        showAsDropDown(anchor, -loc[0], -anchor.getHeight() - DeviceUtils.dp2px(getContentView().getContext(), 56.0F));
        // The pointer centre is the anchor's middle plus 6 dp, in window pixels; at density 3 with
        // loc[0] = 90 and width 60 that is 90 + 30 + 18 = 138.
        triangleLayout.setTriangleCenterIndex(loc[0] + anchor.getWidth() / 2 + DeviceUtils.dp2px(getContentView().getContext(), 6.0F) - DeviceUtils.dp2px(getContentView().getContext(), 0.0F));

        shown = true;
    }

    private void markHidden() {
        shown = false;
    }

    private void onItemClick(View view, int position, long viewType) {
        adapter.setSelectedPosition(position);
    }

    public static class SizeAdapter extends BaseListAdapter<Integer> {

        public SizeAdapter(Context context) {
            super(context, 0);

            // Nineteen sizes from 12 to 30 one step apart, then 40 to 72 in steps of 8, for 24
            // entries in all; position 19 holds 40.
            for (int i = 12; i <= 30; i++) {
                add(i);
            }
            add(40);
            add(48);
            add(56);
            add(64);
            add(72);
        }

        /**
         * Read once when the adapter is built, so a later theme change does not recolour the
         * unselected sizes of this adapter.
         */
        private final boolean nightMode = AppPrefs.getInstance().shouldUseDarkTheme();

        @Override
        protected int getLayoutId(int i) {
            return R.layout.item_demo_font_size;
        }

        @Override
        protected void bindItem(ItemViewHolder holder, Integer element, int position) {
            TextView tvSize = holder.getTextView(R.id.tv_size);
            tvSize.setText(String.valueOf(element));

            if (position == selectedPosition) {
                // The selected size is drawn in the accent color, and the rest use the day or
                // night text color.
                tvSize.setTextColor(AppResources.getColor2(R.color.accent_color));
            } else {
                tvSize.setTextColor(AppResources.getColor2(nightMode ? R.color.night_text : R.color.day_text));
            }
        }

        /**
         * The first exactly equal size is selected; with no match, such as 35, the previous
         * selection stays as it was.
         */
        public void selectSize(int size) {
            for (int i = 0; i < items.size(); i++) {
                if (size == items.get(i).intValue()) {
                    setSelectedPosition(i);
                    return;
                }
            }
        }

    }

    public SizeAdapter getAdapter() {
        return adapter;
    }

    public boolean isPanelShown() {
        return shown;
    }

    public void setSelectedSize(int size) {
        adapter.selectSize(size);
    }

    public void setItemClickListener(BaseListAdapter.OnItemClickListener listener) {
        adapter.setOnItemClickListener(listener);
    }

    public void selectPosition(int position) {
        adapter.setSelectedPosition(position);
    }

    private SizeAdapter adapter;
    private final RecyclerView recyclerView;
    private final TrianglePopupLinearLayout triangleLayout;

    private boolean shown;

}
