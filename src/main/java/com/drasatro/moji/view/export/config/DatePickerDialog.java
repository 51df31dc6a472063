/*
 * Full-width dialog with year, month and day wheels for choosing a date range in two confirm
 * steps. The first confirm stores startDate and retitles the dialog for the end date. The second
 * stores endDate and, if it is not before the start, calls the confirm listener and closes. The
 * day wheel is rebuilt when the year or month changes so it matches the month's length. show
 * resets both dates and the title, so each opening starts a new range.
 */
package com.drasatro.moji.view.export.config;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.drasatro.moji.R;

import com.drasatro.moji.widget.WheelView;
import com.haibin.calendarview.CalendarUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import app.util.ToastUtils;

@SuppressLint("InflateParams")
public class DatePickerDialog extends Dialog implements View.OnClickListener {

  private final WheelView<Integer> yearWheel;
  private final WheelView<Integer> monthWheel;
  private final WheelView<Integer> dayWheel;
  private final TextView titleView;
  private final TextView cancelView;
  private final TextView confirmView;
  private final TextView tipView;
  private View.OnClickListener confirmListener;
  /**
   * Package-private so ConfigFragment reads them in its confirm listener; both are null until
   * picked in the current showing.
   */
  String startDate, endDate;

  public DatePickerDialog(Context context) {
    super(context, R.style.Dialog_Common);
    Window window = getWindow();
    if (window != null) {
      window.getDecorView().setPadding(0, 0, 0, 0);
      WindowManager.LayoutParams attr = window.getAttributes();
      // -1 is MATCH_PARENT, so the window spans the screen width.
      attr.width = -1;
      window.setAttributes(attr);
      // Transparent so only the inflated layout's own background shows.
      window.getDecorView().setBackgroundColor(Color.TRANSPARENT);
    }

    View rootView = LayoutInflater.from(context).inflate(R.layout.dialog_date_picker, null);
    setContentView(rootView);

    yearWheel = findViewById(com.drasatro.moji.R.id.wv_select_year);
    monthWheel = findViewById(com.drasatro.moji.R.id.wv_select_month);
    dayWheel = findViewById(com.drasatro.moji.R.id.wv_select_day);
    titleView = findViewById(R.id.tv_title);
    cancelView = findViewById(com.drasatro.moji.R.id.vc_action_cancel);
    confirmView = findViewById(com.drasatro.moji.R.id.vc_action_ok);
    tipView = findViewById(com.drasatro.moji.R.id.start_tip);

    cancelView.setOnClickListener(this::onCancelClick);
    // the second listener replaces the first one
    confirmView.setOnClickListener(v -> onStartPicked(context, v));
    confirmView.setOnClickListener(v -> onEndPicked(context, v));

    populateWheels();
  }

  private void populateWheels() {
    List<Integer> years = new ArrayList<>();
    // Years run 1901 to 2099, so a year's wheel position is year - 1901, as used when preselecting
    // today.
    for (int year = 1901; year <= 2099; ++year) {
      years.add(year);
    }
    yearWheel.setData(years);

    List<Integer> months = new ArrayList<>();
    for (int month = 1; month <= 12; ++month) {
      months.add(month);
    }
    monthWheel.setData(months);

    yearWheel.setOnItemSelectedListener((view, position, itemData) -> onYearChanged(view, position, itemData));
    monthWheel.setOnItemSelectedListener((view, position, itemData) -> onMonthChanged(view, position, itemData));

    Calendar calendar = Calendar.getInstance();
    int year = calendar.get(Calendar.YEAR);
    // Calendar.MONTH is zero-based: it is used directly as the month-wheel position, and plus one
    // where a 1-based month is needed.
    int month = calendar.get(Calendar.MONTH);
    int day = calendar.get(Calendar.DAY_OF_MONTH);

    List<Integer> days = new ArrayList<>();
    // month + 1 turns the zero-based month into the 1-based value the day count takes, the same
    // form as the wheel values 1 to 12 passed below.
    for (int dayOfMonth = 1; dayOfMonth <= CalendarUtil.getMonthDaysCount(year, month + 1); ++dayOfMonth) {
      days.add(dayOfMonth);
    }
    dayWheel.setData(days);

    yearWheel.setSelectedItemPosition(year - 1901, false);
    monthWheel.setSelectedItemPosition(month, false);
    // The day list starts at 1, so day n sits at position n - 1.
    dayWheel.setSelectedItemPosition(day - 1, false);
  }

  private void onYearChanged(WheelView wheelView, Integer year, int position) {
    int month = monthWheel.getSelectedItemData();

    List<Integer> days = new ArrayList<>();
    // Rebuilds the days for the selected month in the new year, so a February switches between 28
    // and 29 entries.
    for (int dayOfMonth = 1; dayOfMonth <= CalendarUtil.getMonthDaysCount(year, month); ++dayOfMonth) {
      days.add(dayOfMonth);
    }
    dayWheel.setData(days);
  }

  private void onMonthChanged(WheelView wheelView, Integer month, int position) {
    int year = yearWheel.getSelectedItemData();

    List<Integer> days = new ArrayList<>();
    for (int dayOfMonth = 1; dayOfMonth <= CalendarUtil.getMonthDaysCount(year, month); ++dayOfMonth) {
      days.add(dayOfMonth);
    }
    dayWheel.setData(days);
  }

  private void onStartPicked(Context context, View v) {
    if (TextUtils.isEmpty(startDate)) {
      startDate = formatDate(yearWheel.getSelectedItemData(), monthWheel.getSelectedItemData(), dayWheel.getSelectedItemData());
      tipView.setVisibility(View.VISIBLE);
      tipView.setText(String.format("起始日期:%s,请选择结束日期", startDate));
    } else {
      endDate = formatDate(yearWheel.getSelectedItemData(), monthWheel.getSelectedItemData(), dayWheel.getSelectedItemData());
      if (startDate.compareTo(endDate) > 0) {
        ToastUtils.showToastResFallback(context, R.string.date_range_tip);
      } else {
        dismiss();
      }
    }
  }

  private void onEndPicked(Context context, View v) {
    // The first confirm in a showing stores the start date; the wheels stay where they are for
    // choosing the end.
    if (TextUtils.isEmpty(startDate)) {
      startDate = formatDate(yearWheel.getSelectedItemData(), monthWheel.getSelectedItemData(), dayWheel.getSelectedItemData());
      tipView.setVisibility(View.VISIBLE);
      tipView.setText(String.format("开始日期:%s", startDate));
      titleView.setText(R.string.select_end_date);
    } else {
      // Dates compare as text correctly because every part has a fixed width: four-digit years,
      // two-digit months and days.
      endDate = formatDate(yearWheel.getSelectedItemData(), monthWheel.getSelectedItemData(), dayWheel.getSelectedItemData());
      // Only a start after the end is rejected, so a one-day range is allowed; on rejection
      // startDate stays and the next confirm replaces endDate.
      if (startDate.compareTo(endDate) > 0) {
        ToastUtils.showToastResFallback(context, R.string.date_range_tip);
      } else {
        if (confirmListener != null) {
          // Called before dismiss while startDate and endDate are still set, since the next show
          // clears them.
          confirmListener.onClick(v);
        }
        dismiss();
      }
    }
  }

  @Override
  public void show() {
    super.show();
    // Reset after super.show, so a reopened dialog starts again at the start-date step; the wheels
    // keep their last positions.
    startDate = null;
    endDate = null;
    titleView.setText(R.string.select_start_date);
    tipView.setVisibility(View.GONE);
  }

  private String formatDate(int year, int month, int day) {
    return String.format("%s/%s/%s", padTwoDigits(year), padTwoDigits(month), padTwoDigits(day));
  }

  private String padTwoDigits(int number) {
    // Pads single digits, for example 7 becomes "07" and 12 stays "12"; four-digit years pass
    // through unchanged.
    if (number >= 10) {
      return String.valueOf(number);
    } else {
      return "0" + number;
    }

  }

  private void onCancelClick(View view) {
    dismiss();
  }

  @Override
  public void onClick(View v) {

  }

  /**
   * Each setter returns this so calls can be chained, as ConfigFragment does when building the
   * dialog.
   */
  public DatePickerDialog setCancelText(int stringId) {
    cancelView.setText(stringId);
    return this;
  }

  public DatePickerDialog setDialogTitle(int stringId) {
    titleView.setText(stringId);
    return this;
  }

  public DatePickerDialog setConfirmListener(View.OnClickListener confirmListener) {
    this.confirmListener = confirmListener;
    return this;
  }

}
