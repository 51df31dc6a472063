package com.haibin.calendarview;

import android.content.Context;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the CalendarView library's common base of the month, week and year views (the
 * library is not served here): the paints, the cells and their size, and taps on a day.
 */
public abstract class BaseView extends View {
    protected final Paint mCurMonthTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint mOtherMonthTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint mCurMonthLunarTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint mOtherMonthLunarTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint mSelectTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint mSelectedLunarTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint mCurDayTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint mCurDayLunarTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint mSelectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint mSchemePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /** The days drawn, in drawing order. */
    protected List<Calendar> mItems = new ArrayList<>();
    protected int mItemHeight;
    protected int mItemWidth;
    /** Baseline of the day number, from the top of a cell. */
    protected float mTextBaseLine;

    CalendarView mCalendarView;

    public BaseView(Context context) {
        super(context);
    }

    /** Takes the cells and the look from the calendar; runs once, before the first draw. */
    void setup(CalendarView calendarView, List<Calendar> items, float textSize, float lunarTextSize) {
        mCalendarView = calendarView;
        mItems = items;
        setText(mCurMonthTextPaint, calendarView.curMonthTextColor, textSize);
        setText(mOtherMonthTextPaint, calendarView.otherMonthTextColor, textSize);
        setText(mCurMonthLunarTextPaint, calendarView.curMonthLunarTextColor, lunarTextSize);
        setText(mOtherMonthLunarTextPaint, calendarView.otherMonthLunarTextColor, lunarTextSize);
        setText(mSelectTextPaint, calendarView.selectedTextColor, textSize);
        setText(mSelectedLunarTextPaint, calendarView.selectedLunarTextColor, lunarTextSize);
        setText(mCurDayTextPaint, calendarView.curDayTextColor, textSize);
        setText(mCurDayLunarTextPaint, calendarView.curDayLunarTextColor, lunarTextSize);
        mSelectedPaint.setStyle(Paint.Style.FILL);
        mSelectedPaint.setColor(calendarView.selectedThemeColor);
        mSchemePaint.setStyle(Paint.Style.FILL);
        mSchemePaint.setColor(calendarView.schemeThemeColor);
        mItemHeight = calendarView.itemHeight;
        updateSchemes(calendarView.schemes);
        updateItemHeight();
    }

    void setText(Paint paint, int color, float sizeSp) {
        paint.setColor(color);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sizeSp,
                getResources().getDisplayMetrics()));
    }

    /** Marks the cells whose date is a key of the scheme map. */
    void updateSchemes(Map<String, Calendar> schemes) {
        for (Calendar calendar : mItems) {
            Calendar marked = schemes == null ? null : schemes.get(calendar.toString());
            calendar.scheme = marked == null ? null : marked.scheme;
        }
        invalidate();
    }

    /** Sets mTextBaseLine so that the day number sits in the middle of a cell of mItemHeight. */
    protected void updateItemHeight() {
        mTextBaseLine = baseline(mCurMonthTextPaint, mItemHeight);
    }

    static float baseline(Paint paint, int height) {
        Paint.FontMetrics metrics = paint.getFontMetrics();
        return height / 2f - metrics.descent + (metrics.bottom - metrics.top) / 2;
    }

    /** Seven cells a row: the width is known as soon as the view has its size, before any draw. */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mItemWidth = (w - getPaddingLeft() - getPaddingRight()) / 7;
    }

    /** Runs at the start of each draw, once mItemWidth and mItemHeight are known. */
    protected void onPreviewHook() {
    }

    protected final boolean isSelected(Calendar calendar) {
        return calendar.isSameDay(mCalendarView.getSelectedCalendar());
    }

    /** Position of the cell at the top-left of the cell with the given index. */
    abstract int cellLeft(int index);

    abstract int cellTop(int index);

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Any finger lift inside a cell counts as a tap, however far the finger moved first, and
        // long presses are not reported; the library's views also pass long presses to an
        // OnCalendarLongClickListener.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            performClick();
            for (int i = 0; i < mItems.size(); i++) {
                int x = cellLeft(i);
                int y = cellTop(i);
                if (event.getX() >= x && event.getX() < x + mItemWidth
                        && event.getY() >= y && event.getY() < y + mItemHeight) {
                    mCalendarView.onDayClicked(mItems.get(i));
                    break;
                }
            }
        }
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
