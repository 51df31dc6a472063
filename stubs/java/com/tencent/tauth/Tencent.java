package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.tencent.connect.auth.QQToken;

import org.json.JSONObject;

import java.io.File;
import java.security.MessageDigest;

/**
 * Stand-in for the QQ open SDK's com.tencent.tauth.Tencent (the SDK and the QQ app are not
 * available here). Login signs in the QQ account of this device at once: its open id and token are
 * derived from the device and the app id. Share is taken at once when it holds what QQ needs.
 */
public class Tencent {
    /** Error code reported when the QQ app cannot be reached. */
    public static final int ERROR_QQ_UNAVAILABLE = -6;

    private final QQToken token = new QQToken();
    private final String appId;

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    /** The SDK's privacy-consent switch; nothing here collects data, so there is nothing to gate. */
    public static void setIsPermissionGranted(boolean granted) {
    }

    /** Reports the login as QQ does: openid, access_token and expires_in (seconds). */
    public void login(Activity activity, String scope, IUiListener listener) {
        try {
            // Login completes synchronously, with no QQ app or web page, unlike the SDK; the same
            // app id on the same build always gives the same open id.
            String openId = md5(appId + "|" + Build.FINGERPRINT);
            listener.onComplete(new JSONObject().put("openid", openId)
                    .put("access_token", md5(openId + "|" + scope)).put("expires_in", "7776000"));
        } catch (Exception e) {
            listener.onError(new UiError(-1, e.getMessage(), null));
        }
    }

    /**
     * Hands the share to QQ and reports it taken, as QQ does: an image share (req_type 5) needs an
     * image file it can read, a page share a web address (http or https); anything else is an error.
     */
    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        String image = params.getString("imageLocalUrl");
        // The listener hears the answer at once, whereas the SDK starts QQ and reports back later
        // through onActivityResultData.
        boolean complete = params.getInt("req_type") == 5 ? image != null && new File(image).canRead()
                : params.getString("targetUrl", "").matches("https?://.+");
        if (complete) {
            listener.onComplete(new JSONObject());
        } else {
            listener.onError(unavailable());
        }
    }

    /** No QQ screen is ever started, so no activity result belongs to this stand-in. */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }

    public void setAccessToken(String accessToken, String expiresIn) {
        token.setAccessToken(accessToken, expiresIn);
    }

    public void setOpenId(String openId) {
        token.setOpenId(openId);
    }

    public String getOpenId() {
        return token.getOpenId();
    }

    public QQToken getQQToken() {
        return token;
    }

    private static String md5(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
            hex.append(String.format("%02X", b & 0xff));
        }
        return hex.toString();
    }

    private static UiError unavailable() {
        return new UiError(ERROR_QQ_UNAVAILABLE, "QQ is not available", null);
    }
}
