/*
 * Gson target for the WeChat token JSON. Only access_token needs SerializedName, because openid
 * and unionid already match their JSON keys.
 */
package com.drasatro.moji.model;

import com.google.gson.annotations.SerializedName;

/**
 * WeChat OAuth token reply.
 */
public class WXOauth {
    @SerializedName("access_token")
    private String accessToken;
    private String openid;
    private String unionid;

    public String getAccessToken() {
        return accessToken;
    }

    public String getOpenid() {
        return openid;
    }

    public String getUnionid() {
        return unionid;
    }
}
