/*
 * Applies a single tint colour to a drawable; a null drawable is ignored.
 */
package graphics;

import android.graphics.drawable.Drawable;

/**
 * Tints a drawable in one colour. The drawable is mutated first, so other users of the same
 * resource keep their colour.
 */
public final class DrawableTint {

    private DrawableTint() {
    }

    public static void tint(Drawable drawable, int color) {
        // A null drawable is silently skipped.
        if (drawable != null)
            drawable.mutate().setTint(color);
    }

    /**
     * Same as tint.
     */
    public static void setTint(Drawable drawable, int color) {
        tint(drawable, color);
    }
}
