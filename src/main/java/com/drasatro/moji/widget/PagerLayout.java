/*
 * Lays its children out side by side as full-size pages and scrolls between them. onMeasure gives
 * each child this view's size, and onLayout places child i at i times its width. scrollToPage
 * starts a Scroller animation, and computeScroll advances it each frame by setting this view's
 * scroll offset.
 */
package com.drasatro.moji.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Scroller;

import com.drasatro.moji.R;

/**
 * 横向分页布局，切换页面时平滑滚动
 */


public class PagerLayout extends ViewGroup {

    private int currentPage;
    private final Scroller scroller;
    private final int duration;

    public PagerLayout(Context context) {
        this(context, null);
    }

    public PagerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PagerLayout);
        // Scroll duration from attribute 0, in milliseconds, 800 by default.
        duration = a.getInt(0, 800);
        a.recycle();
    }

    public void scrollToPage(int page) {
        if (page == currentPage) {
            return;
        }

        // Example: with width 1080, moving from page 0 to page 2 scrolls 2160 pixels from child
        // 0's left edge at 0. The next call reads the child at the stored page, so page must index
        // an existing child.
        int distance = (page - currentPage) * getWidth();
        // The scroll starts at this page's left edge, not at the current scroll offset, so a call
        // made during a running scroll restarts from that edge.
        int dx = getChildAt(currentPage).getLeft();
        currentPage = page;

        scroller.startScroll(dx, 0, distance, 0, duration);
        invalidate();
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            // Each frame requests another until computeScrollOffset reports that the animation has
            // finished.
            invalidate();
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int count = getChildCount();

        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            int childW = child.getMeasuredWidth();
            // Each child sits side by side at its index times its own width, so every page should
            // have the same width; getHeight() is this view's own height, in its own coordinates.
            child.layout(i * childW, 0, i * childW + childW, getHeight());
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int count = getChildCount();

        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);

            int wSpec = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.EXACTLY);
            int hSpec = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightMeasureSpec), MeasureSpec.EXACTLY);
            // measureChild combines these exact specs with the child's layout params and padding,
            // so a MATCH_PARENT child gets the full size.
            measureChild(child, wSpec, hSpec);
        }
    }
}
