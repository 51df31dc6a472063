/*
 * Plain holder for a folder's name, path, cover image and images. The items list starts empty, so
 * getItems returns a list until setItems is given null.
 */
package com.drasatro.moji.widget.media;

import java.util.ArrayList;
import java.util.List;

/**
 * A folder of scanned images, with the newest image as its cover.
 */
public class MediaFolder {

    private String name;
    private String path;
    private String coverPath;
    private List<MediaItem> items = new ArrayList<>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getCoverPath() {
        return coverPath;
    }

    public void setCoverPath(String coverPath) {
        this.coverPath = coverPath;
    }

    public List<MediaItem> getItems() {
        return items;
    }

    /**
     * Keeps the caller's list itself; later changes to it show up here.
     */
    public void setItems(List<MediaItem> items) {
        this.items = items;
    }
}
