/*
 * Drives the daily writing reminder from end to end under Robolectric. openReminder goes through
 * settings to AlertActivity, where the wheels and the toggle schedule an alarm. fire() takes that
 * alarm, sends its PendingIntent to AlertReceiver and drains the main looper, so the notification
 * exists when the test looks. Tapping the notification leads into the writer, whose saved diary
 * appears on home. allowNotifications must run before each test so that alarms land in this test's
 * shadow AlarmManager.
 */
package com.drasatro.moji.alert;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.drasatro.moji.EditorScript;
import com.drasatro.moji.R;
import com.drasatro.moji.StartApp;
import com.drasatro.moji.base.activity.BaseActivity;
import com.drasatro.moji.diary.DiaryTest;
import com.drasatro.moji.model.Diary;
import com.drasatro.moji.view.SignedIn;
import com.drasatro.moji.view.alert.AlarmScheduler;
import com.drasatro.moji.view.alert.AlertActivity;
import com.drasatro.moji.view.alert.AlertReceiver;
import com.drasatro.moji.view.setting.SettingActivity;
import com.drasatro.moji.view.write.WriteActivityH5V2;
import com.drasatro.moji.widget.WheelView;
import com.drasatro.moji.widget.toggle.SwitchButton;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.Calendar;
import java.util.List;

import app.util.AppPrefs;
import database.DatabaseManager;

import static com.drasatro.moji.TestServer.click;
import static com.drasatro.moji.TestServer.next;
import static com.drasatro.moji.TestServer.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The daily writing reminder, set from the settings row; the system's alarms and notifications are Robolectric's. */
@RunWith(RobolectricTestRunner.class)
public class ReminderTest {
    @Rule
    public SignedIn user = new SignedIn();

    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Built for each test instance from that test's application, so it holds only the alarms this
     * test scheduled.
     */
    private final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    /**
     * The user has allowed the app's notifications in the system settings. (Each test has a new
     * system, while the scheduler keeps the first AlarmManager it got.)
     */
    @Before
    public void allowNotifications() {
        // withNotificationsBlocked lowers this to IMPORTANCE_NONE itself, since @Before runs
        // first.
        shadowOf(notifications).setImportance(NotificationManager.IMPORTANCE_DEFAULT);
        // The static field is set by reflection with its class, not an instance; without this,
        // `alarms` would find no alarm at all in a later test.
        ReflectionHelpers.setStaticField(AlarmScheduler.class, "alarmManager", null);
    }

    /**
     * Each next() takes the activity the previous screen started, so the clicks must come in this
     * order; the settings row is found by its label text.
     */
    private static AlertActivity openReminder(Activity home) {
        click(home, R.id.llSetting);
        SettingActivity settings = next(home, SettingActivity.class);
        SignedIn.row(settings.findViewById(R.id.recyclerView), "写日记提醒").performClick();
        return next(settings, AlertActivity.class);
    }

    /** The alarm due next fires; returns how far ahead it was set, in minutes. */
    private long fire() throws Exception {
        // getNextScheduledAlarm removes the alarm as it returns it, so each call fires a different
        // one; it fails with a NullPointerException when none is scheduled.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        // Addressed to the receiver the manifest declares, which Android starts even with no process.
        assertEquals(AlertReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        // Rounded rather than truncated, so a trigger a few seconds away from now still counts as
        // 0: for example, -20 s gives round(-0.33) = 0.
        long minutes = Math.round((alarm.triggerAtTime - System.currentTimeMillis()) / 60000.0);
        alarm.operation.send();
        // The receiver runs on the main looper, and idling it here lets the notification and any
        // new alarm exist before fire() returns.
        shadowOf(Looper.getMainLooper()).idle();
        return minutes;
    }

    @Test
    public void aReminderForNowNotifiesOpensAWriterThatSavesAndStaysOffOnceSwitchedOff() throws Exception {
        Activity home = StartApp.launch();
        AlertActivity reminder = openReminder(home);
        while (Calendar.getInstance().get(Calendar.SECOND) >= 50) Thread.sleep(500);
        Calendar now = Calendar.getInstance();
        // The wheels hold a 12-hour clock. For 14:05, the am/pm position is 14/12 = 1, the hour
        // position is (14+11)%12 = 1 and the minute position is 5. At 00:xx the hour position is
        // 11, which fits an hour list running from 1 to 12.
        int hour = now.get(Calendar.HOUR_OF_DAY), minute = now.get(Calendar.MINUTE);
        ((WheelView<?>) reminder.findViewById(R.id.wheel_am_pm)).setSelectedItemPosition(hour / 12, false);
        ((WheelView<?>) reminder.findViewById(R.id.wheel_hour)).setSelectedItemPosition((hour + 11) % 12, false);
        ((WheelView<?>) reminder.findViewById(R.id.wheel_minute)).setSelectedItemPosition(minute, false);
        click(reminder, R.id.btn_alert_toggle);
        // The label shows the 24-hour time, and %02d pads it, so 9:05 reads 09:05.
        assertEquals(String.format("每天 %02d:%02d", hour, minute), ((TextView) reminder.findViewById(R.id.text_alert_time)).getText().toString());
        // Leaving the screen (Robolectric's back stops short of the activity's own finish).
        reminder.finish();

        // 0 minutes means the alarm was set for the current minute; fire() has also delivered it,
        // so the notification is already there.
        assertEquals(0, fire());
        List<Notification> shown = shadowOf(notifications).getAllNotifications();
        assertEquals("墨记温馨提示，别忘了写日记哦", shadowOf(shown.get(0)).getContentText());
        // The notification's tap intent starts the writer, which Robolectric only records; the
        // next lines build the writer from that recorded intent.
        shown.get(0).contentIntent.send();
        Intent write = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WriteActivityH5V2.class.getName(), write.getComponent().getClassName());
        // setup() takes the writer through create, start and resume, as a real launch would.
        WriteActivityH5V2 writer = Robolectric.buildActivity(WriteActivityH5V2.class, write).setup().get();
        // The save click asks the page for its content, and page.answer() gives the reply a page
        // would, carrying the typed text.
        EditorScript page = new EditorScript(writer.findViewById(R.id.editView)).type("<p>Reminded to write</p>");
        click(writer, R.id.text_save);
        page.answer();
        until(() -> DiaryTest.titles(home).contains("Reminded to write"));
        // Status 1 is the value DiaryTest.diary() gives a stored diary; this user has only the one
        // row.
        assertEquals(1, DatabaseManager.getInstance().findFirst(Diary.class, "userGuid='" + user.user.getGuid() + "'").getStatus());
        // After firing, the receiver has set the next alarm 24*60 = 1440 minutes ahead, within 1
        // for the minute boundary; peek leaves that alarm scheduled for the second fire() below.
        assertEquals(24 * 60, alarms.peekNextScheduledAlarm().triggerAtTime / 60000 - System.currentTimeMillis() / 60000, 1);

        reminder = openReminder(home);
        // Reopened, the switch shows the reminder as on, and the same toggle now turns it off.
        assertTrue(((SwitchButton) reminder.findViewById(R.id.switch_alert)).isChecked());
        click(reminder, R.id.btn_alert_toggle);
        reminder.finish();
        // Clears the first notification, so the check below sees only what this second firing
        // posts.
        notifications.cancelAll();
        // The alarm set after the first firing is still there, or fire() would fail; with the
        // reminder off, it posts nothing.
        fire();
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());

        // The app comes back from the background: the reminder stays off, no alarm is set.
        BaseActivity.sessionChecked = false;
        StartApp.launch();
        // After the toggle, isAatbFlag is false.
        assertFalse(AppPrefs.getInstance().isAatbFlag());
        // getScheduledAlarms does not remove, so this sees every alarm. The last alarm was taken
        // by fire(), and neither the off receiver nor the new launch set another.
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    @Test
    public void withNotificationsBlockedTurningTheReminderOnOffersTheirSettings() {
        // Overrides the importance set in @Before, so turning the reminder on meets blocked
        // notifications.
        shadowOf(notifications).setImportance(NotificationManager.IMPORTANCE_NONE);
        AlertActivity reminder = openReminder(StartApp.launch());
        click(reminder, R.id.btn_alert_toggle);
        // The dialog's positive button leads out of the app; the page it opens is identified only
        // by the intent action.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive).performClick();
        assertEquals("android.settings.APP_NOTIFICATION_SETTINGS", shadowOf(reminder).getNextStartedActivity().getAction());
    }

    @Test
    public void beforeItsTimeTheReceiverWaitsAndAfterItWaitsForTomorrow() throws Exception {
        // setAatbFlag(true) marks the reminder as on, the opposite of the state the first test
        // ends with.
        AppPrefs.getInstance().setAatbFlag(true);
        // The refresh action goes straight to the receiver, with no alarm behind it.
        Intent broadcast = new Intent(app, AlertReceiver.class).setAction("MO_JI_AlertReceiver_BROADCAST_REFRESH");
        for (int hours : new int[]{2, -2}) {
            // The reminder time is set to two hours ahead, then to two hours ago.
            AppPrefs.getInstance().setAtsTime(System.currentTimeMillis() + hours * 3600_000L);
            app.sendBroadcast(broadcast);
            shadowOf(Looper.getMainLooper()).idle();
            // (hours + 24) % 24 gives 2 for +2, so 120 minutes ahead today, and 22 for -2, so 1320
            // minutes ahead, the same time tomorrow. getNextScheduledAlarm removes each alarm, so
            // the second pass sees only its own.
            assertEquals(((hours + 24) % 24) * 60, alarms.getNextScheduledAlarm().triggerAtTime / 60000 - System.currentTimeMillis() / 60000, 1);
            // In both cases the refresh only reschedules; neither posts a notification.
            assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
        }
    }
}
