/*
 * Runs the screen for cancelling an account confirmed by an SMS code. initData builds a
 * UserOffPhonePresenter, registers its SMS SDK event handler, shows the bound phone and requests a
 * code for the +86 region, disabling the resend label until the SDK answers. In onClick, submit
 * hands the code and password to the presenter, which checks the code through the SDK and then
 * calls the server, while the resend label asks the SDK for a new code. Results come back through
 * the OffPhoneView callbacks, and onDestroy stops the countdown and unregisters the SDK handler.
 */
package com.drasatro.moji.view.off.phone;

import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatEditText;

import butterknife.BindView;
import butterknife.OnClick;

import cn.smssdk.SMSSDK;

import com.drasatro.moji.R;
import com.drasatro.moji.base.activity.BaseActivity;

import mvp.base.BasePresenter2;
import offphone.OffPhoneView;

import app.util.ToastUtils;

public class UserOffPhoneActivity extends BaseActivity implements View.OnClickListener,
        OffPhoneView {
    @BindView(R.id.et_verify_code)
    AppCompatEditText mEditVerifyCode;
    @BindView(R.id.text_verify_code)
    TextView mTextVerifyCode;
    @BindView(R.id.text_phone)
    TextView mTextTip;
    @BindView(R.id.et_pwd)
    AppCompatEditText mEditPwd;

    /**
     * Created in initData, and its eventHandler is registered there and unregistered in onDestroy,
     * so both calls use this same instance.
     */
    private UserOffPhonePresenter presenter;
    private Handler handler = new Handler();
    /**
     * Seconds left in the resend countdown, and any nonzero value blocks resend taps.
     */
    private int countdown = 0;

    /**
     * Empty because the activity keeps its own reference from initData.
     */
    @Override
    public void bindPresenter(BasePresenter2 presenter) {
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_user_off_phone;
    }

    @Override
    protected void initViews() {

    }

    /**
     * Request code 2 lets a caller that can open either screen tell this result apart from the
     * email screen's 1.
     */
    public static void launch(AppCompatActivity activity, String reason) {
        Intent intent = new Intent(activity, UserOffPhoneActivity.class);
        intent.putExtra("reason", reason);
        activity.startActivityForResult(intent, 2);
    }


    @Override
    protected void initData() {
        presenter = new UserOffPhonePresenter(this,
                getIntent().getStringExtra("reason"));
        // Registered before the first code request so that the SDK's answer to it reaches the
        // presenter.
        SMSSDK.registerEventHandler(this.presenter.eventHandler);
        String phone = "我们已向您账号的绑定手机" +
                String.format("%s", presenter.user.getPhone()) + "发送了验证码";
        mTextTip.setText(phone);
        // The label stays disabled until onCodeSent or onVerifyError enables it again, so no
        // second request can start while the SDK is working.
        SMSSDK.getVerificationCode("+86", presenter.phone);
        mTextVerifyCode.setEnabled(false);
    }

    @OnClick({R.id.btn_cancel, R.id.btn_submit_phone, R.id.text_verify_code})
    @Override
    public void onClick(View v) {
        String verifyCode;
        String password;
        switch (v.getId()) {
            case R.id.btn_cancel:
                this.finish();
                break;
            case R.id.btn_submit_phone:
                verifyCode = mEditVerifyCode.getText().toString().trim();
                password = mEditPwd.getText().toString().trim();
                presenter.submitVerifyCode(verifyCode, password);
                break;
            case R.id.text_verify_code:
                // Ignore taps while the resend countdown is running
                if (countdown != 0) {
                    return;
                }
                // A resend needs an 11-digit number, so with no cached phone or a number of
                // another length the user gets a prompt instead of a request.
                if (TextUtils.isEmpty(presenter.phone) || presenter.phone.length() != 11) {
                    ToastUtils.showToastResFallback(this, R.string.app_please_complete_info);
                    return;
                }
                // Uses the same region prefix as initData, and the SDK's answer arrives in the
                // presenter's eventHandler.
                SMSSDK.getVerificationCode("+86", presenter.phone);
                mTextVerifyCode.setEnabled(false);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes any pending countdown tick, and the SDK handler is unregistered too so its
        // answers stop reaching this activity through the presenter.
        handler.removeCallbacksAndMessages(null);
        handler = null;
        SMSSDK.unregisterEventHandler(this.presenter.eventHandler);
    }


    @Override
    public void onUnregisterError(String text) {
        if (isDestroyed()) {
            return;
        }
        ToastUtils.showToastTextFallback(this, text);
    }

    @Override
    public void onVerifyError(int msgRes) {
        if (isDestroyed()) {
            return;
        }
        // Enables the label again so the user can retry after a failed send or a rejected code.
        mTextVerifyCode.setEnabled(true);
        ToastUtils.showToastResFallback(this, msgRes);
    }

    @Override
    public void onPasswordError(int msgRes) {
        if (isDestroyed()) {
            return;
        }
        ToastUtils.showToastResFallback(this, msgRes);
    }

    @Override
    public void onCodeEmpty(int msgRes) {
        if (isDestroyed()) {
            return;
        }
        ToastUtils.showToastResFallback(this, msgRes);
    }


    @Override
    public void onCodeSent(int msgRes) {
        if (isDestroyed()) {
            return;
        }
        ToastUtils.showToastResFallback(this, msgRes);
        if (handler == null) {
            return;
        }
        // Trace: the first tick, 1 s later, shows "60 S" and drops the count to 59; ticks go on
        // down to "1 S", and the tick that finds 0 restores the send label, so resend taps are
        // blocked for about 61 s.
        countdown = 60;
        // Enabled so the label shows the countdown; taps are still ignored while countdown is
        // nonzero.
        mTextVerifyCode.setEnabled(true);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The loop stops by itself at 0, and otherwise ends only when onDestroy removes
                // the pending tick.
                if (countdown == 0) {
                    mTextVerifyCode.setText(getResources().getString(R.string.app_send_verify_code));
                    handler.removeCallbacksAndMessages(null);
                    return;
                }
                mTextVerifyCode.setText(String.format("%s S", countdown));
                // Reposting before the decrement works because the next tick runs on the main
                // thread after this one returns.
                handler.postDelayed(this, 1000l);
                countdown--;
            }
        }, 1000l);
    }

    @Override
    public void onUnregisterSuccess(String text) {
        if (isDestroyed()) {
            return;
        }
        // Shows the success text before returning RESULT_OK to the caller of launch.
        ToastUtils.showToastTextFallback(this, text);
        setResult(RESULT_OK);
        finish();
    }
}
