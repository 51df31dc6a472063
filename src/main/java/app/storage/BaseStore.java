/*
 * Base for stores that each keep their values in one preferences file.
 */
package app.storage;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * A named SharedPreferences file, opened in private mode.
 */
public class BaseStore {
    private final SharedPreferences preferences;

    /**
     * Subclasses pick the file name; stores given equal names share one file.
     */
    protected BaseStore(Context context, String name) {
        preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public SharedPreferences getPreferences() {
        return preferences;
    }
}
