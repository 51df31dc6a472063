package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

import app.util.CryptoUtils;

import static server.Server.fail;
import static server.Server.ok;
import static server.Server.reply;

/**
 * The account paths of the server's replacement: register, log in (e-mail, phone, WeChat, QQ),
 * the session check, verification codes, password reset and change, and the stand-ins for
 * WeChat's OAuth endpoints. Users are kept by guid in the table "users"; a user's password is kept
 * as the app sends it (CryptoUtils ciphertext) and never sent back.
 */
final class AccountRoutes {

    /** Login and register types: 1 e-mail, 2 WeChat, 3 QQ, 4 phone. */
    private static final String[] ACCOUNT_FIELDS = {null, "email", "wxUnionId", "qqOpenId", "phone"};
    private static final String[] QUERY_NAMES =
            {null, "emailRegisterQuery", "wxRegisterQuery", "qqRegisterQuery", "phoneRegisterQuery"};
    private static final SecureRandom random = new SecureRandom();

    static void register(Server server) {
        server.route("User/PostRegister", request -> {
            int type = request.body.get("type").getAsInt();
            JsonObject query = request.body.getAsJsonObject(QUERY_NAMES[type]);
            String account = query.get(ACCOUNT_FIELDS[type]).getAsString();
            if (!account.equals(request.uid)) {
                return fail(-1, "签名错误");
            }
            if (server.findUser(ACCOUNT_FIELDS[type], account) != null) {
                return fail(11, "该账号已注册");
            }
            String password = query.get("password").getAsString();
            return userReply(newUser(server, request, ACCOUNT_FIELDS[type], account, password));
        });
        // WeChat and QQ accounts are made on their first login.
        server.route("User/v2PostUserLogin", request -> {
            int type = request.body.get("type").getAsInt();
            JsonObject query = request.body.getAsJsonObject(QUERY_NAMES[type]);
            String account = query.get(ACCOUNT_FIELDS[type]).getAsString();
            if (!account.equals(request.uid)) {
                return fail(-1, "签名错误");
            }
            boolean social = type == 2 || type == 3;
            JsonObject user = server.findUser(ACCOUNT_FIELDS[type], account);
            if (user == null && social) {
                user = newUser(server, request, ACCOUNT_FIELDS[type], account, null);
            } else if (user == null) {
                return fail(0, "账号不存在");
            } else if (!social && !samePassword(user.get("password"), query.get("password").getAsString())) {
                return fail(0, "密码错误");
            }
            user.addProperty("lastLoginDate", Server.now());
            return userReply(user);
        });
        // The session check: 404 when the account is gone, 111 when the password changed after
        // the session's login.
        server.route("User/v2PostUserInfo", request -> {
            JsonObject user = server.user(request.uid);
            if (user == null) {
                return fail(404, "账号已注销，请重新登录");
            }
            String lastLogin = request.get("lastLoginDate");
            JsonElement changed = user.get("passwordDate");
            if (lastLogin != null && changed != null && lastLogin.compareTo(changed.getAsString()) < 0) {
                return fail(111, "密码已修改，请重新登录");
            }
            return userReply(user);
        });
        // Before a phone sign-up (12: send the SMS) or an e-mail account's cancel (code mailed).
        server.route("User/PostVerifyCode", request -> {
            if (request.uid.contains("@")) {
                return server.findUser("email", request.uid) == null ? fail(0, "账号不存在") : sendCode(server, request.uid);
            }
            return server.findUser("phone", request.uid) == null ? fail(12, "获取手机验证码") : fail(11, "该手机号已注册");
        });
        server.route("User/PostCheckPhone", request ->
                server.findUser("phone", request.uid) == null ? fail(0, "账号不存在") : ok(""));
        // With "email" in the body: a signed-in user binding it; else the account recovering.
        server.route("User/PostSendEmailCode", request -> {
            String email = request.get("email");
            if (email != null) {
                return server.user(request.uid) == null ? fail(404, "账号已注销")
                        : server.findUser("email", email) != null ? fail(11, "该邮箱已被绑定") : sendCode(server, email);
            }
            return server.findUser("email", request.uid) == null ? fail(0, "账号不存在") : sendCode(server, request.uid);
        });
        server.route("User/PostVerifyEmailCode", request -> {
            JsonElement code = server.table("codes").get(request.uid);
            if (code == null || !code.getAsString().equals(request.get("code"))) {
                return fail(0, "验证码错误");
            }
            server.table("codes").remove(request.uid);
            return ok("");
        });
        // type 1 e-mail, 2 phone
        server.route("User/PostResetPassword", request -> {
            JsonObject user = server.findUser("1".equals(request.data) ? "email" : "phone", request.uid);
            return user == null ? fail(0, "账号不存在") : ok(setPassword(user, request.get("password")));
        });
        server.route("User/PostModifyPassword", request -> {
            JsonObject user = server.user(request.uid);
            if (user == null) {
                return fail(404, "账号已注销");
            }
            if (!samePassword(user.get("password"), request.get("oldPassword"))) {
                return fail(0, "原密码错误");
            }
            return ok(setPassword(user, request.get("newPassword")));
        });

        // Stand-ins for WeChat's OAuth endpoints: the auth code that the WeChat app hands over
        // names the WeChat account, whose ids are derived from it.
        server.route("sns/oauth2/access_token", request -> {
            // Any non-empty code is accepted, and appid, secret and grant_type are not checked.
            // The reply carries a nickname but no refresh_token or scope. WeChat, by contrast,
            // accepts only a code it issued, and only once, checks the app's secret, and answers
            // with refresh_token and scope but no nickname.
            String code = request.query.get("code");
            if (code == null || code.isEmpty()) {
                return error(40029, "invalid code");
            }
            JsonObject token = new JsonObject();
            token.addProperty("access_token", UUID.randomUUID().toString());
            // expires_in is always 7200, but nothing here ever expires the token: sns/userinfo
            // accepts it for as long as the wxTokens table keeps it. A WeChat access token stops
            // working after that time.
            token.addProperty("expires_in", 7200);
            token.addProperty("openid", "o" + sha1(request.query.get("appid") + code).substring(0, 27));
            token.addProperty("unionid", "u" + sha1(code).substring(0, 27));
            token.addProperty("nickname", "微信用户" + code);
            server.table("wxTokens").add(token.get("access_token").getAsString(), token);
            return token;
        });
        server.route("sns/userinfo", request -> {
            JsonElement token = server.table("wxTokens").get(String.valueOf(request.query.get("access_token")));
            String openid = token == null ? null : token.getAsJsonObject().get("openid").getAsString();
            if (openid == null || !openid.equals(request.query.get("openid"))) {
                return error(40001, "invalid credential");
            }
            // Only openid, unionid and nickname are returned. WeChat's sns/userinfo also returns
            // the profile fields, such as sex and headimgurl.
            JsonObject info = new JsonObject();
            for (String name : new String[]{"openid", "unionid", "nickname"}) {
                info.add(name, token.getAsJsonObject().get(name));
            }
            return info;
        });
    }

    private static JsonObject newUser(Server server, Server.Request request, String field, String account,
                                      String password) {
        JsonObject user = new JsonObject();
        String guid = UUID.randomUUID().toString().replace("-", "").toUpperCase();
        user.addProperty("guid", guid);
        user.addProperty("nickname", request.get("nickname"));
        user.addProperty("sex", request.body.get("sex").getAsInt());
        user.addProperty(field, account);
        // The app keeps dates as yyyyMMddHHmmss, as its diaries do (the sample diary reads this one).
        user.addProperty("createDate", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()));
        String now = Server.now();
        user.addProperty("lastLoginDate", now);
        user.addProperty("passwordDate", now);
        user.addProperty("password", password);
        server.table("users").add(guid, user);
        return user;
    }

    /** Status 1 with the user's data encrypted, without the password; a banned user is told so. */
    private static JsonObject userReply(JsonObject user) {
        JsonObject sent = user.deepCopy();
        sent.remove("password");
        sent.remove("passwordDate");
        boolean banned = user.has("isBan") && user.get("isBan").getAsInt() == 1;
        return reply(1, banned ? "账号已被封禁" : "成功", Server.encrypt(sent));
    }

    /** Stores the new password; the session that set it is the new login, whose date is returned. */
    private static String setPassword(JsonObject user, String password) {
        String now = Server.now();
        user.addProperty("password", password);
        user.addProperty("passwordDate", now);
        user.addProperty("lastLoginDate", now);
        return now;
    }

    private static boolean samePassword(JsonElement stored, String sent) {
        return stored != null && !stored.isJsonNull() && sent != null
                && CryptoUtils.decrypt(stored.getAsString()).equals(CryptoUtils.decrypt(sent));
    }

    /** "Mails" a six-digit code: the server's log shows it, the table "codes" keeps it. */
    private static JsonObject sendCode(Server server, String email) {
        String code = String.format("%06d", random.nextInt(1000000));
        server.table("codes").addProperty(email, code);
        System.out.println("Code for " + email + ": " + code);
        return ok("");
    }

    private static JsonObject error(int code, String message) {
        JsonObject error = new JsonObject();
        error.addProperty("errcode", code);
        error.addProperty("errmsg", message);
        return error;
    }

    private static String sha1(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-1").digest(text.getBytes("UTF-8"))) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }
}
