package com.haibin.calendarview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Stand-in for com.haibin.calendarview.WeekBar (library not served here): the row of weekday
 * names above the days. A subclass fills it, e.g. by inflating a layout into it.
 */
public class WeekBar extends LinearLayout {

    public WeekBar(Context context) {
        // A plain WeekBar stays empty here, whereas the library's own WeekBar inflates its default
        // row of weekday names.
        super(context);
    }

    /** Colours every weekday name. */
    void setTextColor(int color) {
        setTextColor(this, color);
    }

    private static void setTextColor(ViewGroup group, int color) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof TextView) {
                ((TextView) child).setTextColor(color);
            } else if (child instanceof ViewGroup) {
                setTextColor((ViewGroup) child, color);
            }
        }
    }
}
