/*
 * Starts a sync run for the user last set through setUser; every public trigger simply calls
 * refresh.
 */
package app.diary;

import com.drasatro.moji.model.User;

/**
 * Told after every change to diaries or categories, and when the app comes to the foreground;
 * each call starts a sync run of the current user's data (DiaryEditPresenter), which also brings
 * the categories and their diary counts up to date. Runs go one after another.
 */
public class CategoryTracker {

    /**
     * Volatile so that a user set on one thread is seen by refresh on another.
     */
    private static volatile User user;

    public static void setUser(User user) {
        CategoryTracker.user = user;
    }

    public static void refresh() {
        // Read once, so a concurrent setUser(null) can't slip in between the check and the start.
        User current = user;
        if (current == null) {
            return;
        }
        new DiaryEditPresenter(current).start();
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
