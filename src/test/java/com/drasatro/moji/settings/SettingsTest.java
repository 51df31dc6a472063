package com.drasatro.moji.settings;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.drasatro.moji.R;
import com.drasatro.moji.StartApp;
import com.drasatro.moji.TestServer;
import com.drasatro.moji.base.activity.BaseActivity;
import com.drasatro.moji.model.Event;
import com.drasatro.moji.view.about.AboutActivity;
import com.drasatro.moji.view.alert.AlertActivity;
import com.drasatro.moji.view.dustbin.DustbinActivity;
import com.drasatro.moji.view.export.ExportActivity;
import com.drasatro.moji.view.feedback.FeedbackActivity;
import com.drasatro.moji.view.WebActivity;
import com.drasatro.moji.view.main.HomeActivity;
import com.drasatro.moji.view.privacy.PrivacyActivity;
import com.drasatro.moji.view.setting.PersonalListActivity;
import com.drasatro.moji.view.setting.SettingActivity;
import com.drasatro.moji.view.vip.VIPActivity;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import app.pay.PayHelper;
import app.support.UserCache;
import app.support.VipUtil;
import app.util.AppPrefs;
import app.util.CryptoUtils;
import server.Server;

import static com.drasatro.moji.TestServer.next;
import static com.drasatro.moji.TestServer.until;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    @Rule
    public TestServer server = new TestServer();

    /**
     * A user with the password "secret1" and the given fields (name, value, ...) on the server,
     * signed in on this install as a login leaves it; then the app starts and shows its screen.
     */
    static Activity start(Server server, String... fields) {
        JsonObject user = new JsonObject();
        user.addProperty("guid", UUID.randomUUID().toString().replace("-", ""));
        user.addProperty("nickname", "Ann");
        user.addProperty("sex", 0);
        for (int i = 0; i < fields.length; i += 2) {
            user.addProperty(fields[i], fields[i + 1]);
        }
        user.addProperty("lastLoginDate", Server.now());
        user.addProperty("passwordDate", user.get("lastLoginDate").getAsString());
        AppPrefs.getInstance().setUserJson(CryptoUtils.encrypt(user.toString()));
        user.addProperty("password", CryptoUtils.encrypt("secret1"));
        server.table("users").add(user.get("guid").getAsString(), user);
        UserCache.clear();
        // Granted on install (a normal permission).
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.USE_FINGERPRINT);
        return StartApp.launch();
    }

    static HomeActivity signIn(Server server, String... fields) {
        return (HomeActivity) start(server, fields);
    }

    static SettingActivity openSettings(HomeActivity home) {
        home.findViewById(R.id.llSetting).performClick();
        return next(home, SettingActivity.class);
    }

    /** Taps the settings row at the position and returns the screen it starts, if any. */
    static Intent tap(SettingActivity settings, int position) {
        RecyclerView list = settings.findViewById(R.id.recyclerView);
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        return shadowOf(settings).getNextStartedActivity();
    }

    static String screen(Intent intent) {
        return intent.getComponent().getClassName();
    }

    /** Clicks the view and lets the click settle (ButterKnife ignores a second click in the same frame). */
    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** The server's record of the user signed in on this install. */
    static JsonObject account(Server server) {
        return server.user(UserCache.getUser().getGuid());
    }

    @Test
    public void settingsRowsOpenTheirScreensAndFlipTheirSwitches() {
        SettingActivity settings = openSettings(signIn(server.server, "email", "a@b.cn"));
        assertEquals(AlertActivity.class.getName(), screen(tap(settings, 0)));
        assertEquals(PrivacyActivity.class.getName(), screen(tap(settings, 1)));
        assertEquals(ExportActivity.class.getName(), screen(tap(settings, 4)));
        assertEquals(DustbinActivity.class.getName(), screen(tap(settings, 5)));
        assertEquals(FeedbackActivity.class.getName(), screen(tap(settings, 10)));
        assertEquals(AboutActivity.class.getName(), screen(tap(settings, 12)));
        assertEquals(PersonalListActivity.class.getName(), screen(tap(settings, 14)));

        Events events = new Events();
        EventBus.getDefault().register(events);
        tap(settings, 2);
        tap(settings, 7);
        tap(settings, 8);
        EventBus.getDefault().unregister(events);
        assertTrue(AppPrefs.getInstance().isFpbEnabled());
        assertTrue(AppPrefs.getInstance().isAesEnabled());
        assertTrue(AppPrefs.getInstance().isSystemDarkTheme());
        assertEquals(List.of(1, 500), events.types);
    }

    @Test
    public void privacyPasswordLocksTheAppOnReturnUntilItIsTyped() {
        HomeActivity home = signIn(server.server, "email", "a@b.cn");
        home.findViewById(R.id.llSetting).performClick();
        ActivityController<SettingActivity> settings = Robolectric.buildActivity(SettingActivity.class,
                shadowOf(home).getNextStartedActivity()).setup();
        Intent setup = tap(settings.get(), 1);
        ActivityController<PrivacyActivity> privacy = Robolectric.buildActivity(PrivacyActivity.class, setup).setup();
        for (int i = 0; i < 2; i++) {
            type(privacy.get(), R.id.edit_privacy, "1234");
            click(privacy.get(), R.id.btn_commit);
        }
        until(privacy.get()::isFinishing);
        privacy.pause().stop().destroy();
        shadowOf(settings.get()).receiveResult(setup, shadowOf(privacy.get()).getResultCode(), null);
        assertEquals("1234", CryptoUtils.decrypt(account(server.server).get("privacyPwd").getAsString()));

        // The app goes to the background (MoJiApplication clears the flag when its last activity stops) and comes back.
        settings.pause().stop();
        BaseActivity.sessionChecked = false;
        settings.restart().resume();
        PrivacyActivity lock = next(settings.get(), PrivacyActivity.class);
        type(lock, R.id.edit_privacy, "9999");
        assertFalse(lock.isFinishing());
        type(lock, R.id.edit_privacy, "1234");
        assertTrue(lock.isFinishing());

        tap(settings.get(), 1);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_negative).performClick();
        until(() -> UserCache.getUser().getPrivacyPwd().isEmpty());
        assertEquals("", account(server.server).get("privacyPwd").getAsString());
    }

    @Test
    public void forgottenPrivacyPasswordIsResetWithTheBoundEmailsCode() {
        PrivacyActivity lock = (PrivacyActivity) start(server.server, "email", "a@b.cn", "privacyPwd", CryptoUtils.encrypt("1234"));
        click(lock, R.id.btn_tip);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_negative).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        ((EditText) confirm.findViewById(R.id.edit_phone)).setText("a@b.cn");
        confirm.findViewById(R.id.text_verify_code).performClick();
        until(() -> server.server.table("codes").has("a@b.cn"));
        ((EditText) confirm.findViewById(R.id.edit_verify_code)).setText(server.server.table("codes").get("a@b.cn").getAsString());
        until(() -> confirm.findViewById(R.id.btn_confirm).performClick() && !confirm.isShowing());
        next(lock, HomeActivity.class);
        until(() -> account(server.server).get("privacyPwd").getAsString().isEmpty());
    }

    @Test
    public void vipIsGrantedOnlyOnceTheOrderIsPaid() throws Exception {
        HomeActivity home = signIn(server.server, "email", "a@b.cn");
        click(home, R.id.fm_vip);
        VIPActivity vip = next(home, VIPActivity.class);
        TextView halfYear = vip.findViewById(R.id.btn_first);
        until(() -> halfYear.getText().toString().startsWith("¥ 48/半年"));
        click(vip, R.id.btn_first);
        until(() -> ShadowToast.getLatestToast() != null);
        assertFalse(VipUtil.isVipActive(UserCache.getUser()));
        assertFalse(account(server.server).has("isVip"));

        PayHelper.payLastOrder();
        until(() -> VipUtil.isVipActive(AppPrefs.getInstance().getUser()));
        assertEquals(1, UserCache.getUser().getVipType());
    }

    @Test
    public void lifetimeMemberConfirmsBeforeAnotherOrder() {
        HomeActivity home = signIn(server.server, "email", "a@b.cn", "isVip", "1", "vipType", "3");
        click(home, R.id.fm_vip);
        VIPActivity vip = next(home, VIPActivity.class);
        until(() -> ((TextView) vip.findViewById(R.id.btn_thirdly)).length() > 0);
        click(vip, R.id.btn_thirdly);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(0, server.server.table("orders").size());
        dialog.findViewById(R.id.btn_positive).performClick();
        until(() -> server.server.table("orders").size() == 1);
    }

    @Test
    public void feedbackIsStoredAndAboutOpensItsLinks() {
        SettingActivity settings = openSettings(signIn(server.server, "email", "a@b.cn"));
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class, tap(settings, 10)).setup().get();
        type(feedback, R.id.edit_content, "Lovely app");
        click(feedback, R.id.ll_error);
        click(feedback, R.id.btn_save);
        until(feedback::isFinishing);
        JsonObject opinion = server.server.table("opinions").entrySet().iterator().next().getValue().getAsJsonObject();
        assertEquals("Lovely app", opinion.get("content").getAsString());
        assertEquals("a@b.cn", opinion.get("contactEmail").getAsString());
        assertEquals(3, opinion.get("opinionType").getAsInt());

        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, tap(settings, 12)).setup().get();
        assertEquals("3.0.3", ((TextView) about.findViewById(R.id.text_version_name)).getText().toString());
        click(about, R.id.btn_policy);
        Intent web = shadowOf(about).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), screen(web));
        assertEquals("隐私政策", web.getStringExtra("title"));
    }

    /** The types of the Event messages posted while registered. */
    public static class Events {
        final List<Integer> types = new ArrayList<>();

        @Subscribe
        public void on(Event event) {
            types.add(event.getType());
        }
    }
}
