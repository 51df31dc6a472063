package com.drasatro.moji.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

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
import com.drasatro.moji.view.main.HomeActivity;
import com.drasatro.moji.view.privacy.PrivacyActivity;
import com.drasatro.moji.view.setting.PersonalListActivity;
import com.drasatro.moji.view.setting.SettingActivity;
import com.google.gson.JsonObject;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import app.support.UserCache;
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
     * A user with an e-mail and the password "secret1" on the server, signed in on this install as
     * a login leaves it; then the app starts and lands on Home.
     */
    static HomeActivity signIn(Server server, String field, String account) {
        JsonObject user = new JsonObject();
        user.addProperty("guid", UUID.randomUUID().toString().replace("-", ""));
        user.addProperty("nickname", "Ann");
        user.addProperty("sex", 0);
        user.addProperty(field, account);
        user.addProperty("lastLoginDate", Server.now());
        user.addProperty("passwordDate", user.get("lastLoginDate").getAsString());
        AppPrefs.getInstance().setUserJson(CryptoUtils.encrypt(user.toString()));
        user.addProperty("password", CryptoUtils.encrypt("secret1"));
        server.table("users").add(user.get("guid").getAsString(), user);
        UserCache.clear();
        return (HomeActivity) StartApp.launch();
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
        until(() -> account(server.server).get("privacyPwd").getAsString().isEmpty());
        assertEquals("", UserCache.getUser().getPrivacyPwd());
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
