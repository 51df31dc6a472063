/*
 * Draws a centered crop frame over a view: a white rectangle outline, thick marks at each corner
 * and a three-by-three grid inside. The frame size defaults to 800 by 800 and is changed with
 * setFrameWidth and setFrameHeight. Its position is recomputed from the view's current width and
 * height on every draw and stored in the edge fields, which setBounds then uses in place of the
 * rectangle it is given. computeBounds gives a caller the same centered rectangle without touching
 * those fields.
 */
package com.drasatro.moji.widget.media;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.NonNull;

class CropFrameDrawable extends Drawable {

    private final Paint cornerPaint = new Paint();
    private final Paint borderPaint = new Paint();
    private final Paint gridPaint = new Paint();

    /**
     * Frame size in pixels, independent of the view size; a frame larger than the view gives
     * negative left and top edges.
     */
    private int frameWidth = 800;
    private int frameHeight = 800;
    /**
     * Written only by draw, so all four edges are zero until the first draw and setBounds before
     * then gives an empty rectangle.
     */
    private int left;
    private int right;
    private int top;
    private int bottom;

    private View view;
    private final Context context;

    CropFrameDrawable(Context context, View view) {
        this.context = context;
        this.view = view;
        initPaints();
    }

    private void initPaints() {
        borderPaint.setColor(Color.WHITE);
        borderPaint.setAntiAlias(true);
        borderPaint.setStrokeWidth(2);
        borderPaint.setStyle(Paint.Style.STROKE);

        gridPaint.setColor(Color.WHITE);
        gridPaint.setAntiAlias(true);
        gridPaint.setStrokeWidth(1);
        gridPaint.setStyle(Paint.Style.STROKE);

        cornerPaint.setColor(Color.WHITE);
        cornerPaint.setAntiAlias(true);
        cornerPaint.setStrokeWidth(8);
        cornerPaint.setStyle(Paint.Style.FILL);
    }

    void computeBounds(Rect drawableBounds) {
        int viewWidth = view.getWidth();
        int viewHeight = view.getHeight();

        // Centers the frame in the view; e.g. a 1080 by 1920 view with an 800 by 800 frame gives
        // left 140, top 560, right 940, bottom 1360.
        int left = (viewWidth - frameWidth) / 2;
        int top = (viewHeight - frameHeight) / 2;
        int right = (viewWidth + frameWidth) / 2;
        int bottom = (viewHeight + frameHeight) / 2;

        drawableBounds.set(left, top, right, bottom);
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        int viewWidth = view.getWidth();
        int viewHeight = view.getHeight();
        left = (viewWidth - frameWidth) / 2;
        top = (viewHeight - frameHeight) / 2;
        right = (viewWidth + frameWidth) / 2;
        bottom = (viewHeight + frameHeight) / 2;

        Rect rect = new Rect(left, top, right, bottom);
        canvas.drawRect(rect, borderPaint);
        // Each corner gets one vertical and one horizontal 50-pixel stroke in the 8-pixel corner
        // paint, and some strokes run 4 pixels past the corner point.
        canvas.drawLine(left, top, left, top + 50, cornerPaint);
        canvas.drawLine(left - 4, top, left + 50, top, cornerPaint);

        canvas.drawLine(right, top, right, top + 50, cornerPaint);
        canvas.drawLine(right - 50, top, right + 4, top, cornerPaint);

        canvas.drawLine(left, bottom, left + 50, bottom, cornerPaint);
        canvas.drawLine(left, bottom - 50, left, bottom + 4, cornerPaint);

        canvas.drawLine(right, bottom, right, bottom - 50, cornerPaint);
        canvas.drawLine(right - 50, bottom, right + 4, bottom, cornerPaint);

        //网格线
        int save = canvas.save();
        // Clipping to the frame keeps grid lines inside it, and restoring to the saved count
        // afterwards keeps the clip from affecting later drawing on the canvas.
        canvas.clipRect(rect);
        // Integer division drops the remainder, so for a size not divisible by 3 the last cell is
        // wider; e.g. 800 / 3 = 266 places lines at 266 and 532 from the left edge, leaving 268
        // for the last column.
        int stepX = frameWidth / 3;
        int stepY = frameHeight / 3;
        canvas.drawLine(left + stepX, top, left + stepX, bottom, gridPaint);
        canvas.drawLine(left + stepX * 2, top, left + stepX * 2, bottom, gridPaint);
        canvas.drawLine(left, top + stepY, right, top + stepY, gridPaint);
        canvas.drawLine(left, top + stepY * 2, right, top + stepY * 2, gridPaint);
        canvas.restoreToCount(save);
    }

    void setFrameHeight(int frameHeight) {
        this.frameHeight = frameHeight;
    }

    void setFrameWidth(int frameWidth) {
        this.frameWidth = frameWidth;
    }

    @Override
    public void setAlpha(int alpha) {
        // No-op.
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        // No-op.
    }

    @Override
    public void setBounds(Rect bounds) {
        // The passed rectangle is ignored in favor of the edges stored by the last draw.
        super.setBounds(new Rect(left,top,right,bottom));
    }

    @Override
    public int getOpacity() {
        // Zero is PixelFormat.UNKNOWN.
        return 0;
    }
}
