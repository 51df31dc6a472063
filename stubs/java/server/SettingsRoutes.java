package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.UUID;

import app.util.CryptoUtils;

import static server.Server.fail;
import static server.Server.ok;

/**
 * The settings and profile paths of the server's replacement: profile edits, binding and unbinding
 * an e-mail, phone, WeChat or QQ, the privacy password, the avatar's upload token (DiaryRoutes
 * stores and serves the file), feedback (table "opinions"), account cancel, and membership:
 * prices, orders (table "orders") and the payment service's notice that an order was paid, which
 * makes its user a member.
 */
final class SettingsRoutes {

    /** Bind and unbind types: 1 e-mail, 2 WeChat, 3 QQ, 4 phone. */
    private static final String[] ACCOUNT_FIELDS = {null, "email", "wxUnionId", "qqOpenId", "phone"};
    private static final String[] QUERY_NAMES = {null, "emailRegisterQuery", "wxRegisterQuery", "qqRegisterQuery", "phoneRegisterQuery"};
    /** Half year, year, lifetime: the price and the reduced price. */
    private static final String[][] PRICES = {{"48", "38"}, {"88", "68"}, {"198", "158"}};

    static void register(Server server) {
        server.route("User/PostUpdateSex", request -> update(server, request, "sex"));
        server.route("User/PostUpdateNickname", request -> update(server, request, "nickname"));
        server.route("User/PostPrivacyPwd", request -> update(server, request, "privacyPwd"));
        server.route("User/PostClearPrivacyPwd", request -> {
            JsonObject user = server.user(request.uid);
            if (user == null) {
                return fail(404, "账号已注销");
            }
            user.addProperty("privacyPwd", "");
            return ok("");
        });
        // The avatar is a file uploaded under the key; its address is where the server serves it.
        server.route("User/PostUpdateAvatarUrl", request -> {
            JsonObject user = server.user(request.uid);
            if (user == null) {
                return fail(404, "账号已注销");
            }
            user.addProperty("avatarUrl", "http://127.0.0.1:" + server.getPort() + "/" + request.get("avatarUrl"));
            return ok(user.get("avatarUrl").getAsString());
        });
        server.route("User/PostBind", request -> {
            JsonObject user = server.user(request.uid);
            int type = request.body.get("type").getAsInt();
            if (user == null) {
                return fail(404, "账号已注销");
            }
            if (!String.valueOf(type).equals(request.data)) {
                return fail(-1, "签名错误");
            }
            JsonObject query = request.body.getAsJsonObject(QUERY_NAMES[type]);
            String account = query.get(ACCOUNT_FIELDS[type]).getAsString();
            if (server.findUser(ACCOUNT_FIELDS[type], account) != null) {
                return fail(11, "该账号已被绑定");
            }
            // An e-mail is bound with the code mailed to it; a phone's code was checked by the SMS service.
            if (type == 1) {
                JsonElement code = server.table("codes").get(account);
                if (code == null || !code.getAsString().equals(request.get("code"))) {
                    return fail(0, "验证码错误");
                }
                server.table("codes").remove(account);
            }
            user.addProperty(ACCOUNT_FIELDS[type], account);
            // The first e-mail or phone of a WeChat or QQ account brings the account's password.
            JsonElement password = query.get("password");
            if (password != null && !CryptoUtils.decrypt(password.getAsString()).isEmpty()) {
                user.addProperty("password", password.getAsString());
            }
            return ok("");
        });
        server.route("User/PostUnBund", request -> {
            JsonObject user = server.user(request.uid);
            int type = request.body.get("type").getAsInt();
            if (user == null) {
                return fail(404, "账号已注销");
            }
            if (!String.valueOf(type).equals(request.data)) {
                return fail(-1, "签名错误");
            }
            if ((type == 1 || type == 4) && !samePassword(user, CryptoUtils.decrypt(String.valueOf(request.get("password"))))) {
                return fail(0, "密码错误");
            }
            user.addProperty(ACCOUNT_FIELDS[type], "");
            return ok("");
        });
        server.route("QiniuManage/PostQiniuOperation", request -> {
            JsonObject token = new JsonObject();
            token.addProperty("userUpToken", DiaryRoutes.upToken(server));
            return ok(Server.encrypt(token));
        });
        server.route("SysSetting/PostOpinion", request -> {
            if (server.user(request.uid) == null) {
                return fail(404, "账号已注销");
            }
            JsonObject opinion = request.body.deepCopy();
            opinion.addProperty("guid", request.uid);
            opinion.addProperty("createDate", Server.now());
            server.table("opinions").add(UUID.randomUUID().toString(), opinion);
            return ok("");
        });
        // With e-mail: the code mailed to it and the password; with phone: the password (its code was
        // checked by the SMS service); else the typed confirmation is all.
        server.route("User/PostCancelAccount", request -> {
            JsonObject user = server.user(request.uid);
            if (user == null) {
                return fail(404, "账号已注销");
            }
            String email = request.get("email");
            if (email != null) {
                JsonElement code = server.table("codes").get(email);
                JsonElement own = user.get("email");
                if (own == null || !email.equals(own.getAsString()) || code == null || !code.getAsString().equals(request.get("code"))) {
                    return fail(0, "验证码错误");
                }
                server.table("codes").remove(email);
            }
            if ((email != null || request.get("phone") != null) && !samePassword(user, request.get("password"))) {
                return fail(0, "密码错误");
            }
            server.table("users").remove(request.uid);
            return ok("");
        });
        server.route("Vip/PostAmount", request -> {
            if (server.user(request.uid) == null) {
                return fail(404, "账号已注销");
            }
            JsonObject amount = new JsonObject();
            amount.addProperty("seconds", 0);
            String[] names = {"halfYear", "year", "forever"};
            for (int i = 0; i < names.length; i++) {
                amount.addProperty(names[i] + "Price", PRICES[i][0]);
                amount.addProperty(names[i] + "PrePrice", PRICES[i][1]);
            }
            amount.addProperty("tip", "开通会员，解锁全部功能");
            return ok(Server.encrypt(amount));
        });
        // The order string is what the payment service is handed: the order, its amount and where
        // the service sends its notice once the order is paid.
        server.route("Vip/PostPayOrder", request -> {
            int orderType = request.body.get("orderType").getAsInt();
            if (server.user(request.uid) == null) {
                return fail(404, "账号已注销");
            }
            if (!String.valueOf(orderType).equals(request.data)) {
                return fail(-1, "签名错误");
            }
            String id = UUID.randomUUID().toString().replace("-", "");
            JsonObject order = new JsonObject();
            order.addProperty("guid", request.uid);
            order.addProperty("orderType", orderType);
            order.addProperty("payFrom", request.get("payFrom"));
            order.addProperty("paid", false);
            server.table("orders").add(id, order);
            String[] price = PRICES[vipType(orderType) - 1];
            return ok("out_trade_no=" + id + "&total_amount=" + (orderType > 10 ? price[1] : price[0])
                    + "&notify_url=" + URLEncoder.encode("http://127.0.0.1:" + server.getPort() + "/Vip/PostPayNotify", "UTF-8"));
        });
        // The payment service's notice: the order is paid once, and its user becomes a member.
        server.route("Vip/PostPayNotify", request -> {
            JsonElement found = server.table("orders").get(String.valueOf(request.query.get("out_trade_no")));
            if (found == null || found.getAsJsonObject().get("paid").getAsBoolean()) {
                return fail(0, "订单不存在");
            }
            JsonObject order = found.getAsJsonObject();
            JsonObject user = server.user(order.get("guid").getAsString());
            int vipType = vipType(order.get("orderType").getAsInt());
            order.addProperty("paid", true);
            if (user == null) {
                return fail(404, "账号已注销");
            }
            Calendar end = Calendar.getInstance();
            end.add(vipType == 1 ? Calendar.MONTH : Calendar.YEAR, vipType == 1 ? 6 : vipType == 2 ? 1 : 100);
            user.addProperty("isVip", 1);
            user.addProperty("isExpire", 0);
            user.addProperty("vipType", vipType);
            user.addProperty("vipEndDate", new SimpleDateFormat("yyyyMMddHHmmss").format(end.getTime()));
            return ok("");
        });
    }

    /** Sets the user's field to the value sent under its name. */
    private static JsonObject update(Server server, Server.Request request, String field) {
        JsonObject user = server.user(request.uid);
        if (user == null) {
            return fail(404, "账号已注销");
        }
        user.add(field, request.body.get(field));
        return ok("");
    }

    /** Order types 2/3/4 (21/31/41 at the reduced price) buy VIP types 1/2/3. */
    private static int vipType(int orderType) {
        return (orderType > 10 ? orderType / 10 : orderType) - 1;
    }

    private static boolean samePassword(JsonObject user, String plain) {
        JsonElement stored = user.get("password");
        return stored != null && !stored.isJsonNull() && CryptoUtils.decrypt(stored.getAsString()).equals(plain);
    }
}
