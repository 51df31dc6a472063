/*
 * Paints the month grid of the third-party calendar view, drawing each day as a rounded square
 * tile centred in its cell with the day number above the lunar date. onPreviewHook computes the
 * tile's centring offsets from the item size, updateItemHeight places both text baselines from
 * those offsets, and the draw callbacks add them again when painting. Marked days get a tile in
 * the scheme paint, bridged to marked neighbours in the same week and month so a run reads as one
 * band.
 */
package com.drasatro.moji.view.calendar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.haibin.calendarview.Calendar;
import com.haibin.calendarview.MonthView;
import com.haibin.calendarview.CalendarUtil;

import app.util.AppPrefs;
import app.util.DeviceUtils;

public class MoJiMonthView extends MonthView {

    // Baseline of the lunar date text
    private float lunarTextBaseline;


    private final float cornerRadius;  //  日期背景的圆角半径
    private final int dayCircleSize;   //  日期背景的大小
    private final boolean nightMode;
    private int dayCircleOffsetY;
    private int dayCircleOffsetX;
    /**
     * Pixel gap above the day number; half of it is also added above the lunar line.
     */
    private int dotPadding;

    public MoJiMonthView(Context context) {
        super(context);
        cornerRadius = DeviceUtils.dp2px(context, 4);
        dayCircleSize = DeviceUtils.dp2px(getContext(), 36);
        dotPadding = DeviceUtils.dp2px(context, 6);
        nightMode = AppPrefs.getInstance().shouldUseDarkTheme();
    }

    @Override
    protected void updateItemHeight() {
        super.updateItemHeight();

        Paint.FontMetrics metrics1 = mCurMonthTextPaint.getFontMetrics();
        float height1 = (metrics1.bottom - metrics1.top) / 2;
        // Centres the full text height, bottom minus top, on a point dotPadding below the tile
        // top. For example top -30, bottom 8 and descent 7 give height1 = 19 and a baseline of
        // offset + padding + 12.
        mTextBaseLine = dayCircleOffsetY + dotPadding - metrics1.descent + height1;

        Paint.FontMetrics metrics2 = mCurDayLunarTextPaint.getFontMetrics();
        float height2 = (metrics2.bottom - metrics2.top) / 2;
        // The lunar line sits a further half padding plus 16 dp lower and uses the lunar paint's
        // own metrics.
        lunarTextBaseline = dayCircleOffsetY + dotPadding + dotPadding / 2 + DeviceUtils.dp2px(getContext(), 16) - metrics2.descent + height2;
    }

    @Override
    protected void onPreviewHook() {
        // A 150 px cell with a 108 px tile gives an offset of 21. A cell smaller than the tile
        // gives a negative offset, so the tile spills over the cell.
        dayCircleOffsetX = (mItemWidth - dayCircleSize) / 2;
        dayCircleOffsetY = (mItemHeight - dayCircleSize) / 2;
    }

    /**
     * 绘制日期背景，并与相邻的标记日期连接
     *
     * @param canvas      canvas
     * @param calendar    日历calendar
     * @param i           日历的索引
     */
    @Override
    protected void onDrawScheme(Canvas canvas, Calendar calendar, int x, int y, int i) {
        canvas.drawRoundRect(x + dayCircleOffsetX, y + dayCircleOffsetY, x + dayCircleOffsetX + dayCircleSize, y + dayCircleOffsetY + dayCircleSize, cornerRadius, cornerRadius, mSchemePaint);

        // Neighbours come from the flat mItems list, so index 0 has no previous item and the last
        // index has no next one.
        Calendar next = null;
        if (i < mItems.size() - 1) {
            next = mItems.get(i + 1);
        }
        Calendar pre = null;
        if (i > 0) {
            pre = mItems.get(i - 1);
        }
        if (next != null && next.hasScheme()) {
            // No bridge after Saturday (week 6) or the displayed month's last day. With the
            // 150/108/21 example the bar runs from x+108 to x+150, covering the tile's right
            // corners and the gap.
            if (calendar.getWeek() != 6 && calendar.getDay() != CalendarUtil.getMonthDaysCount(this.mYear, mMonth)) {
                canvas.drawRect(x + dayCircleSize, y + dayCircleOffsetY, mItemWidth + x, y + dayCircleOffsetY + dayCircleSize, mSchemePaint);
            }
        }
        if (pre != null && pre.hasScheme()) {
            // No bridge on Sunday (week 0) or the 1st; the bar runs from x to x+21+cornerRadius,
            // covering the left gap and the left corners.
            if (calendar.getWeek() != 0 && calendar.getDay() != 1) {
                canvas.drawRect(x, y + dayCircleOffsetY, x + dayCircleOffsetX + cornerRadius, y + dayCircleOffsetY + dayCircleSize, mSchemePaint);
            }
        }
    }

    /**
     * 绘制日历text
     *
     * @param canvas      canvas
     * @param calendar    日历calendar
     * @param x           日历的x位置
     * @param y           日历的y位置
     * @param hasScheme   是否有标记
     * @param isSelected  是否选中
     * @param i           日历的索引
     */
    @Override
    protected void onDrawText(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme, boolean isSelected, int i) {
        int cx = x + mItemWidth / 2;

        // 绘制选中区域的背景
        if (isSelected) {
            canvas.drawRoundRect(x + dayCircleOffsetX, y + dayCircleOffsetY, x + dayCircleOffsetX + dayCircleSize, y + dayCircleOffsetY + dayCircleSize, cornerRadius, cornerRadius, this.mSelectedPaint);
        }

        // Draw Gregorian/Solar Calendar date and Chinese Lunar Date
        if (isSelected) { //  选中状态下日期显示
            // Today shows a single character in place of its number in every branch.
            canvas.drawText(calendar.isCurrentDay() ? "今" : String.valueOf(calendar.getDay()),
                    cx, mTextBaseLine + y + dayCircleOffsetY + dotPadding, mSelectTextPaint);
            canvas.drawText(calendar.getLunar(),
                    cx, lunarTextBaseline + y + dayCircleOffsetY + dotPadding / 2, mSelectedLunarTextPaint);
        } else if (hasScheme) {
            canvas.drawText(calendar.isCurrentDay() ? "今" : String.valueOf(calendar.getDay()),
                    cx, mTextBaseLine + y + dayCircleOffsetY + dotPadding, calendar.isCurrentMonth() ? mCurMonthTextPaint : mOtherMonthTextPaint);
            // Today's lunar text uses the current-day paint. Other marked days use the selected
            // lunar paint in night mode and the current-month lunar paint otherwise, never an
            // other-month paint.
            canvas.drawText(calendar.getLunar(),
                    cx, lunarTextBaseline + y + dayCircleOffsetY + dotPadding / 2, calendar.isCurrentDay() ? mCurDayLunarTextPaint : nightMode ? mSelectedLunarTextPaint : mCurMonthLunarTextPaint);
        } else {
            // Unmarked days pick paints by priority: today, then current month, then other month.
            canvas.drawText(calendar.isCurrentDay() ? "今" : String.valueOf(calendar.getDay()),
                    cx, mTextBaseLine + y + dayCircleOffsetY + dotPadding,
                    calendar.isCurrentDay() ? mCurDayTextPaint :
                            calendar.isCurrentMonth() ? mCurMonthTextPaint : mOtherMonthTextPaint);
            canvas.drawText(calendar.getLunar(),
                    cx, lunarTextBaseline + y + dayCircleOffsetY + dotPadding / 2,
                    calendar.isCurrentDay() ? mCurDayLunarTextPaint : calendar.isCurrentMonth() ? mCurMonthLunarTextPaint : mOtherMonthLunarTextPaint);
        }
    }

    @Override
    protected boolean onDrawSelected(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme, int i) {
        // Draws nothing; the selected tile is painted in onDrawText.
        return true;
    }
}
