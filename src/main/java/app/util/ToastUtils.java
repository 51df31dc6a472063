/*
 * Shows toasts whose view is inflated from minor_sub_toast_gravity, with the text put into
 * minor_tv_layout_toast. The two bottom variants sit 200dp above the bottom and swallow
 * exceptions. showToastWithGravity uses the given gravity with no offset and lets exceptions reach
 * the caller. The remaining methods only delegate to one of these three.
 */
package app.util;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drasatro.moji.R;

public final class ToastUtils {
    /**
     * Assigned from the first context passed in and held statically. The inflation below calls
     * LayoutInflater.from with the current context instead.
     */
    private static LayoutInflater inflater;

    public static void showBottomToastRes(Context context, int resId) {
        try {
            Toast toast = new Toast(context);
            // The y offset is measured up from the bottom edge: 200dp at density 3 is 600px.
            toast.setGravity(Gravity.BOTTOM, 0, DeviceUtils.dp2px(context, 200.0f));
            if (inflater == null) {
                inflater = LayoutInflater.from(context);
            }
            // Inflated with no parent, so the root's XML layout parameters are not applied.
            LinearLayout layout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.minor_sub_toast_gravity, null);
            ((TextView) layout.findViewById(R.id.minor_tv_layout_toast)).setText(resId);
            toast.setView(layout);
            toast.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void showBottomToastText(Context context, CharSequence text) {
        try {
            Toast toast = new Toast(context);
            toast.setGravity(Gravity.BOTTOM, 0, DeviceUtils.dp2px(context, 200.0f));
            if (inflater == null) {
                inflater = LayoutInflater.from(context);
            }
            LinearLayout layout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.minor_sub_toast_gravity, null);
            ((TextView) layout.findViewById(R.id.minor_tv_layout_toast)).setText(text);
            toast.setView(layout);
            toast.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void showToastWithGravity(Context context, CharSequence text, int gravity) {
        // There is no try block here, so an error such as building a Toast on a thread without a
        // Looper propagates to the caller.
        Toast toast = new Toast(context);
        if (inflater == null) {
            inflater = LayoutInflater.from(context);
        }
        LinearLayout layout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.minor_sub_toast_gravity, null);
        ((TextView) layout.findViewById(R.id.minor_tv_layout_toast)).setText(text);
        toast.setView(layout);
        toast.setGravity(gravity, 0, 0);
        toast.show();
    }

    /**
     * showToastRes and showToastResFallback both call showBottomToastRes, and the two text methods
     * both call showBottomToastText, so each pair behaves the same.
     */
    public static void showToastRes(Context context, int resId) {
        showBottomToastRes(context, resId);
    }

    public static void showToastText(Context context, CharSequence text) {
        showBottomToastText(context, text);
    }

    public static void showToastResFallback(Context context, int resId) {
        showBottomToastRes(context, resId);
    }

    public static void showToastTextFallback(Context context, CharSequence text) {
        showBottomToastText(context, text);
    }

    public static void showToastGravity(Context context, CharSequence text, int gravity) {
        showToastWithGravity(context, text, gravity);
    }
}
