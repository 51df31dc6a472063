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

import com.drasatro.moji.base.dialog.BottomDialog;
import com.drasatro.moji.widget.PagerLayout;

@SuppressLint("InflateParams")
public class DateTimePickerDialog extends BottomDialog {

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

        View contentView = LayoutInflater.from(context).inflate(2131492977, null);

        titleView = contentView.findViewById(2131297148);
        pagerLayout = contentView.findViewById(2131296845);

        RadioGroup radioGroup = contentView.findViewById(2131296559);
        radioGroup.setOnCheckedChangeListener(this::onPagerChecked);

        datePicker = contentView.findViewById(2131296459);

        // month holds a one-based value; every hand-off to DatePicker subtracts one.
        year = DateUtils.getCurrentYear();
        month = DateUtils.getCurrentMonth();
        day = DateUtils.getCurrentDay();

        hour = DateUtils.getCurrentHour();
        minute = DateUtils.getCurrentMinute();

        // DatePicker months are zero-based
        datePicker.init(year, month - 1, day, (DatePicker.OnDateChangedListener) context);

        timePicker = contentView.findViewById(2131297007);
        timePicker.setOnTimeChangedListener((TimePicker.OnTimeChangedListener) context);

        immersive = false;
        expandOnShow = true;

        contentView.findViewById(2131297054).setOnClickListener(view -> resetToNow(context, view));

        setContentView(contentView);
    }

    /**
     * Pushes the current moment to the context's listeners directly, then moves both pickers to
     * it. init also re-attaches the context as the date listener.
     */
    private void resetToNow(Context context, View view) {
        year = DateUtils.getCurrentYear();
        month = DateUtils.getCurrentMonth();
        day = DateUtils.getCurrentDay();

        hour = DateUtils.getCurrentHour();
        minute = DateUtils.getCurrentMinute();

        DatePicker.OnDateChangedListener listener = (DatePicker.OnDateChangedListener) context;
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
        // Only the checked id below shows page 0; every other id shows page 1.
        pagerLayout.scrollToPage(checkId == 2131296870 ? 0 : 1);
    }

}
