/*
 * Text block of a diary: one run of text with its size, colour, weight and alignment. The
 * constructor marks it as text, so Gson writes T as 0.
 */
package com.drasatro.moji.model;

import com.google.gson.annotations.SerializedName;

/**
 * 文字段落. The stored text is CryptoUtils-encrypted and decrypted for display.
 */
public class TextSection extends Section {
    /**
     * Holds ciphertext when stored in the diary JSON and plain text while being edited;
     * DiaryController.writeDiary encrypts it in place before the JSON is built.
     */
    @SerializedName("X")
    private String text;
    /**字号*/
    @SerializedName("S")
    private int textSize;
    /**颜色，不带#*/
    @SerializedName("C")
    private String colorHex;
    /**1 粗体*/
    @SerializedName("B")
    private int isBold;
    /**0 左，1 中，2 右*/
    @SerializedName("A")
    private int alignment;

    public TextSection() {
        type = TYPE_TEXT;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getTextSize() {
        return textSize;
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    public String getColorHex() {
        return colorHex;
    }

    public void setColorHex(String colorHex) {
        this.colorHex = colorHex;
    }

    public int getIsBold() {
        return isBold;
    }

    public void setIsBold(int isBold) {
        this.isBold = isBold;
    }

    public int getAlignment() {
        return alignment;
    }

    public void setAlignment(int alignment) {
        this.alignment = alignment;
    }

    /**
     * A copy with the same text and style, for a new section that takes this one's style.
     */
    public TextSection cloneTextSelection() {
        // A fresh TextSection, so the copy's type is text. Fields are copied one by one, so
        // editing the copy leaves the original unchanged; the String values are shared, which is
        // harmless because they are immutable.
        TextSection section = new TextSection();
        section.text = text;
        section.textSize = textSize;
        section.colorHex = colorHex;
        section.isBold = isBold;
        section.alignment = alignment;
        return section;
    }
}
