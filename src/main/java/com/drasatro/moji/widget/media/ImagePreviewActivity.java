/*
 * Shows the first selected image and lets the user either return the selection or send it to the
 * crop screen. The static options come from startPreviewForResult, which starts this activity from
 * a fragment with request code 9. A confirmed or cropped result goes to the options' callback, and
 * then RESULT_OK is set and the activity finishes.
 */
package com.drasatro.moji.widget.media;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.OnClick;

import com.drasatro.moji.R;
import com.drasatro.moji.base.activity.BaseActivity;

import java.io.File;

import com.bumptech.glide.Glide;
import app.util.EventLogger;

@SuppressLint("NonConstantResourceId")
public class ImagePreviewActivity extends BaseActivity implements View.OnClickListener {
    private static ImagePickerOptions pickerOptions;
    @BindView(R.id.iv_preview)
    ImageView mImageView;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_image_preview;
    }

    @Override
    protected void initData() {

    }

    public static void startPreviewForResult(Fragment paramFragment, ImagePickerOptions paramMediaPickerOptions) {
        ImagePreviewActivity.pickerOptions = paramMediaPickerOptions;
        paramFragment.startActivityForResult(new Intent(paramFragment.getActivity(), ImagePreviewActivity.class), 9);
    }

    @Override
    protected void initViews() {
        setSwipeBackEnabled(false);
        // Only the first entry of getSelectedPaths is shown, so the list must hold at least one
        // item when the view is set up.
        Glide.with(this).load(pickerOptions.getSelectedPaths().get(0).getPath()).into(mImageView);
    }

    @Override
    protected void onActivityResult(int paramInt1, int paramInt2, Intent paramIntent) {
        super.onActivityResult(paramInt1, paramInt2, paramIntent);
        // 5: result carrying the cropped image path
        if (paramInt1 == 5 && paramInt2 == RESULT_OK && paramIntent != null) {
            String str = paramIntent.getStringExtra("crop_path");
            // A missing crop file leaves the preview open and sends no result.
            if (!new File(str).exists()) {
                return;
            }
            pickerOptions.getCallback().onResult(new String[]{paramIntent.getStringExtra("crop_path")});
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    @OnClick({R.id.btn_crop, R.id.btn_confirm})
    @SuppressLint("NonConstantResourceId")
    public void onClick(View paramView) {
        switch (paramView.getId()) {
            case R.id.btn_confirm:
                // With a crop size the picture goes through the crop, which hands back a file.
                if (pickerOptions.getCropWidth() > 0) {
                    ImageEditActivity.launch(this, pickerOptions);
                    return;
                }
                // Without a crop size, every selected path is returned, not only the one shown.
                pickerOptions.getCallback().onResult(MediaFileUtils.toPathArray(pickerOptions.getSelectedPaths()));
                setResult(RESULT_OK);
                finish();
                return;
            default:
                return;
            // The crop button ignores the crop width and always opens the crop screen.
            case R.id.btn_crop:
                EventLogger.logEvent(this, "create_photo_cut", "裁剪");
                ImageEditActivity.launch(this, pickerOptions);
        }
    }
}
