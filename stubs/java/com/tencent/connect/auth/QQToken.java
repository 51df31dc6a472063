package com.tencent.connect.auth;

/**
 * Stand-in for the QQ open SDK's com.tencent.connect.auth.QQToken: the access token and open id
 * of one QQ session.
 */
public class QQToken {
    private String accessToken;
    private String openId;

    public void setAccessToken(String accessToken, String expiresIn) {
        // The expiresIn argument is ignored, so this token keeps no expiry time, unlike the SDK's
        // token.
        this.accessToken = accessToken;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public String getOpenId() {
        return openId;
    }
}
