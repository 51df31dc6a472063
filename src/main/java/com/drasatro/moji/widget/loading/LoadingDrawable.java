/*
 * A ValueAnimator counts progress from 0 to 1 over the renderer's duration, linearly and without
 * end. Each tick stores the value and invalidates, and draw passes it with the bounds to the
 * renderer. Alpha and the colour filter go straight to the renderer's shared paint, and the
 * intrinsic size comes from the renderer.
 */
package com.drasatro.moji.widget.loading;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.view.animation.LinearInterpolator;

/**
 * Drawable that plays a {@link SwapLoadingRenderer} in a loop while started.
 */
public class LoadingDrawable extends Drawable implements Animatable {

    private final SwapLoadingRenderer renderer;
    private final ValueAnimator animator;
    private float progress;

    public LoadingDrawable(SwapLoadingRenderer renderer) {
        this.renderer = renderer;
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(renderer.duration);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(animation -> {
            // draw reads the stored value on the next frame; it keeps its last value after stop.
            progress = (float) animation.getAnimatedValue();
            invalidateSelf();
        });
    }

    @Override
    public void draw(Canvas canvas) {
        renderer.draw(canvas, getBounds(), progress);
    }

    @Override
    public void start() {
        animator.start();
    }

    @Override
    public void stop() {
        // cancel leaves the value where it was, so a stopped drawable keeps showing the frame it
        // stopped on.
        animator.cancel();
    }

    @Override
    public boolean isRunning() {
        return animator.isRunning();
    }

    @Override
    public int getIntrinsicWidth() {
        return renderer.width;
    }

    @Override
    public int getIntrinsicHeight() {
        return renderer.height;
    }

    @Override
    public void setAlpha(int alpha) {
        // The paint is shared by the rings and the filled ball, so alpha applies to both.
        renderer.paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        renderer.paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // Reported as translucent because only circles are drawn and the rest stays transparent.
        return PixelFormat.TRANSLUCENT;
    }
}
