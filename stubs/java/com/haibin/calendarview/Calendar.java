package com.haibin.calendarview;

import android.icu.util.ChineseCalendar;

import java.io.Serializable;
import java.util.GregorianCalendar;
import java.util.Locale;

/**
 * Stand-in for com.haibin.calendarview.Calendar from the CalendarView library (not served here):
 * one day of the calendar, with its place in the shown month, its mark (scheme) and its Chinese
 * lunar date.
 */
public class Calendar implements Serializable {
    private static final String DIGITS = "一二三四五六七八九十";
    private static final String[] LUNAR_MONTHS = {"正", "二", "三", "四", "五", "六", "七", "八", "九", "十", "冬", "腊"};

    private int year;
    private int month;
    private int day;
    /** Whether the day belongs to the month the view shows; set by the views. */
    boolean currentMonth = true;
    String scheme;
    private transient String lunar;

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
        lunar = null;
    }

    /** Month from 1 to 12. */
    public int getMonth() {
        return month;
    }

    public void setMonth(int month) {
        this.month = month;
        lunar = null;
    }

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
        lunar = null;
    }

    public void setScheme(String scheme) {
        this.scheme = scheme;
    }

    public boolean hasScheme() {
        return scheme != null && !scheme.isEmpty();
    }

    public boolean isCurrentMonth() {
        return currentMonth;
    }

    public boolean isCurrentDay() {
        // Compared with the device clock on every call, whereas the library's Calendar keeps a
        // current-day flag set when its month is built.
        return isSameDay(CalendarUtil.today());
    }

    /** Day of the week, 0 for Sunday to 6 for Saturday. */
    public int getWeek() {
        return (int) Math.floorMod(CalendarUtil.toEpochDay(year, month, day) + 4, 7);
    }

    public boolean isWeekend() {
        int week = getWeek();
        return week == 0 || week == 6;
    }

    /** The lunar day ("初五", "廿三"), or the lunar month's name on its first day ("正月", "闰二月"). */
    public String getLunar() {
        if (lunar == null) {
            ChineseCalendar chinese = new ChineseCalendar();
            chinese.setTimeInMillis(new GregorianCalendar(year, month - 1, day, 12, 0).getTimeInMillis());
            int lunarDay = chinese.get(ChineseCalendar.DAY_OF_MONTH);
            if (lunarDay == 1) {
                lunar = (chinese.get(ChineseCalendar.IS_LEAP_MONTH) == 1 ? "闰" : "")
                        + LUNAR_MONTHS[chinese.get(ChineseCalendar.MONTH)] + "月";
            } else if (lunarDay % 10 == 0) {
                lunar = (lunarDay == 10 ? "初" : String.valueOf(DIGITS.charAt(lunarDay / 10 - 1))) + "十";
            } else {
                lunar = "初十廿".charAt(lunarDay / 10) + String.valueOf(DIGITS.charAt(lunarDay % 10 - 1));
            }
        }
        return lunar;
    }

    /** Solar terms are not worked out by this stand-in, so there is never one. */
    public String getSolarTerm() {
        return "";
    }

    boolean isSameDay(Calendar other) {
        return other != null && year == other.year && month == other.month && day == other.day;
    }

    /** The date as yyyyMMdd, the key of the scheme map. */
    @Override
    public String toString() {
        return String.format(Locale.US, "%04d%02d%02d", year, month, day);
    }
}
