/*
 * Exercises each account flow through the real screens against the per-test server from the
 * TestServer rule. Every test starts at the introduction via openLogin. The private helpers
 * register, logIn and logOut chain screens the way a user would, each returning the screen it
 * lands on so the next step continues from there. Results are checked in the app, through
 * UserCache and toasts, and on the server, by reading its users and codes tables. Phone accounts
 * take their verification code from the SMS stub, and e-mail accounts take it from the server's
 * codes table.
 */
package com.drasatro.moji.account;

import android.view.ViewGroup;

import androidx.test.platform.app.InstrumentationRegistry;

import com.drasatro.moji.R;
import com.drasatro.moji.TestServer;
import com.drasatro.moji.base.activity.BaseActivity;
import com.drasatro.moji.model.User;
import com.drasatro.moji.view.forget.ForgetActivity;
import com.drasatro.moji.view.login.LoginActivity;
import com.drasatro.moji.view.main.HomeActivity;
import com.drasatro.moji.view.modify.ModifyActivity;
import com.drasatro.moji.view.register.RegisterActivity;
import com.drasatro.moji.view.reset.ResetPasswordActivity;
import com.drasatro.moji.view.setting.SettingActivity;
import com.drasatro.moji.view.user.UserInfoActivity;
import com.google.gson.JsonElement;
import com.tencent.mm.opensdk.modelbase.BaseResp;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.support.UserCache;
import app.util.AppPrefs;
import cn.smssdk.SMSSDK;

import static com.drasatro.moji.TestServer.awaitNext;
import static com.drasatro.moji.TestServer.click;
import static com.drasatro.moji.TestServer.next;
import static com.drasatro.moji.TestServer.openLogin;
import static com.drasatro.moji.TestServer.toast;
import static com.drasatro.moji.TestServer.type;
import static com.drasatro.moji.TestServer.until;
import static com.drasatro.moji.TestServer.wechatAuth;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The account jobs, each from the app's start, against the server's replacement. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /**
     * Gives each test a new server and an empty user cache.
     */
    @Rule
    public TestServer server = new TestServer();

    @Test
    public void registerWithEmailOrPhoneAndPassword() {
        HomeActivity home = register(openLogin(), "a@b.cn", "secret1");
        assertEquals("a@b.cn", UserCache.getUser().getEmail());
        register(logOut(home), "13800000000", "secret2");
        assertEquals("13800000000", UserCache.getUser().getPhone());
        // One row per registration, so the second account did not replace the first.
        assertEquals(2, server.server.table("users").size());
    }

    @Test
    public void logInWithEmailOrPhone() {
        LoginActivity login = openLogin();
        for (String account : new String[]{"a@b.cn", "13800000000"}) {
            // Each account is registered and then logged out, so the attempts start from a fresh
            // login screen.
            login = logOut(register(login, account, "secret1"));
            logIn(login, account, "wrong");
            // until waits for the login reply. With the wrong password, the only result is this
            // toast.
            until(() -> "密码错误".equals(toast()));
            // No activity was started, so a failed login stays on its screen.
            assertNull(shadowOf(login).peekNextStartedActivity());
            logIn(login, account, "secret1");
            HomeActivity home = awaitNext(login, HomeActivity.class);
            User user = UserCache.getUser();
            // E-mail accounts are compared with the email field, and phone numbers with the phone
            // field.
            assertEquals(account, account.contains("@") ? user.getEmail() : user.getPhone());
            login = logOut(home);
        }
    }

    @Test
    public void logInWithWeChatOrQq() {
        LoginActivity login = openLogin();
        // Ticks the agreement first, as logIn does, before any third-party login.
        click(login, R.id.group_protocol);
        click(login, R.id.image_wechat);
        // Hands back the code alice as the WeChat app would.
        wechatAuth(login, "alice");
        HomeActivity home = awaitNext(login, HomeActivity.class);
        assertNotNull(UserCache.getUser().getWxUnionId());

        login = logOut(home);
        // QQ needs no stubbed reply in this test: the tap alone reaches Home.
        click(login, R.id.image_qq);
        awaitNext(login, HomeActivity.class);
        assertNotNull(UserCache.getUser().getQqOpenId());
        // Two users, one for each login channel.
        assertEquals(2, server.server.table("users").size());
    }

    @Test
    public void cancellingTheWeChatLogInClosesItsScreen() {
        LoginActivity login = openLogin();
        click(login, R.id.group_protocol);
        click(login, R.id.image_wechat);
        // A cancelled response with no code makes WXEntryActivity finish itself.
        assertTrue(wechatAuth(login, null, BaseResp.ErrCode.ERR_USER_CANCEL).isFinishing());
    }

    @Test
    public void forgotPasswordResetThenLogIn() {
        LoginActivity login = openLogin();
        // Phone first, then e-mail, so both ways of receiving a code are reset.
        for (String account : new String[]{"13800000000", "a@b.cn"}) {
            login = logOut(register(login, account, "old1"));
            click(login, R.id.text_forget);
            ForgetActivity forget = next(login, ForgetActivity.class);
            type(forget, R.id.edit_account, account);
            click(forget, R.id.text_verify_code);
            // Waits for a toast whose text is the string resource with that raw id.
            until(() -> forget.getString(2131820733).equals(toast()));
            // code reads the code that was sent to this account.
            type(forget, R.id.edit_verify_code, code(account));
            click(forget, R.id.btn_next);
            ResetPasswordActivity reset = awaitNext(forget, ResetPasswordActivity.class);
            type(reset, R.id.edit_new_password, "new1");
            type(reset, R.id.edit_new_password_again, "new1");
            click(reset, R.id.btn_submit);
            // The reset screen finishing itself marks the new password as accepted.
            until(reset::isFinishing);
            // Logging in with the new password on the login screen still open below proves the
            // change.
            logIn(login, account, "new1");
            login = logOut(awaitNext(login, HomeActivity.class));
        }
    }

    @Test
    public void changePassword() {
        HomeActivity home = register(openLogin(), "a@b.cn", "old1");
        click(home, R.id.iv_avatar);
        UserInfoActivity info = next(home, UserInfoActivity.class);
        click(info, R.id.rl_modify_password);
        ModifyActivity modify = next(info, ModifyActivity.class);
        type(modify, R.id.edit_old_password, "bad");
        type(modify, R.id.edit_new_password, "new1");
        click(modify, R.id.btn_confirm);
        // The wrong old password only shows a toast and keeps the screen open, so the second try
        // reuses it.
        until(() -> "原密码错误".equals(toast()));
        type(modify, R.id.edit_old_password, "old1");
        click(modify, R.id.btn_confirm);
        // Finishing marks the change as accepted. Logging in with new1 afterwards confirms it.
        until(modify::isFinishing);

        LoginActivity login = logOut(home);
        logIn(login, "a@b.cn", "new1");
        awaitNext(login, HomeActivity.class);
    }

    @Test
    public void logOutLeavesNoUser() {
        logOut(register(openLogin(), "a@b.cn", "secret1"));
        // Both the saved prefs and the in-memory cache must be empty.
        assertNull(AppPrefs.getInstance().getUser());
        assertNull(UserCache.getUser());
    }

    /** Back in the foreground, a banned, cancelled (404) or password-changed (111) account is logged out. */
    @Test
    public void sessionCheckLogsOutBannedCancelledOrStaleUser() {
        LoginActivity login = openLogin();
        // Three cases: banned, removed from the server, and password changed later.
        for (int i = 0; i < 3; i++) {
            HomeActivity home = register(login, "u" + i + "@b.cn", "secret1");
            String guid = UserCache.getUser().getGuid();
            if (i == 0) {
                // Changes the server's stored user so that the next session check sees the ban.
                server.server.user(guid).addProperty("isBan", 1);
            } else if (i == 1) {
                // Deleting the row makes the account look cancelled to the session check.
                server.server.table("users").remove(guid);
            } else {
                // the password was changed later, on another device
                server.server.user(guid).addProperty("passwordDate", "9999");
            }
            // As when the app's last activity stopped (MoJiApplication), then Home resumes.
            BaseActivity.sessionChecked = false;
            // With sessionChecked reset, resuming Home directly makes it check the session again,
            // which must send the user to login.
            InstrumentationRegistry.getInstrumentation().callActivityOnResume(home);
            // Each logout leaves a login screen that the next pass uses.
            login = awaitNext(home, LoginActivity.class);
            assertNull(UserCache.getUser());
        }
    }

    private HomeActivity register(LoginActivity login, String account, String password) {
        click(login, R.id.text_register);
        RegisterActivity register = next(login, RegisterActivity.class);
        // Clicked only when the agreement is not already selected.
        if (!register.findViewById(R.id.image_protocol).isSelected()) {
            click(register, R.id.check_protocol);
        }
        // An account containing @ takes the e-mail form. Anything else is treated as a phone
        // number.
        if (account.contains("@")) {
            ((ViewGroup) register.findViewById(R.id.index_layout)).getChildAt(1).performClick();
            // The click on index_layout's second child above switches the form to e-mail before
            // these fields are filled.
            type(register, R.id.edit_email_login, account);
            type(register, R.id.edit_password_login_email, password);
        } else {
            type(register, R.id.edit_phone_login, account);
            click(register, R.id.text_verify_code);
            // The SMS stub records the code only once the request goes out, so this waits for it.
            until(() -> code(account) != null);
            type(register, R.id.edit_code_login, code(account));
            type(register, R.id.edit_password_login, password);
        }
        // The same button submits both forms.
        click(register, R.id.button_verify_code_login);
        return awaitNext(register, HomeActivity.class);
    }

    /** Settings → log out → confirm; Home opens the login screen. */
    private static LoginActivity logOut(HomeActivity home) {
        click(home, R.id.llSetting);
        SettingActivity settings = next(home, SettingActivity.class);
        click(settings, R.id.text_logout);
        // In this confirm dialog, the negative button is the one that completes the logout.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_negative).performClick();
        // Home, not Settings, starts the login screen after logout.
        return next(home, LoginActivity.class);
    }

    private static void logIn(LoginActivity login, String account, String password) {
        if (!login.findViewById(R.id.image_protocol).isSelected()) {
            click(login, R.id.group_protocol);
        }
        type(login, R.id.edit_account, account);
        type(login, R.id.edit_pwd, password);
        click(login, R.id.btn_login);
    }

    /** The code the user reads: the SMS (phone) or the mail the server prints (e-mail). */
    private String code(String account) {
        if (!account.contains("@")) {
            return SMSSDK.getSentCode("86", account);
        }
        // Null until the server has stored a code for this account.
        JsonElement code = server.server.table("codes").get(account);
        return code == null ? null : code.getAsString();
    }
}
