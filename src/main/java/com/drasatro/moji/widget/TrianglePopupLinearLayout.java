/*
 * Draws a downward triangle on top of the children, with its apex on the bottom edge at
 * triangleCenter and corners 6dp to either side and 6dp above. A negative center, the default,
 * draws nothing. The fill follows the background colour on every draw, so the triangle matches the
 * popup body.
 */
package com.drasatro.moji.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import app.util.DeviceUtils;

/**
 * Popup body with a small triangle on its bottom edge that points down at the popup's anchor.
 */
public class TrianglePopupLinearLayout extends LinearLayout {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private int triangleCenter = -1;

    public TrianglePopupLinearLayout(Context context) {
        this(context, null);
    }

    public TrianglePopupLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Clears the ViewGroup default that skips the view's own drawing.
        setWillNotDraw(false);
    }

    /** The triangle's apex, as an x position in this layout. */
    public void setTriangleCenterIndex(int x) {
        triangleCenter = x;
        // Redraws so that the triangle moves at once.
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children are drawn first, so the triangle lies over them.
        super.dispatchDraw(canvas);
        if (triangleCenter < 0)
            return;
        // The triangle takes the background colour, white when the background is not a colour.
        paint.setColor(getBackground() instanceof ColorDrawable
                ? ((ColorDrawable) getBackground()).getColor() : Color.WHITE);
        // For example, at 3x density half is 18 px; with triangleCenter 100 and height 200, the
        // corners are at (82,182) and (118,182) and the apex at (100,200), inside the layout's
        // bottom edge.
        float half = DeviceUtils.dp2px(getContext(), 6);
        float bottom = getHeight();
        path.reset();
        path.moveTo(triangleCenter - half, bottom - half);
        path.lineTo(triangleCenter + half, bottom - half);
        path.lineTo(triangleCenter, bottom);
        path.close();
        canvas.drawPath(path, paint);
    }
}
