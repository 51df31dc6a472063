/*
 * Draws the cells of the week view the same way CustomMonthView draws month cells. Its hooks get
 * no y, so every vertical position is measured from the view's top. onPreviewHook sizes the
 * selection circle and the solar-term paint before drawing. The night-mode flag read in the
 * constructor picks the colour of today's circle and of ordinary day numbers.
 */
package com.drasatro.moji.view.calendar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;

import com.haibin.calendarview.Calendar;
import com.haibin.calendarview.WeekView;

import app.util.AppPrefs;
import app.util.DeviceUtils;

/**
 * 个性化日历视图2
 */
public class CustomWeekView extends WeekView {
    /**
     * These paints are built without the anti-alias flag; the constructor turns it on for each of
     * them.
     */
    private final Paint solarTermPaint = new Paint();
    private final Paint dotPaint = new Paint(); // 绘制事件
    private final Paint selectedPaint = new Paint();
    private final boolean nightMode; // 是否为夜间模式
    private final float dotRadius;
    private final int dotOffset;
    private int selectRadius; // 绘制圆的半径

    public CustomWeekView(Context context) {
        super(context);

        solarTermPaint.setColor(0xff489dff);
        solarTermPaint.setAntiAlias(true);
        solarTermPaint.setTextAlign(Paint.Align.CENTER);

        nightMode = AppPrefs.getInstance().shouldUseDarkTheme() || DeviceUtils.isDarkMode(context);
        selectedPaint.setAntiAlias(true);
        selectedPaint.setStyle(Paint.Style.FILL);
        selectedPaint.setColor(nightMode ? 0xff303030 : 0xffeaeaea);

        // 绘制事件
        dotPaint.setAntiAlias(true);
        dotPaint.setStyle(Paint.Style.FILL);
        dotPaint.setTextAlign(Paint.Align.CENTER);
        dotPaint.setColor(Color.RED);

        dotRadius = DeviceUtils.dp2px(context, 2.0f);
        dotOffset = DeviceUtils.dp2px(getContext(), 3.0f);
    }

    @Override
    protected void onPreviewHook() {
        solarTermPaint.setTextSize(mCurMonthLunarTextPaint.getTextSize());
        // Same rounding as the month view: min(mItemWidth, mItemHeight)/11*5 with integer division.
        selectRadius = Math.min(mItemWidth, mItemHeight) / 11 * 5;
    }

    @Override
    protected void onDrawScheme(Canvas canvas, Calendar calendar, int x, int y) {
        if(isSelected(calendar)) {
            dotPaint.setColor(Color.WHITE);
        } else {
            dotPaint.setColor(Color.GRAY);
        }
        // The dot centre sits two dot offsets above the view's bottom: with mItemHeight=90 and a
        // dotOffset of 6 px, that is at 78.
        canvas.drawCircle(x + mItemWidth / 2, mItemHeight - dotOffset * 2, dotRadius, dotPaint);
    }

    @Override
    protected boolean onDrawSelected(Canvas canvas, Calendar calendar, int x, boolean hasScheme, int count) {
        // Uses the base class's mSelectedPaint; the selectedPaint field serves only today's
        // circle.
        canvas.drawCircle(x + mItemWidth / 2, mItemHeight / 2, selectRadius, this.mSelectedPaint);
        return true;
    }

    @Override
    protected void onDrawText(Canvas canvas, Calendar calendar, int x, boolean hasScheme, boolean isSelected, int count) {
        // 计算坐标
        int cx = x + mItemWidth / 2;
        int cy = mItemHeight / 2;
        // With mItemHeight=90 the day number's baseline is mTextBaseLine-15 and the lunar text's
        // is mTextBaseLine+9.
        int top = -mItemHeight / 6; // 头部位置

        // 选中日期以外的画选中背景
        if(calendar.isCurrentDay() && !isSelected && !hasScheme) {
            canvas.drawCircle(cx, cy, selectRadius, selectedPaint);
        }

        // 画字体颜色
        if(calendar.isWeekend() && calendar.isCurrentMonth()) {
            // The two month paints are shared by all cells, so each cell sets their colours before
            // drawing.
            mCurMonthTextPaint.setColor(0xff489dff);
            mCurMonthLunarTextPaint.setColor(0xff489dff);
        } else {
            mCurMonthTextPaint.setColor(nightMode ? 0xffefefef : 0xff333333);
            mCurMonthLunarTextPaint.setColor(0xffcfcfcf);
        }

        // 画上下文字
        if(isSelected) {
            canvas.drawText(String.valueOf(calendar.getDay()), cx, mTextBaseLine + top, mSelectTextPaint);
            canvas.drawText(calendar.getLunar(), cx, mTextBaseLine + mItemHeight / 10, mSelectedLunarTextPaint);
        } else if(hasScheme) {
            canvas.drawText(String.valueOf(calendar.getDay()), cx, mTextBaseLine + top, calendar.isCurrentMonth() ? mCurMonthTextPaint : mOtherMonthTextPaint);
            canvas.drawText(calendar.getLunar(), cx, mTextBaseLine + mItemHeight / 10, calendar.isCurrentDay() ? mCurDayLunarTextPaint :
                    calendar.isCurrentMonth() ? !TextUtils.isEmpty(calendar.getSolarTerm()) ? solarTermPaint : mCurMonthLunarTextPaint : this.mOtherMonthLunarTextPaint);
        } else {
            // In this branch the solar-term check comes before the current-month check, so a
            // solar-term day outside the current month also uses solarTermPaint, unlike the dotted
            // branch above.
            canvas.drawText(String.valueOf(calendar.getDay()), cx, mTextBaseLine + top, calendar.isCurrentDay() ? mCurDayTextPaint : calendar.isCurrentMonth() ? mCurMonthTextPaint : mOtherMonthTextPaint);
            canvas.drawText(calendar.getLunar(), cx, mTextBaseLine + mItemHeight / 10, calendar.isCurrentDay() ? mCurDayLunarTextPaint :
                    !TextUtils.isEmpty(calendar.getSolarTerm()) ? solarTermPaint : calendar.isCurrentMonth() ? mCurMonthLunarTextPaint : this.mOtherMonthLunarTextPaint);
        }
    }
}
