/*
 * A NestedScrollView that sizes itself to its parent or to the screen, and decides per touch
 * whether it keeps a vertical drag or hands it to its parent. onLayout records the bottom of the
 * child content, and onTouchEvent compares the scroll offset plus the view's bottom against it to
 * tell when the end is reached. The scrolled flag, set by every scroll change, keeps an
 * end-of-content drag from releasing the parent if the view moved during the gesture. Overscroll
 * effects and the fading edge are switched off.
 */
package com.drasatro.moji.view.sentencexf;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.ViewParent;

import androidx.core.widget.NestedScrollView;

import app.util.DeviceUtils;

public class SentenceScrollView extends NestedScrollView {

    /**
     * Y of the ACTION_DOWN; it is set only there, so dy is measured from the start of the gesture,
     * not from the previous move.
     */
    private float lastTouchY;
    /**
     * Bottom edge of the first child; 0 until the first layout that has a child.
     */
    private int contentBottom;

    public SentenceScrollView(Context context) {
        this(context, null);
    }

    public SentenceScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVerticalFadingEdgeEnabled(false);
        setOverScrollMode(OVER_SCROLL_NEVER);
    }

    @Override protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (getChildCount() != 0) {
            contentBottom = getChildAt(0).getBottom();
        }
    }

    /**
     * Both dimensions are forced to EXACTLY, ignoring the specs passed in. With no parent, or a
     * parent with no size yet, the screen size minus 81dp is used; otherwise the parent's size
     * minus 28dp. If dp2px(28) gives 84px, a 1000px tall parent yields a height of 916px.
     */
    @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        ViewParent parent = getParent();
        if (parent == null) {
            super.onMeasure(
                    MeasureSpec.makeMeasureSpec(DeviceUtils.getScreenWidth(getContext()), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(
                            DeviceUtils.getScreenHeight(getContext()) - DeviceUtils.dp2px(getContext(), 81.0F),
                            MeasureSpec.EXACTLY));
        } else {
            ViewGroup vg = (ViewGroup) parent;
            if (vg.getWidth() != 0 && vg.getHeight() != 0) {
                super.onMeasure(MeasureSpec.makeMeasureSpec(vg.getWidth(), MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(
                                vg.getHeight() - DeviceUtils.dp2px(getContext(), 28.0F),
                                MeasureSpec.EXACTLY));
            } else {
                super.onMeasure(
                        MeasureSpec.makeMeasureSpec(DeviceUtils.getScreenWidth(getContext()),
                                MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(
                                DeviceUtils.getScreenHeight(getContext()) - DeviceUtils.dp2px(getContext(), 81.0F),
                                MeasureSpec.EXACTLY));
            }
        }
    }

    @Override protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    /**
     * Cleared only on a qualifying ACTION_DOWN, so it tells whether the content has moved since
     * that gesture began.
     */
    private boolean scrolled;

    @Override protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        scrolled = true;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override public boolean onTouchEvent(MotionEvent e) {
        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchY = e.getY();
                // On press, if the view is not past the content end and its bottom equals its
                // measured height, the parent is told not to intercept and scrolled is reset.
                if (getScrollY() + getBottom() <= contentBottom
                        && getBottom() == getMeasuredHeight()) {
                    requestDisallowInterceptTouchEvent(true);
                    scrolled = false;
                }
                // falls through
            case MotionEvent.ACTION_MOVE:
                float dy = e.getY() - lastTouchY;
                // When the view's bottom differs from its measured height, the event is not
                // consumed at all.
                if (getBottom() != getMeasuredHeight()) {
                    return false;
                }
                // dy below 0 means the finger moved up; a press at y 500 and a move at 470 give dy
                // -30.
                if (dy < 0 && getScrollY() + getBottom() == contentBottom && !scrolled) {
                    // at the end of the content: let the parent take over the gesture
                    requestDisallowInterceptTouchEvent(false);
                    return true;
                } else if (dy < 0 && getScrollY() + getBottom() < contentBottom) {
                    scrolled = true;
                    return super.onTouchEvent(e);
                } else if (dy >= 0 && getScrollY() != 0) {
                    return super.onTouchEvent(e);
                }
                // falls through
            default:
                // Remaining cases, such as a downward drag already at the top, get the default
                // handling.
                return super.onTouchEvent(e);
        }
    }
}
