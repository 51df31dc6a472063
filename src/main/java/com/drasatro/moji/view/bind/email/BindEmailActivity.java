/*
 * Screen for binding an email address: the user requests a code for the typed address, then
 * submits the address, the code and, when the launching screen asked for it, a password. Taps are
 * passed to BindEmailPresenter, which validates them and calls the server. Results come back
 * through the IBindEmailView callbacks as toasts, as a resend countdown, or as a finish with
 * RESULT_OK. The countdown runs on a Handler owned by the activity, and both success and onDestroy
 * clear that Handler and drop it so no tick fires afterwards.
 */
package com.drasatro.moji.view.bind.email;

import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatEditText;

import butterknife.BindView;
import butterknife.OnClick;

import com.drasatro.moji.R;
import com.drasatro.moji.base.activity.BaseActivity;

import app.util.ToastUtils;

import mvp.base.BasePresenter2;
import bindemail.IBindEmailView;

/*
    绑定邮箱界面
 */
public class BindEmailActivity extends BaseActivity implements View.OnClickListener,IBindEmailView{

    /**
     * Opens the screen for a result under request code 1. isNeedPwd decides whether the password
     * row is shown and required; the caller sees RESULT_OK only after a successful bind.
     */
    public static void launch(AppCompatActivity activity, boolean isNeedPwd) {
        Intent intent = new Intent(activity, BindEmailActivity.class);
        intent.putExtra("isNeedPwd", isNeedPwd);
        activity.startActivityForResult(intent, 1);
    }

    @BindView(R.id.edit_email)
    AppCompatEditText mEditEmail;
    @BindView(R.id.edit_verify_code)
    AppCompatEditText mEditVerifyCode;
    @BindView(R.id.text_get_verify_code)
    TextView mTextVerifyCode;
    @BindView(R.id.linear_pwd)
    LinearLayout mLinearPwd;
    @BindView(R.id.edit_pwd)
    AppCompatEditText mEditPwd;

    private Handler handler = new Handler();
    private boolean needPwd;

    private BindEmailPresenter presenter;

    /**
     * Seconds left before another code may be requested; zero means a request is allowed.
     */
    private int countdown = 0;

    @Override
    @OnClick({R.id.btn_back, R.id.btn_submit, R.id.text_get_verify_code})
    public void onClick(View view) {
        switch (view.getId()) {

            /**
             *  发送邮箱验证码
             */
            case R.id.text_get_verify_code:
                // A tap during the countdown is dropped, so no second code is requested until the
                // counter is back to zero.
                if (countdown != 0)
                    return;
                String email = mEditEmail.getText().toString().trim();
                presenter.sendEmailCode(email);
                break;

            /**
             *  提交验证码进行注册
             */
            case R.id.btn_submit:
                email = mEditEmail.getText().toString().trim();
                String verifyCode = mEditVerifyCode.getText().toString().trim();
                String password = mEditPwd.getText().toString().trim();
                presenter.register(email, verifyCode, password);
                break;
            case R.id.btn_back:
                finish();
                break;
        }
    }

    @Override
    protected void initViews() {
        // A missing extra defaults to false, which leaves the password row hidden and its check
        // off.
        needPwd = getIntent().getBooleanExtra("isNeedPwd", false);
        mLinearPwd.setVisibility(needPwd ? View.VISIBLE : View.GONE);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_bind_email;
    }

    @Override
    protected void initData() {
        presenter = new BindEmailPresenter(this);
        // The presenter keeps its own copy, so a later change to needPwd here does not reach it.
        presenter.needPwd = needPwd;
    }

    @Override
    public void showInfoRes(int messageId) {
        // Network callbacks can arrive after the screen is gone; returning early keeps toasts from
        // showing for a destroyed activity.
        if (isDestroyed())
            return;
        ToastUtils.showToastResFallback(this, messageId);
    }

    @Override
    public void showErrorText(String message) {
        if (isDestroyed())
            return;
        ToastUtils.showToastTextFallback(this, message);
    }

    @Override
    public void showErrorRes(int messageId) {
        if (isDestroyed())
            return;
        ToastUtils.showToastResFallback(this, messageId);
    }

    @Override
    public void showInfoText(String message) {
        if (isDestroyed())
            return;
        ToastUtils.showToastTextFallback(this, message);
    }

    @Override
    public void onRegisterSuccess(int messageId) {
        if (isDestroyed())
            return;
        // Cancels any pending countdown tick and nulls the handler, so an onCodeSent that arrives
        // later returns early instead of restarting the timer. messageId is not shown here.
        if (handler != null)
            this.handler.removeCallbacksAndMessages(null);
        handler = null;
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void attachPresenter(BasePresenter2 presenter) {
    }

    @Override
    public void showWarnRes(int messageId) {
        if (isDestroyed())
            return;
        ToastUtils.showToastResFallback(this, messageId);
    }

    @Override
    public void onCodeSent(int messageId) {
        if (isDestroyed())
            return;
        ToastUtils.showToastResFallback(this, messageId);

        // A null handler means the screen has already succeeded or been destroyed.
        if (handler == null)
            return;

        countdown = 60;

        // The first tick comes one second after the code is sent. With countdown at 60 it shows
        // "60 S" and drops to 59. Sixty ticks later it shows "1 S" and reaches 0, which allows
        // requests again; the following tick restores the label and stops the loop.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Stops a tick that slips through after destruction or after the views were
                // unbound.
                if(isDestroyed() || mTextVerifyCode==null){
                    handler.removeCallbacksAndMessages(null);
                    return;
                }
                if(countdown == 0){
                    mTextVerifyCode.setText(getResources().getString(R.string.bind_phone_er_code));
                    handler.removeCallbacksAndMessages(null);
                }else {
                    mTextVerifyCode.setText(String.format("%s S", countdown));
                    handler.postDelayed(this, 1000);
                    countdown -= 1;
                }
            }
        }, 1000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check is needed because onRegisterSuccess may already have cleared the handler.
        if (handler != null)
            this.handler.removeCallbacksAndMessages(null);
        handler = null;
    }
}
