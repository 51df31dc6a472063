/*
 * Records an image file from the image_cache folder as a LocalMedia row that is waiting for
 * upload, tied to the user and to the diary's server and local ids.
 */
package app.diary;

import android.database.DatabaseUtils;
import android.text.TextUtils;

import com.drasatro.moji.app.MoJiApplication;
import com.drasatro.moji.model.Diary;
import com.drasatro.moji.model.LocalMedia;
import com.drasatro.moji.model.User;

import database.DatabaseManager;
import app.util.FileUtil;

public class MediaRegistrar {

    // 注册媒体文件
    public static void registerMedia(User user, Diary diary, String fileName) {
        // 文件名为空
        if (TextUtils.isEmpty(fileName)) {
            return;
        }
        // 如果数据库中已经存在，则返回
        if (DatabaseManager.getInstance().exists("LocalMedia", String.format("name=%s", DatabaseUtils.sqlEscapeString(fileName)))) {
            // The check is on the file name alone, not on user or diary, so a name already present
            // in LocalMedia is never registered twice.
            return;
        }
        // 文件不存在
        if (!FileUtil.exists(MoJiApplication.getInstance().getFilesDir() + "/image_cache/" + fileName)) {
            // Only files present in image_cache under the app's files directory are recorded,
            // which is the same folder MediaUploader reads from.
            return;
        }
        LocalMedia localMedia = new LocalMedia();
        localMedia.setName(fileName);
        localMedia.setUserGuid(user.getGuid());
        // uploadType 0: still to upload (MediaUploader marks it 1 once uploaded).
        localMedia.setUploadType(0);
        localMedia.setIsDetect(0);
        localMedia.setType(1);
        localMedia.setDiaryId(diary.getDiaryId());
        localMedia.setLocalDiaryId(diary.getLocalDiaryId());
        DatabaseManager.getInstance().insert(localMedia);
    }

    static void clearUser(User user) {

    }
}
