/*
 * Tells CalendarLayout, through the CalendarScrollView interface, whether the child list with id
 * recyclerView is at its top.
 */
package com.drasatro.moji.view.calendar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.drasatro.moji.R;
import com.haibin.calendarview.CalendarLayout;

/**
 * 嵌套滚动 CalendarLayout
 */
public class CalendarFrameLayout extends FrameLayout implements CalendarLayout.CalendarScrollView {
    private RecyclerView recyclerView;

    public CalendarFrameLayout(Context context) {
        super(context);
    }

    public CalendarFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 判断 RecyclerView 是否滚动到顶部（即在向上滚动的过程中，是否接着滚动 RecyclerView 还是滚动 Calendar）
     * @return 是否已滚动到顶部
     */
    @Override
    public boolean isScrollToTop() {
        // The list is looked up on the first call and cached. If none is found the answer is true,
        // so the calendar takes the scroll. An offset of 0 means the list has not been scrolled.
        if(recyclerView == null) {
            recyclerView = findViewById(R.id.recyclerView);
        }
        if(recyclerView == null) return true;
        return recyclerView.computeVerticalScrollOffset() == 0;
    }

}
