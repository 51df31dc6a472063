/*
 * Picks an image through the system content chooser, decodes a barcode or QR code from its pixels
 * with ZXing, and shows the text in a dialog. The screen finishes whenever the flow ends: when
 * picking is cancelled, when decoding fails, or when the result dialog is dismissed. Confirming
 * opens the text in a viewer only when it is an http or https link.
 */
package com.drasatro.moji.view.scan;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import com.drasatro.moji.R;
import com.drasatro.moji.base.activity.swipe.SwipeBackActivity;
import com.drasatro.moji.base.dialog.BaseDialog;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import java.io.InputStream;

import app.util.ToastUtils;

/**
 * Scan: stand-in for the camera scanner. It reads the code from a picture the user picks and
 * shows its text; a link can be opened from there.
 */
public class ScanActivity extends SwipeBackActivity {

    public static void start(Context context) {
        context.startActivity(new Intent(context, ScanActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only on a fresh start, so an activity recreated from saved state does not open the
        // picker a second time.
        if (savedInstanceState == null)
            startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or a missing URI closes the screen without a message.
        if (resultCode != RESULT_OK || data == null || data.getData() == null) {
            finish();
            return;
        }
        String text;
        // Any failure in this block reaches the catch and ends with a toast: an unreadable stream,
        // a null bitmap, or no code found.
        try (InputStream in = getContentResolver().openInputStream(data.getData())) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            // ZXing reads luminance from ARGB ints, so every pixel is copied out; a 1000x800
            // picture gives an array of 800000.
            int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
            bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
            text = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                    new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
        } catch (Exception e) {
            ToastUtils.showToastTextFallback(this, "未识别到二维码");
            finish();
            return;
        }
        // Worked out once for the listener; text that is not a link is only shown.
        boolean link = text.startsWith("http://") || text.startsWith("https://");
        BaseDialog dialog = new BaseDialog.Builder(this)
                .setTitle(R.string.tip)
                .setMessage(text)
                .setPositiveText(R.string.confirm)
                .setPositiveListener(v -> {
                    if (link)
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(text)));
                })
                .setNegativeText(R.string.cancel)
                .setDismissListener(d -> finish())
                .create();
        dialog.show();
    }
}
