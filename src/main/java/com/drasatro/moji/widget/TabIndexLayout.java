/*
 * Makes each direct child a tab. After inflation, every child gets a click listener bound to its
 * position, and setIndex marks exactly the child at the index selected. A tap on another tab
 * updates the index before the listener hears of it; a tap on the current tab is ignored.
 */
package com.drasatro.moji.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Row of tabs: each child is a tab, the selected one is marked selected, and a tap selects it.
 */
public class TabIndexLayout extends LinearLayout {

    private OnIndexChangeListener listener;
    private int index;

    public TabIndexLayout(Context context) {
        super(context);
    }

    public TabIndexLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            final int position = i;
            // The position is copied into a final local so that each lambda captures its own
            // index; children added after inflation get no click listener.
            getChildAt(i).setOnClickListener(v -> onTabClick(position));
        }
        // Applies the initial index to the inflated children; it is 0 unless setIndex ran earlier.
        setIndex(index);
    }

    private void onTabClick(int position) {
        // A tap on the selected tab neither reselects it nor notifies.
        if (position == index)
            return;
        setIndex(position);
        if (listener != null)
            listener.onIndexChange(position);
    }

    public void setOnIndexChangeListener(OnIndexChangeListener listener) {
        this.listener = listener;
    }

    public int getIndex() {
        return index;
    }

    /** Selects a tab without telling the listener. */
    public void setIndex(int index) {
        this.index = index;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // An index outside the child range leaves every tab unselected.
            child.setSelected(i == index);
        }
    }

    public interface OnIndexChangeListener {
        void onIndexChange(int index);
    }
}
