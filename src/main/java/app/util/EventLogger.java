/*
 * Forwards events to MobclickAgent. While recording is true, the single-id and value overloads
 * also append a line to pendingMessage and restart a 100 ms timer, so a burst of events shows one
 * long toast with every line. The map overload never shows anything.
 */
package app.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

import java.util.Map;

public final class EventLogger {
    private static final Handler handler = new Handler(Looper.getMainLooper());
    private static boolean recording;
    private static String pendingMessage = "";

    private static void showPendingToast(Context context) {
        Toast.makeText(context, pendingMessage, 1).show();
        // Cleared after showing so the next burst starts with an empty message.
        pendingMessage = "";
    }

    public static void logEvent(Context context, String eventId) {
        MobclickAgent.onEvent(context, eventId);
        if (!recording) {
            return;
        }
        pendingMessage += eventId + ": \n";
        cancelToast();
        scheduleToast(context);
    }

    public static void logEvent(Context context, String eventId, String value) {
        MobclickAgent.onEvent(context, eventId, value);
        if (!recording) {
            return;
        }
        pendingMessage += eventId + ": " + value + "\n";
        cancelToast();
        scheduleToast(context);
    }

    private static void scheduleToast(Context context) {
        if (TextUtils.isEmpty(pendingMessage)) {
            return;
        }
        handler.postDelayed(() -> showPendingToast(context), 100L);
    }

    private static void cancelToast() {
        // Drops every pending callback on this handler, which only ever holds the toast runnable.
        handler.removeCallbacksAndMessages(null);
    }

    public static void logEvent(Context context, String eventId, Map<String, String> map) {
        MobclickAgent.onEvent(context, eventId, map);
    }
}
