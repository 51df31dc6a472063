/*
 * Fills its whole measured area with a rounded rectangle, using the corner radius from attribute 0
 * (30 pixels by default) and the colour from attribute 1.
 */
package com.drasatro.moji.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.drasatro.moji.R;

/**
 * 圆角矩形背景
 */


public class CornerRadiusView extends View {

    private final int radius;
    private final Paint paint = new Paint();

    public CornerRadiusView(Context context) {
        this(context, null);
    }

    public CornerRadiusView(Context context, AttributeSet attrs) {
        super(context, attrs);
        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CornerRadiusView);
        radius = (int) a.getDimension(0, 30);
        paint.setAntiAlias(true);
        paint.setColor(a.getColor(1, 0xFF111111));
        a.recycle();
    }

    /**
     * Takes effect at the next draw; no redraw is requested here.
     */
    public void setColor(int color) {
        paint.setColor(color);
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Uses the measured size and ignores padding, so the rectangle spans the full view.
        RectF rectF = new RectF(0, 0, getMeasuredWidth(), getMeasuredHeight());
        canvas.drawRoundRect(rectF, radius, radius, paint);
    }
}
