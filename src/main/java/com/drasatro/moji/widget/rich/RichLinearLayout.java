/*
 * Vertical column of the rich editor's blocks and images. The back reference to the editor is set
 * by RichEditLayout and reaches its toolbar. handleImagePanelKey removes the image or steps past
 * it, then clears the picked image, shows the image button again and moves focus on.
 */
package com.drasatro.moji.widget.rich;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Column of the rich editor's text blocks and images. It keeps the image picked by long press;
 * Delete on that image removes it, Enter moves on to the block after it.
 */
public class RichLinearLayout extends LinearLayout {

    RichEditLayout scrollView;
    ImagePanel selectedImagePanel;

    public RichLinearLayout(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    void handleImagePanelKey(ImagePanel panel, boolean delete) {
        // After a delete, index already names the child that slid into the image's place; Enter
        // steps one further. With e0, img, e1 and the image at 1, both cases focus e1.
        int index = indexOfChild(panel);
        if (delete) {
            removeView(panel);
        } else {
            index++;
        }
        selectedImagePanel = null;
        scrollView.richBar.thirdButton.setVisibility(VISIBLE);
        View next = getChildAt(index);
        // There is no next view when the image was the last child, and then focus stays where it
        // is.
        if (next != null) {
            next.requestFocus();
        }
    }
}
