/*
 * Thin wrappers over ContextCompat and ActivityCompat. They check permissions, request them, and
 * turn Android's result arrays into one granted or denied answer for a PermissionCallback.
 */
package permission;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * Stateless helpers; several methods are aliases that just call one shared implementation.
 */
public final class PermissionUtils {

    public static boolean hasPermission(Context context, String permission) {
        // Checks one permission, with no request shown to the user.
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean checkPermission(Context context, String permission) {
        // Same as hasPermission.
        return hasPermission(context, permission);
    }

    public static void requestPermissions(Activity activity, int requestCode, String... permissions) {
        // The result arrives in the activity's onRequestPermissionsResult, which should pass it on
        // to onRequestPermissionsResult here.
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }

    public static void requestPermission(Activity activity, int requestCode, String permission) {
        // Requests a single permission under the given request code.
        requestPermissions(activity, requestCode, permission);
    }

    /**
     * Granted only when every requested permission was granted.
     */
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults,
                                                  PermissionCallback callback) {
        // Android delivers an empty results array when the request is interrupted. Starting from
        // false in that case means an empty array counts as denied.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            // A single denial clears the flag for good. For example, results {GRANTED, DENIED}
            // give true, then false.
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        if (granted) {
            // The permissions array is never read; only the request code is passed on.
            callback.onPermissionGranted(requestCode);
        } else {
            callback.showPermissionDenied(requestCode);
        }
    }

    public static void handleResult(int requestCode, String[] permissions, int[] grantResults,
                                    PermissionCallback callback) {
        // Same as onRequestPermissionsResult.
        onRequestPermissionsResult(requestCode, permissions, grantResults, callback);
    }

    public static void handlePermissionResult(int requestCode, String[] permissions, int[] grantResults,
                                              PermissionCallback callback) {
        // Same as onRequestPermissionsResult.
        onRequestPermissionsResult(requestCode, permissions, grantResults, callback);
    }
}
