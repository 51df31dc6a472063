/*
 * Collects device helpers: clipboard copy, manufacturer display names, screen and system-bar
 * sizes, the signing-certificate MD5, platform and tablet detection, dp and px conversion, and
 * posting work to the main thread. Several lookups catch their own exceptions and return a neutral
 * value such as 0, false, null or an empty string instead of throwing. Both Handler fields use the
 * main looper, so work given to either runs on the UI thread.
 */
package app.util;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Resources;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.ViewConfiguration;
import android.view.WindowManager;

import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class DeviceUtils {
    /**
     * Used by post, postDelayed and cancelPendingCallbacks; clearing it leaves work queued on
     * delayedHandler untouched.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Also bound to the main looper, so postDelayedBackground runs its work on the UI thread, and
     * cancelPendingCallbacks does not reach it.
     */
    private static final Handler delayedHandler = new Handler(Looper.getMainLooper());

    public static void copyToClipboard(Context context, String text) {
        if (text == null) {
            return;
        }
        ClipboardManager manager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (manager == null) {
            return;
        }
        manager.setPrimaryClip(ClipData.newPlainText("text", text));
    }

    /**
     * Maps a few exact Build.MANUFACTURER values to display strings. Matching is case-sensitive,
     * so xiaomi in lower case falls to default and is returned unchanged. An empty or unreadable
     * value returns a fixed placeholder.
     */
    public static String getManufacturerName() {
        String brand;
        try {
            brand = Build.MANUFACTURER;
        } catch (Exception e) {
            e.printStackTrace();
            brand = null;
        }
        if (TextUtils.isEmpty(brand)) {
            return "\u672a\u77e5";
        }
        switch (brand) {
            case "Coolpad":
                return "\u9177\u6d3e";
            case "Xiaomi":
                return "\u5c0f\u7c73";
            case "LG":
                return "LG";
            case "OPPO":
                return "OPPO";
            case "Sony":
                return "\u7d22\u5c3c";
            case "vivo":
                return "VIVO";
            case "Meizu":
                return "\u9b45\u65cf";
            case "samsung":
                return "\u4e09\u661f";
            case "HUAWEI":
                return "\u534e\u4e3a";
            default:
                return brand;
        }
    }

    // Reads qemu.hw.mainkeys through the hidden SystemProperties API
    private static String getSystemProperty() {
        String hasNavKey = null;
        try {
            Class<?> spClz = Class.forName("android.os.SystemProperties");
            Method method = spClz.getDeclaredMethod("get", new Class[]{String.class});
            method.setAccessible(true);
            // Left null when the hidden class or method cannot be reached, which hasNavigationBar
            // treats as no override.
            hasNavKey = (String) method.invoke(null, new Object[]{"qemu.hw.mainkeys"});
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return hasNavKey;
    }

    public static int getNavigationBarHeight(Context context) {
        int resId;
        // Returns 0 when no navigation bar is detected or the framework dimen is missing.
        if (hasNavigationBar(context) && (resId = context.getResources().getIdentifier("navigation_bar_height", "dimen", "android")) > 0) {
            return context.getResources().getDimensionPixelSize(resId);
        }
        return 0;
    }

    public static int getScreenHeight(Context context) {
        return ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getHeight();
    }

    public static int getScreenWidth(Context context) {
        return ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
    }

    /**
     * Hex-encodes the digest with two digits per byte, padding values below 16 with a leading zero
     * (byte 0x0A gives 0A), then upper-cases the result. An unknown algorithm yields an empty
     * string.
     */
    private static String digestSignature(Signature sig, String hashType) {
        byte[] cert = sig.toByteArray();
        String hexString = "";
        try {
            StringBuilder hexStringBuffer = new StringBuilder();
            MessageDigest md = MessageDigest.getInstance(hashType);
            if (md != null) {
                md.reset();
                md.update(cert);
                byte[] digest = md.digest();
                for (byte b : digest) {
                    int i = b & 255;
                    if (Integer.toHexString(i).length() == 1) {
                        hexStringBuffer.append("0");
                        hexStringBuffer.append(Integer.toHexString(i));
                    } else {
                        hexStringBuffer.append(Integer.toHexString(i));
                    }
                }
                hexString = hexStringBuffer.toString().toUpperCase();
            }
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return hexString;
    }

    @SuppressLint({"PackageManagerGetSignatures"})
    private static Signature[] getPackageSignatures(Context context, String packageName) {
        try {
            // Flag 64 is PackageManager.GET_SIGNATURES; a missing package returns null.
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, 64);
            return packageInfo.signatures;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String getPackageSignatureMd5(Context context, String packageName) {
        String result = "";
        try {
            Signature[] signatures = getPackageSignatures(context, packageName);
            if (signatures == null || signatures.length == 0) {
                return "";
            }
            // Only the first signature is hashed; having no signatures gives an empty string.
            result = digestSignature(signatures[0], "MD5");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @SuppressLint({"PrivateApi"})
    public static int getStatusBarHeight(Context context) {
        try {
            int resId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resId > 0) {
                return context.getResources().getDimensionPixelSize(resId);
            }
            return 0;
        } catch (Exception e) {
            e.printStackTrace();
            return dp2px(context, 25.0f);
        }
    }

    @TargetApi(14)
    private static boolean hasNavigationBar(Context context) {
        Resources resources = context.getResources();
        boolean hasNav = true;
        int id = resources.getIdentifier("config_showNavigationBar", "bool", "android");
        if (id != 0) {
            boolean hasNav2 = resources.getBoolean(id);
            String sNavBarOverride = getSystemProperty();
            if ("1".equals(sNavBarOverride)) {
                hasNav = false;
            } else if (!"0".equals(sNavBarOverride)) {
                hasNav = hasNav2;
            }
            return hasNav;
        }
        return !ViewConfiguration.get(context).hasPermanentMenuKey();
    }

    // HarmonyOS ships this class
    public static boolean isHarmonyOs() {
        try {
            Class.forName("ohos.aafwk.ability.Ability");
            return true;
        } catch (ClassNotFoundException e) {
            // Logs a stack trace on every call made outside HarmonyOS, since absence is reported
            // by the exception.
            e.printStackTrace();
            return false;
        }
    }

    private static boolean hasNoTelephony(Context context) {
        // Phone type 0 is TelephonyManager.PHONE_TYPE_NONE. A null service throws here, which
        // isTablet turns into false.
        return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getPhoneType() == 0;
    }

    /**
     * Devices without telephony count as tablets. Otherwise the diagonal in inches is computed
     * from pixels over dpi: 1200x1920 at 240 dpi gives 5 and 8 inches, and sqrt(25+64) is about
     * 9.4, so tablet. Below 8 inches, the large-screen check decides.
     */
    public static boolean isTablet(Context context) {
        try {
            if (hasNoTelephony(context)) {
                return true;
            }
            Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            int width = display.getWidth();
            int height = display.getHeight();
            DisplayMetrics dm = new DisplayMetrics();
            display.getMetrics(dm);
            double d = Math.pow(dm.widthPixels / dm.xdpi, 2.0);
            double d2 = Math.pow(dm.heightPixels / dm.ydpi, 2.0);
            double screenInches = Math.sqrt(d + d2);
            if (screenInches >= 8.0d) {
                return true;
            }
            return isLargeScreen(context);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static void cancelPendingCallbacks() {
        // Removes every pending callback and message on mainHandler, including ones posted by
        // unrelated callers.
        mainHandler.removeCallbacksAndMessages(null);
    }

    public static int dp2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncation rounds to the nearest pixel for positive values: 25dp at
        // density 2.75 gives 68.75 + 0.5, so 69.
        return (int) ((dpValue * scale) + 0.5f);
    }

    public static boolean isDarkMode(Context context) {
        // 48 is Configuration.UI_MODE_NIGHT_MASK and 32 is UI_MODE_NIGHT_YES, so only explicit
        // night mode counts.
        int currentMode = context.getResources().getConfiguration().uiMode & 48;
        return 32 == currentMode;
    }

    public static boolean isLargeScreen(Context context) {
        int size = context.getResources().getConfiguration().screenLayout;
        // 15 is SCREENLAYOUT_SIZE_MASK and 3 is SCREENLAYOUT_SIZE_LARGE, so large and xlarge
        // screens both qualify.
        return (size & 15) >= 3;
    }

    public static float px2dp(Context context, float pxValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // The 0.5 is added but the float is not truncated, so 100px at density 2 returns 50.5.
        return (pxValue / scale) + 0.5f;
    }

    public static void post(Runnable runnable) {
        mainHandler.post(runnable);
    }

    public static void postDelayed(Runnable runnable, long delayMs) {
        mainHandler.postDelayed(runnable, delayMs);
    }

    public static void postDelayedBackground(Runnable runnable, long delayMs) {
        delayedHandler.postDelayed(runnable, delayMs);
    }
}
