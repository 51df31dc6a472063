/*
 * Paints the single-row week strip with the same tile-and-text layout as the month grid. The
 * callbacks receive no y, so vertical positions are measured from the view's top using
 * dayCircleOffsetY. onPreviewHook sets the centring offsets, updateItemHeight derives the text
 * baselines, and onDrawScheme and onDrawText paint with them.
 */
package com.drasatro.moji.view.calendar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.haibin.calendarview.Calendar;
import com.haibin.calendarview.WeekView;

import app.util.AppPrefs;
import app.util.DeviceUtils;

public class MoJiWeekView extends WeekView {

    private int dayCircleOffsetY;
    private int dayCircleOffsetX;

    private final float cornerRadius;  // corner radius of the day background

    // Baseline of the lunar date text
    private float lunarTextBaseline;
    /**
     * Pixel gap above the day number; half of it also lifts the lunar line.
     */
    private int dotPadding;
    private final int dayCircleSize;
    private final boolean nightMode;

    public MoJiWeekView(Context context) {
        super(context);
        cornerRadius = DeviceUtils.dp2px(context, 4);
        dayCircleSize = DeviceUtils.dp2px(getContext(), 36);
        dotPadding = DeviceUtils.dp2px(context, 6);
        nightMode = AppPrefs.getInstance().shouldUseDarkTheme();
    }

    @Override
    protected void updateItemHeight() {
        super.updateItemHeight();

        // adjust baseline of every text
        Paint.FontMetrics metrics = mCurMonthTextPaint.getFontMetrics();
        float height1 = (metrics.bottom - metrics.top) / 2;
        // Baseline = offset + padding - descent + half the text height. With offset 0, padding 18,
        // descent 7 and height 38 it comes to 30.
        mTextBaseLine = dayCircleOffsetY + dotPadding - metrics.descent + height1;

        Paint.FontMetrics metrics2 = mCurDayLunarTextPaint.getFontMetrics();
        float height2 = (metrics2.bottom - metrics2.top) / 2;
        // The lunar baseline is a further half padding plus 16 dp lower, measured with the lunar
        // paint.
        lunarTextBaseline = dayCircleOffsetY + dotPadding + dotPadding / 2 + DeviceUtils.dp2px(getContext(), 16) - metrics2.descent + height2;
    }

    @Override
    protected void onPreviewHook() {
        // Both offsets stay 0 until this first runs, so any baseline computed before then treats
        // the tile as touching the cell top.
        dayCircleOffsetX = (mItemWidth - dayCircleSize) / 2;
        dayCircleOffsetY = (mItemHeight - dayCircleSize) / 2;
    }

    @Override
    protected void onDrawScheme(Canvas canvas, Calendar calendar, int x, int i) {
        canvas.drawRoundRect(x + dayCircleOffsetX, dayCircleOffsetY, x + dayCircleOffsetX + dayCircleSize, dayCircleOffsetY + dayCircleSize, cornerRadius, cornerRadius, mSchemePaint);

        Calendar next = null;
        // Neighbours are taken by index in mItems; the first and last cells have none outside the
        // row.
        if (i < mItems.size() - 1) {
            next = mItems.get(i + 1);
        }
        Calendar pre = null;
        if (i > 0) {
            pre = mItems.get(i - 1);
        }
        if (next != null && next.hasScheme()) {
            // Only week edges break the band, not month ends, so marked days stay joined across a
            // month boundary inside the row.
            if (calendar.getWeek() != 6) {
                canvas.drawRect(x + dayCircleSize, dayCircleOffsetY, mItemWidth + x, dayCircleOffsetY + dayCircleSize, mSchemePaint);
            }
        }
        if (pre != null && pre.hasScheme()) {
            if (calendar.getWeek() != 0) {
                // The left bar runs from the cell edge to cornerRadius past the tile's left edge,
                // hiding its rounded corners.
                canvas.drawRect(x, dayCircleOffsetY, x + dayCircleOffsetX + cornerRadius, dayCircleOffsetY + dayCircleSize, mSchemePaint);
            }
        }
    }

    @Override
    protected void onDrawText(Canvas canvas, Calendar calendar, int x, boolean hasScheme, boolean isSelected, int i) {
        int cx = x + mItemWidth / 2;
        int top = -this.mItemHeight / 6;
        int halfHeight = this.mItemHeight / 2;

        // draw selected circle
        if (isSelected) {
            canvas.drawRoundRect(x + dayCircleOffsetX, dayCircleOffsetY, x + dayCircleOffsetX + dayCircleSize, dayCircleOffsetY + dayCircleSize, cornerRadius, cornerRadius, this.mSelectedPaint);
        }

        // Draw Gregorian/Solar Calendar date and Chinese Lunar Date
        if (isSelected) {
            canvas.drawText(calendar.isCurrentDay() ? "今" : String.valueOf(calendar.getDay()),
                    cx, mTextBaseLine + dayCircleOffsetY + dotPadding, mSelectTextPaint);
            canvas.drawText(calendar.getLunar(),
                    cx, lunarTextBaseline + dayCircleOffsetY + dotPadding / 2, mSelectedLunarTextPaint);
        } else if (hasScheme) {
            // On marked days the number never uses the current-day paint, even for today; only the
            // unmarked branch does.
            canvas.drawText(calendar.isCurrentDay() ? "今" : String.valueOf(calendar.getDay()),
                    cx, mTextBaseLine + dayCircleOffsetY + dotPadding,
                    calendar.isCurrentMonth() ? mCurMonthTextPaint : mOtherMonthTextPaint);
            canvas.drawText(calendar.getLunar(),
                    cx, lunarTextBaseline + dayCircleOffsetY + dotPadding / 2,
                    calendar.isCurrentDay() ? mCurDayLunarTextPaint : nightMode ? mSelectedLunarTextPaint : mCurMonthLunarTextPaint);
        } else {
            canvas.drawText(calendar.isCurrentDay() ? "今" : String.valueOf(calendar.getDay()),
                    cx, mTextBaseLine + dayCircleOffsetY + dotPadding,
                    calendar.isCurrentDay() ? mCurDayTextPaint :
                            calendar.isCurrentMonth() ? mCurMonthTextPaint : mOtherMonthTextPaint);
            canvas.drawText(calendar.getLunar(),
                    cx, lunarTextBaseline + dayCircleOffsetY + dotPadding / 2,
                    calendar.isCurrentDay() ? mCurDayLunarTextPaint : calendar.isCurrentMonth() ? mCurMonthLunarTextPaint : mOtherMonthLunarTextPaint);
        }
    }

    @Override
    protected boolean onDrawSelected(Canvas canvas, Calendar calendar, int x, boolean hasScheme, int i) {
        // Draws nothing; the selected tile is painted in onDrawText.
        return true;
    }
}
