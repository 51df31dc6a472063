/*
 * First step of password recovery. The user enters a phone number or email, requests a code, types
 * it in, and on success moves on to ResetPasswordActivity. initData creates ForgetPresenterImpl
 * and registers its SMS event handler, which onDestroy unregisters. The presenter reports back
 * through ForgetView methods that show toasts, start the resend countdown, or launch the reset
 * screen. A Handler drives a 60-second countdown that blocks new code requests while it runs.
 */
package com.drasatro.moji.view.forget;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;

import butterknife.BindView;
import butterknife.OnClick;

import cn.smssdk.SMSSDK;
import com.drasatro.moji.R;

import com.drasatro.moji.base.activity.BaseActivity;
import com.drasatro.moji.view.reset.ResetPasswordActivity;

import mvp.base.BasePresenter2;
import account.ForgetView;

import app.util.KeyboardUtil;
import app.util.ToastUtils;

public class ForgetActivity extends BaseActivity implements View.OnClickListener, ForgetView {

    @BindView(R.id.edit_account)
    AppCompatEditText mEditAccount;
    @BindView(R.id.edit_verify_code)
    AppCompatEditText mEditVerifyCode;
    @BindView(R.id.text_verify_code)
    TextView mTextVerifyCode;


    /**
     * Runs the countdown ticks. All pending ticks are cleared in onDestroy and in onResetReady.
     */
    private final Handler handler = new Handler();
    /**
     * Non-zero while a countdown is running; code request taps are ignored until it returns to 0.
     */
    private int countdownSeconds = 0;

    private ForgetPresenterImpl presenter;

    private void focusAccountInput() {
        mEditAccount.requestFocus();
        mEditAccount.setFocusable(true);
        mEditAccount.setFocusableInTouchMode(true);
        KeyboardUtil.showSoftInput(mEditAccount, 0);
    }

    /**
     * Starts the screen with no extras.
     */
    public static void launch(Context context) {
        context.startActivity(new Intent(context, ForgetActivity.class));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_forget;
    }

    @Override
    protected void initViews() {
    }

    @Override
    protected void initData() {
        presenter = new ForgetPresenterImpl(this);
        // Registered here and unregistered in onDestroy, so SMS events reach the presenter only
        // while the screen exists.
        SMSSDK.registerEventHandler(presenter.eventHandler);
        mEditAccount.postDelayed(() -> ForgetActivity.this.focusAccountInput(), 80);
    }

    @OnClick({R.id.text_back, R.id.btn_next, R.id.text_verify_code})
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.text_back) {
            finish();
        } else if (view.getId() == R.id.btn_next) {
            // The next step is blocked until the presenter has seen a successful code request.
            if (!presenter.verified) {
                ToastUtils.showToastResFallback(ForgetActivity.this, R.string.get_verify_code_tip);
                return;
            }
            String account = mEditAccount.getText().toString().trim();
            String verifyCode = mEditVerifyCode.getText().toString().trim();
            // An empty account or code does nothing; format checks happen in the presenter.
            if (!TextUtils.isEmpty(account) && !TextUtils.isEmpty(verifyCode)) {
                presenter.verifyCode(account, verifyCode);
            }
        } else if (view.getId() == R.id.text_verify_code) {
            // Taps are ignored during the countdown or when the account is empty, so no request is
            // sent in either case.
            if (countdownSeconds != 0) return;
            String account = mEditAccount.getText().toString().trim();
            if (TextUtils.isEmpty(account)) return;
            presenter.requestCode(account);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (handler != null)
            handler.removeCallbacksAndMessages(null);
        SMSSDK.unregisterEventHandler(presenter.eventHandler);
    }

    @Override
    public void showInvalidAccount(int resId) {
        if (isDestroyed()) return;
        ToastUtils.showToastResFallback(ForgetActivity.this, resId);
    }

    @Override
    public void showRequestError(int resId) {
        if (isDestroyed()) return;
        ToastUtils.showToastResFallback(ForgetActivity.this, resId);
    }

    @Override
    public void showVerifyError(int resId) {
        if (isDestroyed()) return;
        ToastUtils.showToastResFallback(this, resId);
    }

    /**
     * Shows the message and starts counting from 60. The first tick runs after one second and
     * shows "60 S". Each tick reschedules itself before decrementing, so the label runs from 60 S
     * down to 1 S. The tick after "1 S" restores the original label and stops.
     */
    @Override
    public void startCountdown(int resId) {
        if (isDestroyed()) return;
        ToastUtils.showToastResFallback(ForgetActivity.this, resId);
        if (handler == null) return;
        countdownSeconds = 60;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (countdownSeconds == 0) {
                    mTextVerifyCode.setText(getResources().getString(R.string.verify_code));
                    handler.removeCallbacksAndMessages(null);
                    return;
                }
                mTextVerifyCode.setText(String.format("%s S", countdownSeconds));
                handler.postDelayed(this, 1000);
                countdownSeconds--;
            }
        }, 1000L);
    }

    @Override
    public void showSendCodeError(int resId) {
        if (isDestroyed()) return;
        ToastUtils.showToastResFallback(ForgetActivity.this, resId);
    }

    @Override
    public void showEventError(int resId) {
        if (isDestroyed()) return;
        ToastUtils.showToastResFallback(ForgetActivity.this, resId);
    }

    /**
     * Cancels any countdown, passes the trimmed account and the presenter's reset type to
     * ResetPasswordActivity, then closes this screen.
     */
    @Override
    public void onResetReady(int resId, int resetType) {
        if (isDestroyed()) return;
        if (handler != null)
            handler.removeCallbacksAndMessages(null);
        ToastUtils.showToastResFallback(ForgetActivity.this, resId);
        ResetPasswordActivity.launch(ForgetActivity.this, mEditAccount.getText().toString().trim(), resetType);
        finish();
    }

    /**
     * Empty; the activity keeps the presenter it created in initData.
     */
    @Override
    public void setPresenter(BasePresenter2 presenter) {

    }


    @Override
    public void showMessage(String message) {
        if (isDestroyed()) return;
        ToastUtils.showToastTextFallback(this, message);
    }
}
