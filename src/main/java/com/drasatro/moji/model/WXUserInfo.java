/*
 * Gson target for the WeChat user info JSON. Its setters let the caller copy openid and unionid
 * over from the token reply; openId has a setter here but no getter.
 */
package com.drasatro.moji.model;

import com.google.gson.annotations.SerializedName;

/**
 * WeChat user info reply; posted on EventBus once the ids from the token reply are copied in.
 */
public class WXUserInfo {
    private String nickname;
    @SerializedName("openid")
    private String openId;
    @SerializedName("unionid")
    private String unionId;

    public String getNickname() {
        return nickname;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public String getUnionId() {
        return unionId;
    }

    public void setUnionId(String unionId) {
        this.unionId = unionId;
    }
}
