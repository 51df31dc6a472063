package app.diary;

import com.drasatro.moji.model.User;

import io.reactivex.schedulers.Schedulers;
import repository.CategoryRepository;

/**
 * Told after every change to diaries or categories; each call brings the current user's categories
 * and their diary counts up to date on one background thread, one run after another.
 */
public class CategoryTracker {

    private static volatile User user;

    public static void setUser(User user) {
        CategoryTracker.user = user;
    }

    public static void refresh() {
        User current = user;
        if (current == null) {
            return;
        }
        Schedulers.single().scheduleDirect(() -> CategoryRepository.refreshCategories(current));
    }

    public static void notifyChanged() {
        refresh();
    }

    public static void markDirty() {
        refresh();
    }

    public static void track() {
        refresh();
    }

    public static void trackCategory() {
        refresh();
    }

    public static void notifyCategoryChanged() {
        refresh();
    }
}
