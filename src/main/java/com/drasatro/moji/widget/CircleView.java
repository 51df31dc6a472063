/*
 * Draws a filled circle with a ring, centred in the view and sized by its height less the vertical
 * padding. Attribute 0 is the fill colour, 1 is the ring colour (white by default), and 2 is the
 * ring width (0 by default).
 */
package com.drasatro.moji.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.drasatro.moji.R;

/**
 * 圆形背景的 View
 * 带边框
 */

public class CircleView extends View {

    private int color;
    private Paint fillPaint;
    private Paint strokePaint;

    public CircleView(Context context) {
        this(context, null);
    }

    public CircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleView);
        color = a.getColor(0, 0xFF24936E);
        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(color);
        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setStyle(Paint.Style.STROKE);
        // A stroke width of 0 is Android's one-pixel hairline mode.
        strokePaint.setStrokeWidth(a.getDimension(2,0));
        strokePaint.setColor(a.getColor(1, 0xFFFFFFFF));
        a.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The integer division happens before the conversion to float: a 45-pixel inner height
        // gives a radius of 22.
        float radius = (getHeight() - getPaddingTop() - getPaddingBottom()) / 2;
        canvas.drawCircle(getWidth() / 2, getHeight() / 2, radius, strokePaint);
        // The fill is drawn after the ring on the same radius, so it covers the inner half of the
        // stroke and only the outer half of the ring width shows.
        canvas.drawCircle(getWidth() / 2, getHeight() / 2, radius, fillPaint);
    }

    public void setColor(int color) {
        this.color = color;
        fillPaint.setColor(color);
        invalidate();
    }

    /**
     * Changes only the ring colour; its width stays as set from attribute 2.
     */
    public void setStroke(int stroke) {
        strokePaint.setColor(stroke);
        invalidate();
    }
}
