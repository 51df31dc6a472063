/*
 * Plays the media store in tests. install writes two small JPEGs into the cache's DCIM/Camera
 * folder, records them in files, and registers this provider under the media store authority. A
 * file's list index is its row id, so query, insert and openFile all address files by position.
 * query lists the highest index first and matches a single row when the URI ends in a number.
 * insert only records a name for a new entry, so a saved image's bytes arrive only through the
 * descriptor that openFile returns.
 */
package com.drasatro.moji;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The device's media store for tests: a folder of images that {@link #install()} makes (what the
 * picker shows), plus whatever the app saves to the gallery. Rows are files in that folder.
 */
public class TestMedia extends ContentProvider {
    /**
     * Shared across tests and reset by install. Because the index is the row id, entries must
     * never be removed or reordered.
     */
    public static final List<File> files = new ArrayList<>();

    /** Registers the store with two red and blue photos in a "Camera" folder. */
    public static File install() throws IOException {
        files.clear();
        File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "DCIM/Camera");
        dir.mkdirs();
        for (int color : new int[]{Color.RED, Color.BLUE}) {
            // Names come from the current count, giving IMG_0.jpg (red) and IMG_1.jpg (blue).
            File file = new File(dir, "IMG_" + files.size() + ".jpg");
            Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(color);
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            files.add(file);
        }
        Robolectric.setupContentProvider(TestMedia.class, MediaStore.AUTHORITY);
        return dir;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        // With no projection, the rows carry only the file path.
        String[] columns = projection != null ? projection : new String[]{MediaStore.MediaColumns.DATA};
        MatrixCursor cursor = new MatrixCursor(columns);
        // Descending ids put newer additions, such as images the app saved, ahead of the installed
        // ones.
        for (int id = files.size() - 1; id >= 0; id--) {
            // A numeric last segment, as in .../media/1, selects that row alone. Otherwise every
            // file is listed, and selection and order are not applied.
            if (uri.getLastPathSegment().matches("\\d+") && ContentUris.parseId(uri) != id) continue;
            File file = files.get(id);
            Object[] row = new Object[columns.length];
            for (int i = 0; i < columns.length; i++) {
                switch (columns[i]) {
                    case MediaStore.MediaColumns._ID: row[i] = id; break;
                    case MediaStore.MediaColumns.DATA: row[i] = file.getPath(); break;
                    case MediaStore.MediaColumns.DISPLAY_NAME: row[i] = file.getName(); break;
                    case MediaStore.MediaColumns.MIME_TYPE: row[i] = "image/jpeg"; break;
                    case MediaStore.MediaColumns.SIZE: row[i] = file.length(); break;
                    // Any other column, such as a date, gets the file's modification time.
                    default: row[i] = file.lastModified();
                }
            }
            cursor.addRow(row);
        }
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // The new file sits beside the first installed photo, so install must have run. Nothing is
        // written to disk until the app opens the new entry.
        File file = new File(files.get(0).getParentFile(), values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME));
        files.add(file);
        // Returns the URI plus the new index. For example, a third entry gets id 2.
        return ContentUris.withAppendedId(uri, files.size() - 1);
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // The id indexes files directly, and the mode string, such as r or w, is converted to
        // descriptor flags.
        return ParcelFileDescriptor.open(files.get((int) ContentUris.parseId(uri)), ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public String getType(Uri uri) {
        return "image/jpeg";
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
