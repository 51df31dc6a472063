package com.drasatro.moji.view.sentence;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.drasatro.moji.R;
import com.drasatro.moji.StartApp;
import com.drasatro.moji.TestServer;
import com.drasatro.moji.model.User;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.UUID;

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
        String guid = UUID.randomUUID().toString().replace("-", "");
        user.addProperty("guid", guid);
        user.addProperty("nickname", nickname);
        user.addProperty("lastLoginDate", Server.now());
        user.addProperty("passwordDate", Server.now());
        server.table("users").add(guid, user);
        AppPrefs.getInstance().saveUser(new Gson().fromJson(user, User.class));
        return new Gson().fromJson(user, User.class);
    }

    /** From the app's start: Home, then the sentence screen its header opens, loaded. */
    public static SentenceActivity openSentence() {
        Activity home = StartApp.launch();
        TextView header = home.findViewById(R.id.tv_sentence);
        until(() -> header.getText().length() > 0);
        header.performClick();
        SentenceActivity activity = next(home, SentenceActivity.class);
        until(() -> text(activity, R.id.tv_title).length() > 0);
        return activity;
    }

    /** A text of the sentence screen's content (the share view off screen holds the same ids). */
    static String text(Activity activity, int id) {
        TextView view = activity.findViewById(R.id.sentence_content_layout).findViewById(id);
        return view == null ? "" : view.getText().toString();
    }

    static CommentAdapter comments(Activity activity) {
        return (CommentAdapter) ((RecyclerView) activity.findViewById(R.id.sentence_list_group_recyclerview)).getAdapter();
    }

    @Test
    public void sentenceOfTheDayWithCommentsPageByPage() {
        login(server.server, "Ann");
        JsonObject comments = server.server.table("comments");
        for (int id = 1; id <= 25; id++) {
            JsonObject comment = new JsonObject();
            comment.addProperty("id", id);
            comment.addProperty("articleId", 5);
            comment.addProperty("userGuid", "other");
            comment.addProperty("parentId", 0);
            comment.addProperty("content", "c" + id);
            comment.addProperty("isDelete", 0);
            comment.add("praisedBy", new JsonArray());
            comments.add(String.valueOf(id), comment);
        }
        SentenceActivity activity = openSentence();
        assertEquals("静夜思", text(activity, R.id.tv_title));
        until(() -> comments(activity).getDataCount() == 20);
        assertEquals(25, comments(activity).totalCount);
        RecyclerView list = activity.findViewById(R.id.sentence_list_group_recyclerview);
        System.out.println("LIST " + list.getWidth() + "x" + list.getHeight() + " can " + list.canScrollVertically(1) + " state " + list.getScrollState());
        list.smoothScrollToPosition(21);
        for (int i = 0; i < 10; i++) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); System.out.println("STATE " + list.getScrollState() + " can " + list.canScrollVertically(1)); }
        until(() -> comments(activity).getDataCount() == 25);
        assertEquals("c1", comments(activity).getItems().get(24).getContent());
    }
}
