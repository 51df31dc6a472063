/*
 * launch stores the options in a static field and starts this screen for a result. initViews
 * applies a fixed crop ratio when one is set and wires the buttons. initData decodes the first
 * selected path, from a content URI or a file, scales wide images down and shows the result.
 * Confirm writes the crop as a JPEG into the cache directory and finishes with RESULT_OK and its
 * path; cancel or any failure finishes without a result.
 */
package com.drasatro.moji.widget.media;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.drasatro.moji.R;
import com.drasatro.moji.base.activity.BaseActivity;
import com.edmodo.cropper.CropImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * Crops the picked image, at the options' crop ratio when one is set, and returns the path of
 * the cropped copy as "crop_path".
 */
public class ImageEditActivity extends BaseActivity {

    /** Set by launch, read once the screen starts. */
    private static ImagePickerOptions pickerOptions;
    private CropImageView cropView;

    public static void launch(Activity activity, ImagePickerOptions options) {
        // The options travel in a static field rather than the intent, so launch must run before
        // the screen starts, and every instance reads the latest options.
        pickerOptions = options;
        // The preview waits for request code 5.
        activity.startActivityForResult(new Intent(activity, ImageEditActivity.class), 5);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_image_edit;
    }

    @Override
    protected void initViews() {
        setSwipeBackEnabled(false);
        cropView = findViewById(R.id.crop_view);
        // The ratio is fixed only when both dimensions are positive; otherwise the crop is free.
        if (pickerOptions.getCropWidth() > 0 && pickerOptions.getCropHeight() > 0) {
            cropView.setFixedAspectRatio(true);
            cropView.setAspectRatio(pickerOptions.getCropWidth(), pickerOptions.getCropHeight());
        }
        findViewById(R.id.btn_cancel).setOnClickListener(v -> finish());
        findViewById(R.id.btn_confirm).setOnClickListener(v -> saveCrop());
    }

    @Override
    protected void initData() {
        String path = pickerOptions.getSelectedPaths().get(0).getPath();
        // Paths starting with content: are opened through the ContentResolver and all others as
        // files; try-with-resources closes the stream.
        try (InputStream in = path.startsWith("content:")
                ? getContentResolver().openInputStream(Uri.parse(path)) : new java.io.FileInputStream(path)) {
            // Large photos are scaled down to twice the screen width.
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            int limit = getResources().getDisplayMetrics().widthPixels * 2;
            if (bitmap != null && bitmap.getWidth() > limit)
                bitmap = Bitmap.createScaledBitmap(bitmap, limit, bitmap.getHeight() * limit / bitmap.getWidth(), true);
            cropView.setImageBitmap(bitmap);
        } catch (Exception e) {
            e.printStackTrace();
            // On any open or decode failure the screen closes with no result set, so the caller
            // gets RESULT_CANCELED.
            finish();
        }
    }

    private void saveCrop() {
        // The timestamp gives each crop its own file in the cache directory.
        File file = new File(getCacheDir(), "crop_" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            cropView.getCroppedImage().compress(Bitmap.CompressFormat.JPEG, 90, out);
            // The result is set only after the compress call returns without throwing; finish runs
            // either way, so a failure leaves RESULT_CANCELED.
            setResult(RESULT_OK, new Intent().putExtra("crop_path", file.getAbsolutePath()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        finish();
    }
}
