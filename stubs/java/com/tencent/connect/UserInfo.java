package com.tencent.connect;

import android.content.Context;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

/**
 * Stand-in for the QQ open SDK's com.tencent.connect.UserInfo, which reads the QQ profile of a
 * signed-in user. No QQ server is reachable here, so the request always reports an error.
 */
public class UserInfo {
    public UserInfo(Context context, QQToken token) {
    }

    public void getUserInfo(IUiListener listener) {
        listener.onError(new UiError(Tencent.ERROR_QQ_UNAVAILABLE, "QQ is not available", null));
    }
}
