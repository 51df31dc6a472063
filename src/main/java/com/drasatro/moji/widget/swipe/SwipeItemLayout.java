/*
 * Lays the first child across the full row and the remaining visible children in a line beyond its
 * right edge, then reveals them by scrolling the whole row left. A drag sets scrollX directly
 * between 0 and menuWidth. On release, open or close hands the rest to a Scroller, which
 * computeScroll advances frame by frame. The open flag follows the last open or close call and
 * reports each change to the listener. menuWidth comes from onLayout, so dragging needs a layout
 * pass first.
 */
package com.drasatro.moji.widget.swipe;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * List row that slides left to reveal its menu. The first child is the row content and fills the
 * row; the other children are the menu buttons, laid out to the right of it.
 */
public class SwipeItemLayout extends ViewGroup {

    private final Scroller scroller;
    private final int touchSlop;
    private SwipeListener listener;
    private boolean swipeEnable = true;
    private boolean dragging;
    private boolean open;
    private float downX;
    private float downY;
    private float lastX;
    private int menuWidth;

    public SwipeItemLayout(Context context) {
        this(context, null);
    }

    public SwipeItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setMenuChangeListener(SwipeListener listener) {
        this.listener = listener;
    }

    public void setSwipeEnable(boolean swipeEnable) {
        this.swipeEnable = swipeEnable;
        if (!swipeEnable) {
            // Stops any running scroll first so it can't carry the row back open; closing here
            // skips the listener.
            scroller.abortAnimation();
            scrollTo(0, 0);
            open = false;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        View content = getChildAt(0);
        // The row needs at least one child, and that child's measured height becomes the row's
        // height.
        measureChild(content, widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = content.getMeasuredHeight();
        // Menu buttons take their own width and the row's height.
        for (int i = 1; i < getChildCount(); i++) {
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;
        getChildAt(0).layout(0, 0, width, height);
        int x = width;
        for (int i = 1; i < getChildCount(); i++) {
            View menu = getChildAt(i);
            if (menu.getVisibility() == GONE)
                continue;
            menu.layout(x, 0, x + menu.getMeasuredWidth(), height);
            x += menu.getMeasuredWidth();
        }
        // Sum of the visible menu widths: a 1000 px row with buttons of 150 and 200 px puts them
        // at 1000-1150 and 1150-1350, giving 350.
        menuWidth = x - width;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getX();
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                // Horizontal movement past the slop that beats the vertical movement is taken;
                // asking the parent not to intercept stops a scrolling list from taking the
                // gesture back.
                if (swipeEnable && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
                    dragging = true;
                    // Restarting lastX here keeps the slop distance out of the first scroll step.
                    lastX = ev.getX();
                    getParent().requestDisallowInterceptTouchEvent(true);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
                // A tap on the content of an open row only closes it.
                if (open && downX < getWidth() - getScrollX()) {
                    close();
                    return true;
                }
                break;
        }
        return false;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!swipeEnable)
                    break;
                if (!dragging && Math.abs(ev.getX() - downX) > touchSlop) {
                    dragging = true;
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (dragging) {
                    // Moving the finger left raises scrollX: at scrollX 100, lastX 500 and x 470
                    // this gives 130, which is then clamped to 0..menuWidth.
                    int x = (int) (getScrollX() + lastX - ev.getX());
                    scrollTo(Math.max(0, Math.min(menuWidth, x)), 0);
                }
                lastX = ev.getX();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    // Released past half the menu the row opens, otherwise it closes.
                    if (getScrollX() > menuWidth / 2) {
                        open();
                    } else {
                        close();
                    }
                    return true;
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    private void open() {
        // Scrolls from wherever the row is to menuWidth, so it also finishes a half-open row;
        // invalidate leads to computeScroll driving the motion.
        scroller.startScroll(getScrollX(), 0, menuWidth - getScrollX(), 0);
        invalidate();
        // The listener hears only a change of state, never a repeated open.
        if (!open) {
            open = true;
            if (listener != null)
                listener.onMenuOpened();
        }
    }

    public void close() {
        scroller.startScroll(getScrollX(), 0, -getScrollX(), 0);
        invalidate();
        if (open) {
            open = false;
            if (listener != null)
                listener.onMenuClosed();
        }
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            // Applies the scroller's position each frame and asks for another frame until
            // computeScrollOffset reports it finished.
            scrollTo(scroller.getCurrX(), 0);
            postInvalidate();
        }
    }

    public interface SwipeListener {
        void onMenuOpened();

        void onMenuClosed();
    }
}
