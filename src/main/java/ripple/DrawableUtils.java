/*
 * Static drawable helpers: one builds a colour filter from a tint list and mode, the other sets a
 * ripple radius where the platform allows it.
 */
package ripple;

import android.annotation.TargetApi;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;
import android.os.Build;

public final class DrawableUtils {
    public static PorterDuffColorFilter createTintFilter(Drawable d, ColorStateList tintList, PorterDuff.Mode tintMode) {
        // Returns null unless both tint and mode are given. The colour is the list's entry for the
        // drawable's current state, and 0 (transparent) when no state matches.
        if (tintList != null && tintMode != null) {
            int color = tintList.getColorForState(d.getState(), 0);
            return new PorterDuffColorFilter(color, tintMode);
        } else {
            return null;
        }
    }

    /**
     * Callers must already be on API 21 or higher; the radius is only applied on API 23 or higher.
     */
    @TargetApi(21)
    public static void setRippleRadius(RippleDrawable rippleDrawable, int value) {
        if (Build.VERSION.SDK_INT >= 23) {
            rippleDrawable.setRadius(value);
        }
    }
}
