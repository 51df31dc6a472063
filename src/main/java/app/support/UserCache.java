package app.support;

import com.drasatro.moji.model.User;

import app.util.AppPrefs;

/**
 * The signed-in user held in memory. When empty it is filled from the stored user, so a login
 * that only wrote the stored copy is seen too.
 */
public final class UserCache {
    private static volatile User user;

    /**
     * Null when nobody is signed in.
     */
    public static User getUser() {
        if (user == null) {
            // AppPrefs.getUser puts the stored user back into this cache.
            AppPrefs.getInstance().getUser();
        }
        return user;
    }

    public static void setUser(User value) {
        user = value;
    }

    public static void clear() {
        user = null;
    }
}
