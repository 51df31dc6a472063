/*
 * Clips its children to rounded corners. dispatchDraw draws the children into an offscreen layer,
 * then paints each corner's outside region with a DST_OUT paint, which erases those pixels before
 * restore composites the layer onto the canvas. Each corner has its own radius, and a corner with
 * radius 0 stays square.
 */
package com.drasatro.moji.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.drasatro.moji.R;

/**
 * 带圆角的 FrameLayout
 */


public class RadiusFrameLayout extends FrameLayout {

    private float topLeftRadius;
    private float topRightRadius;
    private float bottomLeftRadius;
    private float bottomRightRadius;
    private final Paint maskPaint;
    private final Paint layerPaint;

    public RadiusFrameLayout(Context context) {
        this(context, null);
    }

    public RadiusFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RadiusFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Without attrs every radius stays 0 and no corner is cut, though the layer is still used.
        if (attrs != null) {
            final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RadiusFrameLayout);
            // Attribute 2 is a shared radius; 3 and 4 override the top left and top right corners,
            // and 0 and 1 the bottom left and bottom right.
            float radiusSize = a.getDimension(2, 0);
            topLeftRadius = a.getDimension(3, radiusSize);
            topRightRadius = a.getDimension(4, radiusSize);
            bottomLeftRadius = a.getDimension(0, radiusSize);
            bottomRightRadius = a.getDimension(1, radiusSize);
            a.recycle();
        }

        maskPaint = new Paint();
        maskPaint.setColor(Color.WHITE);
        maskPaint.setAntiAlias(true);
        maskPaint.setStyle(Paint.Style.FILL);
        // DST_OUT keeps the destination only outside the drawn shape, so white matters here only
        // through its full alpha.
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));

        layerPaint = new Paint();
        layerPaint.setXfermode(null);
    }

    /**
     * 绘制左上圆角区域
     */
    private void drawTopLeftCorner(Canvas canvas) {
        if (topLeftRadius > 0) {

            Path path = new Path();

            // The path runs from (0, r) to the corner and along the top edge to (r, 0). The arc on
            // the 2r square then returns from its top point to its left point, enclosing the area
            // between the corner and the curve. With r = 20, that is a 20x20 square less a quarter
            // circle.
            path.moveTo(0, topLeftRadius);
            path.lineTo(0, 0);
            path.lineTo(topLeftRadius, 0);
            path.arcTo(new RectF(0, 0, topLeftRadius * 2, topLeftRadius * 2), -90, -90);
            path.close();

            canvas.drawPath(path, maskPaint);
        }
    }

    /**
     * 绘制右上圆角区域
     */
    private void drawTopRightCorner(Canvas canvas) {
        if (topRightRadius > 0) {
            int width = getWidth();

            Path path = new Path();

            path.moveTo(width - topRightRadius, 0);
            path.lineTo(width, 0);
            path.lineTo(width, topRightRadius);
            // The arc starts at angle 0, its right point (width, r), where the path already is,
            // and sweeps back to its top point.
            path.arcTo(new RectF(width - topRightRadius * 2, 0, width, topRightRadius * 2), 0, -90);
            path.close();

            canvas.drawPath(path, maskPaint);
        }
    }

    /**
     * 绘制左下圆角区域
     */
    private void drawBottomLeftCorner(Canvas canvas) {
        if (bottomLeftRadius > 0) {
            int height = getHeight();

            Path path = new Path();

            path.moveTo(0, height - bottomLeftRadius);
            path.lineTo(0, height);
            path.lineTo(bottomLeftRadius, height);
            // Sweeps from 90, the arc's bottom point, to 180, its left point.
            path.arcTo(new RectF(0, height - bottomLeftRadius * 2, bottomLeftRadius * 2, height), 90, 90);
            path.close();

            canvas.drawPath(path, maskPaint);
        }
    }

    /**
     * 绘制右下圆角区域
     */
    private void drawBottomRightCorner(Canvas canvas) {
        if (bottomRightRadius > 0) {
            int height = getHeight();
            int width = getWidth();

            Path path = new Path();

            path.moveTo(width - bottomRightRadius, height);
            path.lineTo(width, height);
            path.lineTo(width, height - bottomRightRadius);
            // Sweeps from 0, the arc's right point, to 90, its bottom point.
            path.arcTo(new RectF(width - bottomRightRadius * 2, height - bottomRightRadius * 2, width, height), 0, 90);
            path.close();

            canvas.drawPath(path, maskPaint);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The layer limits DST_OUT to the children's pixels; without it, the corners would also
        // erase what was drawn beneath this view.
        canvas.saveLayer(
                new RectF(0, 0, canvas.getWidth(), canvas.getHeight()),
                layerPaint,
                Canvas.ALL_SAVE_FLAG);

        super.dispatchDraw(canvas);

        // The corners are cut after the children draw, so they remove whatever the children put
        // there.
        drawTopLeftCorner(canvas);
        drawTopRightCorner(canvas);
        drawBottomLeftCorner(canvas);
        drawBottomRightCorner(canvas);

        canvas.restore();
    }

}
