/*
 * Both methods default to doing nothing, so implementers override only the outcome they need.
 */
package permission;

/**
 * Answer to a runtime permission request, by request code.
 */
public interface PermissionCallback {

    /**
     * Does nothing unless overridden.
     */
    default void onPermissionGranted(int requestCode) {
    }

    default void showPermissionDenied(int requestCode) {
    }
}
