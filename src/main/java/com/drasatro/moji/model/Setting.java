/*
 * Data row for the settings list. Only desc and selected have setters, so the other fields come
 * only from parsing the asset, and these two are the parts that change at runtime.
 */
package com.drasatro.moji.model;

import java.io.Serializable;

/**
 * One row of the settings list, read from the setting.json asset. category 2 rows are switches,
 * category 4 rows open activityName; image is a full resource name for getIdentifier.
 */
public class Setting implements Serializable {
    private int id;
    private int category;
    private String title;
    private String desc;
    private String image;
    private boolean hideLine;
    /**
     * Current on or off state of a category 2 switch row; it is mutable so a toggle can be
     * recorded in place.
     */
    private boolean selected;
    private String activityName;

    public int getId() {
        return id;
    }

    public int getCategory() {
        return category;
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getImage() {
        return image;
    }

    public boolean isHideLine() {
        return hideLine;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getActivityName() {
        return activityName;
    }
}
