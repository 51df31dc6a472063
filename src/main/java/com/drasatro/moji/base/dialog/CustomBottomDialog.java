/*
 * Abstract base for dialogs that span the screen width and sit at the bottom with a slide
 * animation, a transparent background and outside-touch cancel. A subclass supplies the layout id
 * and binds its views. getLayoutId and bindView are called from this constructor, so a subclass's
 * own field initialisers and constructor body have not run yet. When a window exists, bindView
 * runs twice on the same view, so implementations should tolerate repeated binding.
 */
package com.drasatro.moji.base.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import com.drasatro.moji.R;

import app.util.DeviceUtils;

public abstract class CustomBottomDialog extends Dialog {

    protected abstract int getLayoutId();

    protected abstract void bindView(View view);

    public CustomBottomDialog(Context context) {
        super(context, R.style.BottomDialog);
        View view = LayoutInflater.from(context).inflate(getLayoutId(), null);
        setContentView(view);
        bindView(view);
        // setContentView must come first, because inflating with a null parent leaves the view
        // without layout params.
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        layoutParams.width = DeviceUtils.getScreenWidth(context);
        view.setLayoutParams(layoutParams);
        Window dialogWindow = this.getWindow();
        // Without a window the constructor stops here, skipping the window styling, the second
        // bind and outside-touch cancel.
        if (dialogWindow == null) {
            return;
        }
        dialogWindow.setBackgroundDrawableResource(android.R.color.transparent);
        dialogWindow.setGravity(Gravity.BOTTOM);
        dialogWindow.setWindowAnimations(R.style.BottomDialogAnimation);
        dialogWindow.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        bindView(view);
        setCanceledOnTouchOutside(true);
    }
}
