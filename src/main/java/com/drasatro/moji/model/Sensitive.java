/*
 * Carries the sensitive-word data the server returns: an int flag for whether checking is on, and
 * the words as a single string.
 */
package com.drasatro.moji.model;

import java.io.Serializable;

/**
 * 服务器返回的敏感词实体
 */
public class Sensitive implements Serializable {

    /**是否检查敏感词*/
    private int isCheck;
    /**敏感词*/
    private String sensitiveWords;

    /**
     * Returned as a raw int; which value turns checking on is not defined in this class.
     */
    public int getIsCheck() {
        return isCheck;
    }

    public String getSensitiveWords() {
        return sensitiveWords;
    }

    public void setIsCheck(int isCheck) {
        this.isCheck = isCheck;
    }

    public void setSensitiveWords(String sensitiveWords) {
        this.sensitiveWords = sensitiveWords;
    }
}
