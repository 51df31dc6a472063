/*
 * Static getters that read the running device's build fields.
 */
package app.support;

import android.os.Build;

/**
 * Device facts sent with feedback and shown in the personal-data list.
 */
public final class DeviceInfo {

    public static String getOsVersion() {
        // Puts the platform name in front of the release string from Build.
        return "Android " + Build.VERSION.RELEASE;
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static String getDeviceType() {
        return "Android";
    }
}
