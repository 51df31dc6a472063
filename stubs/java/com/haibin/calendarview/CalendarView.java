package com.haibin.calendarview;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for com.haibin.calendarview.CalendarView from the CalendarView library (not served
 * here). It shows the week bar and a pager of months (of weeks while its CalendarLayout is
 * shrunk), marks the days of the scheme map, reports the picked day, and can switch to a pager of
 * years that each show their twelve months.
 * <p>
 * Layout attributes (app namespace, declared as attrs of the app): month_view, week_view,
 * year_view and week_bar_view name the classes to draw with; calendar_height is the height of a
 * day row; current_month_text_color, other_month_text_color, current_month_lunar_text_color,
 * other_month_lunar_text_color, selected_text_color, selected_lunar_text_color,
 * current_day_text_color, current_day_lunar_text_color, selected_theme_color and
 * scheme_theme_color colour the days.
 */
public class CalendarView extends LinearLayout {
    /**
     * The covered years are fixed here, while the library reads them from the min_year and
     * max_year layout attributes, which this stub ignores.
     */
    static final int MIN_YEAR = 1900;
    static final int MAX_YEAR = 2099;
    /** The Sunday on or before 1 January of MIN_YEAR, where week page 0 starts. */
    private static final long FIRST_WEEK = CalendarUtil.toEpochDay(MIN_YEAR, 1, 1)
            - CalendarUtil.fromEpochDay(CalendarUtil.toEpochDay(MIN_YEAR, 1, 1)).getWeek();

    public interface OnCalendarSelectListener {
        /** A day outside the years the calendar covers was tapped. */
        void onCalendarOutOfRange(Calendar calendar);

        /** A day was picked: tapped (isClick), or chosen by moving to another month or week. */
        void onCalendarSelect(Calendar calendar, boolean isClick);
    }

    public interface OnYearChangeListener {
        void onYearChange(int year);
    }

    final int itemHeight;
    final int curMonthTextColor;
    final int otherMonthTextColor;
    final int curMonthLunarTextColor;
    final int otherMonthLunarTextColor;
    final int selectedTextColor;
    final int selectedLunarTextColor;
    final int curDayTextColor;
    final int curDayLunarTextColor;
    final int selectedThemeColor;
    final int schemeThemeColor;
    Map<String, Calendar> schemes;

    private final String monthViewClass;
    private final String weekViewClass;
    private final String yearViewClass;
    private final WeekBar weekBar;
    private final View line;
    private final ViewPager dayPager;
    private final ViewPager yearPager;
    private Calendar selected = CalendarUtil.today();
    private boolean weekMode;
    /** Set while the day pager is moved by code, so that the move picks no day. */
    private boolean switching;
    private OnCalendarSelectListener selectListener;
    private OnYearChangeListener yearListener;

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        monthViewClass = string(attrs, "month_view");
        weekViewClass = string(attrs, "week_view");
        yearViewClass = string(attrs, "year_view");
        String weekBarClass = string(attrs, "week_bar_view");
        TypedArray height = attribute(attrs, "calendar_height");
        itemHeight = height == null ? dp(56) : height.getDimensionPixelSize(0, dp(56));
        if (height != null) {
            height.recycle();
        }
        curMonthTextColor = color(attrs, "current_month_text_color", 0xff333333);
        otherMonthTextColor = color(attrs, "other_month_text_color", 0xffcccccc);
        curMonthLunarTextColor = color(attrs, "current_month_lunar_text_color", 0xff999999);
        otherMonthLunarTextColor = color(attrs, "other_month_lunar_text_color", 0xffdddddd);
        selectedTextColor = color(attrs, "selected_text_color", 0xffffffff);
        selectedLunarTextColor = color(attrs, "selected_lunar_text_color", 0xffffffff);
        curDayTextColor = color(attrs, "current_day_text_color", 0xff489dff);
        curDayLunarTextColor = color(attrs, "current_day_lunar_text_color", 0xff489dff);
        selectedThemeColor = color(attrs, "selected_theme_color", 0xff489dff);
        schemeThemeColor = color(attrs, "scheme_theme_color", 0xffe3efff);

        weekBar = weekBarClass == null ? null : create(weekBarClass);
        if (weekBar != null) {
            addView(weekBar, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        }
        line = new View(context);
        addView(line, LayoutParams.MATCH_PARENT, 1);
        dayPager = new ViewPager(context);
        dayPager.setId(View.generateViewId());
        addView(dayPager, LayoutParams.MATCH_PARENT, 6 * itemHeight);
        yearPager = new ViewPager(context);
        yearPager.setId(View.generateViewId());
        yearPager.setVisibility(GONE);
        addView(yearPager, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        showDayPages();
        dayPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                onDayPageSelected(position);
            }
        });
        yearPager.setAdapter(new Pages(MAX_YEAR - MIN_YEAR + 1) {
            @Override
            View createPage(int position) {
                return createYearPage(MIN_YEAR + position);
            }
        });
        yearPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (yearListener != null) {
                    yearListener.onYearChange(MIN_YEAR + position);
                }
            }
        });
    }

    public int getCurYear() {
        return CalendarUtil.today().getYear();
    }

    public Calendar getSelectedCalendar() {
        return selected;
    }

    public void setOnCalendarSelectListener(OnCalendarSelectListener listener) {
        selectListener = listener;
    }

    public void setOnYearChangeListener(OnYearChangeListener listener) {
        yearListener = listener;
    }

    /** Marks the days whose yyyyMMdd key (Calendar.toString) is in the map with that entry's scheme. */
    public void setSchemeDate(Map<String, Calendar> schemeDates) {
        schemes = schemeDates;
        for (BaseView view : dayViews()) {
            view.updateSchemes(schemes);
        }
    }

    public void setBackground(int yearViewBackground, int weekBackground, int lineBg) {
        yearPager.setBackgroundColor(yearViewBackground);
        if (weekBar != null) {
            weekBar.setBackgroundColor(weekBackground);
        }
        line.setBackgroundColor(lineBg);
    }

    public void setWeeColor(int weekBackground, int weekTextColor) {
        if (weekBar != null) {
            weekBar.setBackgroundColor(weekBackground);
            weekBar.setTextColor(weekTextColor);
        }
    }

    public boolean isYearSelectLayoutVisible() {
        return yearPager.getVisibility() == VISIBLE;
    }

    /** Shows the months of the year in place of the days. */
    public void showYearSelectLayout(int year) {
        yearPager.setCurrentItem(Math.max(MIN_YEAR, Math.min(MAX_YEAR, year)) - MIN_YEAR, false);
        // The swap to the year pages is immediate, with none of the animation the library plays
        // when it opens or closes its year view.
        setDaysVisible(false);
    }

    public void closeYearSelectLayout() {
        setDaysVisible(true);
    }

    boolean isWeekMode() {
        return weekMode;
    }

    /** Shows the week of the selected day (true) or its whole month (false). */
    void setWeekMode(boolean weekMode) {
        if (this.weekMode != weekMode) {
            this.weekMode = weekMode;
            dayPager.getLayoutParams().height = (weekMode ? 1 : 6) * itemHeight;
            dayPager.requestLayout();
            showDayPages();
        }
    }

    void onDayClicked(Calendar calendar) {
        if (calendar.getYear() < MIN_YEAR || calendar.getYear() > MAX_YEAR) {
            if (selectListener != null) {
                selectListener.onCalendarOutOfRange(calendar);
            }
            return;
        }
        moveTo(calendar, true);
    }

    /** A month of the year pages was tapped: back to the days, on that month. */
    void onMonthClicked(int year, int month) {
        closeYearSelectLayout();
        boolean inMonth = selected.getYear() == year && selected.getMonth() == month;
        moveTo(inMonth ? selected : firstOrToday(year, month), false);
    }

    private void moveTo(Calendar calendar, boolean isClick) {
        Calendar day = new Calendar();
        day.setYear(calendar.getYear());
        day.setMonth(calendar.getMonth());
        day.setDay(calendar.getDay());
        day.scheme = calendar.scheme;
        selected = day;
        switching = true;
        dayPager.setCurrentItem(position(day), true);
        switching = false;
        for (BaseView view : dayViews()) {
            view.invalidate();
        }
        if (selectListener != null) {
            selectListener.onCalendarSelect(day, isClick);
        }
    }

    /** Moving to another page picks a day on it: the same weekday, or the 1st (today) of the month. */
    private void onDayPageSelected(int position) {
        if (switching || position == position(selected)) {
            return;
        }
        moveTo(weekMode ? CalendarUtil.fromEpochDay(FIRST_WEEK + 7L * position + selected.getWeek())
                : firstOrToday(MIN_YEAR + position / 12, position % 12 + 1), false);
    }

    private static Calendar firstOrToday(int year, int month) {
        Calendar today = CalendarUtil.today();
        return today.getYear() == year && today.getMonth() == month
                ? today : CalendarUtil.fromEpochDay(CalendarUtil.toEpochDay(year, month, 1));
    }

    private int position(Calendar day) {
        if (weekMode) {
            return (int) ((CalendarUtil.toEpochDay(day.getYear(), day.getMonth(), day.getDay()) - FIRST_WEEK) / 7);
        }
        return (day.getYear() - MIN_YEAR) * 12 + day.getMonth() - 1;
    }

    private void showDayPages() {
        int count = weekMode
                ? (int) ((CalendarUtil.toEpochDay(MAX_YEAR, 12, 31) - FIRST_WEEK) / 7 + 1)
                : (MAX_YEAR - MIN_YEAR + 1) * 12;
        switching = true;
        dayPager.setAdapter(new Pages(count) {
            @Override
            View createPage(int position) {
                return weekMode ? createWeekView(position) : createMonthView(position);
            }
        });
        dayPager.setCurrentItem(position(selected), false);
        switching = false;
    }

    private View createMonthView(int position) {
        int year = MIN_YEAR + position / 12;
        int month = position % 12 + 1;
        long first = CalendarUtil.toEpochDay(year, month, 1);
        first -= CalendarUtil.fromEpochDay(first).getWeek();
        List<Calendar> items = new ArrayList<>();
        for (int i = 0; i < 42; i++) {
            Calendar day = CalendarUtil.fromEpochDay(first + i);
            day.currentMonth = day.getMonth() == month;
            items.add(day);
        }
        MonthView view = create(monthViewClass);
        view.mYear = year;
        view.mMonth = month;
        view.setup(this, items, 16, 10);
        return view;
    }

    private View createWeekView(int position) {
        List<Calendar> items = new ArrayList<>();
        for (int i = 0; i < 7; i++) {
            items.add(CalendarUtil.fromEpochDay(FIRST_WEEK + 7L * position + i));
        }
        WeekView view = create(weekViewClass);
        view.setup(this, items, 16, 10);
        return view;
    }

    private View createYearPage(int year) {
        LinearLayout page = new LinearLayout(getContext());
        page.setOrientation(VERTICAL);
        for (int row = 0; row < 4; row++) {
            LinearLayout months = new LinearLayout(getContext());
            page.addView(months, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
            for (int column = 0; column < 3; column++) {
                int month = row * 3 + column + 1;
                List<Calendar> items = new ArrayList<>();
                for (int day = 1; day <= CalendarUtil.getMonthDaysCount(year, month); day++) {
                    items.add(CalendarUtil.fromEpochDay(CalendarUtil.toEpochDay(year, month, day)));
                }
                YearView view = create(yearViewClass);
                view.mYear = year;
                view.mMonth = month;
                view.setup(this, items, 9, 8);
                view.setPadding(dp(4), dp(4), dp(4), 0);
                months.addView(view, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
            }
        }
        return page;
    }

    private void setDaysVisible(boolean visible) {
        int days = visible ? VISIBLE : GONE;
        if (weekBar != null) {
            weekBar.setVisibility(days);
        }
        line.setVisibility(days);
        dayPager.setVisibility(days);
        yearPager.setVisibility(visible ? GONE : VISIBLE);
    }

    /** Every month, week and year view now on a page. */
    private List<BaseView> dayViews() {
        List<BaseView> views = new ArrayList<>();
        collect(dayPager, views);
        collect(yearPager, views);
        return views;
    }

    private static void collect(ViewGroup group, List<BaseView> views) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof BaseView) {
                views.add((BaseView) child);
            } else if (child instanceof ViewGroup) {
                collect((ViewGroup) child, views);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private <T extends View> T create(String className) {
        try {
            return (T) Class.forName(className).getConstructor(Context.class).newInstance(getContext());
        } catch (Exception e) {
            throw new IllegalStateException("CalendarView cannot create " + className, e);
        }
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    /** The app attribute of that name, or null when the app declares none. */
    private TypedArray attribute(AttributeSet attrs, String name) {
        int id = getResources().getIdentifier(name, "attr", getContext().getPackageName());
        return id == 0 ? null : getContext().obtainStyledAttributes(attrs, new int[]{id});
    }

    private String string(AttributeSet attrs, String name) {
        TypedArray array = attribute(attrs, name);
        if (array == null) {
            return null;
        }
        String value = array.getString(0);
        array.recycle();
        return value;
    }

    private int color(AttributeSet attrs, String name, int fallback) {
        TypedArray array = attribute(attrs, name);
        if (array == null) {
            return fallback;
        }
        int value = array.getColor(0, fallback);
        array.recycle();
        return value;
    }

    /** Pages built on demand, each a view. */
    private abstract static class Pages extends PagerAdapter {
        private final int count;

        Pages(int count) {
            this.count = count;
        }

        abstract View createPage(int position);

        @Override
        public int getCount() {
            return count;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View page = createPage(position);
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}
