package app.util;

import android.text.TextUtils;

import com.drasatro.moji.model.Category;
import com.drasatro.moji.model.Diary;
import com.drasatro.moji.model.User;
import com.drasatro.moji.model.ZipDiary;

import java.util.ArrayList;
import java.util.List;

import app.ui.SampleDiaryFactory;
import repository.CategoryRepository;

public final class DiaryUtils {

    /**
     * True for section JSON (a JSON array); other content is HTML.
     */
    public static boolean isJsonContent(String content) {
        return content != null && content.trim().startsWith("[");
    }

    public static boolean isJson(String content) {
        return isJsonContent(content);
    }

    public static boolean isSectionJson(String content) {
        return isJsonContent(content);
    }

    public static boolean isJsonContent(Diary diary) {
        return isJsonContent(diary.getContent());
    }

    public static boolean isSectionDiary(Diary diary) {
        return isJsonContent(diary.getContent());
    }

    public static boolean isStructured(Diary diary) {
        return isJsonContent(diary.getContent());
    }

    public static String formatTitle(String title) {
        return title == null ? "" : title.trim();
    }

    public static String getDisplayTitle(String title) {
        return formatTitle(title);
    }

    /**
     * Sets the colour of the diary's category, "" when it has none.
     */
    public static void fillCategory(Diary diary) {
        Category category = TextUtils.isEmpty(diary.getCategoryId()) ? null
                : CategoryRepository.findById(diary.getCategoryId());
        diary.setCategoryColorHex(category == null ? "" : category.getColorHex());
    }

    public static void applyCategory(Diary diary) {
        fillCategory(diary);
    }

    public static void normalizeDiary(Diary diary) {
        fillCategory(diary);
    }

    public static void prepareDiary(Diary diary) {
        fillCategory(diary);
    }

    /**
     * Groups the diaries, in list order, under their month ("二零二四年 五月"). Each gets its
     * category colour and, without a title, its summary as title. withSample appends the sample
     * diary.
     */
    public static ZipDiary buildZipDiary(User user, List<Diary> diaries, boolean withSample) {
        List<Diary> list = diaries == null ? new ArrayList<>() : new ArrayList<>(diaries);
        if (withSample) {
            list.add(SampleDiaryFactory.createSampleDiary(user));
        }
        ZipDiary zipDiary = new ZipDiary();
        for (Diary diary : list) {
            fillCategory(diary);
            if (TextUtils.isEmpty(diary.getTitle())) {
                diary.setTitle(diary.getSummary());
            }
            String month = DateUtils.toChineseDate(diary.getCreateDate());
            List<Diary> group = zipDiary.getDiaryMaps().get(month);
            if (group == null) {
                group = new ArrayList<>();
                zipDiary.getDiaryMaps().put(month, group);
                zipDiary.getTitles().add(month);
            }
            group.add(diary);
        }
        return zipDiary;
    }

    public static ZipDiary toZipDiary(User user, List<Diary> diaries, boolean withSample) {
        return buildZipDiary(user, diaries, withSample);
    }

    public static ZipDiary zipDiaries(User user, List<Diary> diaries, boolean withSample) {
        return buildZipDiary(user, diaries, withSample);
    }
}
