/*
 * Gives static access to resources through the Application passed to setApplication, and parses
 * hex color strings. getColor2 and getString3 throw a NullPointerException if used before
 * setApplication.
 */
package app.util;

import android.annotation.SuppressLint;
import android.app.Application;
import android.graphics.Color;
import android.text.TextUtils;

public final class AppResources {
    @SuppressLint({"StaticFieldLeak"})
    private static Application app;

    /**
     * Every # is stripped and a single one is prefixed, so #ff0000 and ff0000 parse alike. Empty
     * or unparseable text gives #333333.
     */
    public static int parseColor(String color) {
        if (TextUtils.isEmpty(color)) {
            return Color.parseColor("#333333");
        }
        try {
            return Color.parseColor("#" + color.replaceAll("#", "").toUpperCase());
        } catch (Exception e) {
            e.printStackTrace();
            return Color.parseColor("#333333");
        }
    }

    public static int getColor2(int resId) {
        return app.getResources().getColor(resId);
    }

    public static String getString3(int resId) {
        return app.getResources().getString(resId);
    }

    public static void setApplication(Application application) {
        app = application;
    }
}
