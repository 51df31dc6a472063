/*
 * Exercises the sentence screen against the in-memory tables of the TestServer rule. Helpers sign
 * a user in by adding a row to the users table and saving the same user in AppPrefs. Others open
 * the screen from Home's header and reach into the comment list, its rows and the popup actions on
 * them. The tests seed comments or sentences and drive paging by scrolling. They then check both
 * the adapter's counts and the server tables after replies, reports, deletions, praise and
 * submissions. Server replies land asynchronously, so each step that needs one waits with until,
 * and login has to come before openSentence.
 */
package com.drasatro.moji.view.sentence;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.drasatro.moji.R;
import com.drasatro.moji.StartApp;
import com.drasatro.moji.TestServer;
import com.drasatro.moji.model.Comment;
import com.drasatro.moji.model.User;
import com.drasatro.moji.view.sentence.submission.SubmissionActivity;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.UUID;

import app.sticky.GroupAdapter;
import app.util.AppPrefs;
import server.Server;

import static com.drasatro.moji.TestServer.next;
import static com.drasatro.moji.TestServer.toast;
import static com.drasatro.moji.TestServer.until;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SentenceTest {
    @Rule
    public TestServer server = new TestServer();

    /** A user the server knows, signed in on this install. */
    public static User login(Server server, String nickname) {
        JsonObject user = new JsonObject();
        // A random UUID without dashes gives every call a fresh guid, so two logins with one
        // nickname still make two users.
        String guid = UUID.randomUUID().toString().replace("-", "");
        user.addProperty("guid", guid);
        user.addProperty("nickname", nickname);
        // One timestamp fills all three dates, so they are equal.
        String now = Server.now();
        user.addProperty("createDate", now);
        user.addProperty("lastLoginDate", now);
        user.addProperty("passwordDate", now);
        server.table("users").add(guid, user);
        // The same JSON becomes the app's User and is saved as the signed-in user, so the app and
        // the server share one identity.
        User signedIn = new Gson().fromJson(user, User.class);
        AppPrefs.getInstance().saveUser(signedIn);
        return signedIn;
    }

    /** From the app's start: Home, then the sentence screen its header opens, loaded. */
    public static SentenceActivity openSentence() {
        Activity home = StartApp.launch();
        // The header shows its layout's placeholder until the day's sentence has arrived.
        until(() -> home.findViewById(R.id.tv_sentence) != null
                && !"句子".contentEquals(((TextView) home.findViewById(R.id.tv_sentence)).getText()));
        // Tapping the header starts SentenceActivity, and next returns that started screen.
        home.findViewById(R.id.tv_sentence).performClick();
        SentenceActivity activity = next(home, SentenceActivity.class);
        // The screen counts as loaded once the comment adapter has at least one group.
        until(() -> comments(activity).getGroupCount() > 0);
        return activity;
    }

    /** A text of the sentence screen's content (the share view off screen holds the same ids). */
    public static String text(Activity activity, int id) {
        TextView view = activity.findViewById(R.id.sentence_content_layout).findViewById(id);
        // A missing view gives an empty string instead of throwing.
        return view == null ? "" : view.getText().toString();
    }

    public static GroupAdapter<String, Comment> comments(Activity activity) {
        // The cast fails if the list holds any other adapter.
        return (CommentAdapter) ((RecyclerView) activity.findViewById(R.id.sentence_list_group_recyclerview)).getAdapter();
    }

    @Test
    public void sentenceOfTheDayWithCommentsPageByPage() {
        User ann = login(server.server, "Ann");
        JsonObject comments = server.server.table("comments");
        // Twenty-five top-level comments on article 5 with ids 1 to 25, none deleted; only id 25
        // has a praise, from a user other than Ann.
        for (int id = 1; id <= 25; id++) {
            JsonObject comment = new JsonObject();
            comment.addProperty("id", id);
            comment.addProperty("articleId", 5);
            // The oldest is Ann's own; the newest, praised, is also the one hot comment.
            comment.addProperty("userGuid", id == 1 ? ann.getGuid() : "other");
            comment.addProperty("parentId", 0);
            comment.addProperty("content", "c" + id);
            comment.addProperty("isDelete", 0);
            comment.add("praisedBy", new JsonArray());
            if (id == 25) {
                comment.getAsJsonArray("praisedBy").add("other");
            }
            comments.add(String.valueOf(id), comment);
        }
        SentenceActivity activity = openSentence();
        assertEquals("静夜思", text(activity, R.id.tv_title));
        // 21 rows on the first load agrees with a page of 20 newest comments plus the hot comment
        // shown once more in its own group.
        until(() -> comments(activity).getDataCount() == 21);
        // totalCount reports all 25 on the server while only the first page is loaded.
        assertEquals(25, ((CommentAdapter) comments(activity)).totalCount);
        RecyclerView list = activity.findViewById(R.id.sentence_list_group_recyclerview);
        // Scrolling near the end asks for the next page; 26 rows means the other 5 were added to
        // the 21.
        list.smoothScrollToPosition(22);
        until(() -> comments(activity).getDataCount() == 26);
        // The last row, index 25, holds c1, the oldest comment, so pages run newest first.
        assertEquals("c1", comments(activity).getItems().get(25).getContent());

        // Deleting her comment from the second page keeps both groups, the hot one with its row.
        act(activity, 25, R.id.comment_action_delete);
        // Her own comment is deleted, dropping the count by one. The group count of 2 shows the
        // hot group stayed.
        until(() -> comments(activity).getDataCount() == 25);
        assertEquals(2, comments(activity).getGroupCount());
    }

    /** Writes into the comment sheet the last tap opened and sends it. */
    public static void send(String text) {
        // Acts on whichever dialog was shown last, so it must follow the tap that opened the
        // comment sheet.
        Dialog sheet = ShadowDialog.getLatestDialog();
        ((EditText) sheet.findViewById(R.id.et_comment)).setText(text);
        sheet.findViewById(R.id.btn_send).performClick();
    }

    /** The row of the comment at that place in the list (after the sentence), scrolled to. */
    public static View row(Activity activity, int index) {
        RecyclerView list = activity.findViewById(R.id.sentence_list_group_recyclerview);
        // Adapter position 0 is the sentence itself, so comment index 3 is adapter position 4.
        list.scrollToPosition(index + 1);
        // Idling the main looper for 100 ms lets the scroll lay out the row; before that the view
        // holder can be null.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return list.findViewHolderForAdapterPosition(index + 1).itemView;
    }

    /** Taps the comment at that place in the list, then the popup's action. */
    public static void act(Activity activity, int index, int action) {
        row(activity, index).performClick();
        // The popup is found through the application's shadow, not the activity's, and the action
        // id is looked up in its content view.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(action).performClick();
    }

    @Test
    public void commentReplyReportDeleteAndPraise() {
        JsonObject comments = server.server.table("comments");
        User bob = login(server.server, "Bob");
        SentenceActivity bobs = openSentence();
        bobs.findViewById(R.id.sentence_comment_btn).performClick();
        // A whitespace-only comment goes first, but the wait is for exactly one row, so only the
        // second send may reach the list.
        send("  ");
        send("Bob was here");
        until(() -> comments(bobs).getDataCount() == 1);

        // A second user signs in on the same install, replacing the saved user, and opens a new
        // screen.
        login(server.server, "Ann");
        SentenceActivity activity = openSentence();
        until(() -> comments(activity).getDataCount() == 1);
        act(activity, 0, R.id.comment_action_reply);
        send("Hi Bob");
        until(() -> comments(activity).getDataCount() == 2);
        // The reply is comment 2 on the server, and its exUserGuid records the author of the
        // comment it answers.
        assertEquals(bob.getGuid(), comments.getAsJsonObject("2").get("exUserGuid").getAsString());
        // The reply at index 0 carries the comment it answers as its child.
        assertEquals("Bob was here", comments(activity).getItems().get(0).getChildren().getContent());

        // Newest first puts the reply at 0 and the other user's comment at 1. On that comment the
        // same action files a report, adding a row to reports.
        act(activity, 1, R.id.comment_action_delete);
        until(() -> toast().equals("举报成功"));
        assertEquals(1, server.server.table("reports").size());
        // On her own reply the same action deletes it, and the server keeps the row, flagged with
        // isDelete 1.
        act(activity, 0, R.id.comment_action_delete);
        until(() -> comments(activity).getDataCount() == 1);
        assertEquals("评论已删除", toast());
        assertEquals(1, comments.getAsJsonObject("2").get("isDelete").getAsInt());

        // Praises the comment that is left. The forced refresh then reloads the list so the item
        // reports isPraise 1.
        row(activity, 0).findViewById(R.id.comment_praise_layout).performClick();
        until(() -> comments.getAsJsonObject("1").getAsJsonArray("praisedBy").size() == 1);
        ((SentenceFragment) activity.getSupportFragmentManager().findFragmentById(R.id.sentence_content_layout)).onRefresh();
        // Two groups again after the refresh, the praised comment now giving a hot group as well.
        until(() -> comments(activity).getGroupCount() == 2);
        assertEquals(1, comments(activity).getItems().get(0).getIsPraise());
    }

    @Test
    public void aSentenceThatIsGoneStopsRefreshingOnceAnswered() {
        login(server.server, "Ann");
        // A plain activity is the starter, so startById is the only way into the screen.
        Activity messages = Robolectric.buildActivity(Activity.class).setup().get();
        // Id 99 is not among the sentences seeded here. The case only needs the spinner to stop
        // once the server has answered.
        SentenceActivity.startById(messages, 99);
        SentenceActivity activity = next(messages, SentenceActivity.class);
        SwipeRefreshLayout refresh = activity.findViewById(R.id.sentence_content_layout).findViewById(R.id.refreshLayout);
        shadowOf(Looper.getMainLooper()).idle(); // the screen starts loading, with the spinner
        // If the answer did not clear the spinner, this wait would never end.
        until(() -> !refresh.isRefreshing());
    }

    @Test
    public void historyPageByPageThenPickOne() {
        login(server.server, "Ann");
        for (int id = 6; id <= 25; id++) {
            JsonObject sentence = new JsonObject();
            sentence.addProperty("id", id);
            sentence.addProperty("title", "t" + id);
            sentence.addProperty("content", "c" + id);
            // showDate is 20200100 plus the id, so a higher id always has a later date.
            sentence.addProperty("showDate", String.valueOf(20200100 + id));
            server.server.table("sentences").add(String.valueOf(id), sentence);
        }
        SentenceActivity activity = openSentence();
        activity.findViewById(R.id.sentence_history_btn).performClick();
        RecyclerView list = activity.findViewById(R.id.sentence_frame_content).findViewById(R.id.recyclerView);
        // The count rises from 21 to 26 only after the scroll to position 20 loads the next page.
        until(() -> list.getAdapter().getItemCount() == 21);
        list.smoothScrollToPosition(20);
        until(() -> list.getAdapter().getItemCount() == 26);
        list.scrollToPosition(2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Tapping a history row loads that sentence into the content view; the wait ends when its
        // title shows.
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        until(() -> text(activity, R.id.tv_title).equals("饮酒·其五"));
    }

    @Test
    public void contributeASentence() {
        User ann = login(server.server, "Ann");
        SentenceActivity activity = openSentence();
        activity.findViewById(R.id.sentence_contribute_btn).performClick();
        SubmissionActivity submission = next(activity, SubmissionActivity.class);
        // Submitting the empty form is refused with a toast, and the screen stays open.
        submission.findViewById(R.id.button_submit).performClick();
        assertEquals("标题不能为空", toast());
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) submission.findViewById(R.id.edit_author)).setText("Ann");
        ((EditText) submission.findViewById(R.id.edit_title)).setText("Dawn");
        ((EditText) submission.findViewById(R.id.edit_content)).setText("Light on the hill.");
        ((TabLayout) submission.findViewById(R.id.tab_layout)).getTabAt(1).select();
        // The second tab chosen above decides the stored sentence's type checked below.
        submission.findViewById(R.id.button_submit).performClick();
        until(submission::isFinishing);
        assertEquals("投稿成功", toast());
        // The submission becomes sentence 6, following the server's own rows. Its showDate is
        // today plus one day in basic ISO form.
        JsonObject stored = server.server.table("sentences").getAsJsonObject("6");
        assertEquals("诗词", stored.get("type").getAsString());
        assertEquals(LocalDate.now().plusDays(1).format(DateTimeFormatter.BASIC_ISO_DATE), stored.get("showDate").getAsString());
        // Submitting also writes notification 1, addressed to the submitter.
        assertEquals(ann.getGuid(), server.server.table("notifications").getAsJsonObject("1").get("toUserGuid").getAsString());
    }
}
