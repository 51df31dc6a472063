package com.drasatro.moji.view.calendar;

import android.content.Context;
import android.graphics.Canvas;

import com.drasatro.moji.R;
import com.haibin.calendarview.Calendar;
import com.haibin.calendarview.YearView;
import com.haibin.calendarview.a_2;

import app.util.DeviceUtils;

/**
 * Year overview month grid; tiles fill the whole cell width, set in n().
 */
public class MoJiYearView extends YearView {

    private int dayCircleSize;
    private int dayCircleOffsetY;

    private final float cornerRadius;  // corner radius of the day background
    private final int dotRadius;

    public MoJiYearView(Context context) {
        super(context);

        dotRadius = DeviceUtils.dp2px(context, 3);
        cornerRadius = DeviceUtils.dp2px(context, 3);
    }

    @Override
    protected void g(Canvas canvas, int year, int month, int x, int y, int width, int height) {
        // month is 1-based here and indexes a 0-based string array, so it must lie in 1..12.
        String monthName = getContext().getResources().getStringArray(R.array.gregorian_month)[month - 1];
        // Shifts the label left by the dot radius from the cell's centre.
        canvas.drawText(monthName, x + r / 2 - dotRadius, y + t, n);
    }

    @Override
    protected void i(Canvas canvas, Calendar calendar, int x, int y, int i) {
        canvas.drawRoundRect(x, y + dayCircleOffsetY,
                x + dayCircleSize, y + dayCircleOffsetY + dayCircleSize,
                cornerRadius, cornerRadius, h);

        Calendar next = null;
        if (i < p.size() - 1) {
            next = p.get(i + 1);
        }
        Calendar pre = null;
        if (i > 0) {
            pre = p.get(i - 1);
        }
        if (next != null && next.hasScheme()) {
            // Stops the bridge at the week's last column and at the month's last day, as in the
            // month view.
            if (calendar.getWeek() != 6 && calendar.getDay() != a_2.f(v, w)) {
                // Starts cornerRadius inside the tile and ends at the cell's right edge, squaring
                // the joined corners.
                canvas.drawRect(x + dayCircleSize - cornerRadius,
                        y + dayCircleOffsetY,
                        x + r, y + dayCircleOffsetY + dayCircleSize, h);
            }
        }
        if (pre != null && pre.hasScheme()) {
            if (calendar.getWeek() != 0 && calendar.getDay() != 1) {
                canvas.drawRect(x, y + dayCircleOffsetY,
                        x + cornerRadius, y + dayCircleOffsetY + dayCircleSize, h);
            }
        }
    }

    @Override
    protected void k(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme, boolean isSelected, int select) {
        float baseLine = s + y;
        int cx = x + r / 2;
        if (isSelected) {
            canvas.drawRoundRect(x, y + dayCircleOffsetY, x + dayCircleSize, y + dayCircleOffsetY + dayCircleSize, cornerRadius, cornerRadius, this.i);
            canvas.drawText(String.valueOf(calendar.getDay()), cx, baseLine, k);
        } else if (hasScheme) {
            canvas.drawText(String.valueOf(calendar.getDay()), cx, baseLine, calendar.isCurrentDay() ? l : calendar.isCurrentMonth() ? b : c);
        } else {
            canvas.drawText(String.valueOf(calendar.getDay()), cx, baseLine, calendar.isCurrentDay() ? l : calendar.isCurrentMonth() ? b : c);
        }
    }

    /**
     * Returning false leaves the scheme background to i() rather than drawing it here.
     */
    @Override
    protected boolean j(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme, int i) {
        return false;
    }

    @Override
    protected void m(Canvas canvas, int weekNumber, int x, int y, int width, int height) {
        // weekNumber indexes the array directly, so it must lie within the array's length,
        // expected 0..6.
        String week = getContext().getResources().getStringArray(R.array.gregorian_week)[weekNumber];
        canvas.drawText(week, x + width / 2, y + u, o);
    }

    @Override
    protected void n() {
        // Tile width equals cell width, so adjacent marked tiles already touch and the bridges
        // only square off corners; vertical offset centres it.
        dayCircleSize = r;
        dayCircleOffsetY = (q - dayCircleSize) / 2;
    }
}
