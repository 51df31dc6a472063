/*
 * Loaded paths are compressed one after another on the calling thread: files above ignoreBy
 * kilobytes (100 unless set) are downsampled by powers of two until the long side is at most 1920
 * pixels, then written as quality-60 JPEGs under the cache directory, while smaller files are
 * returned unchanged.
 */
package top.zibin.luban;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Luban image compressor top.zibin.luban.Luban (not served here). Each loaded
 * image larger than the ignoreBy threshold is downsampled by powers of two until its long side is
 * at most MAX_SIDE pixels and written as a JPEG into the cache directory; smaller ones are returned
 * as they are.
 */
public final class Luban {
    private static final int MAX_SIDE = 1920;
    private static final int QUALITY = 60;

    public static Builder with(Context context) {
        return new Builder(context);
    }

    public static final class Builder {
        private final Context context;
        private final List<String> paths = new ArrayList<>();
        private int ignoreSizeKb = 100;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder load(String path) {
            paths.add(path);
            return this;
        }

        /** Images of at most this many kilobytes are not compressed. */
        public Builder ignoreBy(int sizeKb) {
            ignoreSizeKb = sizeKb;
            return this;
        }

        /** Kept for callers; this stand-in has a single compression level. */
        public Builder putGear(int gear) {
            return this;
        }

        /** Compresses every loaded image on the calling thread. */
        public List<File> get() throws IOException {
            List<File> result = new ArrayList<>();
            for (String path : paths) {
                result.add(compress(new File(path)));
            }
            return result;
        }

        private File compress(File source) throws IOException {
            if (source.length() <= ignoreSizeKb * 1024L) {
                return source;
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(source.getPath(), options);
            int longSide = Math.max(options.outWidth, options.outHeight);
            int sampleSize = 1;
            while (longSide / sampleSize > MAX_SIDE) {
                sampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            options.inSampleSize = sampleSize;
            Bitmap bitmap = BitmapFactory.decodeFile(source.getPath(), options);
            if (bitmap == null) {
                throw new IOException("cannot decode " + source);
            }
            File dir = new File(context.getCacheDir(), "luban_disk_cache");
            if (!dir.exists() && !dir.mkdirs()) {
                throw new IOException("cannot create " + dir);
            }
            File target = File.createTempFile(String.valueOf(System.currentTimeMillis()), ".jpg", dir);
            try (OutputStream out = new FileOutputStream(target)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, out);
            } finally {
                bitmap.recycle();
            }
            return target;
        }
    }
}
