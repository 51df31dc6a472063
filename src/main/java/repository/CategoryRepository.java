/*
 * Keeps one user's non-deleted categories in a static in-memory list. Every count refresh recounts
 * the category's diaries from the diary table, never adjusting by one. Each recount writes the
 * result back to the category row and to the cached object, so the two agree. The many refresh,
 * update and increment or decrement entry points all lead to that single recount, and they ignore
 * their User argument.
 */
package repository;

import android.text.TextUtils;

import com.drasatro.moji.model.Category;
import com.drasatro.moji.model.Diary;
import com.drasatro.moji.model.User;

import java.util.ArrayList;
import java.util.List;

import database.DatabaseManager;

/**
 * Keeps the current user's categories in memory and each category's diaryCount in step with its
 * diaries (isDelete 0 or 3) in the database.
 */
public class CategoryRepository {

    /**
     * Shared by all callers and guarded by the class lock. It holds whatever list was cached last,
     * so it belongs to one user at a time.
     */
    private static final List<Category> categories = new ArrayList<>();

    /**
     * Replaces the contents rather than the list, so callers never hold a stale list reference.
     * The Category objects themselves are shared with whoever passed them in.
     */
    public static synchronized void cacheCategories(List<Category> list) {
        categories.clear();
        categories.addAll(list);
    }

    /**
     * Linear scan returning the first match. TextUtils.equals also matches a null id against a
     * category with a null id.
     */
    public static synchronized Category findById(String id) {
        for (Category category : categories) {
            if (TextUtils.equals(category.getId(), id)) {
                return category;
            }
        }
        return null;
    }

    /**
     * Reads the count stored on the object, with no recount.
     */
    public static int getDiaryCount(Category category) {
        return category.getDiaryCount();
    }

    /**
     * Loads the user's categories into the cache unless they are there already.
     */
    public static void ensureDefaultCategories(User user) {
        // Only the first entry is read under the lock. The possible reload runs outside it,
        // because it queries the database.
        Category first;
        synchronized (CategoryRepository.class) {
            first = categories.isEmpty() ? null : categories.get(0);
        }
        // The cache counts as current when its first entry belongs to this user. An empty cache
        // always reloads, so a user with no categories hits the database on every call.
        if (first == null || !TextUtils.equals(first.getUserGuid(), user.getGuid())) {
            refreshCategories(user);
        }
    }

    /**
     * Recounts every category of the user that is not deleted and caches them again.
     */
    public static void refreshCategories(User user) {
        List<Category> list = new ArrayList<>();
        // A null result from queryAll leaves the list empty, which clears the cache.
        List<Category> all = DatabaseManager.getInstance().queryAll(Category.class);
        if (all != null) {
            for (Category category : all) {
                if (TextUtils.equals(category.getUserGuid(), user.getGuid())
                        && category.getStatus() != Category.STATUS_DELETE) {
                    // countDiaries also writes the count into the category's row, so a reload
                    // rewrites every row it keeps.
                    category.setDiaryCount(countDiaries(category.getId()));
                    list.add(category);
                }
            }
        }
        cacheCategories(list);
    }

    public static void reloadCategories(User user) {
        refreshCategories(user);
    }

    /**
     * Recounts one category in the table and in the cache; an empty id (uncategorized) has no row.
     */
    public static void refreshCategory(String id) {
        // An empty or null id returns before any database access.
        if (TextUtils.isEmpty(id)) {
            return;
        }
        // The count is written to the table even when the category is not cached.
        int count = countDiaries(id);
        Category cached = findById(id);
        if (cached != null) {
            cached.setDiaryCount(count);
        }
    }

    public static void refreshCategory(Category category) {
        if (category != null) {
            refreshCategory(category.getId());
        }
    }

    public static void refreshCategoryById(String id) {
        refreshCategory(id);
    }

    public static void updateCount(String id) {
        // Like the other aliases below, this recounts from the table; it does not add or subtract
        // one.
        refreshCategory(id);
    }

    public static void decrementCount(String id) {
        refreshCategory(id);
    }

    public static void invalidate(String id) {
        refreshCategory(id);
    }

    public static void incrementCount(Category category) {
        refreshCategory(category);
    }

    public static void updateCategory(Category category) {
        refreshCategory(category);
    }

    public static void saveCategory(Category category) {
        refreshCategory(category);
    }

    public static void refreshUserCategory(User user, String id) {
        // The user is not used; only the id matters.
        refreshCategory(id);
    }

    public static void updateCountForUser(User user, String id) {
        refreshCategory(id);
    }

    public static void updateCountsForMove(User user, String id) {
        refreshCategory(id);
    }

    /**
     * Counts the live diaries of the category and stores the number in its row.
     */
    private static int countDiaries(String id) {
        DatabaseManager db = DatabaseManager.getInstance();
        // Only diaries whose isDelete is 0 or 3 count. The values are passed as strings for the
        // selection arguments.
        int count = (int) db.count(Diary.class, "categoryId=? and (isDelete=? or isDelete=?)",
                id, String.valueOf(0), String.valueOf(3));
        // A failed write is printed and ignored. The fresh count is still returned and cached, so
        // the row can lag behind the cache.
        try {
            db.getWritableDatabase().execSQL("UPDATE category SET diaryCount=? WHERE id=?",
                    new Object[]{count, id});
        } catch (Exception e) {
            e.printStackTrace();
        }
        return count;
    }
}
