/*
 * Writes a message at error level with the tag "tiny", but only while Tiny reports debug mode.
 */
package app.context;

import android.util.Log;

import com.zxy.tiny.Tiny;

public final class TinyLog {
    public static void log(String log) {
        if (Tiny.getInstance().isDebug()) {
            Log.e("tiny", log);
        }
    }
}
