/*
 * Holds one BaseStore created by the first init call. Later init calls are ignored even with a
 * different name, and getInstance returns null until init runs.
 */
package app.util;

import android.content.Context;

import app.storage.BaseStore;

public final class PrefsStore extends BaseStore {
    private static PrefsStore instance;

    public static void init(Context context, String name) {
        if (instance == null) {
            instance = new PrefsStore(context, name);
        }
    }

    private PrefsStore(Context context, String name) {
        super(context, name);
    }

    public static PrefsStore getInstance() {
        return instance;
    }
}
