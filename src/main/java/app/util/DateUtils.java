/*
 * Converts between epoch milliseconds, the compact yyyyMMddHHmmss timestamp text and display
 * strings in slash, ISO, time-part and Chinese forms, and also reads current calendar fields and
 * today's lunar date. Most String-taking methods parse with the shared compactFormat, then
 * re-render the Date through another static formatter, giving an empty string for empty or
 * unparseable input. SimpleDateFormat keeps mutable state between calls, and every method that
 * uses these shared instances is static synchronized, so those calls run one at a time on the
 * class lock. Chinese numerals come from toChineseNumber and the lookup arrays, not from a locale.
 */
package app.util;

import android.annotation.SuppressLint;
import android.icu.util.ChineseCalendar;
import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

@SuppressLint("SimpleDateFormat")
public final class DateUtils {

  /**
   * Canonical 14-digit layout, e.g. 20240315103000, which most String-taking methods parse and
   * which formatDateTime, formatCompact and getCurrentDateTime produce.
   */
  private static SimpleDateFormat compactFormat = new SimpleDateFormat("yyyyMMddHHmmss");
  private static SimpleDateFormat dayFormat = new SimpleDateFormat("dd");
  private static SimpleDateFormat chineseDateTimeFormat = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss");
  private static SimpleDateFormat hourMinuteFormat = new SimpleDateFormat("HH:mm");
  private static SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
  private static SimpleDateFormat hourFormat = new SimpleDateFormat("HH");
  private static SimpleDateFormat minuteFormat = new SimpleDateFormat("mm");
  private static SimpleDateFormat secondFormat = new SimpleDateFormat("ss");
  private static SimpleDateFormat weekdayFormat = new SimpleDateFormat("EEEE");
  private static SimpleDateFormat isoDateFormat = new SimpleDateFormat("yyyy-MM-dd");
  private static SimpleDateFormat dottedDateFormat = new SimpleDateFormat("yyyy.MM.dd");
  private static SimpleDateFormat chineseDateFormat = new SimpleDateFormat("yyyy年MM月dd日");
  private static SimpleDateFormat slashDateFormat = new SimpleDateFormat("yyyy/MM/dd");
  private static SimpleDateFormat yearMonthFormat = new SimpleDateFormat("yyyy.MM");
  private static SimpleDateFormat yearFormat = new SimpleDateFormat("yyyy");
  private static SimpleDateFormat monthFormat = new SimpleDateFormat("MM");

  /**
   * Indexed by Calendar.DAY_OF_WEEK minus one, so Sunday (1) maps to index 0.
   */
  private static final String[] chineseWeekdays = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};
  private static final String[] englishMonths = {"Jan", "Feb", "Mar", "Apr", "May", "June", "July", "Aug", "Sept", "Oct",
      "Nov", "Dec"};
  /**
   * Indexed directly by the zero-based Calendar.MONTH, so January (0) yields 一.
   */
  private static final String[] chineseMonths = {"一", "二", "三", "四", "五", "六", "七", "八", "九", "十", "十一", "十二"};
  /**
   * Position equals value, 0 through 10; toChineseNumber and getLunarDate index it by digit.
   */
  private static final String[] chineseDigits = {
      "零",
      "一",
      "二",
      "三",
      "四",
      "五",
      "六",
      "七",
      "八",
      "九",
      "十",
  };

  /**
   * Returns the two-digit seconds of a compact timestamp. The String getters below share this
   * parse-then-reformat shape and differ only in the output formatter.
   */
  public static synchronized String getSeconds(String str) {
    if (TextUtils.isEmpty(str)) {
      return "";
    } else {
      Date date = null;

      // The exception is logged and swallowed, leaving date null so the check below turns it into
      // an empty result.
      try {
        date = compactFormat.parse(str);
      } catch (Exception e) {
        e.printStackTrace();
      }

      if (date == null) {
        return "";
      } else {
        String secondsStr = secondFormat.format(date);
        return secondsStr;
      }
    }
  }

  /**
   * E.g. 20240315103000 becomes 2024-03-15.
   */
  public static synchronized String getIsoDate(String str) {
    if (TextUtils.isEmpty(str)) {
      return "";
    } else {
      Date date = null;

      try {
        date = compactFormat.parse(str);
      } catch (Exception e) {
        e.printStackTrace();
      }

      if (date == null) {
        return "";
      } else {
        String dateStr = isoDateFormat.format(date);
        return dateStr;
      }
    }
  }

  /**
   * A timestamp of 0 is treated as no value instead of being formatted as the epoch; other values
   * render as HH:mm in the default time zone.
   */
  public static synchronized String formatHourMinute(long timeStamp) {
    if (timeStamp == 0) {
      return "";
    } else {
      Date date = new Date(timeStamp);
      String timeString = hourMinuteFormat.format(date);
      return timeString;
    }
  }

  public static synchronized String getHourMinute(String str) {
    if (TextUtils.isEmpty(str)) {
      return "";
    } else {
      Date date = null;

      try {
        date = compactFormat.parse(str);
      } catch (Exception e) {
        e.printStackTrace();
      }

      if (date == null) {
        return "";
      } else {
        String timeStr = hourMinuteFormat.format(date);
        return timeStr;
      }
    }
  }

  public static synchronized String getSlashDate(String str) {
    if (TextUtils.isEmpty(str)) {
      return "";
    } else {
      Date date = null;
      try {
        date = compactFormat.parse(str);
      } catch (Exception e) {
        e.printStackTrace();
      }
      if (date == null) {
        return "";
      }
      String timeStr = slashDateFormat.format(date);
      return timeStr;
    }
  }

  public static synchronized String getYear(String str) {
    if (TextUtils.isEmpty(str)) {
      return "";
    } else {
      Date date = null;

      try {
        date = compactFormat.parse(str);
      } catch (Exception e) {
        e.printStackTrace();
      }

      if (date == null) {
        return "";
      } else {
        String year = yearFormat.format(date);
        return year;
      }
    }
  }

  /**
   * Spells the four year digits separately, with count spaces after each digit and before 年. For
   * example, 20240315103000 with count 1 gives "二 零 二 四 年", and a count of 0 or less adds no
   * spaces.
   */
  public static synchronized String getSpacedChineseYear(String str, int count) {
    if (TextUtils.isEmpty(str)) {
      return "";
    } else {
      Date date = null;

      try {
        date = compactFormat.parse(str);
      } catch (Exception e) {
        e.printStackTrace();
      }

      if (date == null) {
        return "";
      } else {
        try {
          int year = Integer.parseInt(yearFormat.format(date));
          StringBuilder sb = new StringBuilder();
          String tabStr = "";

          for (int i = 0; i < count; ++i) {
            tabStr = tabStr + " ";
          }

          // Digits are taken by position (thousands, hundreds, tens, units), so 2024 yields 2, 0,
          // 2, 4, and a zero digit prints as 零.
          sb.append(toChineseNumber(year / 1000));
          sb.append(tabStr);
          sb.append(toChineseNumber(year % 1000 / 100));
          sb.append(tabStr);
          sb.append(toChineseNumber(year % 100 / 10));
          sb.append(tabStr);
          sb.append(toChineseNumber(year % 10));
          sb.append(tabStr);
          sb.append("年");
          return sb.toString();
        } catch (Exception e) {
          e.printStackTrace();
          return yearFormat.format(date);
        }
      }
    }
  }

  /**
   * Same digit-by-digit rendering as getSpacedChineseYear, but from an int year with no parsing;
   * e.g. 1998 with count 0 gives 一九九八年.
   */
  public static synchronized String formatChineseYear(int year, int count) {
    StringBuilder sb = new StringBuilder();
    String tabStr = "";

    for (int i = 0; i < count; ++i) {
      tabStr = tabStr + " ";
    }

    sb.append(toChineseNumber(year / 1000));
    sb.append(tabStr);
    sb.append(toChineseNumber(year % 1000 / 100));
    sb.append(tabStr);
    sb.append(toChineseNumber(year % 100 / 10));
    sb.append(tabStr);
    sb.append(toChineseNumber(year % 10));
    sb.append(tabStr);
    sb.append("年");
    return sb.toString();
  }

  /**
   * The parse only validates the text, and on failure the input is returned unchanged. Year and
   * month are then read from the first six characters, e.g. 20240315103000 gives 2024 and 3, which
   * render as "二零二四年 三月".
   */
  public static synchronized String toChineseDate(String srcDate) {
    if (TextUtils.isEmpty(srcDate)) {
      return "";
    } else {
      try {
        compactFormat.parse(srcDate);
      } catch (Exception e) {
        e.printStackTrace();
        return srcDate;
      }

      int year = Integer.parseInt(srcDate.substring(0, 4));
      int month = Integer.parseInt(srcDate.substring(4, 6));
      // Months 11 and 12 go through the above-ten branch of toChineseNumber, giving 十一 and 十二.
      return toChineseNumber(year / 1000)
          + toChineseNumber(year % 1000 / 100)
          + toChineseNumber(year % 100 / 10)
          + toChineseNumber(year % 10)
          + "年" + " "
          + toChineseNumber(month) + "月";
    }
  }

  /**
   * Calendar.MONTH is zero-based like the chineseMonths index, so March (2) gives 三月.
   */
  public static synchronized String getChineseMonth() {
    int currentMonth = Calendar.getInstance().get(Calendar.MONTH);
    return chineseMonths[currentMonth] + "月";
  }

  /**
   * Unlike formatCompact, 0 is not special-cased and formats as the epoch in the default time
   * zone.
   */
  public static synchronized String formatDateTime(long milis) {
    Date date = new Date(milis);
    String dateString = compactFormat.format(date);
    return dateString;
  }

  public static synchronized String getDay(String dateStr) {
    if (TextUtils.isEmpty(dateStr)) {
      return "";
    } else {
      Date date = null;

      try {
        date = compactFormat.parse(dateStr);
      } catch (Exception e) {
        e.printStackTrace();
      }

      if (date == null) {
        return "";
      } else {
        String dayStr = dayFormat.format(date);
        return dayStr;
      }
    }
  }

  /**
   * Inverse of the parsing getters: milliseconds become the compact layout, and 0 maps to an empty
   * string.
   */
  public static synchronized String formatCompact(long timeStamp) {
    if (timeStamp == 0) {
      return "";
    }
    Date date = new Date(timeStamp);
    String dateString = compactFormat.format(date);
    return dateString;
  }

  public static synchronized String formatChineseDateTime(long timeStamp) {
    if (timeStamp == 0) {
      return "";
    }
    Date date = new Date(timeStamp);
    String timeString = chineseDateTimeFormat.format(date);
    return timeString;
  }

  public static synchronized String getChineseDateTime(String str) {
    if (TextUtils.isEmpty(str)) {
      return "";
    } else {
      Date date = null;

      try {
        date = compactFormat.parse(str);
      } catch (Exception e) {
        e.printStackTrace();
      }

      if (date == null) {
        return "";
      } else {
        String timeStr = chineseDateTimeFormat.format(date);
        return timeStr;
      }
    }
  }

  /**
   * Output uses the compact layout, so it can be passed back into the parsing getters.
   */
  public static synchronized String getCurrentDateTime() {
    Date now = new Date();
    String timeStr = compactFormat.format(now);
    return timeStr;
  }

  /**
   * Each current-field getter reads a fresh Calendar in the default zone; only getCurrentMonth
   * adjusts the raw value.
   */
  public static synchronized int getCurrentDay() {
    Calendar calendar = Calendar.getInstance();
    return calendar.get(Calendar.DAY_OF_MONTH);
  }

  public static synchronized int getCurrentHour() {
    Calendar calendar = Calendar.getInstance();
    return calendar.get(Calendar.HOUR_OF_DAY);
  }

  public static synchronized int getCurrentMinute() {
    Calendar calendar = Calendar.getInstance();
    return calendar.get(Calendar.MINUTE);
  }

  public static synchronized int getCurrentMonth() {
    Calendar calendar = Calendar.getInstance();
    // Adds one because Calendar.MONTH counts from 0, so March returns 3.
    return calendar.get(Calendar.MONTH) + 1;
  }

  public static int getCurrentSecond() {
    Calendar calendar = Calendar.getInstance();
    return calendar.get(Calendar.SECOND);
  }

  /**
   * Returns Calendar's 1 (Sunday) to 7 (Saturday), which getChineseWeekday accepts directly.
   */
  public static synchronized int getCurrentWeekday() {
    Calendar calendar = Calendar.getInstance();
    return calendar.get(Calendar.DAY_OF_WEEK);
  }

  public static synchronized int getCurrentYear() {
    Calendar calendar = Calendar.getInstance();
    return calendar.get(Calendar.YEAR);
  }

  /**
   * The 1-based month is shifted to Calendar's 0-based month. The lenient default Calendar rolls
   * overflowing days forward, so 2024, 2, 30 lands on 1 March.
   */
  public static synchronized int getWeekday(int year, int month, int day) {
    Calendar calendar = Calendar.getInstance();
    calendar.set(year, month - 1, day);
    return calendar.get(Calendar.DAY_OF_WEEK);
  }

  /**
   * Returns 1 to 7 as in Calendar.DAY_OF_WEEK, or 0 when the text cannot be parsed.
   */
  public static synchronized int getWeekdayFromString(String str) {
    Date date = null;

    try {
      date = compactFormat.parse(str);
    } catch (Exception e) {
      e.printStackTrace();
    }

    if (date == null) {
      return 0;
    }
    Calendar calendar = Calendar.getInstance();
    calendar.setTimeInMillis(date.getTime());
    int weekday = calendar.get(Calendar.DAY_OF_WEEK);
    return weekday;
  }

  /**
   * Maps 1..7 to 周日..周六. Any other value, including the 0 from getWeekdayFromString, returns the
   * index-1 entry.
   */
  public static synchronized String getChineseWeekday(final int weekday) {
    if (weekday >= 1 && weekday <= chineseWeekdays.length) {
      return chineseWeekdays[weekday - 1];
    } else {
      return chineseWeekdays[1];
    }
  }

  public static synchronized String getHour(String str) {
    if (TextUtils.isEmpty(str)) {
      return "";
    } else {
      Date date = null;

      try {
        date = compactFormat.parse(str);
      } catch (Exception e) {
        e.printStackTrace();
      }

      if (date == null) {
        return "";
      } else {
        String hourStr = hourFormat.format(date);
        return hourStr;
      }
    }
  }

  /**
   * Compares only the leading yyyyMM characters as text, without parsing; e.g. 20240315... and
   * 20240301... both start 202403 and match. Empty input or input shorter than six characters
   * returns false.
   */
  public static synchronized boolean isSameMonth(String s1, String s2) {
    if (TextUtils.isEmpty(s1) || TextUtils.isEmpty(s2)) {
      return false;
    }
    if (s1.length() < 6 || s2.length() < 6) {
      return false;
    }
    String sst1 = s1.substring(0, 6);
    String sst2 = s2.substring(0, 6);
    return sst1.equalsIgnoreCase(sst2);
  }

  public static synchronized String getChineseFullDate(String str) {
    if (TextUtils.isEmpty(str)) {
      return "";
    } else {
      Date date = null;

      try {
        date = compactFormat.parse(str);
      } catch (Exception e) {
        e.printStackTrace();
      }

      if (date == null) {
        return "";
      } else {
        String dateStr = chineseDateFormat.format(date);
        return dateStr;
      }
    }
  }

  public static synchronized String getMinute(String str) {
    if (TextUtils.isEmpty(str)) {
      return "";
    } else {
      Date date = null;

      try {
        date = compactFormat.parse(str);
      } catch (Exception e) {
        e.printStackTrace();
      }

      if (date == null) {
        return "";
      } else {
        String minuteStr = minuteFormat.format(date);
        return minuteStr;
      }
    }
  }

  public static synchronized String getMonth(String str) {
    if (TextUtils.isEmpty(str)) {
      return "";
    } else {
      Date date = null;

      try {
        date = compactFormat.parse(str);
      } catch (Exception e) {
        e.printStackTrace();
      }

      if (date == null) {
        return "";
      } else {
        String monthStr = monthFormat.format(date);
        return monthStr;
      }
    }
  }

  /**
   * Indexes chineseMonths with the zero-based Calendar.MONTH, so a March timestamp gives 三月.
   */
  public static synchronized String getChineseMonthOf(String timeStr) {
    if (TextUtils.isEmpty(timeStr)) {
      return "";
    } else {
      Date date = null;

      try {
        date = compactFormat.parse(timeStr);
      } catch (Exception e) {
        e.printStackTrace();
      }

      Calendar calendar = Calendar.getInstance();
      calendar.setTimeInMillis(date.getTime());
      int currentMonth = calendar.get(Calendar.MONTH);
      return chineseMonths[currentMonth] + "月";
    }
  }

  /**
   * Builds the month name with count spaces after each character; e.g. November with count 1 gives
   * "十 一 月".
   */
  public static synchronized String getSpacedChineseMonth(String timeStr, int count) {
    if (TextUtils.isEmpty(timeStr)) {
      return "";
    }
    Date date = null;
    try {
      date = compactFormat.parse(timeStr);
    } catch (Exception e) {
      e.printStackTrace();
    }
    if (date == null) {
      return "";
    } else {
      try {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(date.getTime());
        int month = calendar.get(Calendar.MONTH) + 1;

        StringBuilder sb = new StringBuilder();
        String tabStr = "";
        for (int i = 0; i < count; ++i) {
          tabStr = tabStr + " ";
        }
        // Months 10 to 12 are spelled out so that each character gets its own spacing; months 1 to
        // 9 are a single digit.
        if (month == 10) {
          sb.append("十");
          sb.append(tabStr);
        } else if (month == 11) {
          sb.append("十");
          sb.append(tabStr);
          sb.append("一");
          sb.append(tabStr);
        } else if (month == 12) {
          sb.append("十");
          sb.append(tabStr);
          sb.append("二");
          sb.append(tabStr);
        } else {
          sb.append(toChineseNumber(month % 10));
          sb.append(tabStr);
        }
        sb.append("月");
        return sb.toString();
      } catch (Exception e) {
        e.printStackTrace();
        return monthFormat.format(date);
      }
    }
  }

  /**
   * Today's date in the Chinese lunar calendar, e.g. "农历闰四月初十".
   */
  public static synchronized String getLunarDate() {
    ChineseCalendar calendar = new ChineseCalendar();
    // ChineseCalendar.MONTH is zero-based, so index 0 selects 正.
    int month = calendar.get(ChineseCalendar.MONTH);
    int day = calendar.get(ChineseCalendar.DAY_OF_MONTH);
    String[] months = {"正", "二", "三", "四", "五", "六", "七", "八", "九", "十", "冬", "腊"};
    // Days 10, 20 and 30 have fixed names. Otherwise the tens digit picks the prefix and the units
    // digit follows, e.g. 3 gives 初三, 15 gives 十五 and 23 gives 廿三.
    String dayText = day == 10 ? "初十" : day == 20 ? "二十" : day == 30 ? "三十"
        : new String[]{"初", "十", "廿"}[day / 10] + chineseDigits[day % 10];
    String leap = calendar.get(ChineseCalendar.IS_LEAP_MONTH) == 1 ? "闰" : "";
    return "农历" + leap + months[month] + "月" + dayText;
  }

  /**
   * Values 0 to 10 map straight to chineseDigits, and 11 to 19 become 十 plus the units digit, e.g.
   * 12 gives 十二. Negatives and values above 20 come back as decimal digits.
   */
  private static synchronized String toChineseNumber(final int number) {
    if (number < 0 || number > 20) {
      return String.valueOf(number);
    }
    if (number <= 10) {
      return chineseDigits[number];
    }
    return chineseDigits[10] + chineseDigits[number - 10];
  }

}
