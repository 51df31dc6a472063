/*
 * Small builder around BaseDialog. The chained setters only store the listeners, and show() hands
 * them to the dialog, so both must be set before show() is called.
 */
package com.drasatro.moji.view;

import android.content.Context;
import android.view.View;

import com.drasatro.moji.R;
import com.drasatro.moji.base.dialog.BaseDialog;

import app.util.AppPrefs;

/**
 * Asks the user to accept the terms and the privacy policy before going on. Confirming counts as
 * accepting; cancelling leaves the screen as it is.
 */
public class CancelProtocolDialog {

    private final Context context;
    private View.OnClickListener confirmListener;
    /**
     * Null unless set; IntroduceActivity sets only the confirm listener.
     */
    private View.OnClickListener cancelListener;

    public CancelProtocolDialog(Context context) {
        this.context = context;
    }

    public CancelProtocolDialog setConfirmListener(View.OnClickListener listener) {
        confirmListener = listener;
        return this;
    }

    public CancelProtocolDialog setCancelListener(View.OnClickListener listener) {
        cancelListener = listener;
        return this;
    }

    /**
     * Builds a new dialog on every call and picks night mode from the theme setting at that
     * moment.
     */
    public void show() {
        new BaseDialog.Builder(context)
                .setTitle(R.string.tip)
                .setMessage("请阅读并同意《用户条款》和《隐私政策》")
                .setPositiveText(R.string.confirm)
                .setPositiveListener(confirmListener)
                .setNegativeText(R.string.cancel)
                .setNegativeListener(cancelListener)
                .create()
                .setNightMode(AppPrefs.getInstance().shouldUseDarkTheme())
                .show();
    }
}
