package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;

import static server.Server.encrypt;
import static server.Server.fail;
import static server.Server.ok;
import static server.Server.reply;

/**
 * The daily sentence paths of the server's replacement: the sentence of the day and by id, the
 * history list, comments (hot and all, add, delete, praise, report), submissions, the replies to
 * a user's comments with their read marks, notifications, the unread count and announcements.
 * Sentences are seeded once from stubs/server-data/sentences.json, the last shown today and each
 * earlier one a day before; an accepted submission is shown on the next free day. A sentence is
 * public from its showDate on. Notifications and announcements are for one user (toUserGuid) or
 * for all; the server's data file holds them, with the users that read or deleted each.
 */
final class SentenceRoutes {

    private static final String SEED = "stubs/server-data/sentences.json";
    /** Comments praised at least this often are hot, the most praised first, at most HOT_MAX. */
    private static final int HOT_PRAISES = 1;
    private static final int HOT_MAX = 10;
    private static final DateTimeFormatter DAY = DateTimeFormatter.BASIC_ISO_DATE;

    /** A path for signed-in users: the Cookie's uid must name one. */
    private interface UserRoute {
        JsonElement handle(Server.Request request, JsonObject user) throws Exception;
    }

    static void register(Server server) throws IOException {
        JsonObject sentences = server.table("sentences");
        if (sentences.size() == 0) {
            JsonArray seed = JsonParser.parseString(Files.readString(Paths.get(SEED))).getAsJsonArray();
            LocalDate day = LocalDate.now().minusDays(seed.size() - 1);
            for (JsonElement sentence : seed) {
                add(sentences, sentence.getAsJsonObject(), day);
                day = day.plusDays(1);
            }
        }

        // Home's header: no Cookie.
        server.route("Diary/PostArticleSentence_Encrypt", request -> {
            List<JsonObject> shown = shown(server);
            return shown.isEmpty() ? fail(0, "暂无句子") : ok(encrypt(sentenceView(server, shown.get(0))));
        });
        // The Cookie's uid is the sentence id.
        server.route("Diary/PostArticleDetail_Encrypt", request -> {
            JsonObject sentence = sentence(server, request.uid);
            return sentence == null ? fail(0, "句子不存在") : ok(encrypt(sentenceView(server, sentence)));
        });
        // Newest first, before lastShowDate when one is sent.
        route(server, "Diary/PostArticleList_Encrypt", (request, user) -> {
            String last = request.get("lastShowDate");
            JsonArray page = new JsonArray();
            for (JsonObject sentence : shown(server)) {
                if ((last == null || last.isEmpty() || sentence.get("showDate").getAsString().compareTo(last) < 0)
                        && page.size() < request.body.get("pageSize").getAsInt()) {
                    page.add(sentenceView(server, sentence));
                }
            }
            return ok(encrypt(page));
        });
        route(server, "Diary/PostHotCommentList_Encrypt", (request, user) -> commentPage(server, request, true));
        route(server, "Diary/PostCommentList_Encrypt", (request, user) -> commentPage(server, request, false));
        // A reply to another user's comment goes to that user's replies.
        route(server, "Diary/PostAddComment", (request, user) -> {
            JsonObject sentence = sentence(server, request.get("articleId"));
            String content = request.get("content");
            int parentId = request.body.has("parentId") ? request.body.get("parentId").getAsInt() : 0;
            JsonObject parent = comment(server, String.valueOf(parentId));
            if (user.has("isBanComment") && user.get("isBanComment").getAsInt() == 1) {
                return fail(0, "你已被禁止评论");
            }
            if (sentence == null) {
                return fail(0, "句子不存在");
            }
            if (content == null || content.trim().isEmpty()) {
                return fail(0, "评论内容不能为空");
            }
            if (parentId != 0 && parent == null) {
                return fail(0, "该评论已删除");
            }
            JsonObject comment = new JsonObject();
            comment.addProperty("id", nextId(server.table("comments")));
            comment.add("articleId", sentence.get("id"));
            comment.addProperty("userGuid", request.uid);
            comment.addProperty("parentId", parentId);
            comment.addProperty("exUserGuid", parent == null ? "" : parent.get("userGuid").getAsString());
            comment.addProperty("content", content.trim());
            comment.addProperty("createDate", stamp());
            comment.addProperty("isDelete", 0);
            comment.add("praisedBy", new JsonArray());
            server.table("comments").add(comment.get("id").getAsString(), comment);
            if (parent != null && !parent.get("userGuid").getAsString().equals(request.uid)) {
                JsonObject record = new JsonObject();
                record.addProperty("id", nextId(server.table("replies")));
                record.add("userGuid", parent.get("userGuid"));
                record.add("commentId", comment.get("id"));
                record.addProperty("isReaded", 0);
                server.table("replies").add(record.get("id").getAsString(), record);
            }
            return reply(1, "评论成功", encrypt(commentView(server, comment, request.uid)));
        });
        // Only the author deletes; the reply it made leaves the other user's replies.
        route(server, "Diary/PostDeleteComment", (request, user) -> {
            JsonObject comment = comment(server, request.get("commentId"));
            if (comment == null) {
                return fail(0, "评论不存在");
            }
            if (!comment.get("userGuid").getAsString().equals(request.uid)) {
                return fail(0, "只能删除自己的评论");
            }
            comment.addProperty("isDelete", 1);
            server.table("replies").entrySet().removeIf(record ->
                    record.getValue().getAsJsonObject().get("commentId").equals(comment.get("id")));
            return ok("");
        });
        // type 1 praises, 2 takes the praise back.
        route(server, "Diary/PostPraiseComment", (request, user) -> {
            JsonObject comment = comment(server, request.get("commentId"));
            if (comment == null) {
                return fail(0, "评论不存在");
            }
            JsonArray praisedBy = comment.getAsJsonArray("praisedBy");
            praisedBy.remove(new JsonPrimitive(request.uid));
            if (request.body.get("type").getAsInt() == 1) {
                praisedBy.add(request.uid);
            }
            return ok("");
        });
        // One report a user and comment, never of one's own.
        route(server, "Diary/PostReportComment", (request, user) -> {
            JsonObject comment = comment(server, request.get("commentId"));
            if (comment == null) {
                return fail(0, "评论不存在");
            }
            if (comment.get("userGuid").getAsString().equals(request.uid)) {
                return fail(0, "不能举报自己的评论");
            }
            String key = comment.get("id").getAsString() + "|" + request.uid;
            if (server.table("reports").has(key)) {
                return fail(0, "你已举报过该评论");
            }
            JsonObject report = new JsonObject();
            report.add("commentId", comment.get("id"));
            report.add("reportedUserGuid", comment.get("userGuid"));
            report.addProperty("userGuid", request.uid);
            report.add("type", request.body.get("type"));
            report.addProperty("createDate", stamp());
            server.table("reports").add(key, report);
            return reply(1, "举报成功", null);
        });
        // Accepted when title and content are given and the content is new; shown on the next
        // free day, which the submitter is told by a notification.
        route(server, "Diary/PostSubmitArticle", (request, user) -> {
            String title = String.valueOf(request.get("title")).trim();
            String content = String.valueOf(request.get("content")).trim();
            if (request.get("title") == null || request.get("content") == null || title.isEmpty() || content.isEmpty()) {
                return fail(0, "标题和内容不能为空");
            }
            LocalDate day = LocalDate.now();
            for (Map.Entry<String, JsonElement> entry : server.table("sentences").entrySet()) {
                JsonObject sentence = entry.getValue().getAsJsonObject();
                if (sentence.get("content").getAsString().equals(content)) {
                    return fail(0, "该内容已被收录");
                }
                LocalDate shown = LocalDate.parse(sentence.get("showDate").getAsString(), DAY);
                day = shown.isBefore(day) ? day : shown.plusDays(1);
            }
            JsonObject sentence = new JsonObject();
            sentence.addProperty("title", title);
            sentence.addProperty("author", request.get("author"));
            sentence.addProperty("content", content);
            sentence.addProperty("sentence", content.split("\n")[0]);
            sentence.addProperty("type", request.get("type"));
            sentence.addProperty("userGuid", request.uid);
            add(server.table("sentences"), sentence, day);
            JsonObject notice = new JsonObject();
            notice.addProperty("id", nextId(server.table("notifications")));
            notice.addProperty("title", "投稿已收录");
            notice.addProperty("content", String.format("你投稿的《%s》将于 %s 刊出", title, day));
            notice.addProperty("createDate", stamp());
            notice.addProperty("type", 2);
            notice.addProperty("toUserGuid", request.uid);
            server.table("notifications").add(notice.get("id").getAsString(), notice);
            return reply(1, "投稿成功", null);
        });

        // The replies to the user's comments, newest first, before lastId when one is sent.
        route(server, "Diary/PostUserCommentList_Encrypt", (request, user) -> {
            int lastId = request.body.get("lastId").getAsInt();
            JsonArray page = new JsonArray();
            for (JsonObject record : sorted(server.table("replies"), "id")) {
                int id = record.get("id").getAsInt();
                if (record.get("userGuid").getAsString().equals(request.uid) && (lastId == 0 || id < lastId)
                        && page.size() < request.body.get("pageSize").getAsInt()) {
                    JsonObject comment = comment(server, record.get("commentId").getAsString());
                    JsonObject reply = commentView(server, comment, request.uid);
                    reply.addProperty("recordId", id);
                    reply.add("isReaded", record.get("isReaded"));
                    reply.add("showDate", sentence(server, comment.get("articleId").getAsString()).get("showDate"));
                    page.add(reply);
                }
            }
            return ok(encrypt(page));
        });
        route(server, "Diary/PostSetUserReadComment", (request, user) -> {
            boolean found = false;
            for (JsonObject record : sorted(server.table("replies"), "id")) {
                if (record.get("userGuid").getAsString().equals(request.uid)
                        && record.get("commentId").getAsString().equals(request.get("commentId"))) {
                    record.addProperty("isReaded", 1);
                    found = true;
                }
            }
            return found ? ok("") : fail(0, "回复不存在");
        });
        route(server, "Diary/PostDelUserReadRecord", (request, user) -> {
            JsonElement record = server.table("replies").get(String.valueOf(request.get("recordId")));
            if (record == null || !record.getAsJsonObject().get("userGuid").getAsString().equals(request.uid)) {
                return fail(0, "记录不存在");
            }
            server.table("replies").remove(request.get("recordId"));
            return ok("");
        });

        route(server, "SysSetting/PostNotification_Encrypt", (request, user) -> {
            JsonArray list = new JsonArray();
            for (JsonObject notice : notices(server, "notifications", request.uid)) {
                list.add(noticeView(notice, request.uid));
            }
            return ok(encrypt(list));
        });
        route(server, "SysSetting/PostDeleteNotice", (request, user) -> {
            JsonObject notice = notice(server, "notifications", request.uid, request.get("notificationId"));
            if (notice == null) {
                return fail(0, "消息不存在");
            }
            users(notice, "deletedBy").add(request.uid);
            return ok("");
        });
        // type 1 a notification, 2 an announcement.
        route(server, "SysSetting/PostSetReading", (request, user) -> {
            String table = request.body.get("type").getAsInt() == 2 ? "announcements" : "notifications";
            JsonObject notice = notice(server, table, request.uid, request.get("readedId"));
            if (notice == null) {
                return fail(0, "消息不存在");
            }
            users(notice, "readBy").remove(new JsonPrimitive(request.uid));
            users(notice, "readBy").add(request.uid);
            return ok("");
        });
        // Not encrypted: the app reads the counts as they are.
        route(server, "SysSetting/PostUnReadCount2", (request, user) -> {
            int comments = 0;
            for (JsonObject record : sorted(server.table("replies"), "id")) {
                if (record.get("userGuid").getAsString().equals(request.uid) && record.get("isReaded").getAsInt() == 0) {
                    comments++;
                }
            }
            int notifications = 0;
            for (JsonObject notice : notices(server, "notifications", request.uid)) {
                notifications += noticeView(notice, request.uid).get("isReaded").getAsInt() == 0 ? 1 : 0;
            }
            JsonObject count = new JsonObject();
            count.addProperty("commentCount", comments);
            count.addProperty("notificationCount", notifications);
            return ok(count);
        });
        // The newest announcement the user has not read; none gives no Result.
        route(server, "SysSetting/PostAnnouncement_Encrypt", (request, user) -> {
            for (JsonObject announcement : notices(server, "announcements", request.uid)) {
                JsonObject view = noticeView(announcement, request.uid);
                if (view.get("isReaded").getAsInt() == 0) {
                    return ok(encrypt(view));
                }
            }
            return ok(null);
        });
    }

    private static void route(Server server, String path, UserRoute route) {
        server.route(path, request -> {
            JsonObject user = server.user(request.uid);
            return user == null ? fail(404, "账号已注销，请重新登录") : route.handle(request, user);
        });
    }

    // ---------------- sentences ----------------

    private static void add(JsonObject sentences, JsonObject sentence, LocalDate day) {
        sentence.addProperty("id", nextId(sentences));
        sentence.addProperty("showDate", day.format(DAY));
        sentence.addProperty("createDate", stamp());
        sentences.add(sentence.get("id").getAsString(), sentence);
    }

    /** The sentences shown so far, the newest first. */
    private static List<JsonObject> shown(Server server) {
        List<JsonObject> shown = new ArrayList<>();
        String today = LocalDate.now().format(DAY);
        for (JsonObject sentence : sorted(server.table("sentences"), "showDate")) {
            if (sentence.get("showDate").getAsString().compareTo(today) <= 0) {
                shown.add(sentence);
            }
        }
        return shown;
    }

    /** A sentence already shown, or null. */
    private static JsonObject sentence(Server server, String id) {
        for (JsonObject sentence : shown(server)) {
            if (sentence.get("id").getAsString().equals(id)) {
                return sentence;
            }
        }
        return null;
    }

    private static JsonObject sentenceView(Server server, JsonObject sentence) {
        JsonObject view = sentence.deepCopy();
        List<JsonObject> comments = comments(server, sentence.get("id").getAsString());
        view.addProperty("commentCount", comments.size());
        view.addProperty("hotCommentCount", hot(comments).size());
        return view;
    }

    // ---------------- comments ----------------

    /** A comment not deleted, or null. */
    private static JsonObject comment(Server server, String id) {
        JsonElement comment = id == null ? null : server.table("comments").get(id);
        return comment == null || comment.getAsJsonObject().get("isDelete").getAsInt() == 1 ? null : comment.getAsJsonObject();
    }

    /** The comments of a sentence not deleted, the newest first. */
    private static List<JsonObject> comments(Server server, String articleId) {
        List<JsonObject> comments = new ArrayList<>();
        for (JsonObject comment : sorted(server.table("comments"), "id")) {
            if (comment.get("articleId").getAsString().equals(articleId) && comment.get("isDelete").getAsInt() == 0) {
                comments.add(comment);
            }
        }
        return comments;
    }

    private static List<JsonObject> hot(List<JsonObject> comments) {
        List<JsonObject> hot = new ArrayList<>();
        for (JsonObject comment : comments) {
            if (comment.getAsJsonArray("praisedBy").size() >= HOT_PRAISES) {
                hot.add(comment);
            }
        }
        hot.sort(Comparator.comparingInt(comment -> -comment.getAsJsonArray("praisedBy").size()));
        return hot.subList(0, Math.min(HOT_MAX, hot.size()));
    }

    private static JsonObject commentPage(Server server, Server.Request request, boolean hot) {
        JsonObject sentence = sentence(server, request.get("articleId"));
        if (sentence == null) {
            return fail(0, "句子不存在");
        }
        List<JsonObject> comments = comments(server, sentence.get("id").getAsString());
        int lastId = request.body.get("lastId").getAsInt();
        JsonArray page = new JsonArray();
        for (JsonObject comment : hot ? hot(comments) : comments) {
            if ((lastId == 0 || comment.get("id").getAsInt() < lastId) && page.size() < request.body.get("pageSize").getAsInt()) {
                page.add(commentView(server, comment, request.uid));
            }
        }
        return ok(encrypt(page));
    }

    /** A comment as the viewer sees it: its author, its praise, and the comment it replies to. */
    private static JsonObject commentView(Server server, JsonObject comment, String viewer) {
        JsonObject view = comment.deepCopy();
        JsonArray praisedBy = view.getAsJsonArray("praisedBy");
        view.remove("praisedBy");
        view.addProperty("praiseCount", praisedBy.size());
        view.addProperty("isPraise", praisedBy.contains(new JsonPrimitive(viewer)) ? 1 : 0);
        JsonObject author = server.user(comment.get("userGuid").getAsString());
        for (String field : new String[]{"nickname", "avatarUrl", "sex", "vipType"}) {
            if (author != null && author.has(field)) {
                view.add(field, author.get(field));
            }
        }
        JsonElement parent = server.table("comments").get(comment.get("parentId").getAsString());
        if (parent != null) {
            JsonObject child = new JsonObject();
            JsonObject parentAuthor = server.user(parent.getAsJsonObject().get("userGuid").getAsString());
            child.add("userGuid", parent.getAsJsonObject().get("userGuid"));
            child.add("nickname", parentAuthor == null ? null : parentAuthor.get("nickname"));
            child.add("content", parent.getAsJsonObject().get("content"));
            child.add("isDelete", parent.getAsJsonObject().get("isDelete"));
            view.add("children", child);
        }
        return view;
    }

    // ---------------- notifications and announcements ----------------

    /** Those for the user (toUserGuid empty for all) that the user has not deleted, the newest first. */
    private static List<JsonObject> notices(Server server, String table, String user) {
        List<JsonObject> notices = new ArrayList<>();
        for (JsonObject notice : sorted(server.table(table), "id")) {
            JsonElement to = notice.get("toUserGuid");
            if ((to == null || to.getAsString().isEmpty() || to.getAsString().equals(user))
                    && !users(notice, "deletedBy").contains(new JsonPrimitive(user))) {
                notices.add(notice);
            }
        }
        return notices;
    }

    private static JsonObject notice(Server server, String table, String user, String id) {
        for (JsonObject notice : notices(server, table, user)) {
            if (notice.get("id").getAsString().equals(id)) {
                return notice;
            }
        }
        return null;
    }

    private static JsonObject noticeView(JsonObject notice, String user) {
        JsonObject view = notice.deepCopy();
        view.addProperty("isReaded", notice.has("readBy")
                && notice.getAsJsonArray("readBy").contains(new JsonPrimitive(user)) ? 1 : 0);
        view.remove("readBy");
        view.remove("deletedBy");
        return view;
    }

    /** The guids kept under that name, made when first asked. */
    private static JsonArray users(JsonObject notice, String name) {
        if (!notice.has(name)) {
            notice.add(name, new JsonArray());
        }
        return notice.getAsJsonArray(name);
    }

    // ---------------- helpers ----------------

    /** The rows of a table, the highest value of the field first. */
    private static List<JsonObject> sorted(JsonObject table, String field) {
        List<JsonObject> rows = new ArrayList<>();
        for (Map.Entry<String, JsonElement> entry : table.entrySet()) {
            rows.add(entry.getValue().getAsJsonObject());
        }
        rows.sort(Comparator.comparing((JsonObject row) -> row.get(field).getAsString(),
                Comparator.comparingInt(String::length).thenComparing(Comparator.naturalOrder())).reversed());
        return rows;
    }

    private static int nextId(JsonObject table) {
        int max = 0;
        for (String id : table.keySet()) {
            max = Math.max(max, Integer.parseInt(id));
        }
        return max + 1;
    }

    /** Now as the app's dates: yyyyMMddHHmmss. */
    private static String stamp() {
        return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
    }
}
