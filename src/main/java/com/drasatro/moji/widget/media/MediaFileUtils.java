/*
 * Static, stateless helpers for media files: copying a file, reading an image's type from its
 * header, checking external storage, turning lists into path arrays, saving a bitmap as JPEG and
 * building camera file locations. copyFile and saveBitmap release their streams through
 * closeQuietly, so an error while closing is printed rather than thrown.
 */
package com.drasatro.moji.widget.media;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class MediaFileUtils {
  /**
   * Creates missing parent directories first and returns false if that fails; an existing
   * destination is truncated and overwritten.
   */
  public static boolean copyFile(File source, File destination) {
    File parent = destination.getParentFile();
    if (!parent.exists()) {
      if (!parent.mkdirs()) {
        return false;
      }
    }

    BufferedInputStream in = null;
    BufferedOutputStream out = null;
    byte[] buffer = new byte[4096];
    int len;

    try {
      in = new BufferedInputStream(new FileInputStream(source));
      out = new BufferedOutputStream(new FileOutputStream(destination));

      while ((len = in.read(buffer)) != -1) {
        out.write(buffer, 0, len);
      }

      // Flushing inside the try makes a failed final write return false; the close in finally
      // would flush too, but closeQuietly only prints its errors.
      out.flush();
      return true;
    } catch (IOException e) {
      e.printStackTrace();
    } finally {
      closeQuietly(in, out);
    }

    return false;
  }

  /**
   * Closes each non-null argument in order; a failure on one is printed and the rest are still
   * closed.
   */
  static void closeQuietly(Closeable... closeables) {
    for (Closeable c : closeables) {
      if (c != null) {
        try {
          c.close();
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }
  }

  static String getImageFormat(String path) {
    // With inJustDecodeBounds only the header is read, so no pixels are allocated; outMimeType
    // stays null when the file can't be decoded, and a type such as image/png yields png.
    BitmapFactory.Options options = new BitmapFactory.Options();
    options.inJustDecodeBounds = true;
    BitmapFactory.decodeFile(path, options);
    String mimeType = options.outMimeType;
    if (mimeType == null) {
      return null;
    }
    // May be "image/jpeg"
    return mimeType.substring(mimeType.lastIndexOf("/") + 1);
  }

  static boolean isExternalStorageMounted() {
    String state = Environment.getExternalStorageState();
    return state.equals(Environment.MEDIA_MOUNTED);
  }

  /**
   * Returns null, not an empty array, for both a null and an empty list.
   */
  public static String[] toStringArray(List<String> path) {
    if (path == null) {
      return null;
    }

    final int size = path.size();
    if (size == 0) {
      return null;
    }

    String[] arrays = new String[size];
    int i = 0;
    for (String p : path) {
      arrays[i] = p;
      i++;
    }

    return arrays;
  }

  static boolean saveBitmap(Bitmap bitmap, String path) {
    FileOutputStream os = null;

    try {
      os = new FileOutputStream(path);
      // Quality 100 is the highest JPEG setting; the bitmap is recycled afterwards even on
      // failure, so callers must not use it after this call. Returns false when nothing was saved.
      boolean saved = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
      os.flush();
      os.close();
      return saved;
    } catch (Exception e) {
      e.printStackTrace();
      return false;
    } finally {
      if (bitmap != null && !bitmap.isRecycled()) {
        bitmap.recycle();
      }

      closeQuietly(os);
    }
  }

  /**
   * Same null rules as toStringArray, with each element taken from the item's getPath.
   */
  static String[] toPathArray(List<MediaItem> list) {
    if (list == null) {
      return null;
    }

    final int size = list.size();
    if (size == 0) {
      return null;
    }

    String[] pathArray = new String[size];
    int i = 0;
    for (MediaItem mediaFile : list) {
      pathArray[i] = mediaFile.getPath();
      i++;
    }

    return pathArray;
  }

  static String getCameraDirectory() {
    // The trailing slash lets a name from createImageFileName be appended directly.
    return Environment.getExternalStorageDirectory().getAbsolutePath() + "/DCIM/Camera/";
  }

  @SuppressLint("SimpleDateFormat")
  static String createImageFileName() {
    // Second resolution only, so two calls within the same second give the same name: IMG_, then
    // date, underscore, time, then .jpg.
    String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
    return "IMG_" + timeStamp + ".jpg";
  }
}
