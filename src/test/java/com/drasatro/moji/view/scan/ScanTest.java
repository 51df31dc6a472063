/*
 * Checks the Home screen's scan entry against pictures in the test media store. Each case writes a
 * generated QR code as a PNG into that store. It then taps the scan entry, answers the gallery
 * pick with the picture's content URI and checks what the scan screen does with the decoded text.
 * A link is shown and opened with a view intent after confirming, and plain text is only shown.
 * The store's first picture holds no code and ends in a toast. TestMedia.install must run before
 * code is called, because code places its files beside the first installed one.
 */
package com.drasatro.moji.view.scan;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.TextView;

import com.drasatro.moji.R;
import com.drasatro.moji.StartApp;
import com.drasatro.moji.TestMedia;
import com.drasatro.moji.view.SignedIn;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import static com.drasatro.moji.TestServer.click;
import static com.drasatro.moji.TestServer.next;
import static com.drasatro.moji.TestServer.toast;
import static com.drasatro.moji.TestServer.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Home's 扫一扫: a picture picked from the gallery, over the test's media store. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScanTest {
    @Rule
    public SignedIn user = new SignedIn();

    /** A QR code of the text, saved in the gallery; its address there. */
    private static Uri code(String text) throws Exception {
        // The encoder and the bitmap below use the same 200 by 200 size, so each matrix cell
        // becomes exactly one pixel.
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
        int[] pixels = new int[200 * 200];
        // The fill is row-major: index i maps to x = i % 200 and y = i / 200, so i = 201 reads
        // cell (1, 1). Set cells become black and the rest white.
        for (int i = 0; i < pixels.length; i++) pixels[i] = matrix.get(i % 200, i / 200) ? Color.BLACK : Color.WHITE;
        // The name uses the list size before the add, so every call gets a distinct file; get(0)
        // needs at least one installed file to exist.
        File file = new File(TestMedia.files.get(0).getParentFile(), "QR_" + TestMedia.files.size() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(pixels, 200, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        TestMedia.files.add(file);
        // The id is the new file's index in TestMedia.files, taken after the add: with three files
        // before the call, the picture gets id 3. The same rule makes id 0 the first installed
        // picture.
        return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, TestMedia.files.size() - 1);
    }

    /** Taps 扫一扫 in Home's menu (Android refuses an undeclared screen) and picks the picture. */
    private static ScanActivity scan(Activity home, Uri picture) {
        // Checking is on only for this tap, so a screen missing from the manifest fails the start
        // here. It is switched off again for the starts that follow.
        shadowOf(home.getApplication()).checkActivities(true);
        click(home, R.id.llScan);
        shadowOf(home.getApplication()).checkActivities(false);
        ScanActivity scan = next(home, ScanActivity.class);
        // ScanActivity launches the picker by itself as it starts; anything other than a
        // get-content request fails the assertion.
        Intent pick = shadowOf(scan).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // A successful result carrying the picture URI is what makes the screen decode the
        // picture.
        shadowOf(scan).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture));
        return scan;
    }

    /** Confirms the dialog showing the code's text. */
    private static void confirm(ScanActivity scan, String text) {
        // Reads the most recently shown dialog, so this must run right after the decode has put up
        // its message.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(text, ((TextView) dialog.findViewById(R.id.tv_message)).getText().toString());
        dialog.findViewById(R.id.btn_positive).performClick();
        // Finishing happens after the click returns, so the test polls instead of asserting at
        // once.
        until(scan::isFinishing);
    }

    @Test
    public void pickedPictureShowsItsCodeAndOpensALink() throws Exception {
        TestMedia.install();
        Activity home = StartApp.launch();

        ScanActivity scan = scan(home, code("https://example.com/moji"));
        confirm(scan, "https://example.com/moji");
        Intent open = shadowOf(scan).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("https://example.com/moji", open.getDataString());

        scan = scan(home, code("Dear diary"));
        confirm(scan, "Dear diary");
        // Text that is not a link opens nothing once confirmed.
        assertNull(shadowOf(scan).getNextStartedActivity());

        // The red photo holds no code.
        scan = scan(home, ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 0));
        // Id 0 is the first installed file, not a generated code. Decoding finds nothing, so a
        // toast replaces the dialog and the screen still finishes.
        assertEquals("未识别到二维码", toast());
        until(scan::isFinishing);
    }
}
