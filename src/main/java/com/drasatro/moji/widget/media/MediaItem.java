/*
 * Plain holder for one scanned image. The picker grid flips the selected flag and reads it back to
 * draw the cell.
 */
package com.drasatro.moji.widget.media;

/**
 * One image found by the media scan.
 */
public class MediaItem {

    private String path;
    private String name;
    private int mediaType;
    private boolean selected;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getMediaType() {
        return mediaType;
    }

    public void setMediaType(int mediaType) {
        this.mediaType = mediaType;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /** Name of the folder that holds the file, e.g. "b" for "/a/b/c.jpg". */
    public String getFolderName() {
        // A null path gives an empty name instead of throwing.
        if (path == null)
            return "";
        String[] parts = path.split("/");
        // A path with no parent folder gives an empty name: "c.jpg" splits into one part, and
        // "/c.jpg" into "" and "c.jpg".
        return parts.length < 2 ? "" : parts[parts.length - 2];
    }
}
