/*
 * Bottom-sheet picker that edits one date-time through six wheels: year, month, day, AM/PM,
 * 12-hour hour and minute. Every selection change leads to updateResult, which builds a 24-hour
 * yyyy/MM/dd HH:mm string for the result text and reports the same values to the listener. Year
 * and month changes first rebuild the day wheel for that month's length, unless the userScrolling
 * flag is set. That flag is set while the now button moves the wheels to the current time. Two
 * tabs switch between the date and time wheel containers.
 */
package com.drasatro.moji.widget.date;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drasatro.moji.R;
import com.drasatro.moji.base.dialog.BottomDialog;
import com.drasatro.moji.widget.WheelView;
import com.haibin.calendarview.CalendarUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import app.util.AppPrefs;
import app.util.AppResources;

@SuppressLint("InflateParams")
public class DateTimeWheelDialog extends BottomDialog implements View.OnClickListener
{
    /**
     * Called from updateResult after each selection change; it may stay null, in which case only
     * the result text updates.
     */
    private DateTimeListener listener;
    /**
     * True from a tap on now until 700 ms later; during that time the year and month callbacks
     * leave the day list untouched, so the list set by selectNow is kept.
     */
    private boolean userScrolling;
    private final boolean nightMode;
    private final WheelView<Integer> yearWheel;
    private final WheelView<Integer> monthWheel;
    private final WheelView<String> dayWheel;
    private final WheelView<String> amPmWheel;
    private final WheelView<Integer> hourWheel;
    private final WheelView<String> minuteWheel;
    private final TextView dateTab;
    private final TextView timeTab;
    private final TextView nowButton;
    private final TextView resultText;
    private final View dateIndicator;
    private final View timeIndicator;
    private final LinearLayout dateContainer;
    private final LinearLayout timeContainer;

    public DateTimeWheelDialog(Context context)
    {
        super(context);
        View contentView=LayoutInflater.from(context).inflate(R.layout.widget_date_time_wheel_dialog, null);
        nightMode=AppPrefs.getInstance().shouldUseDarkTheme();
        immersive=false;
        expandOnShow=true;
        // The content must be set before the findViewById lookups below, which search the dialog's
        // content.
        setContentView(contentView);

        yearWheel=findViewById(R.id.year);
        monthWheel=findViewById(R.id.month);
        dayWheel=findViewById(R.id.day);
        amPmWheel=findViewById(R.id.am_pm);
        hourWheel=findViewById(R.id.hour);
        minuteWheel=findViewById(R.id.minute);

        // The clickable tab areas are date_tab and time_tab; date and time below are only their
        // labels, which onClick recolours.
        findViewById(R.id.date_tab).setOnClickListener(this);
        findViewById(R.id.time_tab).setOnClickListener(this);

        dateTab=findViewById(R.id.date);
        timeTab=findViewById(R.id.time);
        nowButton=findViewById(R.id.now);
        resultText=findViewById(R.id.result);
        dateIndicator=findViewById(R.id.date_line);
        timeIndicator=findViewById(R.id.time_line);
        dateContainer=findViewById(R.id.date_layout);
        timeContainer=findViewById(R.id.time_layout);

        nowButton.setOnClickListener(this);

        initWheels();
    }

    /**
     * Rebuilds the day list for the selected month in the new year so that month lengths follow
     * leap years, e.g. February gives 29 entries in 2024 and 28 in 2023.
     */
    private void onYearChanged(WheelView view, Integer data, int i)
    {
        int selectedMonth=monthWheel.getSelectedItemData();
        List<String> list=new ArrayList<>();
        for(int j=1; j<=CalendarUtil.getMonthDaysCount(data, selectedMonth); ++j)
            list.add(formatTwoDigits0(j));
        if(!userScrolling)
            dayWheel.setData(list);
        this.updateResult();
    }

    /**
     * Reads all six wheels and reports the result. Day and minute come back as zero-padded strings
     * and are parsed to int, while the year, month and hour wheels hold Integers.
     */
    @SuppressLint("SetTextI18n")
    private void updateResult()
    {
        int year=yearWheel.getSelectedItemData();
        int month=monthWheel.getSelectedItemData();
        int day=Integer.parseInt(dayWheel.getSelectedItemData());
        int hour=hourWheel.getSelectedItemData();
        int minute=Integer.parseInt(minuteWheel.getSelectedItemData());

        // 12小时制转换为24小时制
        if(amPmWheel.getSelectedItemPosition()>0)
        {
            // The AM/PM wheel holds AM at position 0 and PM at 1, and the hour wheel shows 1 to
            // 12. PM adds 12 except at 12 PM, which stays 12 (3 PM gives 15), and 12 AM becomes 0.
            hour+=12;
            if(hour==24)
                hour=12;
        }
        else if(hour==12)
            hour=0;

        resultText.setText(year+"/"+formatTwoDigits0(month)+"/"+formatTwoDigits0(day)+
            " "+formatTwoDigits0(hour)+":"+formatTwoDigits0(minute));

        // The date is reported before the time each time updateResult runs.
        DateTimeListener dateTimeListener=listener;
        if(dateTimeListener==null)
            return;
        dateTimeListener.onDateSelected(year, month, day);
        listener.onTimeSelected(hour, minute);
    }

    /**
     * The date and time tabs swap label colours, using the night variants if the dark theme was on
     * at construction. They also swap the indicator lines and which wheel container is visible.
     * The now button moves the wheels to the current time.
     */
    @Override
    public void onClick(View v)
    {
        int id=v.getId();
        if(id==R.id.date_tab)
        {
            dateTab.setTextColor(AppResources.getColor2(nightMode ? R.color.colorTitle2 : R.color.colorTitle));
            timeTab.setTextColor(AppResources.getColor2(nightMode ? R.color.colorAppWrite2 : R.color.colorText));

            dateIndicator.setVisibility(View.VISIBLE);
            timeIndicator.setVisibility(View.GONE);

            dateContainer.setVisibility(View.VISIBLE);
            timeContainer.setVisibility(View.GONE);
        }
        else if(v.getId()==R.id.time_tab)
        {
            timeTab.setTextColor(AppResources.getColor2(nightMode ? R.color.colorTitle2 : R.color.colorTitle));
            dateTab.setTextColor(AppResources.getColor2(nightMode ? R.color.colorAppWrite2 : R.color.colorText));

            dateIndicator.setVisibility(View.GONE);
            timeIndicator.setVisibility(View.VISIBLE);

            dateContainer.setVisibility(View.GONE);
            timeContainer.setVisibility(View.VISIBLE);
        }
        else if(v.getId()==R.id.now)
        {
            // 滚动到当前时间期间不刷新日列表
            userScrolling=true;
            selectNow(true);
            // Clears the flag 700 ms later through the date indicator's message queue.
            dateIndicator.postDelayed(this::clearUserScrolling, 700L);
        }
    }

    private void onDayChanged(WheelView view, String o, int i) {
        updateResult();
    }

    private void onAmPmChanged(WheelView view, String o, int i) {
        updateResult();
    }

    private void onHourChanged(WheelView view, Integer o, int i) {
        updateResult();
    }

    private void onMinuteChanged(WheelView view, String o, int i) {
        updateResult();
    }

    /**
     * Pads values below 10 with a leading zero: 7 gives 07, while 12 stays 12.
     */
    private static String formatTwoDigits0(int value)
    {
        return value >= 10 ? String.valueOf(value) : String.format("0%s", value);
    }

    private void clearUserScrolling()
    {
        userScrolling=false;
    }

    /**
     * Moves every wheel to the current local time; smooth animates the scroll.
     */
    private void selectNow(boolean smooth)
    {
        Calendar calendar=Calendar.getInstance();

        int year=calendar.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, so it is used directly as the month wheel position, while
        // CalendarUtil gets month+1.
        int month=calendar.get(Calendar.MONTH);
        int day=calendar.get(Calendar.DATE);
        int hour=calendar.get(Calendar.HOUR_OF_DAY);
        int minute=calendar.get(Calendar.MINUTE);

        // The day list is set to this month first, so today's position exists when scrolled to.
        List<String> days=new ArrayList<>();
        for(int j=1; j<=CalendarUtil.getMonthDaysCount(year, month+1); ++j)
            days.add(formatTwoDigits0(j));
        dayWheel.setData(days);

        // 年份列表从1901年开始
        yearWheel.setSelectedItemPosition(year-1901, smooth);
        monthWheel.setSelectedItemPosition(month, smooth);
        // The day list starts at 01, so day 15 sits at position 14.
        dayWheel.setSelectedItemPosition(day-1, smooth);
        if(hour>=12)
        {
            amPmWheel.setSelectedItemPosition(1, smooth);
            // Hour positions 0 to 11 hold 1 to 12: hour 12 maps to 11 (12 PM), and 15 maps to
            // 15-13 = 2, which shows 3 with PM.
            hourWheel.setSelectedItemPosition(hour==12 ? 11 : hour-13, smooth);
        }
        else
        {
            amPmWheel.setSelectedItemPosition(0, smooth);
            // Midnight maps to position 11 (12 AM); 9 maps to 8, which shows 9.
            hourWheel.setSelectedItemPosition(hour==0 ? 11 : hour-1, smooth);
        }
        // The minute wheel holds 00 to 59, so each minute is also its own position.
        minuteWheel.setSelectedItemPosition(minute, smooth);
    }

    /**
     * Loads the fixed lists, registers the callbacks, loads a day list for the current month, and
     * finally selects now without animation so the first state matches the clock.
     */
    private void initWheels()
    {
        amPmWheel.setData(Arrays.asList("上午", "下午"));

        List<Integer> hours=new ArrayList<>();
        for(int i=1; i<=12; ++i)
            hours.add(i);
        hourWheel.setData(hours);

        List<String> minutes=new ArrayList<>();
        for(int i=0; i<=59; ++i)
            minutes.add(formatTwoDigits0(i));
        minuteWheel.setData(minutes);

        // Years 1901 to 2099; selectNow and applyDateTime both use a year-1901 offset against this
        // list.
        List<Integer> years=new ArrayList<>();
        for(int i=1901; i<=2099; ++i)
            years.add(i);
        yearWheel.setData(years);

        List<Integer> months=new ArrayList<>();
        for(int i=1; i<=12; ++i)
            months.add(i);
        monthWheel.setData(months);

        // The year and month callbacks rebuild the day list; the other four only refresh the
        // result.
        yearWheel.setOnItemSelectedListener((view, data, i) -> onYearChanged(view, data, i));

        monthWheel.setOnItemSelectedListener((view, data, i) -> onMonthChanged(view, data, i));

        dayWheel.setOnItemSelectedListener((view, data, i) -> onDayChanged(view, data, i));

        amPmWheel.setOnItemSelectedListener((view, data, i) -> onAmPmChanged(view, data, i));

        hourWheel.setOnItemSelectedListener((view, data, i) -> onHourChanged(view, data, i));

        minuteWheel.setOnItemSelectedListener((view, data, i) -> onMinuteChanged(view, data, i));

        Calendar calendar=Calendar.getInstance();
        int year=calendar.get(Calendar.YEAR);
        int month=calendar.get(Calendar.MONTH);

        List<String> days=new ArrayList<>();
        for(int j=1; j<=CalendarUtil.getMonthDaysCount(year, month+1); ++j)
            days.add(formatTwoDigits0(j));

        dayWheel.setData(days);

        selectNow(false);
    }

    /**
     * Counterpart of onYearChanged that uses the selected year with the newly chosen 1-based
     * month, e.g. April gives 30 days.
     */
    private void onMonthChanged(WheelView view, Integer data, int i)
    {
        int selectedYear=yearWheel.getSelectedItemData();
        List<String> list=new ArrayList<>();
        for(int j=1; j<=CalendarUtil.getMonthDaysCount(selectedYear, data); ++j)
            list.add(formatTwoDigits0(j));
        if(!userScrolling)
            dayWheel.setData(list);
        this.updateResult();
    }

    /**
     * Unlike selectNow, month here is 1-based (its position is month-1) and nothing animates;
     * hours use the same 12-hour position mapping.
     */
    private void applyDateTime(int year, int month, int day, int hour, int minute)
    {
        yearWheel.setSelectedItemPosition(year-1901, false);
        monthWheel.setSelectedItemPosition(month-1, false);
        dayWheel.setSelectedItemPosition(day-1, false);
        if(hour>=12)
        {
            amPmWheel.setSelectedItemPosition(1, false);
            hourWheel.setSelectedItemPosition(hour==12 ? 11 : hour-13, false);
        }
        else
        {
            amPmWheel.setSelectedItemPosition(0, false);
            hourWheel.setSelectedItemPosition(hour==0 ? 11 : hour-1, false);
        }
        minuteWheel.setSelectedItemPosition(minute, false);
    }

    public void setListener(DateTimeListener dateTimeListener)
    {
        this.listener=dateTimeListener;
    }

    public void setResultText(String text)
    {
        resultText.setText(text);
    }

    /**
     * Posts the selection to the year wheel's message queue so it is applied later on the UI
     * thread rather than during this call; month is 1-based and hour runs from 0 to 23.
     */
    public void setDateTimeDelayed(int year, int month, int day, int hour, int minute)
    {
        yearWheel.post(() -> applyDateTime(year, month, day, hour, minute));
    }

    /**
     * Receives the same values shown in the result text: month 1 to 12 and hour 0 to 23.
     */
    public interface DateTimeListener
    {
        void onTimeSelected(int hour, int minute);
        void onDateSelected(int year, int month, int day);
    }
}
