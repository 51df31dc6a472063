/*
 * Draws each month cell: a circle in selectedPaint behind today when today is neither selected nor
 * dotted, a circle in the base class's selected paint behind the selected day, a small dot under
 * days with a scheme, and the day number above its lunar text. onPreviewHook sizes that circle and
 * the solar-term paint from the cell size before drawing. The night-mode flag read once in the
 * constructor picks the colour of today's circle and of ordinary day numbers.
 */
package com.drasatro.moji.view.calendar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;

import com.haibin.calendarview.Calendar;
import com.haibin.calendarview.MonthView;

import app.util.AppPrefs;
import app.util.DeviceUtils;

/**
 * 个性化日历视图
 */
@Deprecated
public class CustomMonthView extends MonthView {
    private final Paint solarTermPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG); // 绘制事件
    private final boolean nightMode; // 是否为夜间模式
    /**
     * Dot radius and offset, converted from dp once in the constructor.
     */
    private final float dotRadius;
    private final int dotOffset;

    /**
     * Set in onPreviewHook from the cell size; zero until then.
     */
    private int selectRadius; // 绘制圆的半径

    public CustomMonthView(Context context) {
        super(context);

        solarTermPaint.setColor(0xff489dff);
        solarTermPaint.setAntiAlias(true);
        solarTermPaint.setTextAlign(Paint.Align.CENTER);

        // Read once here, so a later theme change only shows in a newly built view.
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
        // The solar-term paint follows the lunar text size, so both kinds of lunar text have the
        // same size.
        solarTermPaint.setTextSize(mCurMonthLunarTextPaint.getTextSize());
        // Integer division comes first: with mItemWidth=110 and mItemHeight=90, 90/11=8 and 8*5=40, slightly under
        // 5/11 of the smaller side.
        selectRadius = Math.min(mItemWidth, mItemHeight) / 11 * 5;
    }

    @Override
    protected void onDrawScheme(Canvas canvas, Calendar calendar, int x, int y, int count) {
        // The dot is white on the selected day, which sits on the selection circle, and gray
        // elsewhere.
        if(isSelected(calendar)) {
            dotPaint.setColor(Color.WHITE);
        } else {
            dotPaint.setColor(Color.GRAY);
        }
        // Centred horizontally, two dot offsets above the cell bottom: with y=0, mItemHeight=90
        // and a dotOffset of 6 px, its centre is at 78.
        canvas.drawCircle(x + mItemWidth / 2, y + mItemHeight - dotOffset * 2, dotRadius, dotPaint);
    }

    @Override
    protected boolean onDrawSelected(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme, int count) {
        // Draws with the base class's mSelectedPaint; the selectedPaint field serves only today's
        // circle. Returning true reports that the selection was drawn.
        canvas.drawCircle(x + mItemWidth / 2, y + mItemHeight / 2, selectRadius, this.mSelectedPaint);
        return true;
    }

    @Override
    protected void onDrawText(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme, boolean isSelected, int count) {
        // 计算坐标
        int cx = x + mItemWidth / 2;
        int cy = y + mItemHeight / 2;
        // Text baselines are offset from this point, a sixth of the cell height above the cell
        // top, plus mTextBaseLine.
        int top = y - mItemHeight / 6; // 头部位置

        // 选中日期以外的画选中背景
        if(calendar.isCurrentDay() && !isSelected && !hasScheme) {
            // A selected or dotted today gets no circle here; a selected today gets its circle
            // from onDrawSelected.
            canvas.drawCircle(cx, cy, selectRadius, selectedPaint);
        }

        // 画字体颜色
        if(calendar.isWeekend() && calendar.isCurrentMonth()) {
            // The two month paints are shared and recolored per cell, so every branch must set
            // them before drawing.
            mCurMonthTextPaint.setColor(0xff489dff);
            mCurMonthLunarTextPaint.setColor(0xff489dff);
        } else {
            mCurMonthTextPaint.setColor(nightMode ? 0xffefefef : 0xff333333);
            mCurMonthLunarTextPaint.setColor(0xffcfcfcf);
        }

        // 画上下文字
        if(isSelected) {
            // With mItemHeight=90 the day number's baseline is mTextBaseLine+y-15 and the lunar
            // text's is mTextBaseLine+y+9, 24 px apart.
            canvas.drawText(String.valueOf(calendar.getDay()), cx, mTextBaseLine + top, mSelectTextPaint);
            canvas.drawText(calendar.getLunar(), cx, mTextBaseLine + y + mItemHeight / 10, mSelectedLunarTextPaint);
        } else if(hasScheme) {
            // On dotted days today's number uses the month paints, not mCurDayTextPaint. The lunar
            // text uses today's paint first, then solarTermPaint for a current-month day with a
            // solar term, else the month paints.
            canvas.drawText(String.valueOf(calendar.getDay()), cx, mTextBaseLine + top, calendar.isCurrentMonth() ? mCurMonthTextPaint : mOtherMonthTextPaint);
            canvas.drawText(calendar.getLunar(), cx, mTextBaseLine + y + mItemHeight / 10, calendar.isCurrentDay() ? mCurDayLunarTextPaint :
                    calendar.isCurrentMonth() ? !TextUtils.isEmpty(calendar.getSolarTerm()) ? solarTermPaint : mCurMonthLunarTextPaint : this.mOtherMonthLunarTextPaint);
        } else {
            canvas.drawText(String.valueOf(calendar.getDay()), cx, mTextBaseLine + top, calendar.isCurrentDay() ? mCurDayTextPaint : calendar.isCurrentMonth() ? mCurMonthTextPaint : mOtherMonthTextPaint);
            canvas.drawText(calendar.getLunar(), cx, mTextBaseLine + y + mItemHeight / 10, calendar.isCurrentDay() ? mCurDayLunarTextPaint :
                    calendar.isCurrentMonth() ? !TextUtils.isEmpty(calendar.getSolarTerm()) ? solarTermPaint : mCurMonthLunarTextPaint : this.mOtherMonthLunarTextPaint);
        }
    }
}
