/*
 * Runs the diary features the way a user meets them. Tests launch the app through StartApp, put
 * diary rows straight into the database where needed, then drive home, the writer, the detail
 * pages and the dialogs, checking both the screens and the stored rows. logIn gives every test a
 * new random user, so one test's rows do not match another's userGuid. loaded() fakes each page's
 * finished load, shown() reads the exec log the web views write, and calls on getInterface() stand
 * in for the page. Waits go through until, since much of the work finishes on other threads or
 * later looper turns.
 */
package com.drasatro.moji.diary;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.drasatro.moji.EditorScript;
import com.drasatro.moji.R;
import com.drasatro.moji.StartApp;
import com.drasatro.moji.model.Category;
import com.drasatro.moji.model.Diary;
import com.drasatro.moji.model.LocalMedia;
import com.drasatro.moji.model.User;
import com.drasatro.moji.view.detail.DetailActivity;
import com.drasatro.moji.view.detail3.DiaryDetailActivity;
import com.drasatro.moji.view.main.HomeActivity;
import com.drasatro.moji.view.write.WriteActivityH5V2;
import com.drasatro.moji.widget.WheelView;
import com.drasatro.moji.widget.h5.RichWebView;
import com.drasatro.moji.widget.media.ImagePickerActivity;
import com.drasatro.moji.widget.media.ImagePickerOptions;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import app.data.DiaryCacheRefresher;
import app.sticky.GroupAdapter;
import app.support.UserCache;
import app.util.AppPrefs;
import app.util.CryptoUtils;
import butterknife.internal.DebouncingOnClickListener;
import database.DatabaseManager;

import static com.drasatro.moji.TestServer.click;
import static com.drasatro.moji.TestServer.next;
import static com.drasatro.moji.TestServer.toast;
import static com.drasatro.moji.TestServer.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The diary jobs from the app's start, as a signed-in user. Robolectric's WebView runs no
 * JavaScript, so where the editor and detail pages would answer, the test calls the page's
 * bridge (editor.EditorInterface, "nativeEditor") as the page does.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class DiaryTest {
    /**
     * Set by logIn for each test; every diary() row and every lookup is tied to its guid.
     */
    private User user;

    /** Each test has a user of its own, stored as LoginPresenter stores it after a login. */
    @Before
    public void logIn() throws Exception {
        // ButterKnife takes no tap until its static debounce flag is cleared on the main looper;
        // a test that ended before that left it set.
        Field debounce = DebouncingOnClickListener.class.getDeclaredField("enabled");
        debounce.setAccessible(true);
        // The field is static, so the target is null.
        debounce.setBoolean(null, true);
        // Dropping the cached user makes getUser below read the new JSON instead of returning the
        // last test's user.
        UserCache.clear();
        // The guid is random for each test; createDate uses the yyyyMMddHHmmss form that the diary
        // dates below also use.
        AppPrefs.getInstance().setUserJson(CryptoUtils.encrypt("{\"guid\":\"" + UUID.randomUUID()
                + "\",\"nickname\":\"Ann\",\"createDate\":\"20240105101010\"}"));
        user = UserCache.getUser();
    }

    /** A diary row as the writer stores one. */
    private Diary diary(String text, String createDate, int isDelete) {
        // Made sure of before every insert, so a test can add rows before the app has launched.
        DatabaseManager.getInstance().createTable(Diary.class);
        Diary diary = new Diary();
        // A UUID without its four dashes, 32 characters; localDiaryId gets the same value, and
        // stored() looks rows up by it.
        diary.setDiaryId(UUID.randomUUID().toString().replace("-", ""));
        diary.setLocalDiaryId(diary.getDiaryId());
        diary.setUserGuid(user.getGuid());
        // Status 1 matches what a save in the writer leaves, as writeADiaryWithAnImage checks.
        diary.setStatus(1);
        // Comes from the caller: in homeListsTheDiaries, rows with 0 and 3 are listed and the row
        // with 2 is left out.
        diary.setIsDelete(isDelete);
        diary.setCategoryId("");
        diary.setSummary(text);
        diary.setContentQuery(text);
        diary.setContent("<p>" + text + "</p>");
        // Home orders by this text, newest first.
        diary.setCreateDate(createDate);
        DatabaseManager.getInstance().insert(diary);
        return diary;
    }

    private Diary stored(Diary diary) {
        // The row is read again on every call, so a poll with until sees the row as the app last
        // wrote it.
        return DatabaseManager.getInstance().findFirst(Diary.class,
                "localDiaryId='" + diary.getLocalDiaryId() + "'");
    }

    /** Starts the app and waits for the home list. */
    private HomeActivity home() {
        HomeActivity home = (HomeActivity) StartApp.launch();
        // Every test here lists at least the sample diary, so an empty list means loading has not
        // finished.
        until(() -> !titles(home).isEmpty());
        return home;
    }

    /** The first lines of the home list's diary titles, top down. */
    public static List<String> titles(Activity home) {
        List<String> titles = new ArrayList<>();
        ViewGroup list = home.findViewById(R.id.recyclerView);
        // Only laid-out children are read; the tall w360dp-h1600dp screen keeps every row of these
        // tests on screen.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.text_title);
            // Children without text_title are not diary rows and are skipped. split keeps the
            // first line, so "Sunny day\nmore" counts as "Sunny day".
            if (title != null) titles.add(title.getText().toString().split("\n")[0]);
        }
        return titles;
    }

    private static View row(Activity home, String title) {
        ViewGroup list = home.findViewById(R.id.recyclerView);
        // The loop has no bound, so a row with the title must be laid out; past the last child,
        // getChildAt gives null and the loop throws.
        for (int i = 0; ; i++) {
            TextView text = list.getChildAt(i).findViewById(R.id.text_title);
            // Matches by prefix, so the first row whose title starts with the text wins.
            if (text != null && text.getText().toString().startsWith(title)) return list.getChildAt(i);
        }
    }

    /** The pages under the view have loaded: each web view tells its client, as WebView does. */
    private static void loaded(View view) {
        // Recursion reaches web views nested at any depth, such as the detail pager's pages.
        if (view instanceof WebView) {
            shadowOf((WebView) view).getWebViewClient().onPageFinished((WebView) view, "");
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) loaded(group.getChildAt(i));
        }
    }

    /** Waits until a page is given content with the text (the web views log each script they run). */
    private static void shown(String text) {
        // The script that filled a page with that diary is the logged message holding both "init"
        // and the text.
        until(() -> ShadowLog.getLogsForTag("exec").stream()
                .anyMatch(log -> log.msg.contains("init") && log.msg.contains(text)));
    }

    @Test
    public void newUserSeesOnlyTheSampleDiaryAndTheUpdateDialogCloses() {
        // The flag is cleared before launch; the dialog the launch then shows must close by itself
        // before the list is read.
        AppPrefs.getInstance().setMjHusqlbV2(false);
        HomeActivity home = (HomeActivity) StartApp.launch();
        Dialog updating = ShadowDialog.getLatestDialog();
        until(() -> !updating.isShowing());
        until(() -> !titles(home).isEmpty());
        // A user with no rows sees only the sample diary.
        assertEquals(Arrays.asList("墨记"), titles(home));
    }

    @Test
    public void homeListsTheDiariesNewestFirstThenTheSample() {
        // Rows go in out of date order. "In the dustbin" has isDelete 2 and is the newest, yet it
        // must not appear.
        diary("May second", "20240502080000", 0);
        diary("June first", "20240601080000", 3);
        diary("In the dustbin", "20240701080000", 2);
        diary("May ninth", "20240509080000", 0);
        HomeActivity home = home();
        assertEquals(Arrays.asList("June first", "May ninth", "May second", "墨记"), titles(home));
        RecyclerView list = home.findViewById(R.id.recyclerView);
        // The four listed rows fall into three adapter groups.
        assertEquals(3, ((GroupAdapter<?, ?>) list.getAdapter()).getGroupCount());
    }

    @Test
    public void writeADiaryWithAnImageAndItStaysAfterARestart() throws Exception {
        HomeActivity home = home();
        click(home, R.id.img_add);
        WriteActivityH5V2 writer = next(home, WriteActivityH5V2.class);
        RichWebView page = writer.findViewById(R.id.editView);
        loaded(page);
        click(writer, R.id.btn_category_date);
        WheelView<?> year = ShadowDialog.getLatestDialog().findViewById(R.id.year);
        // The year wheel starts at 1901, so position 2023 - 1901 = 122 is 2023; the saved
        // createDate is checked below to begin with it.
        year.setSelectedItemPosition(2023 - 1901, false);

        // The page asks for a picture; the picker (two at most) hands back a file.
        page.getInterface().onAddImage(0, "");
        // With no images yet, onAddImage opens the picker, but not at once, hence the wait.
        until(() -> shadowOf(writer).peekNextStartedActivity() != null);
        assertEquals(ImagePickerActivity.class.getName(),
                shadowOf(writer).getNextStartedActivity().getComponent().getClassName());
        // A real JPEG from the app's assets is copied into the cache, since the picker's callback
        // takes file paths.
        File photo = new File(writer.getCacheDir(), "photo.jpg");
        try (InputStream in = writer.getAssets().open("ic_example.jpg")) {
            Files.copy(in, photo.toPath());
        }
        // The picker's options sit in a static field, read by reflection with a null target. Its
        // callback is how the writer gets the result, since no picker screen runs here.
        Field options = ImagePickerActivity.class.getDeclaredField("pickerOptions");
        options.setAccessible(true);
        ImagePickerOptions picker = (ImagePickerOptions) options.get(null);
        assertEquals(2, picker.getMaxCount());
        picker.getCallback().onResult(new String[]{photo.getPath()});
        // The writer inserts the image by script. The first double-quoted argument is the path it
        // chose, and that file's name is what the HTML, preImg and the LocalMedia row use.
        until(() -> shadowOf(page).getLastEvaluatedJavascript().startsWith("javascript:insertImage("));
        String path = shadowOf(page).getLastEvaluatedJavascript().split("\"")[1];
        String name = new File(path).getName();

        click(writer, R.id.text_save);
        // Save first asks the page for HTML with toHtml(false). onSaveRequested answers as the
        // page would, with the HTML, the text and the image name.
        assertEquals("javascript:toHtml(false);", shadowOf(page).getLastEvaluatedJavascript());
        page.getInterface().onSaveRequested(false, false, "<p>Sunny day</p><img src=\"" + name + "\">",
                "Sunny day", "Sunny day", name);
        until(writer::isFinishing);

        Diary saved = DatabaseManager.getInstance().findFirst(Diary.class,
                "userGuid='" + user.getGuid() + "'");
        assertEquals(1, saved.getStatus());
        assertTrue(saved.getCreateDate().startsWith("2023"));
        // mediaCount and preImg come from the image name passed in the save reply.
        assertEquals(1, saved.getMediaCount());
        assertEquals(name, saved.getPreImg());
        // The image now sits under files/image_cache with the same name, apart from the cache copy
        // made above.
        assertTrue(new File(writer.getFilesDir(), "image_cache/" + name).exists());
        assertEquals(1, DatabaseManager.getInstance().count(LocalMedia.class, "name=?", name));
        until(() -> titles(home).contains("Sunny day"));

        // A restart runs the table step again; the diary is still there.
        DiaryCacheRefresher.refresh();
        assertEquals(Arrays.asList("Sunny day", "墨记"), titles(home()));
    }

    @Test
    public void leavingTheWriterKeepsADraftThatComesBack() {
        HomeActivity home = home();
        click(home, R.id.img_add);
        // Built with a controller, not next(), so the test can pause, stop and destroy the writer
        // itself.
        ActivityController<WriteActivityH5V2> writer = Robolectric.buildActivity(WriteActivityH5V2.class,
                shadowOf(home).getNextStartedActivity()).setup();
        RichWebView page = writer.get().findViewById(R.id.editView);
        loaded(page);
        // Pausing asks the page for a draft with toHtmlDraft(true).
        writer.pause();
        assertEquals("javascript:toHtmlDraft(true);", shadowOf(page).getLastEvaluatedJavascript());
        // The page's reply to that request; the app stores it in the draft table under this user's
        // guid.
        page.getInterface().onBackRequested(true, false, "<p>Half a thought</p>", "Half a thought",
                "Half a thought", "");
        until(() -> DatabaseManager.getInstance().exists("draft", "userGuid=?", user.getGuid()));
        writer.stop().destroy();

        // A new writer, once its page has loaded, is given the draft: its init script carries the
        // saved text.
        click(home, R.id.img_add);
        loaded(next(home, WriteActivityH5V2.class).findViewById(R.id.editView));
        shown("Half a thought");
    }

    @Test
    public void backWithTextOffersToPublishTheTextOnScreen() {
        HomeActivity home = home();
        click(home, R.id.img_add);
        WriteActivityH5V2 writer = next(home, WriteActivityH5V2.class);
        RichWebView view = writer.findViewById(R.id.editView);
        loaded(view);
        // The back dialog is closed without a choice the first time, then answered after new text
        // is typed.
        EditorScript page = new EditorScript(view);
        // Closed without a choice; what is published is the text on screen at the next back.
        page.type("<p>Half</p>").back(writer).cancel();
        // back(writer) returns the dialog it opens; tv_publish publishes the text of this second
        // back.
        page.type("<p>Half a thought</p>").back(writer).findViewById(R.id.tv_publish).performClick();
        until(() -> titles(home).contains("Half a thought"));
    }

    @Test
    public void anEmptyDiaryIsRefused() {
        HomeActivity home = home();
        click(home, R.id.img_add);
        WriteActivityH5V2 writer = next(home, WriteActivityH5V2.class);
        EditorScript page = new EditorScript(writer.findViewById(R.id.editView));
        // Nothing is typed, so answer() replies with empty content.
        click(writer, R.id.text_save);
        page.answer();
        until(() -> ShadowToast.getLatestToast() != null);
        assertEquals("内容不能为空", toast());
        // Refused: the writer stays open and this user has no row.
        assertFalse(writer.isFinishing());
        assertNull(DatabaseManager.getInstance().findFirst(Diary.class, "userGuid='" + user.getGuid() + "'"));
    }

    @Test
    public void aNonMemberCannotAddAThirdImage() {
        HomeActivity home = home();
        click(home, R.id.img_add);
        WriteActivityH5V2 writer = next(home, WriteActivityH5V2.class);
        RichWebView page = writer.findViewById(R.id.editView);
        // The page reports two images already, then asks for another with a count of 2.
        page.getInterface().setImageCount(2);
        page.getInterface().onAddImage(2, "");
        // The limit dialog comes in place of the picker; its message is matched through the string
        // resource, not fixed text.
        until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ArrayList<View> found = new ArrayList<>();
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(found,
                writer.getString(R.string.vip_free_user_insert_limit), View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, found.size());
        // No picker was started.
        assertNull(shadowOf(writer).getNextStartedActivity());
    }

    @Test
    public void aDiaryOpensInTheDetailPagerAndSwipesToTheNext() {
        // The dates are a day apart, so Newer sorts first: above Older on home and at pager index
        // 0.
        diary("Older", "20240502080000", 0);
        diary("Newer", "20240503080000", 0);
        HomeActivity home = home();
        row(home, "Older").findViewById(R.id.ll_content).performClick();
        DiaryDetailActivity detail = next(home, DiaryDetailActivity.class);
        ViewPager pager = detail.findViewById(R.id.vp_diary);
        // Opening Older lands the pager on index 1 once both diaries are in its adapter.
        until(() -> pager.getAdapter().getCount() == 2 && pager.getCurrentItem() == 1);
        loaded(pager);
        shown("Older");

        // Swiped to the newer diary, the edit button hands on that one.
        pager.setCurrentItem(0);
        click(detail, R.id.btn_edit);
        // The edit intent carries the diary as a Serializable "diary" extra; its summary shows it
        // follows the current page, not the row tapped.
        Diary edited = (Diary) shadowOf(detail).getNextStartedActivity().getSerializableExtra("diary");
        assertEquals("Newer", edited.getSummary());
    }

    @Test
    public void theSampleDiaryOpensInItsOwnScreen() {
        HomeActivity home = home();
        // The sample row opens DetailActivity instead of the pager; its content names
        // ic_example.jpg, the asset writeADiary copies.
        row(home, "墨记").findViewById(R.id.ll_content).performClick();
        loaded(next(home, DetailActivity.class).getWindow().getDecorView());
        shown("ic_example.jpg");
    }

    @Test
    public void swipeDeleteTakesTheDiaryOffHome() {
        Diary diary = diary("Regret", "20240502080000", 0);
        HomeActivity home = home();
        row(home, "Regret").findViewById(R.id.iv_delete).performClick();
        // Here the negative button is the one that confirms the delete.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_negative).performClick();
        // The row is kept with isDelete 2, the value home leaves out, and is not removed from the
        // table.
        until(() -> stored(diary).getIsDelete() == 2);
        until(() -> !titles(home).contains("Regret"));
    }

    @Test
    public void aDiaryMovesToAnotherCategoryFromHome() {
        Diary diary = diary("Trip", "20240502080000", 0);
        // A category of this user, stored before launch so the move dialog lists it; the colour is
        // hex without "#".
        DatabaseManager.getInstance().createTable(Category.class);
        Category travel = new Category();
        travel.setId(UUID.randomUUID().toString());
        travel.setUserGuid(user.getGuid());
        travel.setName("Travel");
        travel.setColorHex("4A90E2");
        DatabaseManager.getInstance().insert(travel);
        HomeActivity home = home();
        row(home, "Trip").findViewById(R.id.iv_more).performClick();
        Dialog categories = ShadowDialog.getLatestDialog();
        ArrayList<View> found = new ArrayList<>();
        // found fills on a later poll once the dialog has loaded its list; the name's parent is
        // the clickable entry.
        until(() -> {
            categories.getWindow().getDecorView()
                    .findViewsWithText(found, "Travel", View.FIND_VIEWS_WITH_TEXT);
            return !found.isEmpty();
        });
        ((View) found.get(0).getParent()).performClick();
        until(() -> travel.getId().equals(stored(diary).getCategoryId()));
        // The move changes only the category; status stays 1.
        assertEquals(1, stored(diary).getStatus());
    }
}
