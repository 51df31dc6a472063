/*
 * Holds the two upload tokens, one for media and one for user data, as serializable strings.
 */
package com.drasatro.moji.model;

import java.io.Serializable;

/**
 * 上传用的token
 */
public class Token implements Serializable {
    /**媒体上传的Token*/
    private String mediaUpToken;
    /**用户上传的Token*/
    private String userUpToken;

    /**
     * A fixed serialVersionUID keeps serialized instances readable after compatible changes to the
     * class; changing it breaks reading older data.
     */
    private static final long serialVersionUID = 1425754258865465454L;

    public String getMediaUpToken() {
        return mediaUpToken;
    }

    public String getUserUpToken() {
        return userUpToken;
    }

    public void setMediaUpToken(String mediaUpToken) {
        this.mediaUpToken = mediaUpToken;
    }

    public void setUserUpToken(String userUpToken) {
        this.userUpToken = userUpToken;
    }
}
