/*
 * A JUnit rule that gives each test its own signed-in user, with helpers to seed and inspect
 * diaries and categories in the app's database and lists. before builds a user with a random guid
 * and stores it encrypted in AppPrefs. It clears UserCache so the app reads the new value, and
 * after clears the cache again. write and category make sure their table exists and insert rows
 * tied to the user, while synced, trash and stored update or read one diary by localDiaryId. row
 * and texts search a list's children for text, and row waits with TestServer.until while the list
 * fills in.
 */
package com.drasatro.moji.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.drasatro.moji.TestServer;
import com.drasatro.moji.model.Category;
import com.drasatro.moji.model.Diary;
import com.drasatro.moji.model.User;
import com.google.gson.Gson;

import org.junit.rules.ExternalResource;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import app.support.UserCache;
import app.util.AppPrefs;
import app.util.CryptoUtils;
import app.util.DateUtils;
import database.DatabaseManager;

/**
 * A signed-in user with diaries, put in place the way the app leaves them: the user is stored as
 * LoginPresenter stores it on success, a diary is inserted as DiaryWritePresenter saves it. As a
 * rule ({@code @Rule public SignedIn user = new SignedIn();}) each test gets a user of its own, so
 * rows of other tests stay out of its lists.
 */
public class SignedIn extends ExternalResource {
    /**
     * Public so a test can swap in another user; changes made to it later reach AppPrefs only
     * through member, which calls store.
     */
    public User user;

    @Override
    protected void before() {
        user = new User();
        // Dashes removed, giving a 32-character hex guid.
        user.setGuid(UUID.randomUUID().toString().replace("-", ""));
        user.setNickname("Ann");
        user.setCreateDate("20240101080000");
        store();
    }

    /** Makes the user a member whose membership runs. */
    public void member() {
        user.setIsVip(1);
        user.setIsExpire(0);
        store();
    }

    private void store() {
        // Cleared first so the next read of the user comes from the new JSON, not from a cached
        // object.
        UserCache.clear();
        AppPrefs.getInstance().setUserJson(CryptoUtils.encrypt(new Gson().toJson(user)));
    }

    @Override
    protected void after() {
        UserCache.clear();
    }

    /** A new local diary of the user, created at yyyyMMddHHmmss, with one paragraph of text. */
    public Diary write(String text, String createDate) {
        // Makes sure the table exists, so write works on a database the app has not filled yet.
        DatabaseManager.getHelper().createTable(Diary.class);
        Diary diary = new Diary();
        diary.setDiaryId(UUID.randomUUID().toString().replace("-", ""));
        // The local id equals the diary id for a diary never synced; the static helpers below find
        // the row by localDiaryId.
        diary.setLocalDiaryId(diary.getDiaryId());
        diary.setUserGuid(user.getGuid());
        // Status 1: still to be pushed by sync.
        diary.setStatus(1);
        diary.setCategoryId("");
        diary.setSummary(text);
        diary.setContentQuery(text);
        diary.setContent("<p>" + text + "</p>");
        diary.setCreateDate(createDate);
        // The weekday comes from the first eight digits of createDate, year, month and day, so
        // createDate needs at least eight digits or substring throws.
        diary.setWeekday(DateUtils.getWeekday(Integer.parseInt(createDate.substring(0, 4)),
                Integer.parseInt(createDate.substring(4, 6)), Integer.parseInt(createDate.substring(6, 8))));
        diary.setUpdateDate(DateUtils.getCurrentDateTime());
        // Write and update time are the same moment.
        diary.setWriteDate(diary.getUpdateDate());
        diary.setPreImg("");
        DatabaseManager.getDatabase().insert(diary);
        return diary;
    }

    /** A category of the user, added here as the category sheet adds one, or kept from the server. */
    public Category category(String name, boolean fromServer) {
        DatabaseManager.getHelper().createTable(Category.class);
        Category category = new Category();
        category.setId(UUID.randomUUID().toString().replace("-", ""));
        category.setUserGuid(user.getGuid());
        category.setName(name);
        category.setColorHex("E54D42");
        // Sort key is the current time in milliseconds, so a category added later sorts after
        // earlier ones.
        category.setSort(String.valueOf(System.currentTimeMillis()));
        category.setCreateDate(DateUtils.getCurrentDateTime());
        category.setUpdateDate(category.getCreateDate());
        // A category from the server has status 0 and isLocal 0; a locally added one has both set
        // to 1, marking it still to push.
        category.setStatus(fromServer ? 0 : 1);
        category.setIsLocal(fromServer ? 0 : 1);
        DatabaseManager.getDatabase().insert(category);
        return category;
    }

    /** Marks the diary as the sync leaves one the server holds: a timestamp and nothing to push. */
    public static Diary synced(Diary diary) {
        diary.setSyncTimestamp("1700000000");
        diary.setStatus(0);
        // Only these two columns are written to the row, found by localDiaryId; its other columns
        // keep their stored values.
        DatabaseManager.getInstance().update("diary", new String[]{"syncTimestamp", "status"},
                new String[]{diary.getSyncTimestamp(), "0"}, String.format("localDiaryId='%s'", diary.getLocalDiaryId()));
        return diary;
    }

    /** Puts the diary in the dustbin as the list's delete does (isDelete 2). */
    public static void trash(Diary diary) {
        // Updates the stored row only; the passed Diary object keeps its old isDelete and
        // updateDate.
        DatabaseManager.getInstance().update("diary", new String[]{"isDelete", "updateDate"},
                new String[]{"2", DateUtils.getCurrentDateTime()}, String.format("localDiaryId='%s'", diary.getLocalDiaryId()));
    }

    /** The stored row of the diary. */
    public static Diary stored(Diary diary) {
        // Null if no row has this localDiaryId.
        return DatabaseManager.getInstance().findFirst(Diary.class,
                String.format("localDiaryId='%s'", diary.getLocalDiaryId()));
    }

    /** The row of the list that shows this text, once the list has bound it to its item. */
    public static View row(ViewGroup list, String text) {
        View[] row = new View[1];
        // Retries until such a row appears; the array lets the lambda hand the match back.
        TestServer.until(() -> {
            for (int i = 0; i < list.getChildCount(); i++) {
                View child = list.getChildAt(i);
                // A child counts only if it shows the text and the adapter still has a position
                // for it; a child being removed reports NO_POSITION.
                if (!find(child, text).isEmpty()
                        && ((RecyclerView) list).getChildAdapterPosition(child) != RecyclerView.NO_POSITION) {
                    row[0] = child;
                    return true;
                }
            }
            return false;
        });
        return row[0];
    }

    private static List<View> find(View view, String text) {
        List<View> found = new ArrayList<>();
        // The cast holds because found is created as an ArrayList just above.
        view.findViewsWithText((ArrayList<View>) found, text, View.FIND_VIEWS_WITH_TEXT);
        return found;
    }

    /** The texts of the shown views with this id under the view, in layout order. */
    public static List<String> texts(View view, int id) {
        List<String> texts = new ArrayList<>();
        // A view that is not visible adds nothing, and neither does anything under it.
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        // Only a TextView with the id is read; a matching view of another type is skipped, but its
        // children are still searched.
        if (view.getId() == id && view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i), id));
            }
        }
        return texts;
    }
}
