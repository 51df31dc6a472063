/*
 * Builds the example diary for a user. It first copies the bundled example image once into the
 * app's image_cache directory. It then fills a Diary dated at the user's creation date, with
 * content read from the bundled example.json. Asset failures are printed and swallowed, so a Diary
 * is returned even when its image or content could not be loaded.
 */
package app.ui;

import android.content.res.AssetManager;

import com.drasatro.moji.app.MoJiApplication;
import com.drasatro.moji.model.Diary;
import com.drasatro.moji.model.User;

import app.util.DateUtils;
import app.util.FileUtil;
import app.util.IoUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * 示例日记
 */
public final class SampleDiaryFactory {
    public static Diary createSampleDiary(User user) {
        String preImg = MoJiApplication.getInstance().getFilesDir() + "/image_cache/ic_example.jpg";
        // Copies only when the file is absent, so repeat calls reuse the cached image.
        if(!new File(preImg).exists()) {
            InputStream inputStream = null;
            try {
                AssetManager am = MoJiApplication.getInstance().getAssets();
                inputStream = am.open("ic_example.jpg");
                FileUtil.copyStreamToFile(inputStream, preImg);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                IoUtil.closeQuietly(inputStream);
            }
        }

        Diary diary = new Diary();
        diary.setCreateDate(user.getCreateDate());
        // Every sample diary gets the same fixed id "-1".
        String diaryId = "-1";
        diary.setDiaryId(diaryId);
        diary.setWeekday(DateUtils.getWeekdayFromString(user.getCreateDate()));
        diary.setPreImg("ic_example.jpg");

        StringBuilder builder = new StringBuilder();
        try {
            AssetManager am = MoJiApplication.getInstance().getAssets();
            InputStream inputStream = am.open("example.json");
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                // Trimming each line and joining without separators collapses the JSON's
                // indentation and line breaks into a single line.
                builder.append(line.trim());
            }
            diary.setContent(builder.toString());
            diary.setTitle("墨记\n" + "墨记是一款精美排版的图文编辑应用，用于写日记、笔记、文章、简单易用，设计简洁");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return diary;
    }
}
