package app.util;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public final class KeyboardUtil {
    /**
     * Last measured soft keyboard height in px; 0 until a keyboard has been seen.
     */
    public static int keyboardHeight;

    private static InputMethodManager manager(View view) {
        return (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    public static void showKeyboard(View view, int flags) {
        view.requestFocus();
        InputMethodManager manager = manager(view);
        if (manager != null) {
            manager.showSoftInput(view, flags);
        }
    }

    public static void showKeyboard(View view) {
        showKeyboard(view, 0);
    }

    public static void showSoftInput(View view, int flags) {
        showKeyboard(view, flags);
    }

    public static void showSoftInput(View view) {
        showKeyboard(view, 0);
    }

    public static void showSoftKeyboard(View view) {
        showKeyboard(view, 0);
    }

    public static void showKeyboardDelayed(View view, int flags) {
        view.post(() -> showKeyboard(view, flags));
    }

    public static void hideKeyboard(View view) {
        InputMethodManager manager = manager(view);
        if (manager != null) {
            manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void hideSoftInput(View view) {
        hideKeyboard(view);
    }

    public static void copyToClipboard(Context context, String text) {
        DeviceUtils.copyToClipboard(context, text);
    }

    /**
     * Records keyboardHeight whenever the window's visible area shrinks by more than 100dp.
     */
    public static void attach(View view) {
        View root = view.getRootView();
        root.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            Rect visible = new Rect();
            root.getWindowVisibleDisplayFrame(visible);
            int height = root.getHeight() - visible.bottom;
            if (height > DeviceUtils.dp2px(view.getContext(), 100)) {
                keyboardHeight = height;
            }
        });
    }
}
