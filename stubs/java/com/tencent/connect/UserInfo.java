package com.tencent.connect;

import android.content.Context;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

/**
 * Stand-in for the QQ open SDK's com.tencent.connect.UserInfo, which reads the QQ profile of a
 * signed-in user. No QQ server is reachable here: the profile has the nickname the QQ stand-in
 * gives the account, made from its open id.
 */
public class UserInfo {
    private final QQToken token;

    public UserInfo(Context context, QQToken token) {
        this.token = token;
    }

    public void getUserInfo(IUiListener listener) {
        if (token.getOpenId() == null) {
            listener.onError(new UiError(Tencent.ERROR_QQ_UNAVAILABLE, "not signed in", null));
            return;
        }
        try {
            // The profile reaches the listener at once on the caller's thread, whereas the SDK
            // answers later, after a network request.
            listener.onComplete(new JSONObject().put("ret", 0).put("nickname", "QQ用户" + token.getOpenId().substring(0, 6)));
        } catch (Exception e) {
            listener.onError(new UiError(-1, e.getMessage(), null));
        }
    }
}
