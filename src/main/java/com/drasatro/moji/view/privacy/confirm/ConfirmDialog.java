/*
 * Runs a modal dialog where the user enters a phone number or email and a verification code, then
 * reports success to the hosting context through ConfirmCallback. The constructor builds the
 * window and wires the buttons, and it creates a ConfirmPresenter whose SMS event handler it
 * registers with SMSSDK. Clicks are forwarded to the presenter, which calls back into the
 * ConfirmView methods here to show toasts, start the resend countdown or finish. The countdown and
 * the presenter's verified flag are the shared state that gates the two buttons. Owners should
 * call releaseEventHandler when finished with the dialog.
 */
package com.drasatro.moji.view.privacy.confirm;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;

import cn.smssdk.SMSSDK;
import com.drasatro.moji.R;

import com.drasatro.moji.base.dialog.BaseDialog;

import app.util.AppResources;
import app.util.KeyboardUtil;
import app.util.ToastUtils;

import mvp.base.BasePresenter2;
import mvp.ConfirmView;

public class ConfirmDialog extends Dialog implements ConfirmView {
    /**
     * Seconds left before another code may be requested; 0 means idle, and any other value makes
     * the send button ignore clicks.
     */
    private int countdown = 0;
    /**
     * Runs the countdown ticks on the thread that built the dialog; dismiss clears every pending
     * tick.
     */
    private Handler handler = new Handler();
    private ConfirmPresenter presenter;
    private ConfirmCallback callback;
    private AppCompatEditText phoneInput;
    private AppCompatEditText codeInput;
    private TextView sendCodeButton;

    private ConfirmDialog(Builder builder) {
        super(builder.context, R.style.Dialog_Input);
        // The context given to the Builder must implement ConfirmCallback, otherwise build() fails
        // here with a ClassCastException.
        callback = (ConfirmCallback) builder.context;
        presenter = new ConfirmPresenter(this);
        // The handler stays registered with SMSSDK after dismiss until releaseEventHandler
        // unregisters it.
        SMSSDK.registerEventHandler(presenter.eventHandler);

        Window window = getWindow();
        if (window != null) {
            window.addFlags(WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON);
            window.setGravity(Gravity.CENTER);
            window.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams attributes = window.getAttributes();
            // The dialog spans the screen width.
            attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(attributes);
            // Transparent decor background, so only the layout's own drawing is visible around the
            // centred full-width content.
            window.getDecorView().setBackgroundColor(0);
        }

        setContentView(R.layout.dialog_privacy_confirm);
        // Back and outside taps do not close the dialog; it closes only through the close icon or
        // a successful verification.
        setCancelable(false);

        TextView titleView = (TextView) findViewById(R.id.tv_title);
        phoneInput = (AppCompatEditText) findViewById(R.id.edit_phone);
        codeInput = (AppCompatEditText) findViewById(R.id.edit_verify_code);
        phoneInput.setText(builder.phone);
        // Puts the cursor after the prefilled number so typing appends to it.
        phoneInput.setSelection(phoneInput.getText().length());

        ((TextView) findViewById(R.id.btn_confirm)).setOnClickListener(view -> onConfirmClick(view));

        // The notice line stays hidden unless a nonzero string resource was supplied.
        if (builder.noticeRes != 0) {
            TextView noticeView = (TextView) findViewById(R.id.tv_notice);
            noticeView.setVisibility(View.VISIBLE);
            noticeView.setText(builder.noticeRes);
        }

        sendCodeButton = (TextView) findViewById(R.id.text_verify_code);
        findViewById(R.id.iv_close).setOnClickListener(view -> onCloseClick(view));
        sendCodeButton.setOnClickListener(view -> onSendCodeClick(view));

        // setText and setHint with resource id 0 cannot resolve a string, so both titleRes and
        // hintRes have to be set on the Builder before build().
        titleView.setText(builder.titleRes);
        phoneInput.setHint(builder.hintRes);
    }

    private void onConfirmClick(View view) {
        // A code has to be requested before it can be checked
        if (!presenter.verified) {
            ToastUtils.showToastResFallback(getContext(), R.string.get_verify_code_tip);
            return;
        }

        // Blank or whitespace-only input is ignored silently, with no toast; the code field is not
        // checked, and whatever was typed goes to the presenter.
        if (TextUtils.isEmpty(phoneInput.getText().toString().trim())) {
            return;
        }

        // The untrimmed text is passed on, so validation of the account format happens in the
        // presenter.
        String account = phoneInput.getText().toString();
        String code = codeInput.getText().toString();
        presenter.verifyCode(account, code);
    }

    private void onSendCodeClick(View view) {
        // Ignore clicks while the countdown is running
        if (countdown != 0) {
            return;
        }

        String account = phoneInput.getText().toString();
        // The presenter decides between the SMS path and the email path from the account format.
        presenter.requestCode(account);
    }

    private void onCloseClick(View view) {
        dismiss();
    }

    private void focusPhoneInput() {
        View input = phoneInput;
        if (input == null) {
            return;
        }

        input.requestFocus();
        // Focusability is enabled after requestFocus so the soft keyboard opened next attaches to
        // this field.
        phoneInput.setFocusable(true);
        phoneInput.setFocusableInTouchMode(true);
        KeyboardUtil.showKeyboard(phoneInput, 0);
    }

    @Override
    public void showInfo(int resource) {
        // Each show method drops its message once the dialog is no longer showing, so a network
        // reply that arrives after dismiss produces no toast.
        if (!isShowing()) {
            return;
        }

        ToastUtils.showToastResFallback
                (this.getContext(), resource);
    }

    /**
     * Pairs with the registration in the constructor; without it the presenter's handler keeps
     * receiving SMSSDK events after the dialog is gone.
     */
    public void releaseEventHandler() {
        if (presenter != null) {
            SMSSDK.unregisterEventHandler(presenter.eventHandler);
        }
    }

    @Override
    public void showMessage(String msg) {
        if (!isShowing()) {
            return;
        }

        ToastUtils.showToastTextFallback
                (this.getContext(), msg);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Resetting to 0 lets the next send click through if the dialog is shown again, and it
        // makes any tick still queued restore the button label.
        countdown = 0;
        // Failures while restoring the button, clearing ticks or hiding the keyboard are printed
        // rather than thrown, because the window is already dismissed by then.
        try {
            this.sendCodeButton.setText(AppResources.getString3(R.string.verify_code));

            if (handler != null) {
                handler.removeCallbacksAndMessages(null);
            }

            KeyboardUtil.hideKeyboard(phoneInput);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Left empty because the dialog already holds the presenter it constructed; the presenter's
     * constructor calls this.
     */
    @Override
    public void setPresenter(BasePresenter2 presenter) {
    }

    @Override
    public void showError(int resource) {
        if (!isShowing()) {
            return;
        }

        ToastUtils.showToastResFallback
                (this.getContext(), resource);
    }

    @Override
    public void showWarning(int resource) {
        if (!isShowing()) {
            return;
        }

        ToastUtils.showToastResFallback
                (this.getContext(), resource);
    }

    @Override
    public void showNotice(int resource) {
        if (!isShowing()) {
            return;
        }

        ToastUtils.showToastResFallback
                (this.getContext(), resource);
    }

    @Override
    public void startCountdown(int resource) {
        if (!isShowing()) {
            return;
        }

        ToastUtils.showToastResFallback
                (this.getContext(), resource);

        // The toast above is still shown when there is no handler, but no countdown starts.
        if (handler == null) {
            return;
        }

        // Trace: the first tick comes 1 s later and shows "60 S", then 59, and so on down to "1
        // S". The tick after that finds 0 and restores the label, so sending re-enables about 61 s
        // after success.
        this.countdown = 60;

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (countdown == 0) {
                    sendCodeButton.setText(AppResources.getString3(R.string.verify_code));
                    handler.removeCallbacksAndMessages(null);
                    return;
                }

                sendCodeButton.setText(String.format("%s S", countdown));

                // The next tick is posted before the decrement, so the value shown is the one
                // before it was reduced.
                handler.postDelayed(this, 1000);

                --countdown;
            }

        }, 1000);
    }

    @Override
    public void show() {
        super.show();
        // The 100 ms delay gives the window time to attach before focus is requested and the
        // keyboard is shown.
        phoneInput.postDelayed(() -> this.focusPhoneInput(), 100);
    }

    @Override
    public void showFailure(int resource) {
        if (!isShowing()) {
            return;
        }

        ToastUtils.showToastResFallback
                (this.getContext(), resource);
    }

    @Override
    public void showNoAccountDialog() {
        // Information only: no click handling is attached, so both buttons simply close it.
        new BaseDialog.Builder(getContext())
                .setTitle(R.string.account_not_bind_tip)
                .setMessageRes(R.string.account_bind_tip)
                .setPositiveText(R.string.know)
                .setNegativeText(R.string.cancel)
                .build()
                .show();
    }

    @Override
    public void onVerified(int messageRes, int mode) {
        // messageRes and mode are not used; the host is notified before the dialog closes and
        // resets its countdown.
        callback.onConfirmed();
        dismiss();
    }

    public interface ConfirmCallback {
        void onConfirmed();
    }

    public interface ConfirmListener {

    }

    public static class Builder {
        private ConfirmDialog.ConfirmListener listener;

        private int titleRes;
        private int subtitleRes;
        private int noticeRes;
        private Context context;
        private int hintRes;

        private String phone;

        public Builder(Context context) {
            this.context = context;
            // Defaults to an empty string so the constructor's setText never receives null.
            this.phone = "";
        }

        public ConfirmDialog build() {
            return new ConfirmDialog(this);
        }

        public ConfirmDialog.Builder setHintRes(int hintRes) {
            this.hintRes = hintRes;
            return this;
        }

        public ConfirmDialog.Builder setListener(ConfirmDialog.ConfirmListener listener) {
            this.listener = listener;
            return this;
        }

        public ConfirmDialog.Builder setSubtitleRes(int subtitleRes) {
            this.subtitleRes = subtitleRes;
            return this;
        }

        public ConfirmDialog.Builder setTitleRes(int titleRes) {
            this.titleRes = titleRes;
            return this;
        }
    }
}
