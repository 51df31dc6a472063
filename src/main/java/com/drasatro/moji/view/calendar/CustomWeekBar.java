/*
 * Week header filled from the calendar_week_bar layout, with a white background and 12 dp of
 * horizontal padding on each side.
 */
package com.drasatro.moji.view.calendar;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;

import com.drasatro.moji.R;
import com.haibin.calendarview.WeekBar;

import app.util.DeviceUtils;

public class CustomWeekBar extends WeekBar {
    public CustomWeekBar(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.calendar_week_bar, this, true);
        setBackgroundColor(Color.WHITE);
        setPadding(DeviceUtils.dp2px(context, 12f), 0, DeviceUtils.dp2px(context, 12f), 0);
    }
}
