/*
 * Replaces AutoImageView's measuring with the platform default, so the view takes the size its
 * layout spec gives and falls back to its minimum size only when the spec is unspecified.
 */
package com.drasatro.moji.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Paper thumbnail: loads a paper like {@link AutoImageView} (tiled papers as a repeated
 * background) but takes the size its layout gives it.
 */
public class TileImageView extends AutoImageView {

    public TileImageView(Context context) {
        super(context);
    }

    public TileImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // getDefaultSize uses the spec size for AT_MOST and EXACTLY and the suggested minimum only
        // for UNSPECIFIED.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
    }
}
