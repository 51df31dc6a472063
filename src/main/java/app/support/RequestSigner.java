package app.support;

import android.net.Uri;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Builds the Cookie header value: the identity (user guid, or the account before login), the
 * signed data and an HMAC-SHA256 over both, so the server can check that they belong together.
 */
public final class RequestSigner {

    /**
     * 签名密钥
     */
    private static final byte[] KEY = "PLACEHOLDER_SIGN_KEY".getBytes();

    public static String signWithString(String identity, String data) {
        String id = String.valueOf(identity);
        String value = String.valueOf(data);
        return "uid=" + Uri.encode(id) + "; data=" + Uri.encode(value) + "; sign=" + hmac(id + "|" + value);
    }

    public static String sign(String identity, String data) {
        return signWithString(identity, data);
    }

    public static String signWithInt(String identity, long data) {
        return signWithString(identity, String.valueOf(data));
    }

    public static String signWithIntTag(String identity, int type, String tag) {
        return signWithString(identity, type + "|" + tag);
    }

    public static String signArticle(String guid, long articleId) {
        return signWithInt(guid, articleId);
    }

    public static String signComment(String guid, long commentId) {
        return signWithInt(guid, commentId);
    }

    public static String signSentence(long id, long data) {
        return signWithString(String.valueOf(id), String.valueOf(data));
    }

    public static String signLongs(long id, long data) {
        return signSentence(id, data);
    }

    /**
     * The bare signature of two values, for upload parameters that are not a Cookie.
     */
    public static String hashPair(String first, String second) {
        return hmac(first + "|" + second);
    }

    private static String hmac(String text) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(KEY, "HmacSHA256"));
            byte[] bytes = mac.doFinal(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
