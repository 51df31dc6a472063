/*
 * Runs the sign-up screen, which has a phone tab (number, SMS code, password), an email tab
 * (address, password), and WeChat and QQ sign-in. onClick lets each action run only when the
 * protocol checkbox is selected. When it is not, a dialog asks for consent and, on confirm,
 * resumes that action from a numeric code. Input goes to RegisterPresenter, and results come back
 * through the RegisterView callbacks. QQ results arrive via authListener and then this class's own
 * IUiListener methods; WeChat results arrive as an EventBus WXUserInfo event. The registrations
 * made in initViews are undone in onDestroy.
 */
package com.drasatro.moji.view.register;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;

import butterknife.BindView;
import butterknife.OnClick;

import cn.smssdk.SMSSDK;

import app.util.AppPrefs;
import app.util.ToastUtils;

import com.drasatro.moji.R;
import com.drasatro.moji.base.activity.BackActivity;
import com.drasatro.moji.model.Event;
import com.drasatro.moji.model.User;
import com.drasatro.moji.model.WXUserInfo;
import com.drasatro.moji.view.CancelProtocolDialog;
import com.drasatro.moji.view.WebActivity;
import com.drasatro.moji.view.main.HomeActivity;
import com.drasatro.moji.widget.PagerLayout;
import com.drasatro.moji.widget.RichTextView;
import com.drasatro.moji.widget.TabIndexLayout;
import com.drasatro.moji.widget.WaterView;
import com.drasatro.moji.widget.media.SquareLayout;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifImageView;

import mvp.base.BasePresenter2;
import contract.RegisterView;

import com.tencent.tauth.UiError;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

import com.tencent.connect.UserInfo;

public class RegisterActivity extends BackActivity implements View.OnClickListener,
        IUiListener, RegisterView {
    /**
     * Static flag, set true in initViews and false in onDestroy, so other code can tell whether an
     * instance of this screen is alive.
     */
    public static boolean isRunning;
    @BindView(R.id.image_logo) GifImageView mImageLogo;
    @BindView(R.id.index_layout) TabIndexLayout mIndexLayout;
    @BindView(R.id.pager_layout) PagerLayout mPagerLayout;
    @BindView(R.id.circle_view) WaterView  mCircleView;
    @BindView(R.id.edit_email_login) AppCompatEditText mEditEmail;
    @BindView(R.id.edit_code_login) AppCompatEditText mEditVerifyCode;
    @BindView(R.id.edit_password_login) AppCompatEditText mEditPasswordPhone;
    @BindView(R.id.edit_phone_login) AppCompatEditText mEditPhone;
    @BindView(R.id.edit_password_login_email) AppCompatEditText mEditPasswordEmail;
    @BindView(R.id.square) SquareLayout               mSquareLayout;
    @BindView(R.id.text_app) TextView              mTextApp;
    @BindView(R.id.text_verify_code) TextView              mTextVerifyCode;
    @BindView(R.id.text_protocol) RichTextView              mTextProtocol;
    @BindView(R.id.image_protocol) ImageView              mImageProtocol;

    private IUiListener                authListener;
    private RegisterPresenter           presenter;
    /**
     * Drives the resend countdown; onDestroy clears its pending callbacks and then sets it to
     * null.
     */
    private Handler      handler   = new Handler();
    /**
     * Seconds left before another code may be requested, where zero means a request is allowed.
     * onCodeSent sets it to 60 and the handler counts it down.
     */
    private int                         countdown = 0;
    /**
     * Created on the first QQ login and reused afterwards; authListener stores the token and open
     * id on it, and onComplete reads the open id back.
     */
    private Tencent                   qqAuth;

    @Override protected int getLayoutId() {
        return R.layout.activity_register;
    }

    @Override protected void applyTheme() {
        darkMode = false;
        setTheme(R.style.AppTheme_Main);
    }

    @Override protected void initData() {
        // QQ auth listener: on success it stores the token and open id on qqAuth, then asks
        // UserInfo for user info with this activity as the callback. Errors, cancel and
        // warnings are ignored here.
        authListener = new IUiListener() {
            @Override public void onComplete(Object o) {
                try {
                    JSONObject jsonObject = new JSONObject(o.toString());
                    String openId = jsonObject.optString("openid");
                    // getString throws if access_token or expires_in is missing, so the catch
                    // skips the user info request. A missing openid instead yields an empty string
                    // from optString.
                    String accessToken = jsonObject.getString("access_token");
                    String expires = jsonObject.getString("expires_in");
                    qqAuth.setAccessToken(accessToken, expires);
                    qqAuth.setOpenId(openId);
                    UserInfo loginController = new UserInfo(RegisterActivity.this, qqAuth.getQQToken());
                    loginController.getUserInfo(RegisterActivity.this);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override public void onError(UiError uiError) {

            }

            @Override public void onCancel() {

            }

            @Override public void onWarning(int i) {

            }
        };

        // Restores the checkbox from the stored preference. The selected state of mImageProtocol
        // is what onClick checks before every sign-up action.
        mImageProtocol.setSelected(AppPrefs.getInstance().isRegisterProtocolAllowed());
        // Among the protocol text's clickable spans, span 0 opens the terms page and any other
        // span opens the privacy policy page.
        mTextProtocol.setClickSpanListener((position, text) -> openAgreement(position, text));
    }

    private void openAgreement(int position, String text) {
        if (position == 0) {
            WebActivity.start(this, "http://www.app-site.example/terms.html", "用户条款");
        } else {
            WebActivity.start(this, "http://www.app-site.example/policy.html", "隐私政策");
        }
    }

    @Override protected void initViews() {
        super.initViews();
        // Pairs with the unregister in onDestroy; this registration is how the WXUserInfo event
        // from WeChat sign-in reaches onEventMainThread.
        EventBus.getDefault().register(this);
        isRunning = true;
        setSwipeBackEnabled(false);
        presenter = new RegisterPresenter(this);
        mIndexLayout.setOnIndexChangeListener(position -> onTabChanged(position));
        // The presenter is created first because its eventHandler is registered with SMSSDK here
        // and unregistered in onDestroy.
        SMSSDK.registerEventHandler(presenter.eventHandler);
    }

    @Override protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        mCircleView.setVisibility(View.VISIBLE);
        mImageLogo.setVisibility(View.GONE);
        mCircleView.setVisibility(View.VISIBLE);
        // Posting to the layout defers the animation until mSquareLayout has been laid out, so
        // getHeight returns its measured height rather than zero.
        mSquareLayout.post(new Runnable() {
            @Override public void run() {
                // For example, with a 600 px square the circle drops 300 px over 500 ms,
                // accelerating, then is swapped for the logo and app name.
                mCircleView.animate()
                        .translationY(mSquareLayout.getHeight() / 2)
                        .setInterpolator(new AccelerateInterpolator())
                        .setDuration(500)
                        .setListener(new AnimatorListenerAdapter() {
                            @Override public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                // The end listener can fire after unbind has nulled the view
                                // fields, so it returns instead of touching them.
                                if (mCircleView == null) return;
                                mTextApp.setVisibility(View.VISIBLE);
                                mCircleView.setVisibility(View.GONE);
                                mImageLogo.setVisibility(View.VISIBLE);
                            }
                        });
            }
        });
    }

    /**
     * Left empty; the presenter is built directly in initViews.
     */
    @Override public void setPresenter(BasePresenter2 presenter) {
    }

    @OnClick({ R.id.button_verify_code_login,
            R.id.text_verify_code,
            R.id.image_login_wechat,
            R.id.image_login_qq,
           R.id.check_protocol})
    @Override public void onClick(View v) {
        // The four sign-up actions run only when the protocol checkbox is selected. Otherwise
        // showProtocolDialog gets a code (0 submit, 1 request code, 3 WeChat, 4 QQ) that
        // onProtocolActionConfirmed uses to resume the same action.
        switch (v.getId()) {
            case R.id.check_protocol:
                // Toggles consent, keeping the stored preference and the checkbox selection in
                // step.
                if (AppPrefs.getInstance().isRegisterProtocolAllowed()) {
                    mImageProtocol.setSelected(false);
                    AppPrefs.getInstance().setAllowRegisterProtocol(false);
                } else {
                    mImageProtocol.setSelected(true);
                    AppPrefs.getInstance().setAllowRegisterProtocol(true);
                }
                break;
            case R.id.text_verify_code:
                if (!mImageProtocol.isSelected()) {
                    showProtocolDialog(1);
                    return;
                }
                requestVerifyCode();
                break;
            case R.id.image_login_wechat:
                if (!mImageProtocol.isSelected()) {
                    showProtocolDialog(3);
                    return;
                }
                loginWithWeChat();
                break;
            case R.id.image_login_qq:
                if (!mImageProtocol.isSelected()) {
                    showProtocolDialog(4);
                    return;
                }
                loginWithQQ();
                break;
            case R.id.button_verify_code_login:
                if (!mImageProtocol.isSelected()) {
                    showProtocolDialog(0);
                    return;
                }
                submitRegister();
                break;
        }
    }

    private void showProtocolDialog(int what) {
        new CancelProtocolDialog(this)
                .setConfirmListener(v -> onProtocolActionConfirmed(what, v))
                .setCancelListener(v -> onProtocolDialogCancel(v))
                .show();
    }

    private static void onProtocolDialogCancel(View v) {
        // do nothing
    }

    // Accepting the protocol in the dialog continues the action that was interrupted
    private void onProtocolActionConfirmed(int what, View v) {
        // Consent is stored before resuming, so later clicks pass the check in onClick directly.
        mImageProtocol.setSelected(true);
        AppPrefs.getInstance().setAllowRegisterProtocol(true);
        switch (what) {
            case 0:
                if (mIndexLayout.getIndex() == 0) {
                    String phone = getInputText(mEditPhone).trim();
                    String inputCode = getInputText(mEditVerifyCode).trim();
                    String password = getInputText(mEditPasswordPhone).trim();

                    // On this path the presenter checks the inputs first, and nothing is sent if
                    // it rejects them.
                    if (!presenter.isPhoneFormValid(phone, inputCode, password)) {
                        return;
                    }

                    presenter.verifyPhoneCode(phone, password, inputCode);
                } else {
                    String email = getInputText(mEditEmail).trim();
                    String password = getInputText(mEditPasswordEmail).trim();
                    if (!presenter.isCredentialsFilled(email, password)) return;
                    presenter.registerByEmail(email, password);
                }
                break;
            case 1:
                String phoneNumber = getInputText(mEditPhone).trim();
                // An empty number ends the action without a message, before requestVerifyCode's
                // own format toast could appear.
                if (TextUtils.isEmpty(phoneNumber)) return;
                requestVerifyCode();
                break;
            case 2:
                // Code 2 starts this same screen again.
                start(this);
                break;
            case 3:
                loginWithWeChat();
                break;
            case 4:
                loginWithQQ();
                break;
        }
    }

    private void loginWithWeChat() {
            // A new API instance is created on each call. The auth result does not return here; it
            // arrives later as the WXUserInfo event handled by onEventMainThread.
            IWXAPI api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
            SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            req.state = "wechat_login";
            api.sendReq(req);
    }

    private void loginWithQQ() {
            if(qqAuth == null){
                // Created once and kept, so the token that authListener stores is still there for
                // the later user info lookup.
                qqAuth = Tencent.createInstance("YOUR_QQ_APP_ID", this);
            }
            Tencent.setIsPermissionGranted(true);
            // Requests scope "all". The result reaches authListener either directly or through
            // Tencent.onActivityResultData in onActivityResult.
            qqAuth.login(this, "all", authListener);
    }

    private void submitRegister() {
        // Tab index 0 is the phone tab and any other index is the email tab. Trimmed inputs are
        // passed on here without the form checks that the dialog path runs.
        if (mIndexLayout.getIndex() == 0) {
            String phone = getInputText(mEditPhone).trim();
            String inputCode = getInputText(mEditVerifyCode).trim();
            String password = getInputText(mEditPasswordPhone).trim();

            // The presenter takes phone, password and code in that order, which differs from the
            // order the fields are read above.
            presenter.verifyPhoneCode(phone, password, inputCode);
        } else {
            String email = getInputText(mEditEmail).trim();
            String password = getInputText(mEditPasswordEmail).trim();
            presenter.registerByEmail(email, password);
        }
    }

    @Override protected void onDestroy() {
        super.onDestroy();
        isRunning = false;
        // Clears any pending countdown tick before the handler is dropped, so no tick runs on a
        // destroyed screen.
        handler.removeCallbacksAndMessages(null);
        handler = null;
        EventBus.getDefault().unregister(this);
        // presenter.eventHandler is the same object registered in initViews, so this releases
        // SMSSDK's reference to it.
        SMSSDK.unregisterEventHandler(presenter.eventHandler);
    }

    public static void start(Context context) {
        context.startActivity(new Intent(context, RegisterActivity.class));
    }

    @Override public void onSendCodeError(String s) {
        // Presenter and SDK callbacks can arrive after destruction. Each view callback returns
        // early in that case, so views are not touched once the screen is gone.
        if (isDestroyed()) return;
        ToastUtils.showToastTextFallback(this, s);
        // Re-enables the code link that requestVerifyCode disabled, so the user can retry.
        mTextVerifyCode.setEnabled(true);
    }

    @Override public void onSendCodeFailed(int res) {
        if (isDestroyed()) return;
        ToastUtils.showToastResFallback(this, res);
        mTextVerifyCode.setEnabled(true);
    }

    @Override public void onVerifyCodeFailed(int res) {
        if (isDestroyed()) return;
        mTextVerifyCode.setEnabled(true);
        ToastUtils.showToastResFallback(this, res);
    }

    @Override public void onRegisterError(String s) {
        if (isDestroyed()) return;
        hideProgress();
        ToastUtils.showToastTextFallback(this, s);
        mTextVerifyCode.setEnabled(true);
    }

    @Override public void showPhoneError(int res) {
        if (isDestroyed()) return;
        ToastUtils.showToastResFallback(this, res);
        mTextVerifyCode.setEnabled(true);
    }

    @Override public void onRegisterFailed(int res) {
        if (isDestroyed()) return;
        hideProgress();
        ToastUtils.showToastResFallback(this, res);
        mTextVerifyCode.setEnabled(true);
    }

    /**
     * Saves the user, broadcasts Event(10) on EventBus, opens the home screen and closes this one.
     */
    @Override public void onRegisterSuccess(int res, User user) {
        if (isDestroyed()) return;
        hideProgress();
        ToastUtils.showToastResFallback(this, res);
        AppPrefs.getInstance().saveUser(user);
        EventBus.getDefault().post(new Event(10));
        HomeActivity.start(this);
        finish();
    }

    @Override public void showCodeError(int res) {
        if (isDestroyed()) return;
        ToastUtils.showToastResFallback(this, res);
        mTextVerifyCode.setEnabled(true);
    }

    /**
     * Only toasts, opens home, finishes and dismisses the loading indicator; this callback stores
     * no user and posts no event.
     */
    @Override public void onLoginSuccess(int res, User user) {
        if (isDestroyed()) return;
        ToastUtils.showToastResFallback(this, res);
        HomeActivity.start(this);
        finish();
        dismissLoading();
    }

    /**
     * Receives the WXUserInfo posted after WeChat authorization through the registration made in
     * initViews, and hands it to the presenter.
     */
    @Subscribe public void onEventMainThread(WXUserInfo wxUserInfo) {
        presenter.registerByWeChat(wxUserInfo);
    }

    @Override public void showProgress() {
        showLoading();
    }

    @Override public void hideProgress() {
        dismissLoading();
    }

    private void onTabChanged(int index) {
        mPagerLayout.scrollToPage(index);
    }

    /**
     * Called by UserInfo with the QQ user info. The open id was already stored by
     * authListener.
     */
    @Override public void onComplete(Object o) {
        if (isDestroyed()) return;
        presenter.registerByQq(qqAuth.getOpenId(),o);
    }

    @Override public void onError(UiError uiError) {
        if (isDestroyed()) return;
        ToastUtils.showToastResFallback(this, R.string.error_qq_register);
    }

    @Override public void onCancel() {
        if (isDestroyed()) return;
        ToastUtils.showToastResFallback(this, R.string.canceled);
    }

    @Override public void onWarning(int i) {

    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results are handled. Request code 1 closes this screen; any other code
        // goes to the QQ SDK so that authListener receives the login result.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 1) {
                finish();
            } else {
                Tencent.onActivityResultData(requestCode, resultCode, data, authListener);
            }
        }
    }

    private void requestVerifyCode() {
        // Stored on the presenter even when the request is refused below.
        presenter.phone = getInputText(mEditPhone).trim();
        // A running countdown blocks new requests, even though onCodeSent has already re-enabled
        // the link.
        if (countdown != 0) return;
        // Only exactly 11 characters after trimming pass. For example, a 10-character number gets
        // the format toast and no request is made.
        if (TextUtils.isEmpty(presenter.phone) ||
                presenter.phone.length() != 11) {
            ToastUtils.showToastResFallback(this, R.string.please_input_correct_phone_format);
            return;
        }

        presenter.requestCode(presenter.phone);
        // Stays disabled until the presenter answers through onCodeSent or one of the error
        // callbacks, each of which re-enables it.
        mTextVerifyCode.setEnabled(false);

    }

    @Override public void onCodeSent(int res) {
        if (isDestroyed()) return;
        ToastUtils.showToastResFallback(this, res);
        mTextVerifyCode.setEnabled(true);
        countdown = 60;
        // Ticks once per second until a new code may be requested
        handler.postDelayed(new Runnable() {
            @Override public void run() {
                // Trace: the first tick at 1 s shows "60 S", and later ticks show 59 down to "1 S"
                // at 60 s. The tick at 61 s finds zero, shows the resend text and stops.
                if (countdown == 0) {
                    mTextVerifyCode.setText(getResources().getString(R.string.re_send_verify_code));
                    handler.removeCallbacksAndMessages(null);
                    return;
                }
                mTextVerifyCode.setText(String.format("%s S", countdown));
                // Reschedules before decrementing, so the label always shows the value from before
                // this tick's decrement.
                handler.postDelayed(this, 1000);
                countdown--;
            }
        }, 1000);
    }
}
