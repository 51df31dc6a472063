package com.drasatro.moji.media;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.recyclerview.widget.RecyclerView;

import com.drasatro.moji.R;
import com.drasatro.moji.StartApp;
import com.drasatro.moji.TestMedia;
import com.drasatro.moji.view.SignedIn;
import com.drasatro.moji.view.write.WriteActivityH5V2;
import com.drasatro.moji.widget.h5.RichWebView;
import com.drasatro.moji.widget.media.ImageEditActivity;
import com.drasatro.moji.widget.media.ImagePickerActivity;
import com.drasatro.moji.widget.media.ImagePreviewActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;


import static com.drasatro.moji.TestServer.awaitNext;
import static com.drasatro.moji.TestServer.click;
import static com.drasatro.moji.TestServer.next;
import static com.drasatro.moji.TestServer.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Images for a diary from the picker, over the test's media store (a folder of two photos). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PickerTest {
    @Rule
    public SignedIn user = new SignedIn();

    private static RecyclerView grid(View view) {
        if (view instanceof RecyclerView) return (RecyclerView) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            RecyclerView found = grid(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    /** The picker's grid, once it shows the camera cell and the two photos. */
    public static RecyclerView photos(Activity picker) {
        until(() -> grid(picker.getWindow().getDecorView()) != null && grid(picker.getWindow().getDecorView()).getChildCount() == 3);
        return grid(picker.getWindow().getDecorView());
    }

    /** The page asks for a picture; returns the grid of the picker that opens, once it shows the photos. */
    private static ImagePickerActivity pick(WriteActivityH5V2 writer, int imagesInDiary) {
        RichWebView page = writer.findViewById(R.id.editView);
        page.getInterface().setImageCount(imagesInDiary);
        page.getInterface().onAddImage(imagesInDiary, "");
        return awaitNext(writer, ImagePickerActivity.class);
    }

    /** Taps the preview's button that opens the crop screen, confirms the crop and hands its result back. */
    public static ImageEditActivity crop(ImagePreviewActivity preview, int button) {
        click(preview, button);
        Intent crop = shadowOf(preview).getNextStartedActivity();
        ImageEditActivity editor = Robolectric.buildActivity(ImageEditActivity.class, crop).setup().get();
        click(editor, R.id.btn_confirm);
        shadowOf(preview).receiveResult(crop, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        return editor;
    }

    /** The last script the editor page was given. */
    private static String script(WriteActivityH5V2 writer) {
        return shadowOf((WebView) writer.findViewById(R.id.editView)).getLastEvaluatedJavascript();
    }

    /** The image the editor page was last given, as stored for the diary. */
    private static Bitmap inserted(WriteActivityH5V2 writer) {
        return BitmapFactory.decodeFile(script(writer).split("\"")[1]);
    }

    @Test
    public void photosFromTheGalleryAndOneCroppedGoIntoTheDiary() throws Exception {
        TestMedia.install();
        Activity home = StartApp.launch();
        click(home, R.id.img_add);
        WriteActivityH5V2 writer = next(home, WriteActivityH5V2.class);
        WebView page = writer.findViewById(R.id.editView);
        shadowOf(page).getWebViewClient().onPageFinished(page, "");

        // First the app asks to read the photos, then the system does.
        ImagePickerActivity picker = pick(writer, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive).performClick();
        String[] photos = {Manifest.permission.READ_MEDIA_IMAGES};
        assertEquals(photos[0], shadowOf(picker).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(picker).getNextStartedActivity();
        shadowOf(picker).grantPermissions(photos);
        picker.onRequestPermissionsResult(4, photos, new int[]{PackageManager.PERMISSION_GRANTED});
        // Two at most: a photo is ticked, then the done button under the grid.
        RecyclerView photoGrid = photos(picker);
        photoGrid.getChildAt(2).performClick();
        ((ViewGroup) photoGrid.getParent()).getChildAt(1).performClick();
        until(() -> script(writer).startsWith("javascript:insertImage("));
        Bitmap first = inserted(writer);
        assertEquals(40, first.getWidth());

        // One place left: the photo is previewed, cropped, and goes in.
        String before = script(writer);
        picker = pick(writer, 1);
        photos(picker).getChildAt(1).performClick();
        ImagePreviewActivity preview = next(picker, ImagePreviewActivity.class);
        crop(preview, R.id.btn_crop);
        until(() -> !script(writer).equals(before));
        assertTrue(inserted(writer).getWidth() < 40);
    }

    @Test
    public void aTurnedPickerStillShowsThePhotos() throws Exception {
        TestMedia.install();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        Activity home = StartApp.launch();
        click(home, R.id.img_add);
        WriteActivityH5V2 writer = next(home, WriteActivityH5V2.class);
        ((RichWebView) writer.findViewById(R.id.editView)).getInterface().onAddImage(0, "");
        until(() -> shadowOf(writer).peekNextStartedActivity() != null);
        ActivityController<ImagePickerActivity> picker = Robolectric.buildActivity(ImagePickerActivity.class,
                shadowOf(writer).getNextStartedActivity()).setup();
        photos(picker.get());
        photos(picker.recreate().get());
    }
}
