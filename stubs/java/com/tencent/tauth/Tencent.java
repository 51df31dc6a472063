package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.connect.auth.QQToken;

/**
 * Stand-in for the QQ open SDK's com.tencent.tauth.Tencent (the SDK and the QQ app are not
 * available here). It keeps the token and open id it is given, but signs nobody in and shares
 * nothing: login and share report an error through the listener.
 */
public class Tencent {
    /** Error code reported when the QQ app cannot be reached. */
    public static final int ERROR_QQ_UNAVAILABLE = -6;

    private final QQToken token = new QQToken();

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    /** The SDK's privacy-consent switch; nothing here collects data, so there is nothing to gate. */
    public static void setIsPermissionGranted(boolean granted) {
    }

    public void login(Activity activity, String scope, IUiListener listener) {
        listener.onError(unavailable());
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        listener.onError(unavailable());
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

    private static UiError unavailable() {
        return new UiError(ERROR_QQ_UNAVAILABLE, "QQ is not available", null);
    }
}
