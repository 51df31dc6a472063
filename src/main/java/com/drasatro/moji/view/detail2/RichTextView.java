/*
 * A text view that cannot be focused or used, with a transparent background and 6 dp of extra line
 * spacing. It keeps a list of text sections that starts with one default section: not bold, size
 * 16, empty text, alignment 0 and color "333333".
 */
package com.drasatro.moji.view.detail2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;

import androidx.appcompat.widget.AppCompatTextView;

import com.drasatro.moji.model.TextSection;

import java.util.ArrayList;
import java.util.List;

import app.util.DeviceUtils;

/**
 * There is only a one-argument constructor, so this view can be created in code but not inflated
 * from XML.
 */
@SuppressLint("ViewConstructor")
public class RichTextView extends AppCompatTextView {

    /**
     * Package-private and never empty after construction, because the constructor adds the default
     * section.
     */
    List<TextSection> sections = new ArrayList<>();

    public RichTextView(Context context) {
        super(context);
        setBackgroundColor(Color.TRANSPARENT);

        sections.add(getDefaultSection());

        setFocusable(false);
        // Disabled and not focusable, so the view does not take focus or react to input.
        setEnabled(false);

        // The extra spacing is added in pixels on top of the normal line height; a multiplier of 1
        // leaves the font's own spacing unchanged.
        setLineSpacing(DeviceUtils.dp2px(context, 6), 1f);
    }

    private String getTextString() {
        return getText().toString();
    }

    private TextSection getDefaultSection() {
        TextSection textSection = new TextSection();
        textSection.setIsBold(0);
        textSection.setTextSize(16);
        textSection.setText("");
        textSection.setAlignment(0);

        // The color is stored as six hex digits without a leading '#'.
        textSection.setColorHex("333333");

        return textSection;
    }
}
