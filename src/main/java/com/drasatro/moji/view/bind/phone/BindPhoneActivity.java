/*
 * Screen for binding a phone number through the SMSSDK code service. A tap on the code label
 * stores the number on the presenter and asks SMSSDK for a code, disabling the label until the
 * presenter reports back through the IBindPhoneView callbacks. Submit hands the number, the code
 * and the password to BindPhonePresenter.verifyPhoneCode. The presenter's eventHandler is
 * registered with SMSSDK in initData and unregistered in onDestroy, which also clears the
 * countdown Handler.
 */
package com.drasatro.moji.view.bind.phone;

import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatEditText;

import butterknife.BindView;
import butterknife.OnClick;

import cn.smssdk.SMSSDK;

import com.drasatro.moji.R;
import com.drasatro.moji.base.activity.BaseActivity;
import com.mob.MobSDK;

import app.util.ToastUtils;

import mvp.base.BasePresenter2;
import bindphone.IBindPhoneView;

public class BindPhoneActivity extends BaseActivity implements View.OnClickListener,IBindPhoneView {

    /**
     * Opens the screen for a result under request code 2. isNeedPwd shows the password row and
     * makes the presenter require it.
     */
    public static void launch(AppCompatActivity activity,boolean isNeedPwd){
        Intent intent = new Intent(activity, BindPhoneActivity.class);
        intent.putExtra("isNeedPwd",isNeedPwd);
        activity.startActivityForResult(intent,2);
    }


    @BindView(R.id.edit_phone)
    AppCompatEditText mEditPhone;
    @BindView(R.id.edit_verify_code)
    AppCompatEditText mEditVerifyCode;
    @BindView(R.id.text_get_verify_code)
    TextView mTextVerifyCode;
    @BindView(R.id.linear_pwd)
    LinearLayout mLinearPwd;
    @BindView(R.id.edit_pwd)
    AppCompatEditText mEditPwd;

    private boolean needPwd;
    private Handler handler = new Handler();

    private int countdown = 0;

    private BindPhonePresenter presenter;

    @Override
    protected void initViews() {
        // Reports policy consent to MobSDK before this screen makes any SMSSDK call.
        MobSDK.submitPolicyGrantResult(true,null);
        needPwd = getIntent().getBooleanExtra("isNeedPwd",false);
        mLinearPwd.setVisibility(needPwd? View.VISIBLE:View.GONE);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_bind_phone;
    }

    @Override
    protected void initData() {
        presenter = new BindPhonePresenter(this);
        // eventHandler already exists here, because the presenter's constructor calls start(),
        // which builds it.
        presenter.needPwd = needPwd;

        /**
         * 注册手机短信回调
         *
         */
        SMSSDK.registerEventHandler(presenter.eventHandler);
    }

    @Override
    public void showInfoRes(int messageId) {
        if(isDestroyed())
            return;
        ToastUtils.showToastResFallback(this,messageId);
    }

    @Override
    public void showErrorRes(int messageId) {
        if(isDestroyed())
            return;
        // The warning, error and text callbacks all re-enable the code label that onClick
        // disabled, so a failed request can be retried.
        mTextVerifyCode.setEnabled(true);
        ToastUtils.showToastResFallback(this,messageId);
    }

    @Override
    public void showInfoText(String message) {
        if(isDestroyed())
            return;
        mTextVerifyCode.setEnabled(true);
        ToastUtils.showToastTextFallback(this,message);
    }

    @Override
    public void onRegisterSuccess(int messageId) {
        if(isDestroyed())
            return;
        // Unlike the email screen, the success message is shown before the screen finishes with
        // RESULT_OK.
        ToastUtils.showToastResFallback(this,messageId);
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void attachPresenter(BasePresenter2 presenter) {

    }

    @Override
    public void showWarnRes(int messageId) {
        if(isDestroyed())
            return;
        mTextVerifyCode.setEnabled(true);
        ToastUtils.showToastResFallback(this,messageId);
    }

    @Override
    public void onCodeSent(int messageId) {
        if(isDestroyed())
            return;
        ToastUtils.showToastResFallback(this, messageId);

        if (handler == null)
            return;

        // The timing matches the email screen: a tick each second from "60 S" down to "1 S", then
        // the label text is restored and the loop stops. Requests are allowed again once countdown
        // hits 0.
        countdown = 60;

        // Re-enabled right away; taps during the countdown are then stopped by the countdown check
        // in onClick instead of by disabling the label.
        mTextVerifyCode.setEnabled(true);

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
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

    @OnClick({R.id.btn_back,R.id.btn_submit,R.id.text_get_verify_code})
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.text_get_verify_code:
                // The number is written to the presenter before the countdown check, so every tap
                // updates it even when no new code is requested. verifyPhoneCode later compares
                // the submitted number with this value.
                presenter.phone = mEditPhone.getText().toString().trim();
                if (countdown != 0)
                    return;
                // Only the length is checked here: the number must be exactly 11 characters after
                // trimming, and it is sent with the +86 prefix.
                if (TextUtils.isEmpty(presenter.phone) || presenter.phone.length() != 11) {
                    ToastUtils.showToastResFallback(this,R.string.vaild_cn_phone);
                    return;
                }
                SMSSDK.getVerificationCode("+86", presenter.phone);
                mTextVerifyCode.setEnabled(false);
                break;
            case R.id.btn_submit:
                String phone = mEditPhone.getText().toString().trim();
                String verifyCode = mEditVerifyCode.getText().toString().trim();
                String password = mEditPwd.getText().toString().trim();
                presenter.verifyPhoneCode(phone, verifyCode, password);
                break;
            case R.id.btn_back:
                finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Removing pending ticks stops the countdown Runnable from touching views after
        // destruction.
        handler.removeCallbacksAndMessages(null);
        handler = null;
        /**
         * 反注册手机短信回调
         */
        SMSSDK.unregisterEventHandler(presenter.eventHandler);
    }
}
