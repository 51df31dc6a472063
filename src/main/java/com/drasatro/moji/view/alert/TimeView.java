/*
 * Reminder time picker built from three wheels: morning or afternoon, hour 1 to 12, and minute 00
 * to 59. setTime moves the wheels to a 24-hour text time, and getTime reads them back as today's
 * date at that hour and minute. Each wheel selection change converts the wheels the same way and
 * passes the hour, minute and milliseconds to the registered listener. The wheels exist only when
 * the view is built with attributes, since only that constructor inflates the layout.
 */
package com.drasatro.moji.view.alert;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.drasatro.moji.R;
import com.drasatro.moji.widget.WheelView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/**
 * 提醒时间选择控件
 */
public class TimeView extends FrameLayout {

    // region :::: 属性 ::::
    private WheelView<String> amPmWheel;
    /**
     * Position i holds hour i + 1, so position 11 holds 12.
     */
    private WheelView<Integer> hourWheel;
    private WheelView<String> minuteWheel;

    private OnTimeChangeListener listener;
    // endregion

    public interface OnTimeChangeListener {
        void onTimeChanged(int h, int m, long timeInMillis);
    }

    // region :::: 构造器 ::::
    public TimeView(Context context) {
        super(context);
    }

    public TimeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.widget_time_view, this, true);
        initWheels();
    }
    // endregion

    // region :::: 内部方法 ::::

    private void initWheels() {
        amPmWheel = findViewById(R.id.wheel_am_pm);
        hourWheel = findViewById(R.id.wheel_hour);
        minuteWheel = findViewById(R.id.wheel_minute);

        amPmWheel.setData(Arrays.asList("上午", "下午"));
        List<Integer> hours = new ArrayList<>();
        for (int index = 1; index <= 12; index++) hours.add(index);
        hourWheel.setData(hours);
        List<String> minutes = new ArrayList<>();
        for (int index = 0; index <= 59; index++) minutes.add(formatTwoDigits(index));
        minuteWheel.setData(minutes);

        hourWheel.setOnItemSelectedListener(this::onHourSelected);
        minuteWheel.setOnItemSelectedListener(this::onMinuteSelected);
        amPmWheel.setOnItemSelectedListener(this::onAmPmSelected);
    }

    private void onHourSelected(WheelView wheelView, Integer data, int pos) {
        notifyTimeChanged();
    }

    private void onMinuteSelected(WheelView wheelView, String data, int pos) {
        notifyTimeChanged();
    }

    private void onAmPmSelected(WheelView wheelView, String data, int pos) {
        notifyTimeChanged();
    }

    private void notifyTimeChanged() {
        if (null == listener) return;

        // Converts 12-hour to 24-hour: afternoon adds 12, except that 12 stays 12, and morning 12
        // becomes 0. For example, afternoon 3 gives 15 and morning 12 gives 0.
        int h = hourWheel.getSelectedItemData();
        int m = Integer.parseInt(minuteWheel.getSelectedItemData());
        if (amPmWheel.getSelectedItemPosition() > 0) {
            h += 12;
            if (h == 24) h = 12;
        } else if (h == 12) {
            h = 0;
        }

        // Only the hour and minute are set; the date, seconds and milliseconds stay those of the
        // current moment.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, h);
        calendar.set(Calendar.MINUTE, m);
        listener.onTimeChanged(h, m, calendar.getTimeInMillis());
    }

    private static String formatTwoDigits(int i) {
        if (i >= 10) return String.valueOf(i);
        // Single digits get a leading zero, so 5 becomes 05, and each minute's wheel position
        // equals its value.
        return String.format("0%s", i);
    }

    void setTime(String s) {
        if (TextUtils.isEmpty(s)) {
            Calendar calendar = Calendar.getInstance();
            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            int minute = calendar.get(Calendar.MINUTE);
            if (hour >= 12) {
                amPmWheel.setSelectedItemPosition(1, false);
                // With no text the current time is shown: 12 maps to position 11 (hour 12), and 13
                // to 23 map to positions 0 to 10.
                hourWheel.setSelectedItemPosition(hour == 12 ? 11 : hour - 13, false);
            } else {
                amPmWheel.setSelectedItemPosition(0, false);
                hourWheel.setSelectedItemPosition(hour == 0 ? 11 : hour - 1, false);
            }
            minuteWheel.setSelectedItemPosition(minute, false);
            return;
        }

        try {
            int hour;
            int minute;
            String[] split = s.split(":");
            // Expects hour:minute with a 24-hour hour; text that fails to split or parse throws
            // before any wheel moves, and the exception is caught.
            hour = Integer.parseInt(split[0]);
            minute = Integer.parseInt(split[1]);
            if (hour >= 12) {
                amPmWheel.setSelectedItemPosition(1, false);
                if (hour == 12) hourWheel.setSelectedItemPosition(hour - 1, false);
                else hourWheel.setSelectedItemPosition(hour - 13, false);
            } else {
                amPmWheel.setSelectedItemPosition(0, false);
                // Midnight goes to position 11, which shows 12 with morning selected.
                if (hour == 0) hourWheel.setSelectedItemPosition(11, false);
                else hourWheel.setSelectedItemPosition(hour - 1, false);
            }
            minuteWheel.setSelectedItemPosition(minute, false);
        } catch (Exception e) { e.printStackTrace(); }
    }

    /**
     * Uses the same conversion as notifyTimeChanged, so a value saved from here and one reported
     * to the listener agree for the same wheel positions.
     */
    long getTime() {
        int h = hourWheel.getSelectedItemData();
        int m = Integer.parseInt(minuteWheel.getSelectedItemData());
        if (amPmWheel.getSelectedItemPosition() > 0) {
            h += 12;
            if (h == 24) h = 12;
        } else if (h == 12) {
            h = 0;
        }

        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, h);
        calendar.set(Calendar.MINUTE, m);
        return calendar.getTimeInMillis();
    }
    // endregion

    public void setListener(OnTimeChangeListener listener) {
        this.listener = listener;
    }
}
