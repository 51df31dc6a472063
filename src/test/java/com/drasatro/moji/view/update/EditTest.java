/*
 * Drives the H5 diary editor without a real web page. WebView's page-finished callback is fired by
 * hand, and the scripts the app runs are read back from the exec log. EditorScript plays the
 * page's part by typing html and answering the app's toHtml request. Tests open the editor from
 * the detail screen or straight on a stored diary. They check what a save leaves in the database
 * (text, category, sync status, deletion flag, creation date) and what the image-limit checks
 * offer in place of the picker. Saves and background counts finish asynchronously, so checks poll
 * with until.
 */
package com.drasatro.moji.view.update;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.drasatro.moji.EditorScript;
import com.drasatro.moji.R;
import com.drasatro.moji.StartApp;
import com.drasatro.moji.model.Category;
import com.drasatro.moji.model.Diary;
import com.drasatro.moji.view.SignedIn;
import com.drasatro.moji.view.detail3.DiaryDetailActivity;
import com.drasatro.moji.view.vip.VIPActivity;
import com.drasatro.moji.widget.h5.RichWebView;
import com.drasatro.moji.widget.media.ImagePickerActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import database.DatabaseManager;

import static com.drasatro.moji.TestServer.click;
import static com.drasatro.moji.TestServer.next;
import static com.drasatro.moji.TestServer.until;
import static com.drasatro.moji.view.SignedIn.row;
import static com.drasatro.moji.view.SignedIn.stored;
import static com.drasatro.moji.view.SignedIn.synced;
import static com.drasatro.moji.view.SignedIn.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EditTest {
    @Rule
    public SignedIn user = new SignedIn();

    @Test
    public void editedDiaryShowsItsChangesAndAnEmptiedOneIsDeleted() {
        Diary walk = user.write("Walked the dog", "20240505101010");
        Activity home = StartApp.launch();
        ViewGroup list = home.findViewById(R.id.recyclerView);
        until(() -> texts(list, R.id.text_title).contains("Walked the dog"));
        // A row's content opens the detail screen. Its page must be marked loaded before the app
        // sends initDetail with the text.
        row(list, "Walked the dog").findViewById(R.id.ll_content).performClick();
        DiaryDetailActivity detail = next(home, DiaryDetailActivity.class);
        loaded(detail);
        until(() -> shown("initDetail", "Walked the dog"));

        // New text, and a category made and picked in the editor's category sheet.
        UpdateActivityH5V2 editor = edit(detail, "Walked the dog");
        // The sheet's manage entry opens a name dialog. The new category then shows as a row in
        // the sheet, which is still open, and is picked there.
        click(editor, R.id.icon_classify);
        Dialog sheet = ShadowDialog.getLatestDialog();
        sheet.findViewById(R.id.manage).performClick();
        Dialog name = ShadowDialog.getLatestDialog();
        ((EditText) name.findViewById(R.id.edit_name)).setText("Pets");
        name.findViewById(R.id.tv_confirm).performClick();
        row(sheet.findViewById(R.id.recyclerView), "Pets").findViewById(R.id.content).performClick();
        save(editor, "<p>Walked the cat</p>");

        until(() -> "Walked the cat".equals(stored(walk).getSummary()));
        // Finds the category made in the dialog by the user's guid.
        Category pets = DatabaseManager.getInstance().findFirst(Category.class,
                String.format("userGuid='%s'", user.user.getGuid()));
        assertEquals(pets.getId(), stored(walk).getCategoryId());
        until(() -> texts(list, R.id.text_title).contains("Walked the cat"));
        until(() -> shown("initDetail", "Walked the cat"));

        // Saved empty, the diary goes to the dustbin.
        save(edit(detail, "Walked the cat"), "");
        // Saving empty text sets isDelete to 2 and keeps the row, and the home list drops the
        // diary.
        until(() -> stored(walk).getIsDelete() == 2);
        until(() -> !texts(list, R.id.text_title).contains("Walked the cat"));
    }

    @Test
    public void aServerDiaryIsSavedAsAnUpdateOfIt() {
        Diary walk = synced(user.write("Walked the dog", "20240505101010"));
        save(open(walk), "<p>Walked the cat</p>");
        until(() -> "Walked the cat".equals(stored(walk).getSummary()));
        // Status 2 with the sync timestamp unchanged: the edit is kept as a pending update of the
        // server copy.
        assertEquals(2, stored(walk).getStatus());
        assertEquals(walk.getSyncTimestamp(), stored(walk).getSyncTimestamp());
    }

    @Test
    public void aNonMemberIsOfferedMembershipForAThirdImage() {
        Diary walk = user.write("Walked the dog", "20240505101010");
        UpdateActivityH5V2 editor = addThirdImage(walk);
        // For a non-member the third image opens an offer titled with title_vip_func in place of
        // the picker.
        Dialog offer = ShadowDialog.getLatestDialog();
        assertEquals(editor.getString(R.string.title_vip_func), ((TextView) offer.findViewById(R.id.tv_title)).getText().toString());
        // The offer's negative button leads to VIPActivity.
        offer.findViewById(R.id.btn_negative).performClick();
        assertEquals(VIPActivity.class.getName(), shadowOf(editor).getNextStartedActivity().getComponent().getClassName());

        user.member();
        // After member(), the same add goes straight to ImagePickerActivity.
        editor = addThirdImage(walk);
        assertEquals(ImagePickerActivity.class.getName(), shadowOf(editor).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aMemberNearTheMonthlyImageLimitIsToldSoInsteadOfPicking() {
        user.member();
        // This month's diaries hold 290 images, 10 of them in the one edited: 10 more reach the 300.
        for (int i = 0; i < 14; i++) {
            // 14 diaries of 20 images each come to 280; the edited diary's 10 make the month's
            // total.
            withImages(user.write("Trip day " + i, "20240505101010"), 20);
        }
        UpdateActivityH5V2 editor = open(withImages(user.write("Walked the dog", "20240505101010"), 10));
        RichWebView page = editor.findViewById(R.id.web_view);
        // The page reports the 10 images the edited diary holds.
        page.getInterface().setImageCount(10);
        // The editor counts the month's images in the background as it opens: tap until it has.
        until(() -> {
            // Each try clears the started activities, so a picker launched before the count was
            // ready cannot fail the last assertion.
            shadowOf(editor).clearNextStartedActivities();
            page.getInterface().onAddImage(10, "");
            shadowOf(Looper.getMainLooper()).idle();
            return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
        });
        // The tap that brought up the dialog must have started nothing.
        assertNull(shadowOf(editor).getNextStartedActivity());
    }

    @Test
    public void backWithTextOffersToSaveOrExitWithTheTextOnScreen() {
        Diary walk = user.write("Walked the dog", "20240505101010");
        UpdateActivityH5V2 editor = open(walk);
        // Typing new text and pressing back opens an exit sheet, and its exit button finishes the
        // editor.
        page(editor).type("<p>Walked the cat</p>").back(editor).findViewById(R.id.btn_dialog_exit).performClick();
        assertTrue(editor.isFinishing());

        // A sheet closed without a choice; what is saved is the text on screen at the next back.
        UpdateActivityH5V2 again = open(walk);
        EditorScript page = page(again);
        page.type("<p>Walked the cat</p>").back(again).cancel();
        // After the cancel, a second back opens a new sheet. Save stores the cow text, not the cat
        // text typed before.
        page.type("<p>Walked the cow</p>").back(again).findViewById(R.id.btn_dialog_save).performClick();
        until(() -> "Walked the cow".equals(stored(walk).getSummary()));
    }

    @Test
    public void theDateSheetKeepsNoonAndMidnight() {
        // The same check runs for hour 12 and for hour 00: opening the date sheet and saving must
        // leave the time as written.
        for (String time : new String[]{"1240", "0010"}) {
            Diary lunch = user.write("Lunch", "20240505" + time + "00");
            UpdateActivityH5V2 editor = open(lunch);
            click(editor, R.id.icon_time);
            save(editor, "<p>Lunch</p>");
            // The first 12 characters are yyyyMMddHHmm, so seconds are not compared.
            assertEquals("20240505" + time, stored(lunch).getCreateDate().substring(0, 12));
        }
    }

    /** The page reports two images in the diary and a tap on its add-image button. */
    private static UpdateActivityH5V2 addThirdImage(Diary diary) {
        UpdateActivityH5V2 editor = open(diary);
        RichWebView page = editor.findViewById(R.id.web_view);
        // Two images reported make the next add the third.
        page.getInterface().setImageCount(2);
        page.getInterface().onAddImage(2, "");
        shadowOf(Looper.getMainLooper()).idle();
        return editor;
    }

    /** The diary as its save leaves it once it holds that many images. */
    private static Diary withImages(Diary diary, int count) {
        // Writes mediaCount straight into the diary table.
        DatabaseManager.getInstance().updateColumn("diary", "mediaCount", count,
                String.format("localDiaryId='%s'", diary.getLocalDiaryId()));
        return diary;
    }

    /** The editor opened on the stored diary, as the detail screen opens it. */
    private static UpdateActivityH5V2 open(Diary diary) {
        Activity detail = Robolectric.buildActivity(Activity.class).setup().get();
        // Opens the editor with the stored row, so it gets the database state and not the test's
        // copy.
        UpdateActivityH5V2.startEditor(detail, stored(diary));
        return next(detail, UpdateActivityH5V2.class);
    }

    /** The editor opened from the detail screen, its page given the diary to edit. */
    private static UpdateActivityH5V2 edit(DiaryDetailActivity detail, String text) {
        click(detail, R.id.btn_edit);
        UpdateActivityH5V2 editor = next(detail, UpdateActivityH5V2.class);
        // Loading and the initEdit check are retried together. loaded only marks pages it has not
        // seen, so pages that show up later are still caught.
        until(() -> {
            loaded(editor);
            return shown("initEdit", text);
        });
        return editor;
    }

    /** Saves as the editor page answers once asked, given the diary as the app gave it and now holding the html. */
    private static void save(UpdateActivityH5V2 editor, String html) {
        RichWebView view = editor.findViewById(R.id.web_view);
        EditorScript page = page(editor).type(html);
        click(editor, R.id.icon_baht);
        // The save icon must ask the page for its html with toHtml(false); answer then hands the
        // typed html back to the app.
        assertEquals("javascript:toHtml(false);", shadowOf(view).getLastEvaluatedJavascript());
        page.answer();
        until(editor::isFinishing);
    }

    /** The editor's page script, given the diary by the app's last initEdit, if it sent one. */
    private static EditorScript page(UpdateActivityH5V2 editor) {
        EditorScript page = new EditorScript(editor.findViewById(R.id.web_view));
        // Replays only the last initEdit in the log, so the page starts from the diary sent most
        // recently; with none logged it starts empty.
        ShadowLog.getLogsForTag("exec").stream().filter(log -> log.msg.contains("initEdit(")).reduce((a, b) -> b)
                .ifPresent(log -> page.run(log.msg));
        return page;
    }

    /**
     * Pages already told they finished, so each WebView gets onPageFinished once. The set is
     * static and outlives a single test.
     */
    private static final Set<WebView> LOADED = new HashSet<>();

    /** Every page of the screen has loaded, as WebView tells its client. */
    private static void loaded(Activity screen) {
        for (WebView page : pages(screen.getWindow().getDecorView(), new ArrayList<>())) {
            if (LOADED.add(page)) {
                shadowOf(page).getWebViewClient().onPageFinished(page, shadowOf(page).getLastLoadedUrl());
            }
        }
    }

    /** A page was given the text through this call (the web views log each script they run). */
    private static boolean shown(String call, String text) {
        // Matches any exec message holding both strings, from any page, including those of earlier
        // screens.
        return ShadowLog.getLogsForTag("exec").stream().anyMatch(log -> log.msg.contains(call) && log.msg.contains(text));
    }

    /**
     * A depth-first walk that adds WebViews to the given list; a WebView's own children are not
     * searched.
     */
    private static List<WebView> pages(View view, List<WebView> pages) {
        if (view instanceof WebView) {
            pages.add((WebView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                pages(((ViewGroup) view).getChildAt(i), pages);
            }
        }
        return pages;
    }
}
