/*
 * Runs settings, privacy lock, profile, account bindings, account cancellation, VIP, feedback and
 * the home menu end to end, from app launch against the in-process Server that the TestServer rule
 * exposes. Each test seeds a user with start, which writes the same record to the server's users
 * table and, encrypted, to AppPrefs, so the app opens already signed in. Screens the app starts
 * are not run by themselves: tests take the intent, build the target with Robolectric, and hand
 * results back with receiveResult. Assertions read the server's tables (users, codes, orders,
 * opinions), the local UserCache and AppPrefs, and the latest toast. Shared flows live in the
 * helpers tap, bind, unbind and cancel.
 */
package com.drasatro.moji.settings;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.drasatro.moji.R;
import com.drasatro.moji.StartApp;
import com.drasatro.moji.TestMedia;
import com.drasatro.moji.TestServer;
import com.drasatro.moji.base.activity.BaseActivity;
import com.drasatro.moji.media.PickerTest;
import com.drasatro.moji.model.Event;
import com.drasatro.moji.view.IntroduceActivity;
import com.drasatro.moji.view.WebActivity;
import com.drasatro.moji.view.about.AboutActivity;
import com.drasatro.moji.view.alert.AlertActivity;
import com.drasatro.moji.view.bind.email.BindEmailActivity;
import com.drasatro.moji.view.bind.phone.BindPhoneActivity;
import com.drasatro.moji.view.dustbin.DustbinActivity;
import com.drasatro.moji.view.export.ExportActivity;
import com.drasatro.moji.view.feedback.FeedbackActivity;
import com.drasatro.moji.view.login.LoginActivity;
import com.drasatro.moji.view.main.HomeActivity;
import com.drasatro.moji.view.off.UserOffActivity;
import com.drasatro.moji.view.off.UserOffFirstActivity;
import com.drasatro.moji.view.off.UserOffNextActivity;
import com.drasatro.moji.view.off.email.UserOffEmailActivity;
import com.drasatro.moji.view.off.phone.UserOffPhoneActivity;
import com.drasatro.moji.view.privacy.PrivacyActivity;
import com.drasatro.moji.view.setting.PersonalDetailActivity;
import com.drasatro.moji.view.setting.PersonalListActivity;
import com.drasatro.moji.view.setting.SettingActivity;
import com.drasatro.moji.view.user.UserInfoActivity;
import com.drasatro.moji.view.vip.VIPActivity;
import com.drasatro.moji.view.write.WriteActivityH5V2;
import com.drasatro.moji.view.write.defaultstyle.DefaultEditStyleActivity;
import com.drasatro.moji.widget.media.ImageEditActivity;
import com.drasatro.moji.widget.media.ImagePickerActivity;
import com.drasatro.moji.widget.media.ImagePreviewActivity;
import com.google.gson.JsonObject;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Consumer;

import app.pay.PayHelper;
import app.support.UserCache;
import app.support.VipUtil;
import app.util.AppPrefs;
import app.util.CryptoUtils;
import cn.smssdk.SMSSDK;
import server.Server;

import static com.drasatro.moji.TestServer.awaitNext;
import static com.drasatro.moji.TestServer.click;
import static com.drasatro.moji.TestServer.next;
import static com.drasatro.moji.TestServer.toast;
import static com.drasatro.moji.TestServer.type;
import static com.drasatro.moji.TestServer.until;
import static com.drasatro.moji.TestServer.wechatAuth;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Settings, the privacy lock, the profile and its bindings, account cancel, VIP, feedback and
 * About, each from the app's start as a signed-in user against the server's replacement.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    @Rule
    public TestServer server = new TestServer();

    @Test
    public void settingsRowsOpenTheirScreensAndFlipTheirSwitches() {
        // Row positions are fixed by the settings list; each tap returns the intent the row
        // started, and screen compares its class name.
        SettingActivity settings = openSettings(signIn(server.server, "email", "a@b.cn"));
        assertEquals(AlertActivity.class.getName(), screen(tap(settings, 0)));
        assertEquals(PrivacyActivity.class.getName(), screen(tap(settings, 1)));
        assertEquals(ExportActivity.class.getName(), screen(tap(settings, 4)));
        assertEquals(DustbinActivity.class.getName(), screen(tap(settings, 5)));
        assertEquals(FeedbackActivity.class.getName(), screen(tap(settings, 11)));
        assertEquals(AboutActivity.class.getName(), screen(tap(settings, 13)));
        PersonalListActivity personal = Robolectric.buildActivity(PersonalListActivity.class, tap(settings, 15)).setup().get();
        click(personal, R.id.item_email);
        assertEquals("a****@b.cn", text(next(personal, PersonalDetailActivity.class), R.id.tv_detail));

        // The subscriber is registered only around the three switch taps, so only their posts are
        // collected.
        Events events = new Events();
        EventBus.getDefault().register(events);
        tap(settings, 2);
        tap(settings, 7);
        tap(settings, 8);
        EventBus.getDefault().unregister(events);
        // A fresh install starts with these switches off, so true means each tap flipped one.
        assertTrue(AppPrefs.getInstance().isFpbEnabled());
        assertTrue(AppPrefs.getInstance().isAesEnabled());
        assertTrue(AppPrefs.getInstance().isSystemDarkTheme());
        // Three switches post only two events, types 1 and 500 in that order, so one of them posts
        // none.
        assertEquals(List.of(1, 500), events.types);
    }

    @Test
    public void aDefaultStyleSetInSettingsIsWhatTheWriterStartsWith() {
        HomeActivity home = signIn(server.server, "email", "a@b.cn");
        SettingActivity settings = openSettings(home);
        Intent open = tap(settings, 9);
        RecyclerView list = settings.findViewById(R.id.recyclerView);
        // Confirms position 9 really is the default-style row before its screen is used.
        assertEquals(settings.getString(R.string.default_edit_style),
                ((TextView) list.findViewHolderForAdapterPosition(9).itemView.findViewById(R.id.textTitle)).getText().toString());
        DefaultEditStyleActivity style = Robolectric.buildActivity(DefaultEditStyleActivity.class, open).setup().get();
        click(style, R.id.mImageBold);

        click(home, R.id.img_add);
        WebView page = next(home, WriteActivityH5V2.class).findViewById(R.id.editView);
        shadowOf(page).getWebViewClient().onPageFinished(page, "");
        // The writer logs each script under the tag exec; the wait passes once initDefaultStyle
        // carries bold set to 1, showing the saved style reached the page.
        until(() -> ShadowLog.getLogsForTag("exec").stream()
                .anyMatch(log -> log.msg.startsWith("javascript:initDefaultStyle(") && log.msg.contains("\"bold\":1")));
    }

    @Test
    public void privacyPasswordLocksTheAppOnReturnUntilItIsTyped() {
        HomeActivity home = signIn(server.server, "email", "a@b.cn");
        home.findViewById(R.id.llSetting).performClick();
        // Kept as a controller, not through openSettings, so its lifecycle can be driven later.
        ActivityController<SettingActivity> settings = Robolectric.buildActivity(SettingActivity.class,
                shadowOf(home).getNextStartedActivity()).setup();
        Intent setup = tap(settings.get(), 1);
        ActivityController<PrivacyActivity> privacy = Robolectric.buildActivity(PrivacyActivity.class, setup).setup();
        // The password is entered and then confirmed, so the same text is typed and committed
        // twice.
        for (int i = 0; i < 2; i++) {
            type(privacy.get(), R.id.edit_privacy, "1234");
            click(privacy.get(), R.id.btn_commit);
        }
        until(privacy.get()::isFinishing);
        // The finished screen is torn down so it is not resumed with settings later.
        privacy.pause().stop().destroy();
        shadowOf(settings.get()).receiveResult(setup, shadowOf(privacy.get()).getResultCode(), null);
        // The server stores the password encrypted, so it is decrypted to compare.
        assertEquals("1234", CryptoUtils.decrypt(account(server.server).get("privacyPwd").getAsString()));

        // The app goes to the background (MoJiApplication clears the flag when its last activity stops) and comes back.
        settings.pause().stop();
        // Cleared here so the restarted settings screen treats the return as a new session and
        // starts the lock.
        BaseActivity.sessionChecked = false;
        settings.restart().resume();
        PrivacyActivity lock = next(settings.get(), PrivacyActivity.class);
        // No commit is tapped: typing alone is checked, a wrong code leaves the lock open and the
        // right one finishes it.
        type(lock, R.id.edit_privacy, "9999");
        assertFalse(lock.isFinishing());
        type(lock, R.id.edit_privacy, "1234");
        assertTrue(lock.isFinishing());

        // With a password set, the row shows a dialog instead of a screen; its negative button
        // removes the password locally and on the server.
        tap(settings.get(), 1);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_negative).performClick();
        until(() -> UserCache.getUser().getPrivacyPwd().isEmpty());
        assertEquals("", account(server.server).get("privacyPwd").getAsString());
    }

    @Test
    public void forgottenPrivacyPasswordIsResetWithTheBoundEmailsCode() {
        // The seeded password makes the app open on the lock, which is why the launch result is
        // cast to PrivacyActivity.
        PrivacyActivity lock = (PrivacyActivity) start(server.server, "email", "a@b.cn", "privacyPwd", CryptoUtils.encrypt("1234"));
        // The tip leads through one dialog to a second one that takes the bound email and a code.
        click(lock, R.id.btn_tip);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_negative).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        ((EditText) confirm.findViewById(R.id.edit_phone)).setText("a@b.cn");
        confirm.findViewById(R.id.text_verify_code).performClick();
        until(() -> "验证码已发送".equals(toast()));
        // Closed during the countdown and shown again, it sends another code.
        confirm.findViewById(R.id.iv_close).performClick();
        // The same dialog object is shown again, so the earlier reference still points at its
        // views.
        click(lock, R.id.btn_tip);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_negative).performClick();
        // Cleared so the wait needs a new toast, not the one from the first send.
        ShadowToast.reset();
        confirm.findViewById(R.id.text_verify_code).performClick();
        until(() -> "验证码已发送".equals(toast()));
        ((EditText) confirm.findViewById(R.id.edit_verify_code)).setText(server.server.table("codes").get("a@b.cn").getAsString());
        // The code is read from the server's codes table, keyed by the email; a correct one clears
        // the password and opens Home.
        confirm.findViewById(R.id.btn_confirm).performClick();
        awaitNext(lock, HomeActivity.class);
        until(() -> account(server.server).get("privacyPwd").getAsString().isEmpty());
    }

    @Test
    public void fingerprintOpensTheLockWhenSwitchedOn() {
        AppPrefs.getInstance().setFpbEnabled(true);
        // Feature, hardware and an enrolled print are all set before start, so the lock finds a
        // usable sensor when it opens.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true);
        ShadowFingerprintManager sensor = Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(FingerprintManager.class));
        sensor.setIsHardwareDetected(true);
        sensor.setDefaultFingerprints(1);
        PrivacyActivity lock = (PrivacyActivity) start(server.server, "email", "a@b.cn", "privacyPwd", CryptoUtils.encrypt("1234"));
        // Fires the success callback of whatever the lock registered, which finishes it and opens
        // Home.
        sensor.authenticationSucceeds();
        assertTrue(lock.isFinishing());
        next(lock, HomeActivity.class);
    }

    @Test
    public void privacyPasswordAsksAnAccountWithoutEmailOrPhoneToBindOneFirst() {
        // An account bound only through wxUnionId has neither email nor phone.
        SettingActivity settings = openSettings(signIn(server.server, "wxUnionId", "u1"));
        // No screen is started; a dialog asks for a binding first, and its negative button leads
        // to a chooser with an email option.
        assertNull(tap(settings, 1));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_negative).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.textEmail).performClick();
        assertEquals(BindEmailActivity.class.getName(), screen(shadowOf(settings).getNextStartedActivity()));
    }

    @Test
    public void profileNicknameGenderAndAvatarAreChangedOnTheServer() throws Exception {
        UserInfoActivity info = profile(server.server, "email", "a@b.cn");
        click(info, R.id.rl_nickname);
        Dialog nickname = ShadowDialog.getLatestDialog();
        EditText input = nickname.findViewById(R.id.et_input);
        input.setText("Annabelle Lee");
        // The input keeps only its first eight characters, so the thirteen-character name is cut
        // to Annabell.
        assertEquals("Annabell", input.getText().toString());
        // In these input dialogs the negative button is the one that submits.
        nickname.findViewById(R.id.btn_negative).performClick();
        until(() -> text(info, R.id.tv_nickname).equals("Annabell"));
        assertEquals("Annabell", account(server.server).get("nickname").getAsString());

        click(info, R.id.rl_gender);
        RecyclerView genders = ShadowDialog.getLatestDialog().findViewById(R.id.listView);
        // The dialog's list is not laid out in the test, so it is given a size by hand; only then
        // does it have child views to tap.
        genders.layout(0, 0, 500, 500);
        genders.getChildAt(1).performClick();
        until(() -> text(info, R.id.tv_gender).equals("女"));
        // The second option is stored as sex 2.
        assertEquals(2, account(server.server).get("sex").getAsInt());

        // A gallery photo (photos allowed) is picked and confirmed; the avatar's square crop follows.
        TestMedia.install();
        // Granted up front so the picker skips the prompt that PickerTest answers by hand.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        click(info, R.id.rl_avatar);
        ImagePickerActivity picker = next(info, ImagePickerActivity.class);
        PickerTest.photos(picker).getChildAt(1).performClick();
        ImagePreviewActivity preview = next(picker, ImagePreviewActivity.class);
        // For the avatar the preview's confirm button opens the square crop, unlike the diary's
        // separate crop button.
        ImageEditActivity editor = PickerTest.crop(preview, R.id.btn_confirm);
        File photo = new File(shadowOf(editor).getResultIntent().getStringExtra("crop_path"));
        // The upload and the local user update arrive separately, so both are awaited.
        until(() -> account(server.server).has("avatarUrl") && UserCache.getUser().getAvatarUrl() != null);
        String avatar = account(server.server).get("avatarUrl").getAsString();
        assertEquals(avatar, UserCache.getUser().getAvatarUrl());
        try (InputStream served = new URL(avatar).openStream()) {
            // The served bytes must equal the cropped file exactly, which shows the crop output
            // was uploaded unchanged.
            assertArrayEquals(Files.readAllBytes(photo.toPath()), served.readAllBytes());
        }
    }

    @Test
    public void emailAndPhoneAreBoundWithTheirCodesAndUnboundWithThePassword() {
        // The account starts with a phone and no email.
        UserInfoActivity info = profile(server.server, "phone", "13800000000");
        bind(info, R.id.rl_email, BindEmailActivity.class, email -> {
            type(email, R.id.edit_email, "b@c.cn");
            click(email, R.id.text_get_verify_code);
            until(() -> "验证码已发送到邮箱".equals(toast()));
            String code = server.server.table("codes").get("b@c.cn").getAsString();
            // A six-digit code is picked that cannot match: if the real one is 000000, 111111 is
            // typed, otherwise 000000.
            type(email, R.id.edit_verify_code, code.equals("000000") ? "111111" : "000000");
            click(email, R.id.btn_submit);
            until(() -> "验证码错误".equals(toast()));
            type(email, R.id.edit_verify_code, code);
            click(email, R.id.btn_submit);
        });
        assertEquals("b@c.cn", text(info, R.id.tv_email));
        // A wrong password leaves the phone bound; the second call with the real one removes it.
        unbind(info, R.id.rl_phone, "wrong1", "密码错误");
        unbind(info, R.id.rl_phone, "secret1", "解绑成功");
        assertEquals("未绑定", text(info, R.id.tv_phone));

        bind(info, R.id.rl_phone, BindPhoneActivity.class, phone -> {
            type(phone, R.id.edit_phone, "13900000000");
            click(phone, R.id.text_get_verify_code);
            // The phone code comes from SMSSDK for country code 86 and that number.
            type(phone, R.id.edit_verify_code, SMSSDK.getSentCode("86", "13900000000"));
            click(phone, R.id.btn_submit);
        });
        // The phone is masked to its first three and last four digits: 13900000000 shows as
        // 139****0000.
        assertEquals("139****0000", text(info, R.id.tv_phone));
        unbind(info, R.id.rl_email, "secret1", "解绑成功");
        assertEquals("13900000000", account(server.server).get("phone").getAsString());
        assertEquals("", account(server.server).get("email").getAsString());
        // With the phone as the only binding left, the row refuses with a toast rather than the
        // unbind dialog.
        click(info, R.id.rl_phone);
        assertEquals("请绑定其它登录方式", toast());
    }

    @Test
    public void weChatAndQqAreBoundThroughTheirStandIns() {
        UserInfoActivity info = profile(server.server, "email", "a@b.cn");
        click(info, R.id.rl_wx);
        // WeChat needs an auth code handed to the app; QQ below binds with no extra step.
        wechatAuth(info, "code1");
        until(() -> text(info, R.id.tv_wx).equals("已绑定"));
        click(info, R.id.rl_qq);
        until(() -> text(info, R.id.tv_qq).equals("已绑定"));
        assertTrue(account(server.server).get("wxUnionId").getAsString().startsWith("u"));
        // The local and server QQ ids must agree, showing the binding was saved on both sides.
        assertEquals(UserCache.getUser().getQqOpenId(), account(server.server).get("qqOpenId").getAsString());
    }

    @Test
    public void accountIsCancelledThroughEachOfItsThreePaths() {
        // The three paths are phone with its SMS code and password, a WeChat-only account
        // confirming with typed text, and email with its code and password.
        cancel(UserOffPhoneActivity.class, "phone", "13800000000", off -> {
            type(off, R.id.et_verify_code, SMSSDK.getSentCode("86", "13800000000"));
            type(off, R.id.et_pwd, "secret1");
            click(off, R.id.btn_submit_phone);
        });
        cancel(UserOffActivity.class, "wxUnionId", "u1", off -> {
            type(off, R.id.editCheck, "确认注销");
            click(off, R.id.btnConfirm);
        });
        IntroduceActivity intro = cancel(UserOffEmailActivity.class, "email", "a@b.cn", off -> {
            // A submit is ignored until the code request has answered.
            until(() -> "获取验证码成功".equals(toast()));
            type(off, R.id.et_verify_code, server.server.table("codes").get("a@b.cn").getAsString());
            type(off, R.id.et_pwd, "secret1");
            click(off, R.id.btn_submit);
        });
        // After the last cancellation, signing in again with the same email and password must fail
        // because the server record is gone.
        click(intro, R.id.btn_start);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive).performClick();
        LoginActivity login = next(intro, LoginActivity.class);
        type(login, R.id.edit_account, "a@b.cn");
        type(login, R.id.edit_pwd, "secret1");
        click(login, R.id.group_protocol);
        click(login, R.id.btn_login);
        until(() -> "账号不存在".equals(toast()));
    }

    @Test
    public void vipIsGrantedOnlyOnceTheOrderIsPaid() throws Exception {
        HomeActivity home = signIn(server.server, "email", "a@b.cn");
        click(home, R.id.fm_vip);
        VIPActivity vip = next(home, VIPActivity.class);
        TextView halfYear = vip.findViewById(R.id.btn_first);
        // The plan prices come from the server, so the buttons are filled in asynchronously.
        until(() -> halfYear.getText().toString().startsWith("¥ 48/半年"));
        click(vip, R.id.btn_first);
        until(() -> "支付未完成".equals(toast()));
        assertFalse(VipUtil.isVipActive(UserCache.getUser()));
        // An unpaid order grants nothing, locally or on the server.
        assertFalse(account(server.server).has("isVip"));

        // Completes payment for the most recent order, after which the app refreshes the stored
        // user.
        PayHelper.payLastOrder();
        until(() -> VipUtil.isVipActive(AppPrefs.getInstance().getUser()));
        // The half-year plan maps to vipType 1.
        assertEquals(1, UserCache.getUser().getVipType());
    }

    @Test
    public void lifetimeMemberConfirmsBeforeAnotherOrder() {
        // isVip and vipType are seeded as strings because start adds every field value as a
        // string.
        HomeActivity home = signIn(server.server, "email", "a@b.cn", "isVip", "1", "vipType", "3");
        click(home, R.id.fm_vip);
        VIPActivity vip = next(home, VIPActivity.class);
        until(() -> text(vip, R.id.btn_thirdly).startsWith("¥ 198/永久"));
        click(vip, R.id.btn_thirdly);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog comes before any order, so the table is still empty until it is confirmed.
        assertEquals(0, server.server.table("orders").size());
        dialog.findViewById(R.id.btn_positive).performClick();
        until(() -> server.server.table("orders").size() == 1);
    }

    @Test
    public void feedbackIsStoredAndAboutOpensItsLinks() {
        SettingActivity settings = openSettings(signIn(server.server, "email", "a@b.cn"));
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class, tap(settings, 11)).setup().get();
        type(feedback, R.id.edit_content, "Lovely app");
        // Choosing this category stores the feedback as opinionType 3.
        click(feedback, R.id.ll_error);
        click(feedback, R.id.btn_save);
        until(feedback::isFinishing);
        // Only one opinion exists, so the first entry of the table is it.
        JsonObject opinion = server.server.table("opinions").entrySet().iterator().next().getValue().getAsJsonObject();
        assertEquals("Lovely app", opinion.get("content").getAsString());
        // The contact email is filled from the signed-in account.
        assertEquals("a@b.cn", opinion.get("contactEmail").getAsString());
        assertEquals(3, opinion.get("opinionType").getAsInt());

        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, tap(settings, 13)).setup().get();
        assertEquals("3.0.3", ((TextView) about.findViewById(R.id.text_version_name)).getText().toString());
        click(about, R.id.btn_policy);
        // The policy button opens WebActivity, titled by its extra.
        Intent web = shadowOf(about).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), screen(web));
        assertEquals("隐私政策", web.getStringExtra("title"));
    }

    @Test
    public void homeMenuRowSwitchesNightModeAndBack() {
        HomeActivity home = signIn(server.server, "email", "a@b.cn");
        click(home, R.id.fl_menu);
        ArrayList<View> labels = new ArrayList<>();
        // The same list collects both searches; it is still empty after the first, so get(0) is
        // the night-mode label.
        home.getWindow().getDecorView().findViewsWithText(labels, "退出登录", View.FIND_VIEWS_WITH_TEXT);
        assertTrue(labels.isEmpty());
        home.getWindow().getDecorView().findViewsWithText(labels, "夜间模式", View.FIND_VIEWS_WITH_TEXT);
        TextView label = (TextView) labels.get(0);
        // The tap target is the row holding the label; each tap flips the saved flag and the
        // label's colour.
        View row = (View) label.getParent();
        row.performClick();
        assertTrue(AppPrefs.getInstance().isTnbEnabled());
        assertEquals(home.getColor(R.color.night_text), label.getCurrentTextColor());
        row.performClick();
        assertFalse(AppPrefs.getInstance().isTnbEnabled());
        assertEquals(home.getColor(R.color.day_text), label.getCurrentTextColor());
    }

    // ---------------- helpers ----------------

    /**
     * A user with the password "secret1" and the given fields (name, value, ...) on the server,
     * signed in on this install as a login leaves it; then the app starts and shows its screen.
     */
    static Activity start(Server server, String... fields) {
        JsonObject user = new JsonObject();
        // A random UUID without dashes gives a 32-character hex guid, so every seeded user is
        // distinct.
        user.addProperty("guid", UUID.randomUUID().toString().replace("-", ""));
        user.addProperty("nickname", "Ann");
        user.addProperty("sex", 0);
        // Fields come in name, value pairs added as strings; an odd count throws
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < fields.length; i += 2) {
            user.addProperty(fields[i], fields[i + 1]);
        }
        user.addProperty("lastLoginDate", Server.now());
        // The password date equals the login date.
        user.addProperty("passwordDate", user.get("lastLoginDate").getAsString());
        // The local copy is written before the password is added, so only the server's record
        // carries it.
        AppPrefs.getInstance().setUserJson(CryptoUtils.encrypt(user.toString()));
        user.addProperty("password", CryptoUtils.encrypt("secret1"));
        server.table("users").add(user.get("guid").getAsString(), user);
        // Cleared so the app reads the newly written user instead of a cached one.
        UserCache.clear();
        // Granted on install (a normal permission).
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.USE_FINGERPRINT);
        return StartApp.launch();
    }

    static HomeActivity signIn(Server server, String... fields) {
        // The cast holds only when no privacy password is seeded; with one, start returns the
        // lock.
        return (HomeActivity) start(server, fields);
    }

    static SettingActivity openSettings(HomeActivity home) {
        home.findViewById(R.id.llSetting).performClick();
        return next(home, SettingActivity.class);
    }

    /** Taps the settings row at the position and returns the screen it starts, if any. */
    static Intent tap(SettingActivity settings, int position) {
        RecyclerView list = settings.findViewById(R.id.recyclerView);
        // Scrolling alone does not bind the row; idling the main looper lets layout run, otherwise
        // the holder lookup gives null for an off-screen position.
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        // Null when the row started nothing, e.g. when it showed a dialog.
        return shadowOf(settings).getNextStartedActivity();
    }

    /** The profile screen of a new user with those fields, opened from Home's avatar. */
    static UserInfoActivity profile(Server server, String... fields) {
        HomeActivity home = signIn(server, fields);
        click(home, R.id.iv_avatar);
        return next(home, UserInfoActivity.class);
    }

    /** Opens the bind screen from the profile's row, lets fill complete it and hands its result back. */
    static <T extends Activity> void bind(UserInfoActivity info, int row, Class<T> type, Consumer<T> fill) {
        click(info, row);
        // The intent is taken off the queue to build the screen, and reused as the request key
        // when the result is handed back.
        Intent intent = shadowOf(info).getNextStartedActivity();
        T screen = Robolectric.buildActivity(type, intent).setup().get();
        fill.accept(screen);
        until(screen::isFinishing);
        // Only the result code is returned; the profile is expected to refresh from that.
        shadowOf(info).receiveResult(intent, shadowOf(screen).getResultCode(), null);
    }

    /** Unbinds the profile's row with the password and waits for the reply's message. */
    static void unbind(UserInfoActivity info, int row, String password, String reply) {
        click(info, row);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_input)).setText(password);
        // The negative button submits the password; the reply toast tells success from failure.
        dialog.findViewById(R.id.btn_negative).performClick();
        until(() -> reply.equals(toast()));
    }

    /**
     * Cancels the account of a new user with that account field from the profile screen, giving
     * the first reason; the last step on the given screen confirms. The app then shows the
     * introduction, which is returned.
     */
    private <T extends Activity> IntroduceActivity cancel(Class<T> last, String field, String account, Consumer<T> confirm) {
        HomeActivity home = signIn(server.server, field, account);
        // Read before cancelling, because afterwards the local user is cleared.
        String guid = UserCache.getUser().getGuid();
        click(home, R.id.iv_avatar);
        UserInfoActivity info = next(home, UserInfoActivity.class);
        click(info, R.id.rl_destroy);
        UserOffFirstActivity first = next(info, UserOffFirstActivity.class);
        // Picks the reason and goes on to the next step.
        click(first, R.id.radio5);
        click(first, R.id.textOff);
        UserOffNextActivity second = next(first, UserOffNextActivity.class);
        click(second, R.id.textNext);
        confirm.accept(next(second, last));
        // Home is the one that starts the introduction once the account is gone.
        IntroduceActivity intro = awaitNext(home, IntroduceActivity.class);
        assertTrue(first.isFinishing() && second.isFinishing() && info.isFinishing());
        assertNull(UserCache.getUser());
        assertNull(AppPrefs.getInstance().getUser());
        // The server's record is deleted, not only the local sign-in.
        assertNull(server.server.user(guid));
        // Finished screens are not destroyed here, so the Homes of earlier users answered the event too.
        while (shadowOf(intro).getNextStartedActivity() != null) {
        }
        return intro;
    }

    /** The server's record of the user signed in on this install. */
    static JsonObject account(Server server) {
        // Returns null when the signed-in user has no server record, and throws if nobody is
        // signed in.
        return server.user(UserCache.getUser().getGuid());
    }

    static String screen(Intent intent) {
        // Throws on a null intent, so callers pass one that is known to exist.
        return intent.getComponent().getClassName();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The types of the Event messages posted while registered. */
    public static class Events {
        /**
         * Event types in the order they were posted while the subscriber was registered.
         */
        final List<Integer> types = new ArrayList<>();

        @Subscribe
        public void on(Event event) {
            types.add(event.getType());
        }
    }
}
