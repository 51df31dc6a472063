/*
 * Carries one entry to the page. Gson serializes it as the argument of initDetail or initEdit in
 * DetailWebView and RichWebView. It has no logic of its own, only fields with getters and setters.
 */
package com.drasatro.moji.widget.h5;

import java.io.Serializable;

public class JsonContent implements Serializable {
    private String content;
    private String createDate;
    private String imagePath;
    /**
     * Gson keys follow field names, so this goes out as isJson and the next as isNightTheme.
     * Renaming a field changes what the page reads.
     */
    private boolean isJson;
    private boolean isNightTheme;
    private int statusHeight;

    public String getContent() {
        return this.content;
    }

    public String getCreateDate() {
        return this.createDate;
    }

    public String getImagePath() {
        return this.imagePath;
    }

    public int getStatusHeight() {
        return this.statusHeight;
    }

    public boolean isJson() {
        return this.isJson;
    }

    public boolean isNightTheme() {
        return this.isNightTheme;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public void setJson(boolean isJson) {
        this.isJson = isJson;
    }

    public void setNightTheme(boolean isNightTheme) {
        this.isNightTheme = isNightTheme;
    }

    public void setStatusHeight(int statusHeight) {
        this.statusHeight = statusHeight;
    }
}
