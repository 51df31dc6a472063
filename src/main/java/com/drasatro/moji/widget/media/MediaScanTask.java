/*
 * Queries the device media store on a background thread for image rows with a positive size,
 * newest first, and groups them by parent directory. Each kept row becomes a MediaItem added to
 * one all-items folder and to a folder keyed by its parent path; on API 29 and later the item path
 * is replaced with a content URI built from the row id. When a target is set, matching items are
 * marked selected and collected in the folders field. The result, or empty lists when there are no
 * rows or any exception occurs, is handed to the ScanCallback through DeviceUtils.post, and start
 * runs the task on a new thread.
 */
package com.drasatro.moji.widget.media;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.util.DeviceUtils;
import app.util.IoUtil;

final class MediaScanTask implements Runnable {

    private final Context context;
    private final ScanCallback callback;
    private String targetFolder;
    /**
     * Collects the items matched against targetFolder during run; it is never cleared, so running
     * the same task again keeps earlier matches.
     */
    List<MediaItem> folders = new ArrayList<>();


    MediaScanTask(Context context, ScanCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    /**
     * Returns the second-to-last slash-separated segment, e.g. "/sdcard/DCIM/a.jpg" splits into
     * "", "sdcard", "DCIM", "a.jpg" and gives "DCIM"; empty input, no slash, or fewer than two
     * segments give an empty string.
     */
    private String getParentFolderName(String sUrl) {
        if (TextUtils.isEmpty(sUrl)) {
            return "";
        }
        if (!sUrl.contains("/")) {
            return "";
        }
        String[] pStrings = sUrl.split("/");
        if (pStrings.length < 2) {
            return "";
        }
        return pStrings[pStrings.length - 2];
    }

    /**
     * Everything before the last slash, e.g. "/sdcard/DCIM/a.jpg" gives "/sdcard/DCIM", while
     * "/a.jpg" gives an empty string.
     */
    private String getParentPath(String sUrl) {
        if (TextUtils.isEmpty(sUrl) || !sUrl.contains("/")) {
            return "";
        }
        return sUrl.substring(0, sUrl.lastIndexOf("/"));
    }

    /**
     * onItemScanned is called only when a target is set and exactly one item matched it.
     */
    private void notifyCallback(ArrayList<MediaItem> allList, List<MediaFolder> folders) {
        callback.onScanned(allList, folders);
        if (targetFolder != null && this.folders != null && this.folders.size() == 1) {
            //当有图片选中时，执行
            callback.onItemScanned(this.folders.get(0));
        }
    }

    /**
     * notifyCallback has no null check of its own because run posts it only after confirming that
     * a callback exists.
     */
    private void notifyEmpty() {
        if (callback == null) {
            return;
        }
        callback.onScanned(new ArrayList<>(), new ArrayList<>());
    }

    @Override
    public void run() {
        Cursor cursor = null;
        try {
            Uri external = MediaStore.Files.getContentUri("external");
            String selection = "(media_type=? OR media_type=?) AND _size>0";
            String limit = String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE);
            String[] mediaTypes = {limit};
            // Rows come newest-modified first, so the first kept row becomes the cover of the
            // all-items folder.
            String order = MediaStore.Files.FileColumns.DATE_MODIFIED + " DESC";
            String[] projection = {
                    MediaStore.Files.FileColumns._ID,
                    MediaStore.Files.FileColumns.DATA,
                    MediaStore.Files.FileColumns.DISPLAY_NAME,
                    MediaStore.Files.FileColumns.DATE_MODIFIED,
                    MediaStore.Files.FileColumns.MIME_TYPE,
                    MediaStore.Files.FileColumns.SIZE
            };
            cursor = context.getContentResolver().query(external, projection, selection, mediaTypes, order);
            // A null cursor is treated as zero rows.
            int count = cursor == null ? 0 : cursor.getCount();
            // With no rows or no callback an empty result is posted and the method returns.
            if (count == 0 || callback == null) {
                DeviceUtils.post(() -> notifyEmpty());
                return;
            }
            Map<String, MediaFolder> map = new HashMap<>();
            // Folder holding every kept item, with an empty path and a fixed display name; it is
            // always placed first in the posted folder list.
            MediaFolder others = new MediaFolder();
            others.setName("全部照片");
            others.setPath("");
            ArrayList<MediaItem> allList1 = new ArrayList<>();
            boolean isCreateCover = true;

            while (cursor.moveToNext()) {
                int columnIndex = cursor.getColumnIndex(MediaStore.Files.FileColumns._ID);
                int pathColumnIndex = cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA);

                int nameColumnIndex = cursor.getColumnIndex(MediaStore.Files.FileColumns.DISPLAY_NAME);
                int dateColumnIndex = cursor.getColumnIndex(MediaStore.Files.FileColumns.DATE_MODIFIED);
                int typeColumnIndex = cursor.getColumnIndex(MediaStore.Files.FileColumns.MIME_TYPE);
                int sizeColumnIndex = cursor.getColumnIndex(MediaStore.Files.FileColumns.SIZE);
                cursor.getColumnIndex(MediaStore.Video.Media.DURATION);

                String id = cursor.getString(columnIndex);

                String path = cursor.getString(pathColumnIndex);
                String parentName = getParentFolderName(path);
                String parentPath = getParentPath(path);

                String name = cursor.getString(nameColumnIndex);
                cursor.getLong(dateColumnIndex);
                String mimeType = cursor.getString(typeColumnIndex);
                cursor.getLong(sizeColumnIndex);
                // Rows with an empty path or MIME type are skipped entirely and appear in no
                // folder.
                if (!TextUtils.isEmpty(path) && !TextUtils.isEmpty(mimeType)) {
                    // The parent name and path were already taken from the file path, so folder
                    // grouping still follows file system directories even after the path becomes a
                    // content URI here.
                    if (Build.VERSION.SDK_INT >= 29) {
                        Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                        uri = uri.buildUpon().appendPath(String.valueOf(id)).build();
                        path = uri.toString();
                    }
                    MediaItem item = new MediaItem();
                    item.setPath(path);
                    item.setName(name);
                    item.setMediaType(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE);
                    if (isCreateCover) {
                        others.setCoverPath(item.getPath());
                        isCreateCover = false;
                    }
                    //往所有图片添加
                    allList1.add(item);
                    //默认选中
                    if (targetFolder != null) {
                        // On API 29 and later the target is compared with the item's content URI
                        // ignoring case; below that it is compared exactly with the item's folder
                        // name.
                        if (Build.VERSION.SDK_INT >= 29) {
                            if (targetFolder.equalsIgnoreCase(item.getPath())) {
                                item.setSelected(true);
                                folders.add(item);
                            }
                        } else {
                            if (targetFolder.equals(item.getFolderName())) {
                                item.setSelected(true);
                                folders.add(item);
                            }
                        }
                    }
                    // Marks an item selected whenever its path equals the path of any item already
                    // matched against the target.
                    if (folders != null && folders.size() > 0) {
                        for (MediaItem mediaItem : folders) {
                            if (mediaItem.getPath().equals(item.getPath())) {
                                item.setSelected(true);
                            }
                        }
                    }
                    // An empty parent path always creates a new folder, and since every such
                    // folder goes under the same empty key, only the last one stays in the map.
                    if (TextUtils.isEmpty(parentPath) || !map.containsKey(parentPath)) {
                        //没有该目录，创建
                        MediaFolder folder = new MediaFolder();
                        folder.getItems().add(item);
                        folder.setName(parentName);
                        folder.setPath(parentPath);
                        folder.setCoverPath(item.getPath());
                        map.put(parentPath, folder);
                    } else {
                        //有，添加
                        MediaFolder folder = map.get(parentPath);
                        if (folder == null) {
                            continue;
                        }
                        folder.getItems().add(item);
                    }

                }
            }
            others.setItems(allList1);
            List<MediaFolder> folders = new ArrayList<>();
            folders.add(others);
            // HashMap iteration order is unspecified, so the directory folders after the all-items
            // entry come in no fixed order.
            for (String key : map.keySet()) {

                MediaFolder walk = map.get(key);

                folders.add(walk);
            }

            // Results are handed to DeviceUtils.post rather than passed to the callback directly
            // from this worker thread.
            DeviceUtils.post(() -> notifyCallback(allList1, folders));

        } catch (Exception e) {
            // Any failure during the query or the row loop posts an empty result in place of
            // partial data.
            e.printStackTrace();
            DeviceUtils.post(() -> notifyEmpty());
        } finally {
            if (cursor != null) {
                // Runs on every exit path, including the early return for no rows.
                IoUtil.closeQuietly(cursor);
            }
        }
    }

    void start() {
        // Each call starts a separate thread running the same instance, and all of them share the
        // folders list.
        new Thread(this).start();
    }

    interface ScanCallback {
        void onScanned(List<MediaItem> list, List<MediaFolder> folders);

        void onItemScanned(MediaItem item);
    }

    /**
     * Must be called before start for matching items to be marked selected and collected.
     */
    void setTargetFolder(String targetFolder) {
        this.targetFolder = targetFolder;
    }
}
