package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import app.support.RequestSigner;

import static server.Server.fail;
import static server.Server.ok;

/**
 * The diary paths of the server's replacement: categories, diaries and the changes since a time
 * the app names, and the stand-in for Qiniu's storage: an upload token, form uploads that store a
 * file under its key, and the files served back at the server's root (the users' imgDomain). Per
 * user (guid), the table "categories" keeps categories by id, "diaries" diaries by localDiaryId
 * and "deletedDiaries" those deleted for good; "files" keeps the files by key. Each change gets a
 * new syncTimestamp (milliseconds, always rising), which the app sends back as the time it has.
 */
final class DiaryRoutes {

    /** Fields of a diary request that are not the diary's own. */
    private static final Set<String> NOT_STORED = Set.of("versionNum", "versionGuid", "type", "diaryId",
            "fromType", "compareTimestamp", "newCompareTimestamp", "delTimestamp");
    private static final Pattern NAME = Pattern.compile("name=\"([^\"]*)\"");

    static void register(Server server) {
        userRoute(server, "Diary/v2PostCategoryList", request -> {
            JsonArray list = new JsonArray();
            mine(server, "categories", request).entrySet().forEach(entry -> list.add(entry.getValue()));
            return ok(Server.encrypt(list));
        });
        // New (type 1) or edited (type 2), the category is kept as sent, under the app's id.
        userRoute(server, "Diary/v2PostEditCategory", request -> {
            JsonObject category = new JsonObject();
            for (String name : new String[]{"name", "colorHex", "updateDate", "createDate", "sort"}) {
                category.add(name, request.body.get(name));
            }
            category.addProperty("id", request.get("localId"));
            category.addProperty("localId", request.get("localId"));
            category.addProperty("userGuid", request.uid);
            mine(server, "categories", request).add(request.get("localId"), category);
            return ok(Server.encrypt(category));
        });
        // The diaries of a deleted category become uncategorised, a change the other installs pull.
        userRoute(server, "Diary/v2PostDeleteCategory", request -> {
            for (String id : request.get("categoryIds").split(",")) {
                mine(server, "categories", request).remove(id);
                for (Map.Entry<String, JsonElement> entry : mine(server, "diaries", request).entrySet()) {
                    JsonObject diary = entry.getValue().getAsJsonObject();
                    if (id.equals(diary.get("categoryId").getAsString())) {
                        changed(server, diary).addProperty("categoryId", "");
                    }
                }
            }
            return ok("");
        });
        userRoute(server, "Diary/v2PostFetchDiaryChanges", request ->
                ok(Server.encrypt(changes(server, request, "newSyncTimestamp", "delSyncTimestamp"))));
        // type 1 a new diary, 2 an update; an update of a diary the server no longer has is 8.
        userRoute(server, "Diary/v2PostEditDiary", request -> {
            JsonObject diaries = mine(server, "diaries", request);
            JsonObject diary = find(diaries, request.get("diaryId"), request.get("localDiaryId"));
            if (diary == null && request.body.get("type").getAsInt() == 2) {
                return fail(8, "日记已被删除");
            }
            if (diary == null) {
                diary = new JsonObject();
                diary.addProperty("diaryId", String.valueOf(next(server, "diaryId")));
                diary.addProperty("fromType", 1);
                diaries.add(request.get("localDiaryId"), diary);
            }
            for (Map.Entry<String, JsonElement> field : request.body.entrySet()) {
                if (!NOT_STORED.contains(field.getKey())) {
                    diary.add(field.getKey(), field.getValue());
                }
            }
            changed(server, diary);
            JsonObject reply = changes(server, request, "newCompareTimestamp", "delTimestamp");
            reply.add("editModel", diary);
            return ok(Server.encrypt(reply));
        });
        // To the dustbin (isDelete 1) and back (0).
        userRoute(server, "Diary/v2PostFalseDeleteDiary", request -> {
            for (JsonElement element : JsonParser.parseString(request.get("targetList")).getAsJsonArray()) {
                JsonObject target = element.getAsJsonObject();
                JsonObject diary = find(mine(server, "diaries", request), target.get("diaryId").getAsString(),
                        target.has("localDiaryId") ? target.get("localDiaryId").getAsString() : null);
                if (diary != null) {
                    diary.add("isDelete", target.get("isDelete"));
                    changed(server, diary).add("updateDate", target.get("updateDate"));
                }
            }
            return ok(Server.encrypt(changes(server, request, "newCompareTimestamp", "delTimestamp")));
        });
        // Deleted for good: gone from "diaries", kept in "deletedDiaries" for the other installs.
        userRoute(server, "Diary/v2PostDeleteDiary", request -> {
            JsonObject diaries = mine(server, "diaries", request);
            List<JsonObject> purged = new ArrayList<>();
            for (String id : split(request.get("diaryIds"))) {
                purged.add(find(diaries, id, null));
            }
            for (String localId : split(request.get("localDiaryIds"))) {
                purged.add(find(diaries, null, localId));
            }
            for (JsonObject diary : purged) {
                if (diary != null) {
                    JsonObject deleted = new JsonObject();
                    deleted.add("diaryId", diary.get("diaryId"));
                    deleted.add("localDiaryId", diary.get("localDiaryId"));
                    diaries.remove(diary.get("localDiaryId").getAsString());
                    mine(server, "deletedDiaries", request).add(diary.get("localDiaryId").getAsString(), changed(server, deleted));
                }
            }
            return ok("");
        });
        userRoute(server, "Diary/v2PostMoveDiaryCategory", request -> {
            JsonObject diary = find(mine(server, "diaries", request), request.get("diaryId"), request.get("localDiaryId"));
            if (diary != null) {
                diary.addProperty("categoryId", request.get("categoryId"));
                changed(server, diary).addProperty("updateDate", request.get("updateDate"));
            }
            return ok(Server.encrypt(changes(server, request, "newCompareTimestamp", "delTimestamp")));
        });
        server.route("QiniuManage/v2PostQiniuOperation", request -> {
            if (!"upload".equals(request.get("tokenType"))) {
                return fail(0, "tokenType");
            }
            JsonObject token = new JsonObject();
            token.addProperty("mediaUpToken", upToken(server));
            return ok(Server.encrypt(token));
        });
        server.serve("", exchange -> {
            try {
                files(server, exchange);
            } catch (Exception e) {
                e.printStackTrace();
                send(exchange, 500, error(String.valueOf(e)).toString().getBytes(StandardCharsets.UTF_8), "application/json");
            }
        });
    }

    /**
     * An upload token as Qiniu writes them, "accessKey:sign:policy", the policy (scope and deadline)
     * in URL-safe Base64 and signed with the server's secret key.
     */
    static String upToken(Server server) throws Exception {
        JsonObject policy = new JsonObject();
        policy.addProperty("scope", "moji");
        policy.addProperty("deadline", System.currentTimeMillis() / 1000 + 3600);
        String encoded = Base64.getUrlEncoder().encodeToString(policy.toString().getBytes(StandardCharsets.UTF_8));
        return "moji:" + sign(server, encoded) + ":" + encoded;
    }

    /** A route of a user's own data: 404 when the Cookie names no account. */
    private static void userRoute(Server server, String path, Server.Route route) {
        server.route(path, request -> server.user(request.uid) == null ? fail(404, "账号已注销") : route.handle(request));
    }

    /** The request's user's part of the table, made when first asked. */
    private static JsonObject mine(Server server, String table, Server.Request request) {
        JsonObject all = server.table(table);
        if (!all.has(request.uid)) {
            all.add(request.uid, new JsonObject());
        }
        return all.getAsJsonObject(request.uid);
    }

    /** By the server's id when one is given (not "0"), else by the app's localDiaryId. */
    private static JsonObject find(JsonObject diaries, String diaryId, String localDiaryId) {
        if (diaryId == null || diaryId.isEmpty() || diaryId.equals("0")) {
            JsonElement diary = localDiaryId == null ? null : diaries.get(localDiaryId);
            return diary == null ? null : diary.getAsJsonObject();
        }
        for (Map.Entry<String, JsonElement> entry : diaries.entrySet()) {
            if (diaryId.equals(entry.getValue().getAsJsonObject().get("diaryId").getAsString())) {
                return entry.getValue().getAsJsonObject();
            }
        }
        return null;
    }

    /** EditDiary: the user's diaries changed, and deleted, after the times the request names. */
    private static JsonObject changes(Server server, Server.Request request, String since, String deletedSince) {
        JsonObject changes = new JsonObject();
        changes.add("updateList", after(mine(server, "diaries", request), request.get(since)));
        changes.add("deleteList", after(mine(server, "deletedDiaries", request), request.get(deletedSince)));
        changes.addProperty("isGetNext", 0);
        return changes;
    }

    private static JsonArray after(JsonObject table, String time) {
        long since = time == null || time.isEmpty() ? 0 : Long.parseLong(time);
        JsonArray list = new JsonArray();
        for (Map.Entry<String, JsonElement> entry : table.entrySet()) {
            if (entry.getValue().getAsJsonObject().get("syncTimestamp").getAsLong() > since) {
                list.add(entry.getValue());
            }
        }
        return list;
    }

    /** Gives the record a new syncTimestamp. */
    private static JsonObject changed(Server server, JsonObject record) {
        long last = server.table("sync").has("time") ? server.table("sync").get("time").getAsLong() : 0;
        long time = Math.max(System.currentTimeMillis(), last + 1);
        server.table("sync").addProperty("time", time);
        record.addProperty("syncTimestamp", String.valueOf(time));
        return record;
    }

    private static int next(Server server, String counter) {
        JsonObject sync = server.table("sync");
        int value = sync.has(counter) ? sync.get(counter).getAsInt() + 1 : 1;
        sync.addProperty(counter, value);
        return value;
    }

    private static String[] split(String list) {
        return list == null || list.isEmpty() ? new String[0] : list.split(",");
    }

    // ---------------- files ----------------

    /**
     * POST: Qiniu's form upload (token, key, file, crc32 and the x: fields); the file is kept under
     * its key unless one is there already ("file exists"), and the uploader's imgDomain becomes
     * the address the upload came to. GET: the file under the path's key.
     */
    private static void files(Server server, HttpExchange exchange) throws Exception {
        if ("GET".equals(exchange.getRequestMethod())) {
            String key = exchange.getRequestURI().getPath().substring(1);
            JsonElement file;
            synchronized (server) {
                file = server.table("files").get(key);
            }
            byte[] bytes = file == null ? new byte[0] : Base64.getDecoder().decode(file.getAsJsonObject().get("data").getAsString());
            String type = URLConnection.guessContentTypeFromName(key);
            send(exchange, file == null ? 404 : 200, bytes, type == null ? "application/octet-stream" : type);
            return;
        }
        Map<String, byte[]> parts = parts(exchange);
        byte[] data = parts.get("file");
        String key = text(parts, "key");
        String localId = text(parts, "x:localId");
        CRC32 crc = new CRC32();
        crc.update(data == null ? new byte[0] : data);
        JsonObject reply;
        int status;
        synchronized (server) {
            String[] token = String.valueOf(text(parts, "token")).split(":");
            // token[0], the access key, is never compared with anything: every token is checked
            // against the one secret key kept in the table "qiniu". Qiniu instead looks up the
            // secret key by the token's access key and refuses an unknown one.
            if (token.length != 3 || !sign(server, token[2]).equals(token[1])
                    || JsonParser.parseString(new String(Base64.getUrlDecoder().decode(token[2]), StandardCharsets.UTF_8))
                    .getAsJsonObject().get("deadline").getAsLong() < System.currentTimeMillis() / 1000) {
                status = 401;
                reply = error("bad token");
            } else if (localId != null && !RequestSigner.hashPair(localId, text(parts, "x:fileType")).equals(text(parts, "x:mtoken"))) {
                status = 401;
                reply = error("bad mtoken");
            } else if (data == null || key == null
                    || parts.containsKey("crc32") && !String.valueOf(crc.getValue()).equals(text(parts, "crc32"))) {
                status = 406;
                reply = error("crc32 not match");
            } else if (server.table("files").has(key)) {
                status = 614;
                reply = error("file exists");
            } else {
                JsonObject file = new JsonObject();
                file.addProperty("uid", text(parts, "x:uid"));
                file.addProperty("data", Base64.getEncoder().encodeToString(data));
                server.table("files").add(key, file);
                JsonObject user = server.user(text(parts, "x:uid"));
                if (user != null) {
                    user.addProperty("imgDomain", "http://" + exchange.getRequestHeaders().getFirst("Host") + "/");
                }
                server.save();
                status = 200;
                reply = new JsonObject();
                reply.addProperty("key", key);
                // The hash returned is the CRC32 in hex. Qiniu's hash is its own etag of the
                // content, which is derived from SHA-1, so the two never match.
                reply.addProperty("hash", Long.toHexString(crc.getValue()));
            }
        }
        send(exchange, status, reply.toString().getBytes(StandardCharsets.UTF_8), "application/json");
    }

    /** The fields of a multipart/form-data body by name (ISO-8859-1 keeps each byte one char). */
    private static Map<String, byte[]> parts(HttpExchange exchange) throws IOException {
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
        Map<String, byte[]> parts = new HashMap<>();
        if (type == null || !type.contains("boundary=")) {
            return parts;
        }
        for (String part : body.split(Pattern.quote("--" + type.substring(type.indexOf("boundary=") + 9)))) {
            int head = part.indexOf("\r\n\r\n");
            Matcher name = NAME.matcher(part);
            if (head > 0 && name.find() && name.start() < head && part.endsWith("\r\n")) {
                parts.put(name.group(1), part.substring(head + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1));
            }
        }
        return parts;
    }

    private static String text(Map<String, byte[]> parts, String name) {
        byte[] value = parts.get(name);
        return value == null ? null : new String(value, StandardCharsets.UTF_8);
    }

    /** URL-safe Base64 of the HMAC-SHA1 of the text with the server's secret key (made once, kept). */
    private static String sign(Server server, String text) throws Exception {
        JsonObject keys = server.table("qiniu");
        if (!keys.has("secretKey")) {
            byte[] secret = new byte[20];
            new SecureRandom().nextBytes(secret);
            keys.addProperty("secretKey", Base64.getEncoder().encodeToString(secret));
        }
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(Base64.getDecoder().decode(keys.get("secretKey").getAsString()), "HmacSHA1"));
        return Base64.getUrlEncoder().encodeToString(mac.doFinal(text.getBytes(StandardCharsets.UTF_8)));
    }

    private static JsonObject error(String message) {
        JsonObject error = new JsonObject();
        error.addProperty("error", message);
        return error;
    }

    private static void send(HttpExchange exchange, int status, byte[] bytes, String type) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
