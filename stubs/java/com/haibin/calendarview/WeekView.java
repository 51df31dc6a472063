package com.haibin.calendarview;

import android.content.Context;
import android.graphics.Canvas;

/**
 * Stand-in for com.haibin.calendarview.WeekView (library not served here): one week from Sunday
 * in a single row, shown while the CalendarLayout is shrunk. A subclass draws each day through the
 * three hooks.
 */
public abstract class WeekView extends BaseView {

    public WeekView(Context context) {
        super(context);
    }

    @Override
    int cellLeft(int index) {
        return getPaddingLeft() + index * mItemWidth;
    }

    @Override
    int cellTop(int index) {
        return 0;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        mItemWidth = (getWidth() - getPaddingLeft() - getPaddingRight()) / 7;
        onPreviewHook();
        // A week can span two months; the month of the selected day counts as the current one.
        Calendar selected = mCalendarView.getSelectedCalendar();
        for (int i = 0; i < mItems.size(); i++) {
            Calendar calendar = mItems.get(i);
            calendar.currentMonth = calendar.getYear() == selected.getYear() && calendar.getMonth() == selected.getMonth();
            int x = cellLeft(i);
            boolean hasScheme = calendar.hasScheme();
            boolean isSelected = isSelected(calendar);
            boolean drawScheme = hasScheme;
            if (isSelected) {
                drawScheme = onDrawSelected(canvas, calendar, x, hasScheme, i) && hasScheme;
            }
            if (drawScheme) {
                onDrawScheme(canvas, calendar, x, i);
            }
            onDrawText(canvas, calendar, x, hasScheme, isSelected, i);
        }
    }

    /** Draws the selection of the day at x; returns whether its scheme is drawn as well. */
    protected abstract boolean onDrawSelected(Canvas canvas, Calendar calendar, int x, boolean hasScheme, int index);

    protected abstract void onDrawScheme(Canvas canvas, Calendar calendar, int x, int index);

    protected abstract void onDrawText(Canvas canvas, Calendar calendar, int x, boolean hasScheme, boolean isSelected, int index);
}
