/*
 * Runs the screen for cancelling an account confirmed by an email code. On start it builds a
 * UserOffEmailPresenter from the "reason" extra, shows the bound email and asks the presenter to
 * send a code. Button taps go through onClick to the presenter, which reports back through the
 * OffEmailView callbacks, and each callback returns early once the activity is destroyed. A shared
 * countdown field and Handler drive a 60-second resend timer that also gates resend taps. Both
 * onDestroy and a successful cancellation clear the Handler, so no tick runs after the screen is
 * gone.
 */
package com.drasatro.moji.view.off.email;

import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatEditText;

import butterknife.BindView;
import butterknife.OnClick;

import com.drasatro.moji.R;
import com.drasatro.moji.base.activity.BaseActivity;

import mvp.base.BasePresenter2;
import offemail.OffEmailView;

import app.util.ToastUtils;

public class UserOffEmailActivity extends BaseActivity implements View.OnClickListener,
        OffEmailView {

    @BindView(R.id.et_verify_code)
    AppCompatEditText mEditVerifyCode;
    @BindView(R.id.text_verify_code)
    TextView mTextVerifyCode;
    @BindView(R.id.text_email)
    TextView mTextTip;
    @BindView(R.id.et_pwd)
    AppCompatEditText mEditPwd;
    /**
     * Null until initData creates it, and onClick and the submit path depend on it being set.
     */
    private UserOffEmailPresenter presenter;
    private Handler handler = new Handler();
    /**
     * Seconds left before another code may be requested, where 0 means resend is allowed;
     * onVerifyCodeSent sets it to 60 and the posted runnable counts it down.
     */
    private int countdown = 0;

    /**
     * Left empty because the activity keeps the presenter from the assignment in initData, not
     * from this call made inside the presenter's constructor.
     */
    @Override
    public void bindPresenter(BasePresenter2 presenter) {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_user_off_email;
    }

    @Override
    protected void initViews() {

    }

    /**
     * Starts the screen with request code 1, so the caller gets RESULT_OK in onActivityResult when
     * cancellation succeeds; the reason reaches the presenter through the "reason" extra.
     */
    public static void launch(AppCompatActivity activity, String reason) {
        Intent intent = new Intent(activity, UserOffEmailActivity.class);
        intent.putExtra("reason", reason);
        activity.startActivityForResult(intent, 1);
    }

    @Override
    protected void initData() {
        presenter = new UserOffEmailPresenter(this,
                getIntent().getStringExtra("reason"));
        // Only the email is inserted into the fixed prompt text, so the user sees which address
        // received the code.
        String email = "我们已向您账号的绑定邮箱" + String.format("%s", presenter.user.getEmail()) + "发送了验证码";
        mTextTip.setText(email);
        // The first code is requested as soon as the screen opens, without a tap.
        presenter.requestVerifyCode();
    }

    @OnClick({R.id.btn_cancel, R.id.btn_submit, R.id.text_verify_code})
    @Override
    public void onClick(View v) {
        String verifyCode = null;
        String password = null;
        switch (v.getId()) {
            case R.id.btn_cancel:
                this.finish();
                break;
            case R.id.btn_submit:
                // Both inputs are trimmed, and the presenter rejects empty values before any
                // request is sent.
                verifyCode = mEditVerifyCode.getText().toString().trim();
                password = mEditPwd.getText().toString().trim();
                presenter.cancelAccount(verifyCode, password);
                break;
            case R.id.text_verify_code:
                // Ignore taps while the resend countdown is running
                if (countdown != 0) {
                    return;
                }
                // The presenter also drops this call while its own request is still in flight.
                presenter.requestVerifyCode();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            // Drops any pending countdown tick so it no longer touches a finished activity;
            // handler is then nulled so a late onVerifyCodeSent will not start a new countdown.
            handler.removeCallbacksAndMessages(null);
        }
        handler = null;
    }

    @Override
    public void onRequestError(String text) {
        // Network callbacks can arrive after the user has left the screen, so each callback
        // returns once the activity is destroyed.
        if (isDestroyed()) {
            return;
        }
        ToastUtils.showToastTextFallback(this, text);
    }

    @Override
    public void onUnregisterError(String text) {
        if (isDestroyed()) {
            return;
        }
        ToastUtils.showToastTextFallback(this, text);
    }

    @Override
    public void onPasswordError(String text) {
        if (isDestroyed()) {
            return;
        }
        ToastUtils.showToastTextFallback(this, text);
    }

    @Override
    public void onVerifyCodeSent(String text) {
        if (isDestroyed()) {
            return;
        }
        ToastUtils.showToastTextFallback(this, text);
        if (handler == null) {
            return;
        }
        // Trace: the first tick, 1 s later, shows "60 S", reposts itself and drops countdown to
        // 59; ticks go on down to "1 S", and the tick that finds 0 restores the send label about
        // 61 s after the code was sent. Taps on the label are ignored until then.
        countdown = 60;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Ends the loop if the views were already unbound, even before the activity
                // reports itself destroyed.
                if (isDestroyed() || mTextVerifyCode == null) {
                    handler.removeCallbacksAndMessages(null);
                    return;
                }
                if (countdown == 0) {
                    mTextVerifyCode.setText(getResources().getString(R.string.app_send_verify_code));
                    handler.removeCallbacksAndMessages(null);
                    return;
                }
                mTextVerifyCode.setText(String.format("%s S", countdown));
                // Reposting before the decrement still works, because the next tick runs on the
                // same thread only after this one returns.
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
        // Stops the countdown before finishing, and with handler null a late onVerifyCodeSent
        // returns without posting.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        handler = null;
        // RESULT_OK tells the caller of launch that the account was cancelled.
        setResult(RESULT_OK);
        finish();
    }
}
