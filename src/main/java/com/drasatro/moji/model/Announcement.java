package com.drasatro.moji.model;

import java.io.Serializable;

/**
 * 公告. type routes the buttons: 4 opens url, 3 and 7 open the VIP screen, others a web page.
 */
public class Announcement implements Serializable {
    private int id;
    private int type;
    private String title;
    private String content;
    private String imgUrl;
    private String url;
    private String leftButtonText;
    private String rightButtonText;

    public int getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getUrl() {
        return url;
    }

    public String getLeftButtonText() {
        return leftButtonText;
    }

    public String getRightButtonText() {
        return rightButtonText;
    }
}
