package com.haibin.calendarview;

import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * Stand-in for com.haibin.calendarview.CalendarUtil from the CalendarView library (not served
 * here): the date arithmetic behind the calendar views.
 */
public final class CalendarUtil {
    private static final TimeZone UTC = TimeZone.getTimeZone("UTC");
    private static final long DAY_MS = 24L * 60 * 60 * 1000;

    /** Number of days in the month; month runs from 1 to 12. */
    public static int getMonthDaysCount(int year, int month) {
        return new GregorianCalendar(year, month - 1, 1).getActualMaximum(java.util.Calendar.DAY_OF_MONTH);
    }

    /** Days from 1970-01-01 to the date; a day or month out of range carries over. */
    static long toEpochDay(int year, int month, int day) {
        GregorianCalendar date = new GregorianCalendar(UTC);
        date.clear();
        date.set(year, month - 1, day);
        return Math.floorDiv(date.getTimeInMillis(), DAY_MS);
    }

    /** The date epochDay days after 1970-01-01. */
    static Calendar fromEpochDay(long epochDay) {
        GregorianCalendar date = new GregorianCalendar(UTC);
        date.setTimeInMillis(epochDay * DAY_MS);
        Calendar calendar = new Calendar();
        calendar.setYear(date.get(java.util.Calendar.YEAR));
        calendar.setMonth(date.get(java.util.Calendar.MONTH) + 1);
        calendar.setDay(date.get(java.util.Calendar.DAY_OF_MONTH));
        return calendar;
    }

    static Calendar today() {
        java.util.Calendar now = java.util.Calendar.getInstance();
        Calendar calendar = new Calendar();
        calendar.setYear(now.get(java.util.Calendar.YEAR));
        calendar.setMonth(now.get(java.util.Calendar.MONTH) + 1);
        calendar.setDay(now.get(java.util.Calendar.DAY_OF_MONTH));
        return calendar;
    }
}
