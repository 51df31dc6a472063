/*
 * A bottom-sheet picker for a date and a time, shown on two pages of a PagerLayout that a radio
 * group switches between. Both pickers report changes straight to the Context passed in, which is
 * cast to DatePicker.OnDateChangedListener and TimePicker.OnTimeChangedListener, so a context that
 * implements neither fails with ClassCastException in the constructor. The tv_now view resets
 * everything to the current moment through resetToNow.
 */
package com.drasatro.moji.view.write;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.TimePicker;

import app.util.DateUtils;

import com.drasatro.moji.R;
import com.drasatro.moji.base.dialog.BottomDialog;
import com.drasatro.moji.widget.PagerLayout;

@SuppressLint("InflateParams")
public class DateTimePickerDialog extends BottomDialog {

    /**
     * Snapshot of the current moment, taken at construction and again by resetToNow; month stays
     * one-based here and is lowered by one wherever it reaches DatePicker or its listener.
     */
    private int year;
    private int month;
    private int day;
    private int hour;
    private int minute;

    final DatePicker datePicker;
    final TimePicker timePicker;

    private final PagerLayout pagerLayout;

    private final TextView titleView;

    public DateTimePickerDialog(Context context) {
        super(context);

        View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_date_time_picker, null);

        titleView = contentView.findViewById(R.id.tv_time);
        pagerLayout = contentView.findViewById(R.id.pager_layout);

        RadioGroup radioGroup = contentView.findViewById(R.id.radio_group);
        radioGroup.setOnCheckedChangeListener(this::onPagerChecked);

        datePicker = contentView.findViewById(R.id.datePicker);

        year = DateUtils.getCurrentYear();
        month = DateUtils.getCurrentMonth();
        day = DateUtils.getCurrentDay();

        hour = DateUtils.getCurrentHour();
        minute = DateUtils.getCurrentMinute();

        // DatePicker months are zero-based
        datePicker.init(year, month - 1, day, (DatePicker.OnDateChangedListener) context);

        timePicker = contentView.findViewById(R.id.timePicker);
        timePicker.setOnTimeChangedListener((TimePicker.OnTimeChangedListener) context);

        immersive = false;
        expandOnShow = true;

        contentView.findViewById(R.id.tv_now).setOnClickListener(view -> resetToNow(context, view));

        setContentView(contentView);
    }

    private void resetToNow(Context context, View view) {
        year = DateUtils.getCurrentYear();
        month = DateUtils.getCurrentMonth();
        day = DateUtils.getCurrentDay();

        hour = DateUtils.getCurrentHour();
        minute = DateUtils.getCurrentMinute();

        DatePicker.OnDateChangedListener listener = (DatePicker.OnDateChangedListener) context;
        // The host listeners are called by hand with the fresh values, month already zero-based,
        // and only afterwards are the pickers moved to match.
        listener.onDateChanged(datePicker, year, month - 1, day);

        TimePicker.OnTimeChangedListener listener2 = (TimePicker.OnTimeChangedListener) context;
        listener2.onTimeChanged(timePicker, hour, minute);

        timePicker.setHour(hour);
        timePicker.setMinute(minute);

        datePicker.init(year, month - 1, day, listener);
    }

    public void setTitleText(String title) {
        titleView.setText(title);
    }

    private void onPagerChecked(RadioGroup group, int checkId) {
        // Checking radio_date shows page 0, the date picker; any other checked id, even -1 from a
        // cleared check, shows page 1.
        pagerLayout.scrollToPage(checkId == R.id.radio_date ? 0 : 1);
    }

}
