package app.util;

import com.drasatro.moji.app.MoJiApplication;
import com.drasatro.moji.model.Diary;
import com.drasatro.moji.model.ImageSection;
import com.drasatro.moji.model.User;

import java.io.File;

import app.support.UserCache;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Paths of diary images. Each image is kept in files/image_cache/ under its stored name; the
 * server copy is at the user's imgDomain followed by the same name.
 */
public final class FileUtils {
    private static final OkHttpClient client = new OkHttpClient();

    public static String getImageDir() {
        return MoJiApplication.getInstance().getFilesDir() + "/image_cache/";
    }

    public static String getImagePath() {
        return getImageDir();
    }

    /**
     * Local path of a stored image name.
     */
    public static String getLocalImagePath(String name) {
        return getImageDir() + name;
    }

    public static String getImagePath(String name) {
        return getLocalImagePath(name);
    }

    public static String getLocalFilePath(String name) {
        return getLocalImagePath(name);
    }

    public static String getFilePath(String name) {
        return getLocalImagePath(name);
    }

    public static String getMediaPath(String name) {
        return getLocalImagePath(name);
    }

    public static String resolvePath(String name) {
        return getLocalImagePath(name);
    }

    public static String resolveImagePath(String name) {
        return getLocalImagePath(name);
    }

    public static String resolveFilePath(String name) {
        return getLocalImagePath(name);
    }

    public static String getImagePath(ImageSection section) {
        return getLocalImagePath(section.getFileName());
    }

    public static String getSectionPath(User user, ImageSection section) {
        return getImagePath(section);
    }

    public static boolean isLocalFile(String name) {
        return new File(getLocalImagePath(name)).exists();
    }

    /**
     * The local file when it is there, else the server address.
     */
    public static String getImageUrl(String name) {
        if (isLocalFile(name)) {
            return getLocalImagePath(name);
        }
        User user = UserCache.getUser();
        return (user == null ? "" : user.getImgDomain()) + name;
    }

    /**
     * The last path segment, e.g. "a.jpg" for "file:///x/image_cache/a.jpg".
     */
    public static String getFileName(String path) {
        if (path == null) {
            return null;
        }
        return path.substring(path.lastIndexOf('/') + 1);
    }

    public static String getFileNameFromUrl(String url) {
        return getFileName(url);
    }

    public static String getImageName(String path) {
        return getFileName(path);
    }

    public static String getBaseName(String path) {
        return getFileName(path);
    }

    public static String resolveLocalName(String src) {
        return getFileName(src);
    }

    /**
     * Fetches the image from the server into image_cache unless it is already there. Blocks, so it
     * runs off the main thread.
     */
    public static void downloadImage(User user, Diary diary, String name) {
        File file = new File(getLocalImagePath(name));
        if (name == null || name.isEmpty() || file.exists()) {
            return;
        }
        file.getParentFile().mkdirs();
        File temp = new File(file.getPath() + ".tmp");
        Request request = new Request.Builder().url(user.getImgDomain() + name).build();
        try (Response response = client.newCall(request).execute()) {
            if (response.isSuccessful() && response.body() != null
                    && FileUtil.copyStreamToFile(response.body().byteStream(), temp.getPath())) {
                temp.renameTo(file);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        temp.delete();
    }

    public static void downloadSection(User user, Diary diary, ImageSection section) {
        downloadImage(user, diary, section.getFileName());
    }

    public static void downloadSectionImage(User user, Diary diary, ImageSection section) {
        downloadSection(user, diary, section);
    }
}
