package app.support;

import com.drasatro.moji.model.User;

import app.util.AppPrefs;

/**
 * The signed-in user held in memory, filled from the stored user on each read, so a login that
 * only wrote the stored copy, and a logout or cancel that cleared it, are seen too.
 */
public final class UserCache {
    private static volatile User user;

    /**
     * Null when nobody is signed in.
     */
    public static User getUser() {
        // AppPrefs.getUser puts the stored user, or none, into this cache.
        AppPrefs.getInstance().getUser();
        return user;
    }

    public static void setUser(User value) {
        user = value;
    }

    public static void clear() {
        user = null;
    }
}
