package com.haibin.calendarview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;

import java.util.List;

/**
 * Stand-in for com.haibin.calendarview.YearView (library not served here): one small month of
 * the year overview, with the month name, the weekday names and the month's days below them.
 * Tapping it opens that month.
 */
public abstract class YearView extends BaseView {
    protected final Paint mMonthTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint mWeekTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected float mMonthTextBaseLine;
    protected float mWeekTextBaseLine;
    protected int mYear;
    /** Month from 1 to 12. */
    protected int mMonth;

    private int monthHeight;
    private int weekHeight;
    /** Column of the 1st of the month. */
    private int firstColumn;

    public YearView(Context context) {
        super(context);
    }

    @Override
    void setup(CalendarView calendarView, List<Calendar> items, float textSize, float lunarTextSize) {
        super.setup(calendarView, items, textSize, lunarTextSize);
        firstColumn = items.get(0).getWeek();
        setText(mMonthTextPaint, calendarView.curMonthTextColor, textSize * 4 / 3);
        mMonthTextPaint.setTextAlign(Paint.Align.LEFT);
        setText(mWeekTextPaint, calendarView.curMonthLunarTextColor, lunarTextSize);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        monthHeight = (int) (mMonthTextPaint.getTextSize() * 1.8f);
        weekHeight = (int) (mWeekTextPaint.getTextSize() * 1.8f);
        mItemWidth = (w - getPaddingLeft() - getPaddingRight()) / 7;
        mItemHeight = (h - monthHeight - weekHeight) / 6;
        mMonthTextBaseLine = baseline(mMonthTextPaint, monthHeight);
        mWeekTextBaseLine = baseline(mWeekTextPaint, weekHeight);
        updateItemHeight();
    }

    /** The 1st of the month stands in the column of its weekday. */
    @Override
    int cellLeft(int index) {
        return getPaddingLeft() + (firstColumn + index) % 7 * mItemWidth;
    }

    @Override
    int cellTop(int index) {
        return monthHeight + weekHeight + (firstColumn + index) / 7 * mItemHeight;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        onPreviewHook();
        onDrawMonth(canvas, mYear, mMonth, getPaddingLeft(), 0, mItemWidth * 7, monthHeight);
        for (int week = 0; week < 7; week++) {
            onDrawWeek(canvas, week, getPaddingLeft() + week * mItemWidth, monthHeight, mItemWidth, weekHeight);
        }
        for (int i = 0; i < mItems.size(); i++) {
            Calendar calendar = mItems.get(i);
            int x = cellLeft(i);
            int y = cellTop(i);
            boolean hasScheme = calendar.hasScheme();
            boolean isSelected = isSelected(calendar);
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

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            performClick();
            mCalendarView.onMonthClicked(mYear, mMonth);
        }
        return true;
    }

    /** Draws the name of the month in the band at the top, of the given size. */
    protected abstract void onDrawMonth(Canvas canvas, int year, int month, int x, int y, int width, int height);

    /** Draws the name of a weekday (0 for Sunday) in its column of the weekday band. */
    protected abstract void onDrawWeek(Canvas canvas, int week, int x, int y, int width, int height);

    protected abstract boolean onDrawSelected(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme, int index);

    protected abstract void onDrawScheme(Canvas canvas, Calendar calendar, int x, int y, int index);

    protected abstract void onDrawText(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme, boolean isSelected, int index);
}
