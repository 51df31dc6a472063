/*
 * Draws a filled, anti-aliased triangle with its base along the top edge and its point at the
 * bottom centre, in a fixed colour set once in the constructor.
 */
package com.drasatro.moji.view.sentence;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

public class TriangleLayout extends View {
    protected Paint paint;

    public TriangleLayout(Context context) {
        this(context, null);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Path path = new Path();
        path.lineTo(0.0f, 0.0f);
        path.lineTo(getMeasuredWidth(), 0.0f);
        // The width is halved in integer division, so a 41 px wide view puts the point at x 20.
        path.lineTo(getMeasuredWidth() / 2, getHeight());
        path.close();
        canvas.drawPath(path, paint);
    }

    public TriangleLayout(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        Paint paint = new Paint();
        this.paint = paint;
        paint.setColor(-13290187);
        this.paint.setStyle(Paint.Style.FILL);
        this.paint.setAntiAlias(true);
    }
}
