/*
 * Runs the login screen and hands its results to LoginPresenter, which reports back through the
 * LoginView methods. Account and password login, WeChat login and QQ login all go through the
 * protocol checkbox first. The checkbox is the selected state of mImageProtocol, kept in step with
 * AppPrefs. If it is unchecked, a dialog asks for acceptance and then resumes the same route by a
 * type code. QQ replies pass from onActivityResult through authListener and a UserInfo request to
 * this activity's onComplete, then to the presenter. WeChat results arrive as a WXUserInfo on the
 * EventBus, which is registered in initViews and unregistered in onDestroy.
 */
package com.drasatro.moji.view.login;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.widget.AppCompatEditText;

import butterknife.BindView;
import butterknife.OnClick;

import com.drasatro.moji.R;
import com.drasatro.moji.base.activity.BaseActivity;
import com.drasatro.moji.model.Event;
import com.drasatro.moji.model.User;
import com.drasatro.moji.model.WXUserInfo;
import com.drasatro.moji.view.CancelProtocolDialog;
import com.drasatro.moji.view.WebActivity;
import com.drasatro.moji.view.forget.ForgetActivity;
import com.drasatro.moji.view.main.HomeActivity;
import com.drasatro.moji.view.register.RegisterActivity;
import com.drasatro.moji.widget.RichTextView;
import com.drasatro.moji.widget.WaterView;
import com.drasatro.moji.widget.media.SquareLayout;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import app.support.UserCache;
import app.ui.ConfirmDialog;
import app.util.AppPrefs;
import app.util.ToastUtils;

import contract.LoginPresenterContract;
import contract.LoginView;

import com.tencent.tauth.Tencent;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import com.tencent.connect.UserInfo;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifImageView;

/**
 * The activity is its own IUiListener so it can receive the QQ profile reply, and it is the
 * LoginView that LoginPresenter reports to.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener, IUiListener, LoginView {

    @BindView(R.id.image_logo)
    GifImageView mImageLogo;
    @BindView(R.id.circle_logo)
    WaterView mCircleView;
    @BindView(R.id.layout_logo)
    SquareLayout mSquareLayout;
    @BindView(R.id.edit_account)
    AppCompatEditText mEditAccount;
    @BindView(R.id.edit_pwd)
    AppCompatEditText mEditPWD;
    @BindView(R.id.text_app)
    TextView mTextApp;
    @BindView(R.id.text_protocol)
    RichTextView mTextProtocol;
    @BindView(R.id.image_protocol)
    ImageView mImageProtocol;

    /**
     * Created in initData. It is null before that, so clicks and callbacks rely on initData having
     * run first.
     */
    private LoginPresenterContract presenter;

    /**
     * Created lazily on the first QQ login and then reused. The token stored on it by authListener
     * is the same one whose open id onComplete later reads.
     */
    private Tencent qqAuth;
    /**
     * Handles the raw QQ OAuth reply and fetches the user profile with it. The activity itself, as
     * IUiListener, receives that profile and forwards it to the presenter.
     */
    private IUiListener authListener;

    public static void start(Context context) {
        context.startActivity(new Intent(context, LoginActivity.class));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_login;
    }

    @Override
    protected void initData() {
        // The field is set from the constructor's return value. It is not set through the
        // setPresenter callback that the constructor also invokes.
        presenter = new LoginPresenter(this);
        presenter.start();

        // The token and open id must be stored on qqAuth before UserInfo is built, because the
        // info request reads qqAuth.getQQToken().
        authListener = new IUiListener() {
            @Override
            public void onComplete(Object response) {
                try {
                    // optString gives an empty open id when "openid" is missing. getString throws
                    // for a missing access_token or expires_in, and the catch below then ends the
                    // chain without calling back.
                    JSONObject jsonObject = new JSONObject(response.toString());
                    String openID = jsonObject.optString("openid");
                    String accessToken = jsonObject.getString("access_token");
                    String expires = jsonObject.getString("expires_in");
                    qqAuth.setAccessToken(accessToken, expires);
                    qqAuth.setOpenId(openID);
                    UserInfo userInfo = new UserInfo(LoginActivity.this, qqAuth.getQQToken());
                    userInfo.getUserInfo(LoginActivity.this);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(UiError uiError) {
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onWarning(int i) {
            }
        };

        // Restores the checkbox from the saved acceptance so a returning user is not asked again.
        mImageProtocol.setSelected(AppPrefs.getInstance().isProtocolAllowed());

        // Each span of the protocol text reports its index here.
        mTextProtocol.setClickSpanListener(this::openProtocolPage);
    }


    private void openProtocolPage(int position, String text) {
        // Index 0 opens the terms page. Every other index opens the privacy page.
        if (position == 0) {
            WebActivity.start(this, "http://www.legal-docs.example/terms_moji.html", "用户条款");
        } else {
            WebActivity.start(this, "http://www.legal-docs.example/policy_moji.html", "隐私政策");
        }
    }

    @Override
    protected void initViews() {
        // Clears the cached user whenever the login screen is set up.
        UserCache.clear();
        setSwipeBackEnabled(false);
        EventBus.getDefault().register(this);
    }

    @Override
    protected void applyTheme() {
        // Forces the light style. Dialogs built later with setNightMode(darkMode) follow this
        // value.
        darkMode = false;
        setTheme(R.style.AppTheme_Login);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results other than RESULT_OK are dropped and are not forwarded to the QQ SDK.
        if (resultCode == Activity.RESULT_OK) {
            // Request code 1 is treated as a finished sign-in and goes straight to the home
            // screen. Any other OK result is handed to the QQ SDK, which reports to authListener.
            if (requestCode == 1) {
                HomeActivity.start(this);
                finish();
            } else {
                Tencent.onActivityResultData(requestCode, resultCode, data, authListener);
            }
        }
    }

    /**
     * type is the route code that handleLoginClick replays once the user confirms.
     */
    private void showProtocolDialog(int type) {
        new CancelProtocolDialog(this)
                .setConfirmListener(v -> handleLoginClick(type, v))
                .setCancelListener(LoginActivity::onDialogCancel)
                .show();
    }

    private static void onDialogCancel(View v) {

    }

    /**
     * Confirm callback for the dialog built in showRegisterPrompt.
     */
    private void onDialogConfirm(View v) {
        openMarket();
    }

    @OnClick({R.id.btn_login, R.id.text_register, R.id.text_forget, R.id.image_wechat, R.id.image_qq, R.id.group_protocol})
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_login:
                // Each login route checks the checkbox first. Register and forget-password are not
                // gated.
                if (!mImageProtocol.isSelected()) {
                    showProtocolDialog(0);
                } else {
                    // Input is trimmed. The presenter returns without feedback if either field is
                    // empty.
                    presenter.login(mEditAccount.getText().toString().trim(), mEditPWD.getText().toString().trim());
                }
                break;
            case R.id.text_register://注册
                RegisterActivity.start(this);
                break;
            case R.id.text_forget://找回密码
                ForgetActivity.launch(this);
                break;
            case R.id.image_wechat://微信登录
                if (!mImageProtocol.isSelected()) {
                    showProtocolDialog(3);
                } else {
                    loginWithWechat();
                }
                break;
            case R.id.image_qq://QQ登录
                if (!mImageProtocol.isSelected()) {
                    showProtocolDialog(4);
                } else {
                    loginWithQq();
                }
                break;
            case R.id.group_protocol://选择协议
                // The checkbox and AppPrefs are flipped together so the restored state in initData
                // matches what was shown.
                if (AppPrefs.getInstance().isProtocolAllowed()) {
                    mImageProtocol.setSelected(false);
                    AppPrefs.getInstance().setAllowProtocol(false);
                } else {
                    mImageProtocol.setSelected(true);
                    AppPrefs.getInstance().setAllowProtocol(true);
                }
                break;
        }
    }

    /**
     * Confirming the dialog counts as acceptance, so the checkbox and prefs are set before the
     * route resumes. Codes 0, 3 and 4 come from onClick, and code 2 opens registration.
     */
    private void handleLoginClick(int type, View v) {
        mImageProtocol.setSelected(true);
        AppPrefs.getInstance().setAllowProtocol(true);
        switch (type) {
            case 0:
                presenter.login(mEditAccount.getText().toString().trim(), mEditPWD.getText().toString().trim());
                break;
            case 2:
                RegisterActivity.start(this);
                break;
            case 3:
                loginWithWechat();
                break;
            case 4:
                loginWithQq();
                break;
        }
    }

    private void loginWithQq() {
        if (qqAuth == null) {
            qqAuth = Tencent.createInstance("YOUR_QQ_APP_ID", this);
        }
        // Marks permission as granted with the SDK. Both callers reach this only after the
        // protocol has been accepted.
        Tencent.setIsPermissionGranted(true);
        // The raw OAuth reply comes back through onActivityResult, which forwards it to
        // authListener.
        qqAuth.login(this, "all", authListener);
    }

    private void loginWithWechat() {
        // Sends an authorization request to WeChat. The result returns to this screen as a
        // WXUserInfo posted on the EventBus.
        IWXAPI wxapi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        // WeChat echoes the state value back in its response to the request.
        req.state = "wechat_login";
        wxapi.sendReq(req);
    }

    @Override
    public void showMessage(String message) {
        // Presenter callbacks arrive after network calls finish, when the activity may already be
        // destroyed.
        if (isDestroyed()) {
            return;
        }
        ToastUtils.showToastTextFallback(this, message);
        // Hides the loading indicator that showProgress put up.
        dismissLoading();
    }

    @Override
    public void showMessageRes(@StringRes int id) {
        if (isDestroyed()) {
            return;
        }
        ToastUtils.showToastResFallback(this, id);
        dismissLoading();
    }

    @Override
    public void showProgress() {
        showLoading();
    }

    @Override
    public void onWarning(int i) {

    }

    @Override
    public void onComplete(Object o) {
        // The profile JSON from UserInfo lands here. qqAuth is non-null because only loginWithQq
        // starts this chain.
        if (isDestroyed()) {
            return;
        }
        // Takes the open id from the token that authListener stored on qqAuth.
        presenter.onQqAuthComplete(qqAuth.getOpenId(), o);
    }

    @Override
    public void onError(UiError uiError) {
        if (isDestroyed()) {
            return;
        }
        ToastUtils.showToastResFallback(this, R.string.qq_login_failure);
    }

    @Override
    public void onCancel() {
        if (isDestroyed()) {
            return;
        }
        ToastUtils.showToastResFallback(this, R.string.action_login_cancelled);
    }


    @Override
    public void setPresenter(LoginPresenterContract presenterContract) {

    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // The animated circle stands in for the GIF logo until the drop animation ends.
        mImageLogo.setVisibility(View.GONE);
        mCircleView.setVisibility(View.VISIBLE);
        // Posting waits for layout, so getHeight is measured. The circle falls by half the
        // square's height in 500 ms, speeding up as it goes.
        mSquareLayout.post(() -> mCircleView.animate()
                .translationY(mSquareLayout.getHeight() / 2)
                .setInterpolator(new AccelerateInterpolator())
                .setDuration(500)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        // Unbinding nulls the bound fields. If the activity is torn down before
                        // the animation ends, the swap is skipped.
                        if (mCircleView == null) {
                            return;
                        }
                        mTextApp.setVisibility(View.VISIBLE);
                        mCircleView.setVisibility(View.GONE);
                        mImageLogo.setVisibility(View.VISIBLE);
                    }
                }));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in initViews.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEventMainThread(WXUserInfo info) {
        // Returns without logging in while RegisterActivity.isRunning is true.
        if (RegisterActivity.isRunning) {
            return;
        }
        presenter.onWechatUserInfo(info);
    }

    @Override
    public void showRegisterPrompt(String message) {
        if (isDestroyed()) {
            return;
        }
        // Confirming calls onDialogConfirm.
        new ConfirmDialog(this, this::onDialogConfirm).setTitle(message).setNightMode(darkMode).show();
    }

    @Override
    public void onLoginSuccess(int resId, User user) {
        if (isDestroyed()) {
            return;
        }
        ToastUtils.showToastResFallback(this, resId);
        HomeActivity.start(this);
        dismissLoading();

        // Posts an Event with code 10 to other EventBus subscribers before this screen closes.
        EventBus.getDefault().post(new Event(10));

        // Finishing removes login from the back stack, so Back from home does not return here.
        finish();
    }
}
