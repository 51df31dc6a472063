/*
 * Sends HTTP requests straight to the running test server, shaped as the app's requests are. Each
 * one carries a cookie signed for a user and a data value, and a body holding encrypted JSON. The
 * reply's Status and decrypted Result are flattened into one string for assertions. The tests
 * check the server's rules for comments (adding, replies, praise, the hot list, reports,
 * deletion), for submitting and listing sentences, and for notifications and announcements. Calls
 * share the same tables in order, so later assertions rely on the ids and state earlier calls
 * left.
 */
package server;

import com.drasatro.moji.TestServer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import app.support.RequestSigner;
import app.util.CryptoUtils;

import static org.junit.Assert.assertEquals;

/** The rules behind the sentence, comment and message paths, as the app's requests meet them. */
@RunWith(RobolectricTestRunner.class)
public class SentenceRoutesTest {
    @Rule
    public TestServer server = new TestServer();

    /** Status and (decrypted) Result of a request signed for (uid, data) with that JSON body. */
    private String call(String path, String uid, Object data, String json) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + server.server.getPort() + "/" + path).openConnection();
        connection.setDoOutput(true);
        // The signature covers the uid and the data as a string, so null data is signed as the
        // text null.
        connection.setRequestProperty("Cookie", RequestSigner.signWithString(uid, String.valueOf(data)));
        // The body is a single form field: the encrypted JSON, URL-encoded.
        connection.getOutputStream().write(("keyValue=" + URLEncoder.encode(CryptoUtils.encrypt(json), "UTF-8")).getBytes());
        JsonObject reply = JsonParser.parseString(new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        JsonElement result = reply.get("Result");
        // Status, a space, then nothing when Result is absent, the decrypted text when it is a
        // primitive, or the JSON itself otherwise. A success with no result reads "1 ".
        return reply.get("Status") + " " + (result == null ? "" : result.isJsonPrimitive() ? CryptoUtils.decrypt(result.getAsString()) : result);
    }

    private void users(String... guids) {
        for (String guid : guids) {
            // Gson's parser is lenient, so the unquoted guid and nickname parse; these users hold
            // only those two fields.
            server.server.table("users").add(guid, JsonParser.parseString("{guid:" + guid + ",nickname:" + guid + "}"));
        }
    }

    /** The status and the ids of the result's items. */
    private String ids(String reply) {
        // Drops the status and space and parses the rest; a single object is treated as a one-item
        // list.
        JsonElement result = JsonParser.parseString(reply.substring(2));
        List<String> ids = new ArrayList<>();
        for (JsonElement item : result.isJsonArray() ? result.getAsJsonArray() : List.of(result)) {
            ids.add(item.getAsJsonObject().get("id").getAsString());
        }
        // A reply of 1 and items with ids 2 and 1 becomes "1 [2,1]".
        return reply.substring(0, 2) + "[" + String.join(",", ids) + "]";
    }

    @Test
    public void commentRules() throws IOException {
        users("ann", "bob", "cat");
        server.server.user("cat").addProperty("isBanComment", 1);
        String add = "Diary/PostAddComment";
        // Only the status and space are compared, because a successful add also returns a result.
        assertEquals("1 ", call(add, "bob", 5, "{articleId:5,content:hi}").substring(0, 2));
        // Whitespace content, a user with isBanComment 1, and article 6 are each refused with
        // status 0 and no result.
        assertEquals("0 ", call(add, "ann", 5, "{articleId:5,content:' '}"));
        assertEquals("0 ", call(add, "cat", 5, "{articleId:5,content:hi}"));
        assertEquals("0 ", call(add, "ann", 6, "{articleId:6,content:hi}"));
        call(add, "ann", 5, "{articleId:5,content:yes,parentId:1}");
        call(add, "bob", 5, "{articleId:5,content:self,parentId:1}");
        // Of the two replies to comment 1, only one adds a replies entry; its author's reply to
        // their own comment adds none.
        assertEquals("[1]", server.server.table("replies").keySet().toString());

        String hot = "{articleId:5,lastId:0,pageSize:20}";
        call("Diary/PostPraiseComment", "ann", 1, "{commentId:1,type:1}");
        call("Diary/PostPraiseComment", "bob", 2, "{commentId:2,type:1}");
        call("Diary/PostPraiseComment", "cat", 2, "{commentId:2,type:1}");
        // Praise type 1 adds and type 2 withdraws. Comment 2, with two praises, ranks above
        // comment 1 with one, and comment 1 leaves the hot list once its only praise is withdrawn.
        assertEquals("1 [2,1]", ids(call("Diary/PostHotCommentList_Encrypt", "ann", 5, hot)));
        call("Diary/PostPraiseComment", "ann", 1, "{commentId:1,type:2}");
        assertEquals("1 [2]", ids(call("Diary/PostHotCommentList_Encrypt", "ann", 5, hot)));
        // lastId 3 with pageSize 1 returns the next older comment, 2.
        assertEquals("1 [2]", ids(call("Diary/PostCommentList_Encrypt", "ann", 5, "{articleId:5,lastId:3,pageSize:1}")));

        String report = "Diary/PostReportComment";
        // A report on comment 1 is refused from its author, accepted once from another user, and
        // refused on a repeat.
        assertEquals("0 ", call(report, "bob", 1, "{commentId:1,type:4}"));
        assertEquals("1 ", call(report, "ann", 1, "{commentId:1,type:4}"));
        assertEquals("0 ", call(report, "ann", 1, "{commentId:1,type:4}"));

        // Only its author can delete comment 2, and deleting it empties the replies table.
        assertEquals("0 ", call("Diary/PostDeleteComment", "bob", 2, "{commentId:2}"));
        assertEquals("1 ", call("Diary/PostDeleteComment", "ann", 2, "{commentId:2}"));
        assertEquals("[]", server.server.table("replies").keySet().toString());
        call("Diary/PostDeleteComment", "bob", 1, "{commentId:1}");
        // Once comment 1 is deleted by its author, a new reply to it is refused, and only comment
        // 3 is left in the list.
        assertEquals("0 ", call(add, "ann", 5, "{articleId:5,content:late,parentId:1}"));
        assertEquals("1 [3]", ids(call("Diary/PostCommentList_Encrypt", "ann", 5, hot)));
    }

    @Test
    public void sentenceRules() throws IOException {
        users("ann");
        String submit = "Diary/PostSubmitArticle";
        call(submit, "ann", "3.0.3", "{title:Dawn,content:light}");
        // A second submission with the same content and one with an empty title are refused. The
        // different one is stored as sentence 7, with a showDate two days from today.
        assertEquals("0 ", call(submit, "ann", "3.0.3", "{title:Again,content:light}"));
        assertEquals("0 ", call(submit, "ann", "3.0.3", "{title:'',content:dark}"));
        call(submit, "ann", "3.0.3", "{title:Dusk,content:dark}");
        assertEquals(java.time.LocalDate.now().plusDays(2).format(java.time.format.DateTimeFormatter.BASIC_ISO_DATE),
                server.server.table("sentences").getAsJsonObject("7").get("showDate").getAsString());

        assertEquals("0 ", call("Diary/PostArticleDetail_Encrypt", "6", 6, "{}"));
        // The sentence of the day is served with no user signed in.
        assertEquals("1 [5]", ids(call("Diary/PostArticleSentence_Encrypt", null, null, "{}")));
        // The list runs newest first and leaves out the submitted sentences 6 and 7.
        assertEquals("1 [5,4,3,2,1]", ids(call("Diary/PostArticleList_Encrypt", "ann", "ann", "{lastShowDate:'',pageSize:20}")));
        String third = server.server.table("sentences").getAsJsonObject("3").get("showDate").getAsString();
        // Paging passes the last showDate seen, here sentence 3's; with pageSize 1 the next one is
        // 2.
        assertEquals("1 [2]", ids(call("Diary/PostArticleList_Encrypt", "ann", third, "{lastShowDate:" + third + ",pageSize:1}")));
    }

    @Test
    public void noticeRules() throws IOException {
        users("ann", "bob");
        // Notice 1 has no toUserGuid, while 2 and 3 each name one user. substring(4, 5) takes the
        // one-digit id as the table key.
        for (String notice : new String[]{"{id:1}", "{id:2,toUserGuid:ann}", "{id:3,toUserGuid:bob}"}) {
            server.server.table("notifications").add(notice.substring(4, 5), JsonParser.parseString(notice));
            server.server.table("announcements").add(notice.substring(4, 5), JsonParser.parseString(notice));
        }
        assertEquals("1 [2,1]", ids(call("SysSetting/PostNotification_Encrypt", "ann", "ann", "{}")));
        assertEquals("1 {\"commentCount\":0,\"notificationCount\":2}", call("SysSetting/PostUnReadCount2", "ann", "ann", "{}"));
        // Deleting another user's notice is refused.
        assertEquals("0 ", call("SysSetting/PostDeleteNotice", "ann", "ann", "{notificationId:3}"));
        call("SysSetting/PostDeleteNotice", "ann", "ann", "{notificationId:1}");
        call("SysSetting/PostSetReading", "ann", 2, "{readedId:2,type:1}");
        // After she deletes 1 and reads 2, only 2 is listed for her and nothing is unread. The
        // other user still gets 3 and 1.
        assertEquals("1 [2]", ids(call("SysSetting/PostNotification_Encrypt", "ann", "ann", "{}")));
        assertEquals("1 {\"commentCount\":0,\"notificationCount\":0}", call("SysSetting/PostUnReadCount2", "ann", "ann", "{}"));
        assertEquals("1 [3,1]", ids(call("SysSetting/PostNotification_Encrypt", "bob", "bob", "{}")));

        // Announcements come one at a time for her: 2 first, then 1 once 2 is read, then nothing
        // after both are read.
        assertEquals("1 [2]", ids(call("SysSetting/PostAnnouncement_Encrypt", "ann", "ann", "{}")));
        call("SysSetting/PostSetReading", "ann", 2, "{readedId:2,type:2}");
        assertEquals("1 [1]", ids(call("SysSetting/PostAnnouncement_Encrypt", "ann", "ann", "{}")));
        call("SysSetting/PostSetReading", "ann", 1, "{readedId:1,type:2}");
        assertEquals("1 ", call("SysSetting/PostAnnouncement_Encrypt", "ann", "ann", "{}"));
    }
}
