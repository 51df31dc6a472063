/*
 * Shows and edits the signed-in user's profile: avatar, nickname, gender, email and phone
 * bindings, QQ and WeChat bindings, VIP status and account removal. Taps go through onClick, which
 * either opens another screen or opens a dialog whose callback hands the input to
 * UserInfoPresenter. The presenter answers through the UserInfoView callbacks further down, which
 * clear loading, show a toast and patch single views. The presenter's user object is the shared
 * state that the branches read, and it is replaced from UserCache on activity results and in
 * onUserRefreshed. QQ binding runs through Tencent login, activity results, authCallback and this
 * class's own IUiListener methods, while WeChat and purchase results arrive as EventBus events, so
 * the activity stays registered from initViews until onDestroy.
 */
package com.drasatro.moji.view.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;

import butterknife.BindView;
import butterknife.OnClick;

import com.bumptech.glide.request.target.Target;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.drasatro.moji.R;
import com.drasatro.moji.app.MoJiApplication;
import com.drasatro.moji.base.activity.BaseActivity;
import com.drasatro.moji.base.dialog.BaseDialog;
import com.drasatro.moji.base.dialog.EditDialog;
import com.drasatro.moji.base.dialog.SelectDialog;
import com.drasatro.moji.model.Event;
import com.drasatro.moji.model.Order;
import com.drasatro.moji.model.User;
import com.drasatro.moji.model.WXUserInfo;
import com.drasatro.moji.view.bind.email.BindEmailActivity;
import com.drasatro.moji.view.bind.phone.BindPhoneActivity;
import com.drasatro.moji.view.modify.ModifyActivity;
import com.drasatro.moji.view.off.UserOffFirstActivity;
import com.drasatro.moji.view.vip.VIPActivity;
import com.drasatro.moji.widget.media.ImagePickerActivity;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import de.hdodenhof.circleimageview.CircleImageView;

import mvp.settings.Presenter;
import mvp.UserInfoView;

import app.support.UserCache;
import app.support.VipUtil;
import app.util.AppResources;
import app.util.DateUtils;
import app.util.ToastUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import com.tencent.connect.UserInfo;

/**
 * Implements IUiListener itself so it can receive the answer to the QQ profile request started in
 * authCallback, while the QQ login answer goes to authCallback instead.
 */
public class UserInfoActivity extends BaseActivity implements View.OnClickListener, IUiListener, UserInfoView {

    /**
     * Created in initData; its public user field is read directly throughout this class and
     * replaced wholesale in onActivityResult and onUserRefreshed, and both of those methods redraw
     * the views they cover after the swap.
     */
    private UserInfoPresenter presenter;
    /**
     * Created lazily on the first QQ bind tap and reused on later taps; authCallback and
     * onComplete both read it, and in the shown flow they run only after login was started through
     * it.
     */
    private Tencent tencent;
    /**
     * Receives the QQ login answer, either from tencent.login or from Tencent.onActivityResultData
     * in onActivityResult; keeping it apart from the activity's own listener methods stops the
     * login answer and the later profile answer from being handled by the same code.
     */
    private IUiListener authCallback;

    /**
     * ButterKnife fills these fields from the ids in activity_user_info, so they must stay
     * non-private for its generated binder to assign them.
     */
    @BindView(R.id.iv_avatar)
    CircleImageView mImageAvatar;

    @BindView(R.id.ic_arrow)
    ImageView mImageArrow;

    @BindView(R.id.tv_nickname)
    TextView mTextNickname;

    @BindView(R.id.tv_gender)
    TextView mTextGender;

    @BindView(R.id.tv_email)
    TextView mTextEmail;

    @BindView(R.id.tv_phone)
    TextView mTextPhone;

    @BindView(R.id.tv_qq)
    TextView mTextQQ;

    @BindView(R.id.tv_wx)
    TextView mTextWx;

    @BindView(R.id.tv_vip_time)
    TextView mTextVipTime;

    @BindView(R.id.tv_vip_tip)
    TextView mTextVIPTip;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_user_info;
    }

    @Override
    protected void initData() {
        // The darkMode flag picks the night or the day navigation bar color resource.
        setNavigationBarColor(AppResources.getColor2(darkMode ? R.color.night_nav_bar : R.color.day_nav_bar));

        presenter = new UserInfoPresenter(this);

        // Each binding row shows the unbind text when the value is null or empty, since
        // TextUtils.isEmpty covers both; the phone goes through maskPhone before display, while
        // the email is shown as stored.
        mTextEmail.setText(TextUtils.isEmpty(presenter.user.getEmail()) ? getResources().getString(R.string.unbind) : presenter.user.getEmail());

        mTextPhone.setText(TextUtils.isEmpty(presenter.user.getPhone()) ? getResources().getString(R.string.unbind) : presenter.maskPhone(presenter.user.getPhone()));

        // The QQ and WeChat rows never show the id itself, only a bound or unbound label chosen by
        // whether the open id or union id is empty.
        mTextQQ.setText(TextUtils.isEmpty(presenter.user.getQqOpenId()) ? R.string.unbind : R.string.has_bind);

        mTextWx.setText(TextUtils.isEmpty(presenter.user.getWxUnionId()) ? R.string.unbind : R.string.has_bind);

        // The VIP block is chosen by isUserComplete: when true, the expiry line shows and the
        // arrow hides; vip type 3 gets the indefinite-duration text, and any other type gets its
        // end date converted by DateUtils.getIsoDate and placed before the fixed suffix in the
        // format string. The same block is repeated in onEventMainThread(Order) and in
        // onUserRefreshed, so a change here needs the same change there.
        if (presenter.isUserComplete()) {
            mTextVipTime.setVisibility(View.VISIBLE);
            mImageArrow.setVisibility(View.GONE);
            mTextVIPTip.setText(R.string.honourable_vip);
            if (presenter.user.getVipType() == 3) {
                mTextVipTime.setText(R.string.indefinite_duration);
            } else {
                mTextVipTime.setText(String.format("%s 过期", DateUtils.getIsoDate(presenter.user.getVipEndDate())));
            }
        } else {
            mTextVIPTip.setText(R.string.open_vip);
            mTextVipTime.setVisibility(View.GONE);
            mImageArrow.setVisibility(View.VISIBLE);
        }

        // Handles the QQ login answer: it reads openid, access_token and expires_in from the
        // response JSON, stores them on tencent and then requests the QQ profile with the activity
        // as listener, so the activity's own onComplete runs next and starts the bind.
        authCallback = new IUiListener() {
            @Override
            public void onComplete(Object response) {

                try {
                    // optString yields an empty openid when the key is missing, but getString
                    // throws for a missing token or expiry; the catch only prints the trace, so
                    // such a response ends the flow here with no toast and loading left as it was.
                    JSONObject jsonObject = new JSONObject(response.toString());
                    String openID = jsonObject.optString("openid");
                    String accessToken = jsonObject.getString("access_token");
                    String expires = jsonObject.getString("expires_in");
                    // The token must be set on the client before getToken() is read on the next
                    // lines. Otherwise UserInfo would be built without it.
                    tencent.setAccessToken(accessToken, expires);
                    tencent.setOpenId(openID);
                    // UserInfo is built from getQQToken, which now carries the token and open id
                    // set just above; its answer comes back to UserInfoActivity.this.onComplete,
                    // onError or onCancel.
                    UserInfo mQQUserInfo = new UserInfo(UserInfoActivity.this, tencent.getQQToken());
                    mQQUserInfo.getUserInfo(UserInfoActivity.this);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Login errors, cancels and warnings do nothing in this listener, so no toast appears
            // for them at this stage.
            @Override
            public void onError(UiError error) {

            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onWarning(int i) {

            }
        };
    }

    @Override
    protected void initViews() {
        // Registration happens before the null-user return, so even with no cached user the
        // activity stays registered and receives events until onDestroy unregisters it.
        EventBus.getDefault().register(this);
        // Reads the user from UserCache rather than from presenter.user; when it is null, the
        // avatar, nickname and gender keep their layout defaults.
        User user = UserCache.getUser();
        if (user == null)
            return;

        // The avatar URL loads as a bitmap through the application's shared image helper, straight
        // into the circular view.
        MoJiApplication.appHelper.asBitmap().load(user.getAvatarUrl()).into(mImageAvatar);

        mTextNickname.setText(user.getNickname());

        // Sex code 2 shows the woman text, 1 the male text, and any other value, such as 0, the
        // sex_secrute text; onUserRefreshed repeats the same mapping.
        if (user.getSex() == 2) {
            mTextGender.setText(R.string.woman);
        } else if (user.getSex() == 1) {
            mTextGender.setText(R.string.male);
        } else {
            mTextGender.setText(R.string.sex_secrute);
        }
    }

    @Override
    @OnClick({R.id.btn_back, R.id.rl_avatar, R.id.rl_nickname, R.id.rl_gender, R.id.rl_email, R.id.rl_phone, R.id.rl_modify_password, R.id.rl_qq, R.id.rl_wx, R.id.rl_vip, R.id.rl_destroy})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.rl_avatar:
                // The picker returns the chosen paths as an array, and uploadAvatar takes only its
                // first element.
                ImagePickerActivity.startPicker(this,
                        (String[] strings) -> UserInfoActivity.this.uploadAvatar(strings),
                        true,
                        true);
                break;
            case R.id.rl_nickname:
                // The nickname dialog is prefilled with the current name and capped at 8
                // characters; its confirm listener passes the edited text on to changeNickname.
                new EditDialog.Builder(this)
                        .setHint(R.string.app_nickname)
                        .setTitle(R.string.update_nickname)
                        .setPositiveText(R.string.cancel)
                        .setNegativeText(R.string.sure)
                        .setText(presenter.user.getNickname())
                        .setMaxLength(8)
                        .setOnConfirmListener((v, content) -> UserInfoActivity.this.changeNickname(v, content))
                        .setTextColor(AppResources.getColor2(R.color.accent_color))
                        .build()
                        .show();
                break;
            case R.id.rl_gender:
                // The gender choices come from the R.array.gender resource, and the selected index
                // is turned into a sex code in changeGender.
                new SelectDialog.Builder(this)
                        .setCancelText(R.string.cancel)
                        .setItems(R.array.gender)
                        .setOnItemSelectListener((index, content) -> UserInfoActivity.this.changeGender(index, content))
                        .build()
                        .show();
                break;
            case R.id.rl_email:
                // With no email bound, the row opens the bind screen and passes whether the phone
                // is empty too; with one bound, it offers unbinding, but a true
                // hasSingleLoginMethod stops the tap with a toast before any dialog opens.
                if (TextUtils.isEmpty(presenter.user.getEmail())) {
                    BindEmailActivity.launch(this, TextUtils.isEmpty(presenter.user.getPhone()));
                } else {
                    if (presenter.hasSingleLoginMethod()) {
                        ToastUtils.showToastTextFallback(this, "请绑定其它登录方式");
                        return;
                    }
                    // The unbind dialog hides the input in password mode and passes the typed text
                    // to unbindEmail.
                    new EditDialog.Builder(this)
                            .setHint(R.string.app_nickname)
                            .setTitle(R.string.unbind_tip)
                            .setMessage(R.string.unbind_email_tip)
                            .setPositiveText(R.string.cancel)
                            .setPasswordMode(true)
                            .setHint(R.string.unbind_password)
                            .setNegativeText(R.string.unbind_button)
                            .setTextColor(AppResources.getColor2(R.color.accent_color))
                            .setOnConfirmListener((v, content) -> UserInfoActivity.this.unbindEmail(v, content))
                            .build()
                            .show();
                }
                break;
            case R.id.rl_phone:
                // Mirrors the email row: with no phone it opens the bind screen and passes whether
                // the email is empty; otherwise it runs the same single-method check and a
                // password dialog that ends in unbindPhone.
                if (TextUtils.isEmpty(presenter.user.getPhone())) {
                    BindPhoneActivity.launch(this, TextUtils.isEmpty(presenter.user.getEmail()));
                } else {
                    if (presenter.hasSingleLoginMethod()) {
                        ToastUtils.showToastTextFallback(this, "请绑定其它登录方式");
                        return;
                    }
                    new EditDialog.Builder(this)
                            .setHint(R.string.app_nickname)
                            .setTitle(R.string.unbind_tip)
                            .setMessage(R.string.unbind_phone_tip)
                            .setPasswordMode(true)
                            .setHint(R.string.unbind_password)
                            .setPositiveText(R.string.cancel)
                            .setTextColor(AppResources.getColor2(R.color.accent_color))
                            .setNegativeText(R.string.unbind_button)
                            .setOnConfirmListener((v, content) -> UserInfoActivity.this.unbindPhone(v, content))
                            .build()
                            .show();
                }
                break;
            case R.id.rl_modify_password:
                // A true isEmailAndPhoneEmpty stops the tap with a toast before ModifyActivity is
                // opened.
                if (presenter.isEmailAndPhoneEmpty()) {
                    ToastUtils.showToastTextFallback(this, "使用QQ或微信登录不需要密码");
                    return;
                }
                ModifyActivity.start(this);
                break;
            case R.id.rl_qq:
                // An empty open id starts QQ login; the answer reaches authCallback directly or
                // through onActivityResult, and the bind itself starts only later, in onComplete.
                if (TextUtils.isEmpty(presenter.user.getQqOpenId())) {
                    if (tencent == null) {
                        tencent = Tencent.createInstance("YOUR_QQ_APP_ID", this);
                    }
                    Tencent.setIsPermissionGranted(true);
                    tencent.login(this, "all", authCallback);
                } else {
                    if (presenter.hasSingleLoginMethod()) {
                        ToastUtils.showToastTextFallback(this, "请绑定其它登录方式");
                        return;
                    }
                    new BaseDialog.Builder(this)
                            .setTitle(R.string.unbind_tip)
                            .setMessage(R.string.unbind_qq_tip)
                            .setPositiveListener(view1 -> UserInfoActivity.this.unbindQq(view1))
                            .setPositiveText(R.string.unbind_button)
                            .setPositiveTextColor(AppResources.getColor2(R.color.accent_color))
                            .setNegativeText(R.string.cancel)
                            .build()
                            .show();
                }
                break;
            case R.id.rl_wx:
                // An empty union id sends a WeChat auth request with the snsapi_userinfo scope;
                // this method gets no answer back, and binding resumes only when a WXUserInfo
                // event arrives on EventBus.
                if (TextUtils.isEmpty(presenter.user.getWxUnionId())) {
                    IWXAPI wxapi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", false);
                    SendAuth.Req req = new SendAuth.Req();
                    req.scope = "snsapi_userinfo";
                    req.state = "wechat_login";
                    wxapi.sendReq(req);
                } else {
                    if (presenter.hasSingleLoginMethod()) {
                        ToastUtils.showToastTextFallback(this, "请绑定其它登录方式");
                        return;
                    }
                    // Unlike email and phone, QQ and WeChat unbinding ask for no password: the
                    // confirm dialog's positive button calls unbindWechat directly, just as the QQ
                    // dialog above calls unbindQq.
                    new BaseDialog.Builder(this)
                            .setTitle(R.string.unbind_tip)
                            .setMessage(R.string.unbind_wx_tip)
                            .setPositiveListener(view1 -> UserInfoActivity.this.unbindWechat(view1))
                            .setPositiveText(R.string.unbind_button)
                            .setPositiveTextColor(AppResources.getColor2(R.color.accent_color))
                            .setNegativeText(R.string.cancel)
                            .build()
                            .show();
                }
                break;
            case R.id.rl_vip:
                // For vip type 3 the VIP screen opens only after a reminder dialog is confirmed,
                // through openVip; any other type goes straight to the same launch with the same
                // arguments.
                if (presenter.user.getVipType() == 3) {
                    new BaseDialog.Builder(this)
                            .setTitle(R.string.remind_tip)
                            .setMessage(R.string.forever_vip_tip)
                            .setPositiveText(R.string.sure)
                            .setPositiveListener((dv) -> openVip(dv))
                            .setNegativeText(R.string.cancel)
                            .setPositiveTextColor(AppResources.getColor2(R.color.accent_color))
                            .build()
                            .show();
                } else {
                    VIPActivity.launch(this, false, 8);
                }
                break;
            case R.id.rl_destroy:
                UserOffFirstActivity.launch(this);
                break;
        }
    }

    /**
     * An Event with type 404 closes the screen, and other types are ignored; the destroyed check
     * keeps a late event from acting on an activity that is already torn down.
     */
    @Subscribe
    public void onEventMainThread(Event event) {
        if (isDestroyed())
            return;

        if (event.getType() == 404)
            this.finish();
    }

    /**
     * This is where the WeChat bind started from the wx row resumes: profile data received over
     * EventBus is handed to the presenter.
     */
    @Subscribe
    public void onEventMainThread(WXUserInfo info) {
        presenter.bindWechat(info);
    }

    @Subscribe
    public void onEventMainThread(Order order) {
        // The order's vip type is applied to presenter.user first, so the type check below sees
        // the new value; the row is then drawn as VIP without consulting isUserComplete.
        VipUtil.grantVip(presenter.user, order.getVipType());
        mTextVipTime.setVisibility(View.VISIBLE);
        mImageArrow.setVisibility(View.GONE);
        mTextVIPTip.setText(R.string.honourable_vip);
        if (presenter.user.getVipType() == 3) {
            mTextVipTime.setText(R.string.indefinite_duration);
        } else {
            mTextVipTime.setText(String.format("%s 过期", DateUtils.getIsoDate(presenter.user.getVipEndDate())));
        }
    }

    /**
     * Target of the positive button in the reminder dialog shown for vip type 3.
     */
    private void openVip(View view) {
        VIPActivity.launch(this, false, 8);
    }

    private void changeNickname(AppCompatEditText v, String content) {
        presenter.updateNickname(content);
    }

    private void changeGender(int index, String content) {
        // Turns the zero-based dialog index into a sex code: index 0 sends 1 and index 1 sends 2,
        // the same codes initViews shows as male and woman.
        presenter.updateSex(index + 1);
    }

    /**
     * Shows loading before the upload; onAvatarUpdated, onUploadAvatarFailed and onUploadError
     * each call dismissLoading. Only strings[0] is uploaded, so the picker must return at least
     * one path.
     */
    private void uploadAvatar(String[] strings) {
        showLoading();
        presenter.uploadAvatar(strings[0]);
    }

    private void unbindEmail(AppCompatEditText v, String content) {
        // Email unbinding sends type code 1 and phone unbinding sends 4, each with the typed
        // password; the loading message stays until a callback below dismisses it.
        showLoadingWithMessage("正在解绑邮箱...");
        presenter.unbindAccount(1, content);
    }

    private void unbindPhone(AppCompatEditText v, String content) {
        showLoadingWithMessage("正在解绑手机号...");
        presenter.unbindAccount(4, content);
    }

    private void unbindWechat(View view) {
        // WeChat sends type code 2 and QQ sends 3, both passing null because their dialogs collect
        // no password.
        presenter.unbindAccount(2, null);
    }

    private void unbindQq(View view) {
        presenter.unbindAccount(3, null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only RESULT_OK results are handled; presenter.user is reloaded from UserCache before any
        // branch, so each branch reads whatever the cache now holds.
        if (resultCode != Activity.RESULT_OK)
            return;

        presenter.user = UserCache.getUser();
        if (presenter.user == null)
            return;

        // Request code 1 redraws the email row and 2 the phone row; every other code goes to
        // Tencent.onActivityResultData, which is how the QQ login answer reaches authCallback.
        switch (requestCode) {
            case 1:
                mTextEmail.setText(TextUtils.isEmpty(presenter.user.getEmail()) ? getResources().getString(R.string.unbind) : presenter.user.getEmail());
                break;
            case 2:
                mTextPhone.setText(TextUtils.isEmpty(presenter.user.getPhone()) ? getResources().getString(R.string.unbind) : presenter.maskPhone(presenter.user.getPhone()));
                break;
            default:
                Tencent.onActivityResultData(requestCode, resultCode, data, authCallback);
                break;
        }
    }

    @Override
    public void setPresenter(Presenter presenter) {

    }

    @Override
    public void onUploadAvatarFailed(int message) {
        // Each presenter callback starts with this check, because an answer can arrive after the
        // screen is destroyed, and views must not be touched then.
        if (isDestroyed())
            return;

        dismissLoading();
        ToastUtils.showToastResFallback(this, message);
    }

    @Override
    public void onBindError(String content) {
        if (isDestroyed())
            return;

        dismissLoading();
        ToastUtils.showToastTextFallback(this, content);
    }

    @Override
    public void onUnbindError(String content) {
        if (isDestroyed())
            return;

        dismissLoading();
        ToastUtils.showToastTextFallback(this, content);
    }

    @Override
    public void showMessage(String content) {
        if (isDestroyed())
            return;

        ToastUtils.showToastTextFallback(this, content);
    }

    @Override
    public void onSexUpdated(int gender, int message) {
        if (isDestroyed())
            return;

        dismissLoading();
        // The updated user is posted on EventBus so other subscribers can refresh; gender here is
        // a string resource id passed to setText, not the sex code.
        EventBus.getDefault().post(presenter.user);
        mTextGender.setText(gender);
        ToastUtils.showToastResFallback(this, message);
    }

    @Override
    public void onNicknameUpdated(String nickname, int message) {
        if (isDestroyed())
            return;

        dismissLoading();
        // The new nickname is drawn before the user is posted, matching the order of the other
        // profile updates.
        mTextNickname.setText(nickname);
        EventBus.getDefault().post(presenter.user);
        ToastUtils.showToastResFallback(this, message);
    }

    @Override
    public void onAvatarUpdated(String avatar, int message) {
        if (isDestroyed())
            return;

        dismissLoading();
        // The new URL is stored on presenter.user before loading, so the user posted once the
        // bitmap is ready already carries it.
        presenter.user.setAvatarUrl(avatar);
        // Returning false from both listener methods lets Glide go on to set the bitmap or the
        // error on the view; the user is posted only from onResourceReady, so a failed load posts
        // nothing.
        MoJiApplication.appHelper.asBitmap().load(avatar).listener(new RequestListener<Bitmap>() {
            @Override
            public boolean onResourceReady(Bitmap bitmap, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                dismissLoading();
                EventBus.getDefault().post(presenter.user);
                return false;
            }

            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                return false;
            }
        }).into(mImageAvatar);
        ToastUtils.showToastResFallback(this, message);
    }

    @Override
    public void onUploadError(String content) {
        if (isDestroyed())
            return;

        dismissLoading();
        ToastUtils.showToastTextFallback(this, content);
    }

    @Override
    public void onBindWechatFailed(int message) {
        if (isDestroyed())
            return;

        dismissLoading();
        ToastUtils.showToastResFallback(this, message);
    }

    @Override
    public void onUnbindQqSuccess(int message) {
        if (isDestroyed())
            return;

        dismissLoading();
        ToastUtils.showToastResFallback(this, message);
        mTextQQ.setText(R.string.unbind);
    }

    @Override
    public void onUpdateSexFailed(int message) {
        if (isDestroyed())
            return;

        dismissLoading();
        ToastUtils.showToastResFallback(this, message);
        dismissLoading();
    }

    @Override
    public void onUpdateNicknameFailed(int message) {
        if (isDestroyed())
            return;

        dismissLoading();
        ToastUtils.showToastResFallback(this, message);
    }

    @Override
    public void onBindQqFailed(int message) {
        if (isDestroyed())
            return;

        dismissLoading();
        ToastUtils.showToastResFallback(this, message);
    }

    @Override
    public void onUnbindFailed(int message) {
        if (isDestroyed())
            return;

        dismissLoading();
        ToastUtils.showToastResFallback(this, message);
    }

    @Override
    public void onUnbindEmailSuccess(int message) {
        if (isDestroyed())
            return;

        dismissLoading();
        ToastUtils.showToastResFallback(this, message);
        mTextEmail.setText(R.string.unbind);
    }

    @Override
    public void onUnbindWechatSuccess(int message) {
        if (isDestroyed())
            return;

        dismissLoading();
        ToastUtils.showToastResFallback(this, message);
        mTextWx.setText(R.string.unbind);
    }

    @Override
    public void onUnbindPhoneSuccess(int message) {
        if (isDestroyed())
            return;

        dismissLoading();
        ToastUtils.showToastResFallback(this, message);
        mTextPhone.setText(R.string.unbind);
    }

    @Override
    public void onBindQqSuccess(int message, String qqOpenId) {
        if (isDestroyed())
            return;

        dismissLoading();
        mTextQQ.setText(R.string.has_bind);
        ToastUtils.showToastResFallback(this, message);
    }

    @Override
    public void onBindWechatSuccess(int message, String unionId) {
        if (isDestroyed())
            return;

        dismissLoading();
        mTextWx.setText(R.string.has_bind);
        ToastUtils.showToastResFallback(this, message);
    }

    /**
     * Starts the screen from any Context without extras; the screen reads everything it shows from
     * the presenter and UserCache.
     */
    public static void launch(Context context) {
        context.startActivity(new Intent(context, UserInfoActivity.class));
    }

    /**
     * Reached through the UserInfo.getUserInfo request made in authCallback, after tencent holds
     * the open id; the profile response is not read, and only tencent.getOpenId() is sent to
     * bindQq.
     */
    @Override
    public void onComplete(Object response) {
        if (isDestroyed())
            return;

        dismissLoading();
        presenter.bindQq(tencent.getOpenId());
    }

    /**
     * An error or cancel from the QQ profile request clears loading and shows the matching QQ
     * toast, and no bind is attempted.
     */
    @Override
    public void onError(UiError error) {
        if (isDestroyed())
            return;

        dismissLoading();
        ToastUtils.showToastResFallback(this, R.string.qq_oauth_failure);
    }

    @Override
    public void onCancel() {
        if (isDestroyed())
            return;

        dismissLoading();
        ToastUtils.showToastResFallback(this, R.string.qq_oauth_cancel);
    }

    @Override
    public void onWarning(int i) {

    }

    @Override
    protected void onUserRefreshed(User user) {
        super.onUserRefreshed(user);
        if (isDestroyed())
            return;

        presenter.user = user;

        MoJiApplication.appHelper.asBitmap().load(user.getAvatarUrl()).into(mImageAvatar);

        mTextNickname.setText(user.getNickname());

        if (user.getSex() == 2) {
            mTextGender.setText(R.string.woman);
        } else if (user.getSex() == 1) {
            mTextGender.setText(R.string.male);
        } else {
            mTextGender.setText(R.string.sex_secrute);
        }

        mTextEmail.setText(TextUtils.isEmpty(presenter.user.getEmail()) ? getResources().getString(R.string.unbind) : presenter.user.getEmail());

        mTextPhone.setText(TextUtils.isEmpty(presenter.user.getPhone()) ? getResources().getString(R.string.unbind) : presenter.maskPhone(presenter.user.getPhone()));

        mTextQQ.setText(TextUtils.isEmpty(presenter.user.getQqOpenId()) ? R.string.unbind : R.string.has_bind);

        mTextWx.setText(TextUtils.isEmpty(presenter.user.getWxUnionId()) ? R.string.unbind : R.string.has_bind);

        if (presenter.isUserComplete()) {
            mTextVipTime.setVisibility(View.VISIBLE);
            mImageArrow.setVisibility(View.GONE);
            mTextVIPTip.setText(R.string.honourable_vip);
            if (presenter.user.getVipType() == 3) {
                mTextVipTime.setText(R.string.indefinite_duration);
            } else {
                mTextVipTime.setText(String.format("%s 过期", DateUtils.getIsoDate(presenter.user.getVipEndDate())));
            }
        } else {
            mTextVIPTip.setText(R.string.open_vip);
            mTextVipTime.setVisibility(View.GONE);
            mImageArrow.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onDestroy() {
        // Pairs with the register call in initViews; super runs first and the subscriber is
        // removed afterwards, so no event reaches the activity after this point.
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
