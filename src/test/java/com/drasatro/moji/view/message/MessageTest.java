/*
 * Tests the messages screen against TestServer's in-memory tables: notifications, replies to
 * comments, and a startup announcement. Tables are JsonObjects keyed by id strings, which tests
 * seed and later inspect for what the app reported, such as readBy, deletedBy, isReaded and
 * deleted keys. openMessages captures home's intent and builds MessageActivity through an
 * ActivityController, so a test can run pause, stop and destroy itself, after which the read
 * reports reach the server. Login and comment steps come from SentenceTest's helpers, and several
 * helpers here are package-visible for other tests.
 */
package com.drasatro.moji.view.message;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.drasatro.moji.R;
import com.drasatro.moji.StartApp;
import com.drasatro.moji.TestServer;
import com.drasatro.moji.model.Comment;
import com.drasatro.moji.model.User;
import com.drasatro.moji.view.WebActivity;
import com.drasatro.moji.view.message.comment.CommentFragment;
import com.drasatro.moji.view.message.notification.NotificationFragment;
import com.drasatro.moji.view.sentence.SentenceActivity;
import com.drasatro.moji.view.vip.VIPActivity;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import app.util.AppPrefs;
import ui.adapter.BaseListAdapter;

import static com.drasatro.moji.TestServer.next;
import static com.drasatro.moji.TestServer.until;
import static com.drasatro.moji.view.sentence.SentenceTest.act;
import static com.drasatro.moji.view.sentence.SentenceTest.comments;
import static com.drasatro.moji.view.sentence.SentenceTest.login;
import static com.drasatro.moji.view.sentence.SentenceTest.openSentence;
import static com.drasatro.moji.view.sentence.SentenceTest.send;
import static com.drasatro.moji.view.sentence.SentenceTest.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MessageTest {
    @Rule
    public TestServer server = new TestServer();

    /** Home (from the app's start), its menu's messages entry and the messages screen. */
    static ActivityController<MessageActivity> openMessages(Activity home) {
        home.findViewById(R.id.llMsg).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(MessageActivity.class.getName(), intent.getComponent().getClassName());
        // The controller is returned rather than the activity so callers can later drive its
        // lifecycle down.
        return Robolectric.buildActivity(MessageActivity.class, intent).setup();
    }

    /** The list of the messages screen's page of that type. */
    static RecyclerView list(Activity messages, Class<? extends Fragment> page) {
        for (Fragment fragment : ((MessageActivity) messages).getSupportFragmentManager().getFragments()) {
            if (page.isInstance(fragment)) {
                // getView is only set once the page's fragment has been created, which setup has
                // already done.
                return fragment.getView().findViewById(R.id.recyclerView);
            }
        }
        throw new AssertionError(page);
    }

    static View row(RecyclerView list, int position) {
        // A RecyclerView binds only rows near the screen, so it scrolls, then runs the main looper
        // for 100 ms so the row is laid out and bound.
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static void notice(JsonObject table, int id, String title, String toUserGuid) {
        JsonObject notice = new JsonObject();
        notice.addProperty("id", id);
        notice.addProperty("title", title);
        notice.addProperty("type", 2);
        notice.addProperty("url", "http://127.0.0.1/" + id);
        // An empty toUserGuid reaches every user; any other value reaches only that user.
        notice.addProperty("toUserGuid", toUserGuid);
        table.add(String.valueOf(id), notice);
    }

    @Test
    public void notificationsOpenDeleteAndMarkRead() {
        User ann = login(server.server, "Ann");
        JsonObject notices = server.server.table("notifications");
        notice(notices, 1, "For all", "");
        notice(notices, 2, "For Ann", ann.getGuid());
        notice(notices, 3, "For Bob", "bob");
        Activity home = StartApp.launch();
        // Ann receives notices 1 and 2 but not 3, so the count is 2.
        until(() -> ((TextView) home.findViewById(R.id.tvMsg)).getText().toString().equals("消息 (2)"));
        ActivityController<MessageActivity> messages = openMessages(home);
        RecyclerView list = list(messages.get(), NotificationFragment.class);
        until(() -> ((BaseListAdapter<?>) list.getAdapter()).getDataCount() == 2);

        // Row 0 is the notice for Ann, so it opens the web page under its title.
        row(list, 0).performClick();
        Intent web = shadowOf(messages.get()).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("For Ann", web.getStringExtra("title"));
        row(list, 1).performLongClick();
        // The delete option sits in a popup window rather than a dialog, so it is found through
        // the application shadow.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_delete).performClick();
        until(() -> ((BaseListAdapter<?>) list.getAdapter()).getDataCount() == 1);

        messages.get().findViewById(R.id.iv_back).performClick();
        // Leaving the screen reports the opened notice 2 as read, and the deleted notice 1 is
        // recorded with Ann in deletedBy.
        messages.pause().stop().destroy();
        until(() -> notices.getAsJsonObject("2").has("readBy"));
        assertEquals(ann.getGuid(), notices.getAsJsonObject("1").getAsJsonArray("deletedBy").get(0).getAsString());
        // No unread notice remains, so the count is gone.
        until(() -> ((TextView) home.findViewById(R.id.tvMsg)).getText().toString().equals("消息"));
    }

    @Test
    public void repliesReplyBackOpenSentenceDeleteAndMarkRead() {
        JsonObject comments = server.server.table("comments");
        User ann = login(server.server, "Ann");
        openSentence().findViewById(R.id.sentence_comment_btn).performClick();
        send("Ann here");
        until(() -> comments.size() == 1);
        User bob = login(server.server, "Bob");
        Activity sentence = openSentence();
        // Bob replies to Ann's comment, row 0, and then to row 1, giving two replies for Ann.
        act(sentence, 0, R.id.comment_action_reply);
        send("Hi Ann");
        until(() -> comments(sentence).getDataCount() == 2);
        act(sentence, 1, R.id.comment_action_reply);
        send("Still there?");
        until(() -> server.server.table("replies").size() == 2);

        // Saving Ann as the user switches back to her without logging in again.
        AppPrefs.getInstance().saveUser(ann);
        Activity home = StartApp.launch();
        ActivityController<MessageActivity> messages = openMessages(home);
        RecyclerView list = list(messages.get(), CommentFragment.class);
        BaseListAdapter<Comment> adapter = (BaseListAdapter<Comment>) list.getAdapter();
        until(() -> adapter.getDataCount() == 2);
        // Row 1 is Bob's reply to "Ann here", and its child holds the comment it answers.
        assertEquals("Ann here", adapter.getItems().get(1).getChildren().getContent());

        row(list, 1).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_reply).performClick();
        send("Hello Bob");
        until(() -> comments.size() == 4);
        // Ann's reply back is comment 4, and it names Bob as the user answered.
        assertEquals(bob.getGuid(), comments.getAsJsonObject("4").get("exUserGuid").getAsString());
        row(list, 1).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_query_details).performClick();
        SentenceActivity opened = next(messages.get(), SentenceActivity.class);
        // The reply's sentence opens in SentenceActivity and shows its title once loaded.
        until(() -> text(opened, R.id.tv_title).equals("静夜思"));
        row(list, 0).performClick();
        // Row 0 is the newer reply, reply 2, so deleting it leaves one row.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_delete).performClick();
        until(() -> adapter.getDataCount() == 1);

        messages.pause().stop().destroy();
        JsonObject replies = server.server.table("replies");
        until(() -> replies.getAsJsonObject("1").get("isReaded").getAsInt() == 1);
        // Reply 2 is gone and reply 3, Ann's answer to Bob, has been added, which leaves keys 1
        // and 3.
        assertEquals("[1, 3]", replies.keySet().toString());
    }

    @Test
    public void announcementRoutesAndReportsTheRead() {
        User ann = login(server.server, "Ann");
        JsonObject announcement = new JsonObject();
        announcement.addProperty("id", 1);
        // Type 7 with a right button makes the dialog that opens on launch route to the membership
        // screen.
        announcement.addProperty("type", 7);
        announcement.addProperty("title", "New members");
        announcement.addProperty("rightButtonText", "Join");
        server.server.table("announcements").add("1", announcement);
        Activity home = StartApp.launch();
        until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_right).performClick();
        Intent vip = shadowOf(home).getNextStartedActivity();
        assertEquals(VIPActivity.class.getName(), vip.getComponent().getClassName());
        // The membership screen is told it was opened from here through the "from" extra, 10.
        assertEquals(10, vip.getIntExtra("from", 0));
        until(() -> announcement.has("readBy") && announcement.getAsJsonArray("readBy").size() > 0);
        // Opening the announcement reports Ann as its reader.
        assertEquals(ann.getGuid(), announcement.getAsJsonArray("readBy").get(0).getAsString());
    }
}
