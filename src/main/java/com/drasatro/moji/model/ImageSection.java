/*
 * Image block of a diary's section JSON. The constructor sets the inherited type code to image, so
 * Gson writes T as 1 and the block can be told apart from text.
 */
package com.drasatro.moji.model;

import com.google.gson.annotations.SerializedName;

/**
 * 图片段落. fileName is the stored name (also the upload key); filePath is filled in before
 * display with a local path or the image URL.
 */
public class ImageSection extends Section {
    @SerializedName("F")
    private String fileName;
    @SerializedName("P")
    private String filePath;
    /**
     * These fields are private and have no setter, so the sizes are filled only when Gson reads
     * the W and H keys.
     */
    @SerializedName("W")
    private int width;
    @SerializedName("H")
    private int height;

    public ImageSection() {
        type = TYPE_IMAGE;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
