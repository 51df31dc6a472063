/*
 * Draws a round colour swatch: a 6-pixel ring, then either a full disc in the fill colour or, when
 * selected, a smaller dot in the ring's colour. None of the setters requests a redraw.
 */
package com.drasatro.moji.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆形背景的 View
 */


public class ColorView extends View {

    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * No colour is set on this paint, so until setFillColor runs the unselected disc uses Paint's
     * default black.
     */
    private final Paint normalPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private boolean selected;

    public ColorView(Context context) {
        this(context, null);
    }

    public ColorView(Context context, AttributeSet attrs) {
        super(context, attrs);

        strokePaint.setColor(0xFF111111);
        strokePaint.setAntiAlias(true);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(6);

        selectedPaint.setColor(0xFF111111);
        selectedPaint.setAntiAlias(true);
        selectedPaint.setStyle(Paint.Style.FILL);

        normalPaint.setStyle(Paint.Style.FILL);
    }

    public void setColor(int color) {
        strokePaint.setColor(color);
        selectedPaint.setColor(color);
    }

    public void setFillColor(int color) {
        normalPaint.setColor(color);
    }

    @Override
    public void setSelected(boolean selected) {
        // super.setSelected is not called, so only this field, which onDraw reads, changes.
        this.selected = selected;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Only the left padding is used, for both sides, and every radius comes from the width
        // alone.
        int padding = getPaddingLeft();

        canvas.drawCircle(getWidth() / 2, getHeight() / 2, (getWidth() - padding * 2) / 2, strokePaint);

        if (selected) {
            // Two fifths of the inner width, computed in integer steps: an inner width of 52 gives
            // 52/5*2 = 20.
            canvas.drawCircle(getWidth() / 2, getHeight() / 2, (getWidth() - padding * 2) / 5 * 2, selectedPaint);
        } else {
            canvas.drawCircle(getWidth() / 2, getHeight() / 2, (getWidth() - padding * 2) / 2, normalPaint);
        }
    }
}
