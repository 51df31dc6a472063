package server;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.Provider;
import java.security.Security;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import app.support.RequestSigner;
import app.util.CryptoUtils;

/**
 * A small replacement of the app's backend for this machine (the real one can't be had): an HTTP
 * server on loopback answering the paths ApiClient calls. A request is a form POST whose field
 * keyValue holds JSON encrypted as the app encrypts it (CryptoUtils, or AesCrypto with the app's
 * signature key for login and register), with the Cookie RequestSigner writes. A reply is
 * {"Message","Result","Status"} as ResultBean reads it. Accounts and data live in memory and in a
 * JSON data file. Each area registers its paths in its own class (AccountRoutes, ...).
 */
public class Server {

    /** Answers one request; the reply is usually ok(...) or fail(...). */
    public interface Route {
        JsonElement handle(Request request) throws Exception;
    }

    /** What a request carries. */
    public static class Request {
        /** The decrypted keyValue, empty when none was sent. */
        public final JsonObject body;
        /** The Cookie's identity and signed data; null without a Cookie. */
        public final String uid;
        public final String data;
        /** False when the Cookie's sign does not match its uid and data. */
        final boolean signed;
        public final String apptoken;
        /** The query parameters of a GET. */
        public final Map<String, String> query;

        Request(HttpExchange exchange) throws IOException {
            query = params(exchange.getRequestURI().getRawQuery());
            String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String keyValue = params(form).get("keyValue");
            body = keyValue == null ? new JsonObject() : JsonParser.parseString(decrypt(keyValue)).getAsJsonObject();
            Map<String, String> cookie = new HashMap<>();
            String header = exchange.getRequestHeaders().getFirst("Cookie");
            for (String part : header == null ? new String[0] : header.split("; ")) {
                int eq = part.indexOf('=');
                cookie.put(part.substring(0, eq), URLDecoder.decode(part.substring(eq + 1), StandardCharsets.UTF_8));
            }
            uid = cookie.get("uid");
            data = cookie.get("data");
            signed = header == null || RequestSigner.hashPair(uid, data).equals(cookie.get("sign"));
            apptoken = exchange.getRequestHeaders().getFirst("apptoken");
        }

        /** A string field of the body, null when absent. */
        public String get(String name) {
            JsonElement value = body.get(name);
            return value == null || value.isJsonNull() ? null : value.getAsString();
        }
    }

    /** Verify.e as the app reports it built unsigned (as here): the SHA-512 of its package name. */
    private static final String APP_KEY = sha512Hex("com.drasatro.moji");

    private final HttpServer http;
    private final File dataFile;
    private final JsonObject data;

    public Server(int port, String dataFile) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        this.dataFile = new File(dataFile);
        data = this.dataFile.length() > 0
                ? JsonParser.parseString(Files.readString(this.dataFile.toPath())).getAsJsonObject() : new JsonObject();
        AccountRoutes.register(this);
        SentenceRoutes.register(this);
        SettingsRoutes.register(this);
        DiaryRoutes.register(this);
    }

    public void start() {
        http.start();
    }

    public void stop() {
        http.stop(0);
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    /** Answers requests to the path (as the Retrofit interfaces name it, without a leading "/"). */
    public void route(String path, Route route) {
        http.createContext("/" + path, exchange -> {
            JsonElement reply;
            try {
                Request request = new Request(exchange);
                synchronized (this) {
                    reply = request.signed ? route.handle(request) : fail(-1, "签名错误");
                    save();
                }
            } catch (Exception e) {
                e.printStackTrace();
                reply = fail(-1, String.valueOf(e));
            }
            byte[] bytes = reply.toString().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
    }

    /** Serves the path with the handler as it is, for what is not a keyValue form (files). */
    public void serve(String path, HttpHandler handler) {
        http.createContext("/" + path, handler);
    }

    // ---------------- data ----------------

    /** A named table of the data file (users, codes, ...), keyed by id; made when first asked. */
    public synchronized JsonObject table(String name) {
        if (!data.has(name)) {
            data.add(name, new JsonObject());
        }
        return data.getAsJsonObject(name);
    }

    /** The user with that guid, or null. */
    public synchronized JsonObject user(String guid) {
        JsonElement user = guid == null ? null : table("users").get(guid);
        return user == null ? null : user.getAsJsonObject();
    }

    /** The first user whose field has that value, or null. */
    public synchronized JsonObject findUser(String field, String value) {
        for (Map.Entry<String, JsonElement> entry : table("users").entrySet()) {
            JsonElement found = entry.getValue().getAsJsonObject().get(field);
            if (value != null && found != null && !found.isJsonNull() && value.equals(found.getAsString())) {
                return entry.getValue().getAsJsonObject();
            }
        }
        return null;
    }

    public synchronized void save() throws IOException {
        Files.writeString(dataFile.toPath(), new GsonBuilder().setPrettyPrinting().create().toJson(data));
    }

    // ---------------- replies ----------------

    /** Status 1; a String result is sent as it is, JSON as JSON. */
    public static JsonObject ok(Object result) {
        return reply(1, "成功", result);
    }

    public static JsonObject fail(int status, String message) {
        return reply(status, message, null);
    }

    public static JsonObject reply(int status, String message, Object result) {
        JsonObject reply = new JsonObject();
        reply.addProperty("Message", message);
        if (result instanceof JsonElement) {
            reply.add("Result", (JsonElement) result);
        } else if (result != null) {
            reply.addProperty("Result", result.toString());
        }
        reply.addProperty("Status", status);
        return reply;
    }

    /** A result the app decrypts: the JSON, CryptoUtils ciphertext. */
    public static String encrypt(JsonElement json) {
        return CryptoUtils.encrypt(json.toString());
    }

    /** Now, as the dates the app shows and sends back (milliseconds keep two sessions apart). */
    public static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date());
    }

    // ---------------- helpers ----------------

    private static Map<String, String> params(String form) {
        Map<String, String> params = new HashMap<>();
        for (String pair : form == null || form.isEmpty() ? new String[0] : form.split("&")) {
            int eq = pair.indexOf('=');
            params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return params;
    }

    /** CryptoUtils ciphertext, else AesCrypto's (login and register), whose key and IV are the ends of APP_KEY. */
    private static String decrypt(String keyValue) {
        String plain = CryptoUtils.decrypt(keyValue);
        if (!plain.equals(keyValue)) {
            return plain;
        }
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(APP_KEY.substring(0, 16).getBytes(), "AES"),
                    new IvParameterSpec(APP_KEY.substring(APP_KEY.length() - 16).getBytes()));
            return new String(cipher.doFinal(Base64.getMimeDecoder().decode(keyValue)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new IllegalArgumentException("keyValue is not the app's ciphertext", e);
        }
    }

    private static String sha512Hex(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-512").digest(text.getBytes())) {
                hex.append(String.format("%02X", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Starts the server: {@code Server [port (8080)] [data file (server-data.json)]}. */
    public static void main(String[] args) throws Exception {
        // CryptoUtils asks for AES/CBC/PKCS7Padding, which Android has and the JVM gets from
        // BouncyCastle (on the test class path).
        Security.addProvider((Provider) Class.forName("org.bouncycastle.jce.provider.BouncyCastleProvider")
                .getConstructor().newInstance());
        Server server = new Server(args.length > 0 ? Integer.parseInt(args[0]) : 8080,
                args.length > 1 ? args[1] : "server-data.json");
        server.start();
        System.out.println("Server on http://127.0.0.1:" + server.getPort() + "/");
    }
}
