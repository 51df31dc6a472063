/*
 * Draws one frame from a progress value between 0 and 1. One loop holds ballCount minus one swaps:
 * the integer part of progress times that count picks the pair, and its fraction sets how far the
 * pair has turned through a half circle. Idle balls are stroked rings, while the swapping pair is
 * a ring and a filled ball turning about their midpoint.
 */
package com.drasatro.moji.widget.loading;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * A row of rings; in turn each ball swaps places with its right neighbour, the two travelling on
 * opposite half circles. One loop of the animation runs every swap once.
 */
public class SwapLoadingRenderer {

    /**
     * Package-private, so LoadingDrawable can read the size and duration and set alpha and a
     * filter on the paint.
     */
    final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    final int width;
    final int height;
    final long duration;
    private final int ballCount;
    private final float strokeWidth;

    private SwapLoadingRenderer(Builder builder) {
        width = builder.width;
        height = builder.height;
        duration = builder.duration;
        // At least two balls, so ballCount - 1 stays at least 1 and the pair index stays at least
        // 0.
        ballCount = Math.max(2, builder.ballCount);
        strokeWidth = builder.strokeWidth;
        paint.setColor(builder.color);
        // Rings are drawn a third of the ball radius thick.
        paint.setStrokeWidth(strokeWidth / 3);
    }

    void draw(Canvas canvas, Rect bounds, float progress) {
        // The radius is strokeWidth. Rings are drawn strokeWidth/6 smaller with a stroke a third
        // as thick, so a ring's outer edge lands exactly on the filled ball's radius.
        float radius = strokeWidth;
        // Ball centres are spread over the width, centred in the bounds.
        float spacing = (Math.min(width, bounds.width()) - 2 * radius) / (ballCount - 1);
        float left = bounds.exactCenterX() - spacing * (ballCount - 1) / 2f;
        float cy = bounds.exactCenterY();
        // For example, with five balls and progress 0.6, swaps is 2.4, index 2 and angle 0.4π;
        // capping index at ballCount - 2 makes progress 1 the last pair at angle π instead of a
        // pair past the end.
        float swaps = progress * (ballCount - 1);
        int index = Math.min((int) swaps, ballCount - 2);
        double angle = Math.PI * (swaps - index);

        paint.setStyle(Paint.Style.STROKE);
        for (int i = 0; i < ballCount; i++) {
            if (i != index && i != index + 1)
                canvas.drawCircle(left + i * spacing, cy, radius - strokeWidth / 6, paint);
        }
        // At angle 0 the ring sits in slot index + 1 and the filled ball in slot index; at π they
        // have traded places.
        float center = left + (index + 0.5f) * spacing;
        float dx = (float) (spacing / 2 * Math.cos(angle));
        float dy = (float) (spacing / 2 * Math.sin(angle));
        // The moving ball goes over the top, its neighbour under the bottom.
        canvas.drawCircle(center + dx, cy + dy, radius - strokeWidth / 6, paint);
        paint.setStyle(Paint.Style.FILL);
        // cy - dy is above centre while sin is positive, so the filled ball arcs over the top from
        // slot index to slot index + 1.
        canvas.drawCircle(center - dx, cy - dy, radius, paint);
    }

    public static class Builder {
        private int color;
        private int width;
        private int height;
        private float strokeWidth;
        private long duration;
        private int ballCount;

        public Builder(Context context) {
        }

        public Builder setColor(int color) {
            this.color = color;
            return this;
        }

        public Builder setWidth(int width) {
            this.width = width;
            return this;
        }

        public Builder setHeight(int height) {
            this.height = height;
            return this;
        }

        public Builder setStrokeWidth(float strokeWidth) {
            this.strokeWidth = strokeWidth;
            return this;
        }

        public Builder setDuration(long duration) {
            this.duration = duration;
            return this;
        }

        public Builder setBallCount(int ballCount) {
            this.ballCount = ballCount;
            return this;
        }

        public SwapLoadingRenderer build() {
            return new SwapLoadingRenderer(this);
        }
    }
}
