/*
 * Runs the app's sync against a TestServer backed by a temp JSON file, so a server that is stopped
 * and restarted keeps its data within one test. Each test logs in through the WeChat flow and
 * writes, edits, moves or deletes diaries through the real screens. It then calls synced, which
 * drains the main looper and the RxJava single scheduler the sync runs use. Two installs share the
 * one Robolectric process: use parks the live install's database, journal, image cache, stored
 * user and deletion time in its Install directory and moves the other install's back. Screens
 * opened before a switch stay alive but read the swapped data, so tests switch with use first and
 * then call foreground on the old screen to make it sync.
 */
package com.drasatro.moji.sync;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.test.platform.app.InstrumentationRegistry;

import com.drasatro.moji.R;
import com.drasatro.moji.StartApp;
import com.drasatro.moji.TestServer;
import com.drasatro.moji.base.activity.BaseActivity;
import com.drasatro.moji.model.Category;
import com.drasatro.moji.model.Diary;
import com.drasatro.moji.model.User;
import com.drasatro.moji.view.detail3.DiaryDetailActivity;
import com.drasatro.moji.view.dustbin.DustbinActivity;
import com.drasatro.moji.view.login.LoginActivity;
import com.drasatro.moji.view.main.HomeActivity;
import com.drasatro.moji.view.update.UpdateActivityH5V2;
import com.drasatro.moji.view.write.WriteActivityH5V2;
import com.drasatro.moji.widget.h5.RichWebView;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import app.data.DiaryCacheRefresher;
import app.support.UserCache;
import app.util.AppPrefs;
import database.DatabaseManager;
import io.reactivex.schedulers.Schedulers;

import static com.drasatro.moji.TestServer.awaitNext;
import static com.drasatro.moji.TestServer.click;
import static com.drasatro.moji.TestServer.next;
import static com.drasatro.moji.TestServer.openLogin;
import static com.drasatro.moji.TestServer.until;
import static com.drasatro.moji.TestServer.wechatAuth;
import static com.drasatro.moji.view.SignedIn.row;
import static com.drasatro.moji.view.SignedIn.texts;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Sync jobs against the server's replacement, each from the app's start as a user signed in with
 * WeChat. Robolectric runs one app, so two installs of it take turns (see {@link #use}).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class SyncTest {
    /** The server's data file, kept across a restart. */
    private final File data = temp("server", ".json");
    /**
     * before is overridden so the user cache starts empty and the server loads from, and saves to,
     * this test's data file.
     */
    @Rule
    public TestServer server = new TestServer() {
        @Override
        protected void before() {
            UserCache.clear();
            server = TestServer.start(data);
        }
    };
    /**
     * The install whose data is live in the app right now; use replaces it.
     */
    private Install install = new Install();

    @Test
    public void diariesWrittenOfflineAreSentByTheNextSync() throws Exception {
        HomeActivity home = logIn();
        // With the server stopped, the two writes and their syncs cannot reach it, so the diaries
        // stay local.
        server.server.stop();
        write(home, "Rain", null);
        write(home, "Sun", null);
        // Lets the failed runs end before the server comes back.
        synced();
        server.server = TestServer.start(data);
        // Returning Home to the foreground starts a sync, now against the restarted server on the
        // same data file.
        foreground(home);
        synced();
        for (Diary diary : diaries()) {
            // Status 0 means nothing is left to push; SignedIn.write uses 1 for a diary not yet
            // pushed.
            assertEquals(0, diary.getStatus());
        }
        // The server's diaries table, keyed by this user's guid, must hold exactly the two
        // diaries.
        assertEquals(2, mine("diaries").size());
    }

    @Test
    public void aSecondInstallPullsTheDiariesAndCategoriesOfTheFirst() throws Exception {
        HomeActivity first = logIn();
        write(first, "Rain", null);
        write(first, "Trip", null);
        // true: the category is created in the move dialog first, then the diary moves into it.
        moveTo(first, "Trip", "Travel", true);
        synced();
        use(new Install());
        HomeActivity second = logIn();
        // Compared as sets because the order of pulled rows is not asserted; the fixed third title
        // is in every list in these tests.
        until(() -> new HashSet<>(titles(second)).equals(Set.of("Trip", "Rain", "墨记")));
        List<Category> categories = DatabaseManager.getInstance().queryAll(Category.class);
        // The fresh install had no categories, so the first one queried is the Travel pulled from
        // the first install.
        assertEquals("Travel", categories.get(0).getName());
        assertEquals(categories.get(0).getId(), diary("Trip").getCategoryId());
    }

    @Test
    public void editsMovesAndDeletesOnOneInstallShowOnTheOther() throws Exception {
        HomeActivity first = logIn();
        write(first, "Rain", null);
        write(first, "Sun", null);
        moveTo(first, "Sun", "Travel", true);
        // Kept so the first install's data can be swapped back after the second install's changes.
        Install firstInstall = install;
        use(new Install());
        HomeActivity second = logIn();
        edit(second, "Rain", "Rain at noon");
        // false: Travel already exists here, pulled from the first install, so the dialog only
        // moves the diary.
        moveTo(second, "Rain at noon", "Travel", false);
        delete(second, "Sun");
        use(firstInstall);
        foreground(first);
        synced();
        // Sun leaves the list because the second install sent it to the dustbin, leaving the
        // edited diary and the fixed row.
        until(() -> titles(first).equals(List.of("Rain at noon", "墨记")));
        assertEquals(diary("Sun").getCategoryId(), diary("Rain at noon").getCategoryId());
        // The deleted diary's row is still stored, with isDelete 1 after the sync.
        assertEquals(1, diary("Sun").getIsDelete());
        // One category, however many syncs pushed and pulled it.
        assertEquals(1, DatabaseManager.getInstance().queryAll(Category.class).size());
    }

    @Test
    public void anImageReachesTheServerAndTheSecondInstallShowsIt() throws Exception {
        HomeActivity first = logIn();
        write(first, "Sea", "sea.jpg");
        synced();
        // Read before the switch, because use moves this install's image_cache away.
        byte[] image = Files.readAllBytes(new File(first.getFilesDir(), "image_cache/sea.jpg").toPath());
        use(new Install());
        HomeActivity second = logIn();
        open(second, "Sea");
        File shown = new File(second.getFilesDir(), "image_cache/sea.jpg");
        // Opening the diary is what brings the image to the second install; this waits for the
        // file instead of a fixed time.
        until(shown::exists);
        assertArrayEquals(image, Files.readAllBytes(shown.toPath()));
    }

    @Test
    public void homeShowsTheSyncRunningAndAFailedOneKeepsTheDiariesLocal() throws Exception {
        HomeActivity home = logIn();
        server.server.stop();
        write(home, "Rain", null);
        synced();
        View progress = home.findViewById(R.id.progressBar);
        foreground(home);
        // The failing run finishes in the background; what it posted to the main looper is then
        // run one task at a time so the moment the bar shows can be caught.
        runsEnded();
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // Stops at the first task that shows the bar, or when the looper is empty, so the assert
        // below fails rather than the loop running forever.
        while (progress.getVisibility() != View.VISIBLE && !looper.isIdle()) {
            looper.runOneTask();
        }
        assertEquals(View.VISIBLE, progress.getVisibility());
        // Running the rest of the posted work must hide the bar again.
        looper.idle();
        assertEquals(View.GONE, progress.getVisibility());
        // Status 1: the failed sync left the diary still to push.
        assertEquals(1, diary("Rain").getStatus());
    }

    /** Two installs edit the same diary, one of them offline: the later edit is kept on both. */
    @Test
    public void theLaterOfTwoEditsWins() throws Exception {
        write(logIn(), "Rain", null);
        Install firstInstall = install;
        use(new Install());
        edit(logIn(), "Rain", "Rain at noon");
        Install secondInstall = install;
        use(firstInstall);
        // The first install edits offline, so its change reaches the server only after the second
        // install's.
        server.server.stop();
        // One second apart, so the offline edit's time is later than the other install's even if
        // times are kept to the second.
        Thread.sleep(1000);
        HomeActivity first = (HomeActivity) StartApp.launch();
        edit(first, "Rain", "Rain at night");
        server.server = TestServer.start(data);
        foreground(first);
        synced();
        until(() -> titles(first).equals(List.of("Rain at night", "墨记")));
        use(secondInstall);
        HomeActivity second = (HomeActivity) StartApp.launch();
        // The launch syncs and pulls the first install's later edit over this install's own.
        synced();
        until(() -> titles(second).equals(List.of("Rain at night", "墨记")));
    }

    /** A diary deleted for good on one install is gone from the other. */
    @Test
    public void aDiaryDeletedForGoodLeavesTheOtherInstall() throws Exception {
        HomeActivity first = logIn();
        write(first, "Rain", null);
        Install firstInstall = install;
        use(new Install());
        HomeActivity second = logIn();
        delete(second, "Rain");
        second.findViewById(R.id.llDustbin).performClick();
        DustbinActivity bin = next(second, DustbinActivity.class);
        until(() -> !texts(bin.findViewById(R.id.recyclerView), R.id.text_title).isEmpty());
        row(bin.findViewById(R.id.recyclerView), "Rain").performClick();
        // tv_delete in the dustbin's dialog removes the row from the database, which the wait
        // below checks.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_delete).performClick();
        until(() -> diary("Rain") == null);
        use(firstInstall);
        foreground(first);
        synced();
        // After sync the first install has no row for it at all, not even one flagged as deleted.
        assertNull(diary("Rain"));
    }

    // ---------------- helpers ----------------

    private HomeActivity logIn() {
        LoginActivity login = openLogin();
        // The protocol box may still be ticked from an earlier login in the same process, and
        // clicking it again would untick it.
        if (!login.findViewById(R.id.image_protocol).isSelected()) {
            click(login, R.id.group_protocol);
        }
        click(login, R.id.image_wechat);
        wechatAuth(login, "ann");
        HomeActivity home = awaitNext(login, HomeActivity.class);
        // The sync after login ends before the caller acts, so later steps start from the pulled
        // state.
        synced();
        return home;
    }

    /** Writes a diary in the editor; an image is left in the editor's cache as the image picker leaves it. */
    private static void write(HomeActivity home, String text, String image) throws IOException {
        click(home, R.id.img_add);
        WriteActivityH5V2 writer = next(home, WriteActivityH5V2.class);
        String html = "<p>" + text + "</p>";
        // The picked image is copied under image_add_cache, where the editor's cache holds it, and
        // the HTML names it by bare file name.
        if (image != null) {
            try (InputStream in = writer.getAssets().open("ic_example.jpg")) {
                Files.copy(in, new File(writer.getFilesDir(), "image_add_cache/" + image).toPath());
            }
            html += "<img src=\"" + image + "\">";
        }
        ((RichWebView) writer.findViewById(R.id.editView)).getInterface()
                .onSaveRequested(false, false, html, text, text, image == null ? "" : image);
        // Waits for the editor to close and Home to list the text, so the next step sees the saved
        // diary.
        until(writer::isFinishing);
        until(() -> titles(home).contains(text));
    }

    /** On the diary's row on Home: the move dialog, a new category in it, then the move into it. */
    private static void moveTo(HomeActivity home, String title, String category, boolean create) {
        // iv_more on the row opens the move dialog; manage inside it opens a second dialog for the
        // new name.
        row(list(home), title).findViewById(R.id.iv_more).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (create) {
            dialog.findViewById(R.id.manage).performClick();
            Dialog name = ShadowDialog.getLatestDialog();
            ((EditText) name.findViewById(R.id.edit_name)).setText(category);
            name.findViewById(R.id.tv_confirm).performClick();
        }
        // found is reused across retries and findViewsWithText appends to it, so it may gather
        // duplicates; the first match is all that is used.
        ArrayList<View> found = new ArrayList<>();
        until(() -> {
            dialog.getWindow().getDecorView().findViewsWithText(found, category, View.FIND_VIEWS_WITH_TEXT);
            return !found.isEmpty();
        });
        ((View) found.get(0).getParent()).performClick();
        synced();
    }

    /** Home → the diary → edit → the editor page saves the new text. */
    private static void edit(HomeActivity home, String title, String text) {
        DiaryDetailActivity detail = open(home, title);
        click(detail, R.id.btn_edit);
        // The save below goes through the web view's bridge with empty image names, so only the
        // text changes.
        UpdateActivityH5V2 editor = awaitNext(detail, UpdateActivityH5V2.class);
        ((RichWebView) editor.findViewById(R.id.web_view)).getInterface()
                .onSaveRequested(false, false, "<p>" + text + "</p>", text, text, "");
        until(editor::isFinishing);
        synced();
    }

    private static DiaryDetailActivity open(HomeActivity home, String title) {
        row(list(home), title).findViewById(R.id.ll_content).performClick();
        return next(home, DiaryDetailActivity.class);
    }

    /** Swipe-delete on Home, confirmed: to the dustbin. */
    private static void delete(HomeActivity home, String title) {
        row(list(home), title).findViewById(R.id.iv_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_negative).performClick();
        until(() -> !titles(home).contains(title));
        synced();
    }

    /** The app comes back to the foreground (all its activities had stopped) on this screen. */
    private static void foreground(BaseActivity activity) {
        // Clearing sessionChecked makes the resume go through the app's foreground check again, as
        // after all activities had stopped.
        BaseActivity.sessionChecked = false;
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(activity);
    }

    /** Lets the queued sync runs end and the main thread take what they post. */
    private static void synced() {
        // Two rounds because a run can post to the main thread and that work can queue another
        // run; the last idle takes what the final runs posted.
        for (int i = 0; i < 2; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            runsEnded();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the sync runs queued so far (one background thread runs them in turn). */
    private static void runsEnded() {
        CountDownLatch done = new CountDownLatch(1);
        // Schedulers.single runs its tasks one after another on one thread, so this countdown runs
        // only after every run queued before it.
        Schedulers.single().scheduleDirect(done::countDown);
        try {
            // Fails the test if the queued runs take more than 20 seconds.
            assertTrue(done.await(20, TimeUnit.SECONDS));
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    private static List<Diary> diaries() {
        // Only the signed-in user's rows, matched by guid in a SQL condition.
        return DatabaseManager.getInstance().queryList(Diary.class, "userGuid='" + UserCache.getUser().getGuid() + "'");
    }

    private JsonObject mine(String table) {
        // The server's table for this user, looked up by the current user's guid.
        return server.server.table(table).getAsJsonObject(UserCache.getUser().getGuid());
    }

    /**
     * The first diary whose summary matches, or null if none does.
     */
    private static Diary diary(String summary) {
        return DatabaseManager.getInstance().findFirst(Diary.class, "summary='" + summary + "'");
    }

    private static ViewGroup list(HomeActivity home) {
        return home.findViewById(R.id.recyclerView);
    }

    private static List<String> titles(HomeActivity home) {
        List<String> titles = new ArrayList<>();
        for (String title : texts(list(home), R.id.text_title)) {
            // Keeps only the first line, as a row's title view can hold more than one.
            titles.add(title.split("\n")[0]);
        }
        return titles;
    }

    private static File temp(String prefix, String suffix) {
        try {
            File file = File.createTempFile(prefix, suffix);
            // The file is removed when the JVM exits.
            file.deleteOnExit();
            return file;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** One install's data while another runs: its database, image files, user and deletion time. */
    private static class Install {
        final File dir;
        User user;
        /**
         * A fresh install starts with deletion time "0".
         */
        String delTime = "0";

        Install() {
            // createTempFile reserves a unique name; the file is then deleted and a directory made
            // under that name.
            dir = temp("install", "");
            dir.delete();
            dir.mkdirs();
        }
    }

    /**
     * Puts the current install's data aside and brings back the given one's (a new Install: a
     * fresh install, nobody signed in). The screens of the one put aside stay open.
     */
    private void use(Install next) throws IOException {
        // Queued runs must end before the database is closed and moved.
        synced();
        Install current = install;
        current.user = AppPrefs.getInstance().getUser();
        current.delTime = AppPrefs.getInstance().getDelTime(current.user);
        File db = new File(DatabaseManager.getInstance().getWritableDatabase().getPath());
        // Closed so its file can be moved away while nothing holds it open.
        DatabaseManager.getInstance().close();
        File images = new File(RuntimeEnvironment.getApplication().getFilesDir(), "image_cache");
        // The database, its journal and the image cache move as one: each is parked in the current
        // install's dir, then the next install's copy, if it has one, is moved in. For a new
        // Install nothing comes back, so the app sees no database and no images.
        for (File file : new File[]{db, new File(db.getPath() + "-journal"), images}) {
            File away = new File(current.dir, file.getName());
            File back = new File(next.dir, file.getName());
            if (file.exists()) {
                Files.move(file.toPath(), away.toPath());
            }
            if (back.exists()) {
                Files.move(back.toPath(), file.toPath());
            }
        }
        // A new install: no stored user, and the first-use flag set as on a fresh install.
        if (next.user == null) {
            AppPrefs.getInstance().setUserJson("");
            AppPrefs.getInstance().setOscFirstUsingV2(true);
        } else {
            AppPrefs.getInstance().saveUser(next.user);
        }
        AppPrefs.getInstance().setDelTime(current.user, next.delTime);
        UserCache.clear();
        install = next;
        // The other install's app process starts: its tables are made if missing.
        DiaryCacheRefresher.refresh();
    }
}
