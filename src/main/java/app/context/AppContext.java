/*
 * Gives static access to the Android Application without a Context. getApplication returns the
 * cached field when it is set; otherwise it makes the reflective lookup on each call, asking
 * AppGlobals first and ActivityThread second.
 */
package app.context;

import android.app.Application;

import java.lang.reflect.Method;

public class AppContext {
    private static Application application;

    private static Application reflectApplication() {
        Application application = null;
        try {
            final Class<?> activityThread = Class.forName("android.app.AppGlobals");
            final Method method = activityThread.getDeclaredMethod("getInitialApplication");
            method.setAccessible(true);
            application = (Application) method.invoke(null);
        } catch (Exception e) {
            // The fallback runs only when the first lookup throws, so a null from the first lookup
            // is returned as is. If both lookups throw, the result is null.
            try {
                final Class<?> activityThread = Class.forName("android.app.ActivityThread");
                final Method method = activityThread.getDeclaredMethod("currentApplication");
                method.setAccessible(true);
                application = (Application) method.invoke(null);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
        return application;
    }

    public static Application getApplication() {
        return application==null?reflectApplication():application;
    }

}
