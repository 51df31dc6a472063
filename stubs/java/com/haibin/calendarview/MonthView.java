package com.haibin.calendarview;

import android.content.Context;
import android.graphics.Canvas;

/**
 * Stand-in for com.haibin.calendarview.MonthView (library not served here): one month as six
 * rows of seven days from Sunday, with the days of the months around it. A subclass draws each day
 * through the three hooks.
 */
public abstract class MonthView extends BaseView {
    protected int mYear;
    /** Month from 1 to 12. */
    protected int mMonth;

    public MonthView(Context context) {
        super(context);
    }

    @Override
    int cellLeft(int index) {
        return getPaddingLeft() + index % 7 * mItemWidth;
    }

    @Override
    int cellTop(int index) {
        return index / 7 * mItemHeight;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        mItemWidth = (getWidth() - getPaddingLeft() - getPaddingRight()) / 7;
        onPreviewHook();
        for (int i = 0; i < mItems.size(); i++) {
            Calendar calendar = mItems.get(i);
            int x = cellLeft(i);
            int y = cellTop(i);
            boolean hasScheme = calendar.hasScheme();
            boolean isSelected = isSelected(calendar);
            // A selected day shows its scheme only when onDrawSelected returns true.
            boolean drawScheme = hasScheme;
            if (isSelected) {
                drawScheme = onDrawSelected(canvas, calendar, x, y, hasScheme, i) && hasScheme;
            }
            if (drawScheme) {
                onDrawScheme(canvas, calendar, x, y, i);
            }
            onDrawText(canvas, calendar, x, y, hasScheme, isSelected, i);
        }
    }

    /** Draws the selection of the day at (x, y); returns whether its scheme is drawn as well. */
    protected abstract boolean onDrawSelected(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme, int index);

    protected abstract void onDrawScheme(Canvas canvas, Calendar calendar, int x, int y, int index);

    protected abstract void onDrawText(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme, boolean isSelected, int index);
}
