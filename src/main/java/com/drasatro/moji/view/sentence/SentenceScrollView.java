/*
 * Scroll view for the sentence header that sizes itself to fill its parent and decides whether a
 * vertical drag scrolls its own text or goes to the enclosing list. onLayout records where the
 * content ends and onScrollChanged notes that scrolling happened. onTouchEvent uses both to keep
 * the gesture while there is text left to scroll, then lets the parent take over at the end.
 */
package com.drasatro.moji.view.sentence;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import androidx.core.widget.NestedScrollView;

import app.util.DeviceUtils;

public class SentenceScrollView extends NestedScrollView {
    /**
     * Bottom of the single child in this view's coordinates; when scrollY plus this view's bottom
     * equals it, the end of the text is showing.
     */
    private int contentBottom;
    private float touchStartY;
    /**
     * Whether the content moved during the current gesture; it is reset by a down event that
     * claims the gesture.
     */
    private boolean hasScrolled;

    public SentenceScrollView(Context context) {
        this(context, null);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (getChildCount() != 0) {
            contentBottom = getChildAt(0).getBottom();
        }
    }

    // Fills the parent, or the screen while the parent has no size yet.
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        ViewParent parent = getParent();
        if (parent == null) {
            // Height is the parent's height minus 28 dp when the parent has a size, otherwise the
            // screen height minus 81 dp; width is likewise the parent's or the screen's.
            super.onMeasure(MeasureSpec.makeMeasureSpec(DeviceUtils.getScreenWidth(getContext()), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(DeviceUtils.getScreenHeight(getContext()) - DeviceUtils.dp2px(getContext(), 81.0f), MeasureSpec.EXACTLY));
        } else {
            View parentView = (ViewGroup) parent;
            if (parentView.getWidth() != 0 && parentView.getHeight() != 0) {
                super.onMeasure(MeasureSpec.makeMeasureSpec(parentView.getWidth(), MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(parentView.getHeight() - DeviceUtils.dp2px(getContext(), 28.0f), MeasureSpec.EXACTLY));
            } else {
                super.onMeasure(MeasureSpec.makeMeasureSpec(DeviceUtils.getScreenWidth(getContext()), MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(DeviceUtils.getScreenHeight(getContext()) - DeviceUtils.dp2px(getContext(), 81.0f), MeasureSpec.EXACTLY));
            }
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        hasScrolled = true;
    }

    // Keeps the gesture while the content can still scroll, then hands it back to the parent at the end.
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int eventAction = event.getAction();
        if (eventAction != MotionEvent.ACTION_DOWN) {
            if (eventAction != MotionEvent.ACTION_MOVE) {
                return super.onTouchEvent(event);
            }
        } else {
            touchStartY = event.getY();
            // A bottom equal to the measured height means the view sits at the top of its parent
            // with no offset.
            if (getScrollY() + getBottom() <= contentBottom && getBottom() == getMeasuredHeight()) {
                requestDisallowInterceptTouchEvent(true);
                hasScrolled = false;
            }
        }

        float moveY = event.getY() - touchStartY;
        if (getBottom() != getMeasuredHeight()) {
            // While the view is offset within its parent, it does not take the event.
            return false;
        }
        // Dragging up at the end, with no scroll during this gesture, lets the parent intercept
        // again and consumes this event.
        if (moveY < 0.0f && getScrollY() + getBottom() == contentBottom && !hasScrolled) {
            requestDisallowInterceptTouchEvent(false);
            return true;
        } else if (moveY < 0.0f && getScrollY() + getBottom() < contentBottom) {
            hasScrolled = true;
            return super.onTouchEvent(event);
        } else if (moveY >= 0.0f && getScrollY() != 0) {
            return super.onTouchEvent(event);
        } else {
            return super.onTouchEvent(event);
        }
    }

    public SentenceScrollView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        setVerticalFadingEdgeEnabled(false);
        setOverScrollMode(View.OVER_SCROLL_NEVER);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }
}
