package com.haibin.calendarview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

/**
 * Stand-in for com.haibin.calendarview.CalendarLayout (library not served here): a vertical
 * layout holding a CalendarView and the content below it. Dragging up shrinks the calendar to the
 * week of the selected day; dragging down opens the month again once the content is scrolled to
 * its top.
 */
public class CalendarLayout extends LinearLayout {

    /** Content that can tell whether it is scrolled to its top. */
    public interface CalendarScrollView {
        boolean isScrollToTop();
    }

    private final int touchSlop;
    private float downY;

    public CalendarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        CalendarView calendarView = null;
        boolean contentAtTop = true;
        // The content is found by scanning the direct children, whereas the library looks it up
        // through the calendar_content_view_id attribute.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof CalendarView) {
                calendarView = (CalendarView) child;
            } else if (child instanceof CalendarScrollView) {
                contentAtTop = ((CalendarScrollView) child).isScrollToTop();
            }
        }
        if (calendarView == null || calendarView.isYearSelectLayoutVisible()) {
            return false;
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downY = event.getY();
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            float dy = event.getY() - downY;
            boolean weekMode = calendarView.isWeekMode();
            if (dy < -touchSlop && !weekMode || dy > touchSlop && weekMode && contentAtTop) {
                // The switch is immediate and does not follow the finger, unlike the library,
                // which animates the shrinking and opening.
                calendarView.setWeekMode(!weekMode);
                return true;
            }
        }
        return false;
    }

    /** Takes the rest of a drag that shrank or opened the calendar. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }
}
