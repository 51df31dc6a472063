/*
 * Holds the formatting defaults that RichWebView.setDefaultStyle sends to the page. Gson turns the
 * object into the JSON argument of initDefaultStyle. Each property is a plain field with a getter
 * and setter, and nothing is checked or derived here.
 */
package com.drasatro.moji.widget.h5;

import java.io.Serializable;

public class DefaultStyle implements Serializable {

    private int align;
    private int bold;
    private int indent;
    /**
     * Gson writes this under the field name isNightTheme, so renaming any field changes the JSON
     * keys the page receives. RichWebView.setDefaultStyle overwrites it from the dark-theme
     * preference.
     */
    private boolean isNightTheme;
    private int italic;
    private int strike;
    /**
     * A hex colour without the leading '#'. setDefaultStyle compares it, ignoring case, with
     * 333333 and 9B9B9B.
     */
    private String textColor;
    private int textSize;
    private int todo;
    private int underline;

    public int getAlign() {
        return this.align;
    }

    public int getBold() {
        return this.bold;
    }

    public int getIndent() {
        return this.indent;
    }

    public int getItalic() {
        return this.italic;
    }

    public int getStrike() {
        return this.strike;
    }

    public String getTextColor() {
        return this.textColor;
    }

    public int getTextSize() {
        return this.textSize;
    }

    public int getTodo() {
        return this.todo;
    }

    public int getUnderline() {
        return this.underline;
    }

    public boolean isNightTheme() {
        return this.isNightTheme;
    }

    public void setAlign(int align) {
        this.align = align;
    }

    public void setBold(int bold) {
        this.bold = bold;
    }

    public void setIndent(int indent) {
        this.indent = indent;
    }

    public void setItalic(int italic) {
        this.italic = italic;
    }

    public void setNightTheme(boolean isNightTheme) {
        this.isNightTheme = isNightTheme;
    }

    public void setStrike(int strike) {
        this.strike = strike;
    }

    public void setTextColor(String textColor) {
        this.textColor = textColor;
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    public void setTodo(int todo) {
        this.todo = todo;
    }

    public void setUnderline(int underline) {
        this.underline = underline;
    }
}
