/*
 * Paints one small month of the year overview: its title, the weekday header, and day numbers over
 * tiles as wide as the cell. Marked days get a rounded tile in the scheme paint. Narrow strips
 * join marked neighbours in the same week and month, so a run forms one bar. A selected day's tile
 * is drawn in onDrawText.
 */
package com.drasatro.moji.view.calendar;

import android.content.Context;
import android.graphics.Canvas;

import com.drasatro.moji.R;
import com.haibin.calendarview.Calendar;
import com.haibin.calendarview.YearView;
import com.haibin.calendarview.CalendarUtil;

import app.util.DeviceUtils;

/**
 * Year overview month grid; tiles fill the whole cell width, set in onPreviewHook().
 */
public class MoJiYearView extends YearView {

    private int dayCircleSize;
    private int dayCircleOffsetY;

    private final float cornerRadius;  // corner radius of the day background
    /**
     * Used only to shift the month title left of the cell centre; no dot is drawn here.
     */
    private final int dotRadius;

    public MoJiYearView(Context context) {
        super(context);

        dotRadius = DeviceUtils.dp2px(context, 3);
        cornerRadius = DeviceUtils.dp2px(context, 3);
    }

    @Override
    protected void onDrawMonth(Canvas canvas, int year, int month, int x, int y, int width, int height) {
        // month is 1-based, so January reads index 0; a value outside the array's range throws
        // ArrayIndexOutOfBoundsException.
        String monthName = getContext().getResources().getStringArray(R.array.gregorian_month)[month - 1];
        canvas.drawText(monthName, x + mItemWidth / 2 - dotRadius, y + mMonthTextBaseLine, mMonthTextPaint);
    }

    @Override
    protected void onDrawScheme(Canvas canvas, Calendar calendar, int x, int y, int i) {
        canvas.drawRoundRect(x, y + dayCircleOffsetY,
                x + dayCircleSize, y + dayCircleOffsetY + dayCircleSize,
                cornerRadius, cornerRadius, mSchemePaint);

        Calendar next = null;
        if (i < mItems.size() - 1) {
            next = mItems.get(i + 1);
        }
        Calendar pre = null;
        if (i > 0) {
            pre = mItems.get(i - 1);
        }
        if (next != null && next.hasScheme()) {
            if (calendar.getWeek() != 6 && calendar.getDay() != CalendarUtil.getMonthDaysCount(mYear, mMonth)) {
                // Because dayCircleSize equals mItemWidth, this strip is only cornerRadius wide
                // and squares off the tile's right corners. It is skipped on Saturday (week 6) and
                // the month's last day.
                canvas.drawRect(x + dayCircleSize - cornerRadius,
                        y + dayCircleOffsetY,
                        x + mItemWidth, y + dayCircleOffsetY + dayCircleSize, mSchemePaint);
            }
        }
        if (pre != null && pre.hasScheme()) {
            if (calendar.getWeek() != 0 && calendar.getDay() != 1) {
                // Squares off the left corners; skipped on Sunday (week 0) and the 1st.
                canvas.drawRect(x, y + dayCircleOffsetY,
                        x + cornerRadius, y + dayCircleOffsetY + dayCircleSize, mSchemePaint);
            }
        }
    }

    @Override
    protected void onDrawText(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme, boolean isSelected, int select) {
        // Unlike the month and week grids, the baseline is not shifted by the tile offset.
        float baseLine = mTextBaseLine + y;
        int cx = x + mItemWidth / 2;
        if (isSelected) {
            canvas.drawRoundRect(x, y + dayCircleOffsetY, x + dayCircleSize, y + dayCircleOffsetY + dayCircleSize, cornerRadius, cornerRadius, this.mSelectedPaint);
            canvas.drawText(String.valueOf(calendar.getDay()), cx, baseLine, mSelectTextPaint);
        } else if (hasScheme) {
            // Marked and unmarked days choose paints identically; the mark shows only through the
            // tile from onDrawScheme.
            canvas.drawText(String.valueOf(calendar.getDay()), cx, baseLine, calendar.isCurrentDay() ? mCurDayTextPaint : calendar.isCurrentMonth() ? mCurMonthTextPaint : mOtherMonthTextPaint);
        } else {
            canvas.drawText(String.valueOf(calendar.getDay()), cx, baseLine, calendar.isCurrentDay() ? mCurDayTextPaint : calendar.isCurrentMonth() ? mCurMonthTextPaint : mOtherMonthTextPaint);
        }
    }

    /**
     * Returning false leaves the scheme background to onDrawScheme() rather than drawing it here.
     */
    @Override
    protected boolean onDrawSelected(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme, int i) {
        return false;
    }

    @Override
    protected void onDrawWeek(Canvas canvas, int weekNumber, int x, int y, int width, int height) {
        // weekNumber is used directly as a 0-based index into gregorian_week.
        String week = getContext().getResources().getStringArray(R.array.gregorian_week)[weekNumber];
        canvas.drawText(week, x + width / 2, y + mWeekTextBaseLine, mWeekTextPaint);
    }

    @Override
    protected void onPreviewHook() {
        dayCircleSize = mItemWidth;
        // A cell 40 px tall and 30 px wide gives an offset of 5. A cell wider than it is tall
        // gives a negative offset, so the tile overflows vertically.
        dayCircleOffsetY = (mItemHeight - dayCircleSize) / 2;
    }
}
