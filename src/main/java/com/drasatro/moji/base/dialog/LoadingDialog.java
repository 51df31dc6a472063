/*
 * Transparent, centred dialog that plays an animated drawable, built by SwapLoadingRenderer with
 * white colour, five balls and a 2400 ms cycle, as the background of frame_loading. An optional
 * message sits with it. show starts the drawable if it is not already running. stopLoading stops
 * the drawable and drops the reference. onDismiss stops it when called as a dismiss listener.
 */
package com.drasatro.moji.base.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.drasatro.moji.R;

import com.drasatro.moji.widget.loading.SwapLoadingRenderer;
import com.drasatro.moji.widget.loading.LoadingDrawable;

import app.util.DeviceUtils;

public class LoadingDialog extends Dialog implements DialogInterface.OnDismissListener {
    private TextView messageView;
    private LoadingDrawable loadingDrawable;

    public LoadingDialog(Context context) {
        super(context, R.style.Dialog_Transparent);
        final Window window = getWindow();
        // Without a window, the layout, messageView and the drawable are never set up.
        if (window == null) {
            return;
        }
        window.addFlags(Window.FEATURE_NO_TITLE);
        window.setGravity(Gravity.CENTER);
        setContentView(R.layout.dialog_loading);
        // Sizes are given in dp and converted to pixels for the screen density; for example 130 dp
        // sets the width.
        SwapLoadingRenderer renderer = new SwapLoadingRenderer.Builder(context)
                .setColor(Color.WHITE)
                .setWidth(DeviceUtils.dp2px(context, 130))
                .setStrokeWidth(DeviceUtils.dp2px(context, 6))
                .setHeight(DeviceUtils.dp2px(context, 200))
                .setDuration(2400)
                .setBallCount(5)
                .build();
        messageView = findViewById(R.id.tv_message);
        loadingDrawable = new LoadingDrawable(renderer);
        findViewById(R.id.frame_loading).setBackground(loadingDrawable);
    }

    /**
     * After this call loadingDrawable is null, and show and onDismiss both dereference it, so this
     * call should be the dialog's last use.
     */
    public void stopLoading() {
        try {
            loadingDrawable.stop();
            loadingDrawable = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The message stays hidden until text is set; once set, this class never hides it again.
     */
    public void setMessage(String text) {
        messageView.setText(text);
        messageView.setVisibility(View.VISIBLE);
    }

    @Override
    public void show() {
        super.show();
        // The running check keeps a repeated show from restarting the animation.
        if (!loadingDrawable.isRunning()) {
            loadingDrawable.start();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        loadingDrawable.stop();
    }
}
