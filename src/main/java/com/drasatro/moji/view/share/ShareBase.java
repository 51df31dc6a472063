/*
 * Holds the share inputs used by every channel and the image storage helpers those channels call.
 * ShareParams is filled through chained setters and handed to a subclass, whose share() sends it
 * out. saveImage writes a bitmap to MediaStore from Q on, or to a cache file below Q.
 * localImagePath and getFilePath turn that result back into a plain file path.
 */
package com.drasatro.moji.view.share;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;

import app.util.FileUtil;
import app.util.IoUtil;

public abstract class ShareBase {

    /**
     * Fields are package-private so the channel classes read them directly. preferImage is true
     * from construction, and each setter returns this for chaining.
     */
    public static final class ShareParams {

        String title;
        String summary;
        String imageUrl;
        String targetUrl;
        Bitmap bitmap;
        Activity activity;
        boolean preferImage;
        boolean hasAppName;

        public ShareParams(Activity activity) {
            this.activity = activity;
            this.preferImage = true;
        }

        public ShareParams setBitmap(Bitmap bitmap) {
            this.bitmap = bitmap;
            return this;
        }

        public ShareParams setSummary(String summary) {
            this.summary = summary;
            return this;
        }

        public ShareParams setTitle(String title) {
            this.title = title;
            return this;
        }

        public ShareParams setTargetUrl(String targetUrl) {
            this.targetUrl = targetUrl;
            return this;
        }
    }

    /**
     * ShareDialog passes its own ShareParams here, so a bitmap set or recycled there is what
     * share() sees.
     */
    ShareParams builder;

    ShareBase(ShareParams builder) {
        this.builder = builder;
    }

    public abstract boolean share();

    /**
     * The file path of an image that saveImage returned: from Q on its MediaStore uri is resolved
     * back with getFilePath, which can give null; below Q it is the saved path itself.
     */
    static String localImagePath(Context context, String saved) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? getFilePath(context, Uri.parse(saved)) : saved;
    }

    public static String getFilePath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        String filePath = null;
        String uriScheme = uri.getScheme();
        if (uriScheme == null)
            filePath = uri.getPath();
        else if (ContentResolver.SCHEME_FILE.equals(uriScheme)) {
            filePath = uri.getPath();
        } else if (ContentResolver.SCHEME_CONTENT.equals(uriScheme)) {
            Cursor cursor = context.getContentResolver().query(uri,
                    new String[]{MediaStore.Images.ImageColumns.DATA}, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    int columnIndex = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                    if (columnIndex > -1) {
                        filePath = cursor.getString(columnIndex);
                    }
                }
                // The cursor is closed whenever one was returned, whether or not a row was found.
                cursor.close();
            }
        }
        return filePath;
    }

    /**
     * The form of the result depends on the SDK level, and callers must branch the same way. From
     * Q it is whatever FileUtil.saveImageToMediaStore returns; below Q it is an absolute path.
     * Both name the file with the current millis plus .jpg.
     */
    static String saveImage(Context context, Bitmap bitmap) {
        String localLocation = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            localLocation = FileUtil.saveImageToMediaStore(context, bitmap, String.valueOf(System.currentTimeMillis()) + ".jpg", "moji/images/");
        } else {
            localLocation = saveBitmapToCache(bitmap);
        }
        return localLocation;
    }

    static String saveBitmapToCache(Bitmap bitmap) {
        FileOutputStream out = null;
        String fileName = null;
        try {
            String storePath = Environment.getExternalStorageDirectory()
                    .getPath() + "/com.drasatro.moji/share/";
            File file = new File(storePath);
            if (!file.exists()) {
                file.mkdirs();
            }
            fileName = storePath + String.valueOf(System.currentTimeMillis()) + ".jpg";
            out = new FileOutputStream(fileName);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // closeQuietly in finally covers the case where compress or flush throws before the
            // explicit close.
            IoUtil.closeQuietly(out);
        }
        return fileName;
    }
}
