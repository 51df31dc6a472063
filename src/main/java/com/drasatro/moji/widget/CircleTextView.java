package com.drasatro.moji.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.drasatro.moji.R;

/**
 * 圆形背景的 TextView
 */


public class CircleTextView extends AppCompatTextView {

    private int color;
    private Paint colorPaint;
    private Paint strokePaint;

    public CircleTextView(Context context) {
        this(context, null);
    }

    public CircleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleTextView);
        // Attribute 0 sets colorPaint, the filled circle; 1 and 2 set the ring's color and width,
        // which default to white and 0.
        color = a.getColor(0, 0xFF24936E);
        colorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        colorPaint.setStyle(Paint.Style.FILL);
        colorPaint.setColor(color);
        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setAntiAlias(true);
        colorPaint.setAntiAlias(true);
        strokePaint.setStrokeWidth(a.getDimension(2,0));
        strokePaint.setColor(a.getColor(1, 0xFFFFFFFF));
        a.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Integer arithmetic, so odd heights lose half a pixel; the top padding is assumed to
        // equal the bottom.
        float radius = (getHeight() - getPaddingBottom() * 2) / 2;
        // Both centre coordinates use the width, so the circle is centred only in a square view.
        canvas.drawCircle(getWidth() / 2, getWidth() / 2, radius, colorPaint);
        canvas.drawCircle(getWidth() / 2, getWidth() / 2, radius, strokePaint);
        super.onDraw(canvas);
    }

    public void setColor(int color) {
        this.color = color;
        colorPaint.setColor(color);
        invalidate();
    }
}
