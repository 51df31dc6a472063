/*
 * Puts the activity's content view in this frame above an inflated menu and slides the content
 * right by its translationX, uncovering the menu. The offset field is the shared state: setOffset
 * clamps it, moves the content and redraws, and both the touch handling and the animated scrollTo
 * feed it. Only horizontal drags that fit the open state and the touch mode are taken, and on
 * release the content snaps open or shut. drawChild reads the same offset to drive the menu's
 * transform and fade.
 */
package com.drasatro.moji.widget.sliding;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Left side menu behind the activity's content. Dragging the content to the right (or
 * {@link #showMenu}) uncovers the menu; the content then keeps a strip on screen.
 */
public class SlidingMenu extends FrameLayout {

    /** Touch mode: drag from the left edge only. */
    public static final int TOUCHMODE_MARGIN = 0;
    /** Touch mode: drag anywhere on the content. */
    public static final int TOUCHMODE_FULLSCREEN = 1;
    /** Touch mode: no dragging. */
    public static final int TOUCHMODE_NONE = 2;

    /**
     * Platform drag threshold in pixels; three times it is also the width of the left-edge zone in
     * margin mode, e.g. 8 gives 24 px.
     */
    private final int touchSlop;
    private View menu;
    private View above;
    private int behindWidth;
    private int touchModeAbove = TOUCHMODE_MARGIN;
    private float fadeDegree;
    private boolean fadeEnabled;
    private CanvasTransformer transformer;
    /**
     * Current translationX of the content in pixels, kept within 0..behindWidth by setOffset; any
     * value above 0 counts as the menu showing.
     */
    private float offset;
    private float downX;
    private float downY;
    private float lastX;
    private boolean dragging;

    public SlidingMenu(Context context) {
        super(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        behindWidth = context.getResources().getDisplayMetrics().widthPixels * 4 / 5;
    }

    /** Only the left menu (mode 0) is supported. */
    public void setMode(int mode) {
        if (mode != 0)
            throw new IllegalArgumentException("Only the left menu is supported");
    }

    public void setTouchModeAbove(int touchMode) {
        touchModeAbove = touchMode;
    }

    /** The width of content that stays on screen while the menu is open. */
    public void setBehindOffsetRes(int resId) {
        setBehindWidth(getResources().getDisplayMetrics().widthPixels - getResources().getDimensionPixelSize(resId));
    }

    public void setBehindWidth(int width) {
        behindWidth = width;
        if (menu != null)
            menu.getLayoutParams().width = width;
        requestLayout();
    }

    /** How dark the menu is while it is closed, from 0 to 1. */
    public void setFadeDegree(float degree) {
        fadeDegree = degree;
    }

    public void setFadeEnabled(boolean enabled) {
        fadeEnabled = enabled;
    }

    public void setBehindCanvasTransformer(CanvasTransformer transformer) {
        this.transformer = transformer;
    }

    public void setMenu(int layoutRes) {
        if (menu != null)
            removeView(menu);
        menu = LayoutInflater.from(getContext()).inflate(layoutRes, this, false);
        // Index 0 puts the menu before the content in drawing order, even when the content was
        // attached first.
        addView(menu, 0, new LayoutParams(behindWidth, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** Moves the activity's content into the slider, with the menu behind it. */
    public void attachToActivity(Activity activity, int slideStyle, boolean actionbarOverlay) {
        // Needs setContentView to have run, so the content frame has a first child; that view
        // becomes the sliding content.
        ViewGroup content = activity.findViewById(android.R.id.content);
        above = content.getChildAt(0);
        content.removeView(above);
        addView(above, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        content.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void showMenu(boolean animate) {
        scrollTo(behindWidth, animate);
    }

    public void toggle(boolean animate) {
        scrollTo(isMenuShowing() ? 0 : behindWidth, animate);
    }

    public boolean isMenuShowing() {
        return offset > 0;
    }

    private void scrollTo(float target, boolean animate) {
        if (above == null)
            return;
        if (animate) {
            // On every frame the animated translationX is copied back through setOffset, so
            // offset, the fade and the transformer follow the animation.
            above.animate().translationX(target).setDuration(250)
                    .setUpdateListener(animation -> setOffset(above.getTranslationX())).start();
        } else {
            // A running animation would otherwise overwrite the jump on its next frame.
            above.animate().cancel();
            setOffset(target);
        }
    }

    private void setOffset(float value) {
        // Clamps to 0..behindWidth: with 864, a drag to 900 stops at 864 and one to -20 stops at
        // 0; invalidate makes drawChild recompute the fade.
        offset = Math.max(0, Math.min(value, behindWidth));
        above.setTranslationX(offset);
        invalidate();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (above == null || touchModeAbove == TOUCHMODE_NONE)
            return false;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getX();
                downY = ev.getY();
                dragging = false;
                // A touch on the uncovered strip of content closes the open menu.
                return isMenuShowing() && downX > offset;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                // While open, only a leftward drag may close it; while closed, a rightward drag
                // may open it, anywhere in fullscreen mode or in margin mode only from within 3 *
                // touchSlop of the left edge.
                boolean allowed = isMenuShowing() ? dx < 0
                        : dx > 0 && (touchModeAbove == TOUCHMODE_FULLSCREEN || downX < touchSlop * 3);
                if (allowed && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
                    dragging = true;
                    // lastX restarts here so the first applied step leaves out the slop distance
                    // already travelled.
                    lastX = ev.getX();
                    return true;
                }
                break;
        }
        return false;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (above == null)
            return false;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                return true;
            case MotionEvent.ACTION_MOVE:
                // Starts a drag for touches no child handled, such as on the uncovered strip;
                // unlike onInterceptTouchEvent, it ignores direction and the vertical movement.
                if (!dragging && touchModeAbove != TOUCHMODE_NONE && Math.abs(ev.getX() - downX) > touchSlop
                        && (isMenuShowing() || touchModeAbove == TOUCHMODE_FULLSCREEN || downX < touchSlop * 3))
                    dragging = true;
                if (dragging)
                    setOffset(offset + ev.getX() - lastX);
                lastX = ev.getX();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    // Snaps to the nearer end: with behindWidth 864, a release at 450 opens fully
                    // and one at 400 closes.
                    scrollTo(offset > behindWidth / 2f ? behindWidth : 0, true);
                } else if (isMenuShowing()) {
                    // A tap with no drag while open closes the menu; this is how the strip tap
                    // taken in onInterceptTouchEvent takes effect.
                    scrollTo(0, true);
                }
                return true;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        if (child != menu)
            return super.drawChild(canvas, child, drawingTime);
        // Fraction open, from 0 to 1; a zero width reads as closed rather than dividing by zero.
        float percentOpen = behindWidth == 0 ? 0 : offset / behindWidth;
        canvas.save();
        if (transformer != null)
            transformer.transformCanvas(canvas, percentOpen);
        boolean result = super.drawChild(canvas, child, drawingTime);
        canvas.restore();
        // Alpha is 255 * fadeDegree * (1 - percentOpen), e.g. 0.4 gives 102 when closed and 51
        // when half open; it fills the whole frame, and the content drawn after the menu paints
        // over its own part.
        if (fadeEnabled) {
            // The menu is darkest when closed and clear when fully open.
            canvas.drawColor(Color.argb((int) (255 * fadeDegree * (1 - percentOpen)), 0, 0, 0));
        }
        return result;
    }

    public interface CanvasTransformer {
        void transformCanvas(Canvas canvas, float percentOpen);
    }
}
