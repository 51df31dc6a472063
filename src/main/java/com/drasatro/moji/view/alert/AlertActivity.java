/*
 * Reminder settings screen. A switch turns the daily reminder on or off. A time picker, shown only
 * while the reminder is on, reports every wheel change back, and each change saves the time and
 * updates the label. Turning the reminder on stores the picker's current time and the flag in
 * preferences, with a warning first when notifications are blocked. Leaving goes through
 * onBackPressed, which repeats that warning; finish then calls lockApp with the saved time while
 * the switch is on.
 */
package com.drasatro.moji.view.alert;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.drasatro.moji.R;
import com.drasatro.moji.base.activity.BaseActivity;
import com.drasatro.moji.base.dialog.BaseDialog;
import com.drasatro.moji.widget.toggle.SwitchButton;

import app.util.AppPrefs;
import app.util.DateUtils;
import app.util.SwitchButtonTheme;

public class AlertActivity extends BaseActivity implements View.OnClickListener {

    @BindView(R.id.switch_alert) SwitchButton mSwitchAlert;
    @BindView(R.id.time_view) TimeView mTimeView;
    @BindView(R.id.text_alert_time) TextView mTextAlertTime;
    @BindView(R.id.linear_time) LinearLayout mLinearTime;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_alert;
    }

    @Override
    protected void initViews() {
        SwitchButtonTheme.applyTheme(mSwitchAlert, darkMode);
        // 切换按钮状态与保存的设置一致
        mSwitchAlert.setChecked(AppPrefs.getInstance().isAatbFlag());
        // With the reminder off, the time row and picker start hidden; the toggle handler shows
        // them again.
        if (!mSwitchAlert.isChecked()) {
            mLinearTime.setVisibility(View.GONE);
            mTimeView.setVisibility(View.GONE);
        }

        long atsTime = AppPrefs.getInstance().getAtsTime();
        // A saved time of zero leaves the wheels and label untouched; otherwise the formatted text
        // goes to setTime, which splits it on a colon into hour and minute.
        if (atsTime > 0) {
            String s = DateUtils.formatHourMinute(atsTime);
            mTimeView.setTime(s);
            mTextAlertTime.setText(String.format("每天 %s", s));
        }
        // Every wheel change saves the new time at once through saveAlertTime.
        mTimeView.setListener((h, m, time) -> AlertActivity.this.saveAlertTime(h, m, time));
    }

    @Override
    protected void initData() { }

    // region :::: Handlers ::::

    @Override
    @OnClick({R.id.btn_close, R.id.btn_alert_toggle})
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_close) {
            onBackPressed();
        }
        else if (id == R.id.btn_alert_toggle) {
            // Only this handler drives the switch: it writes the stored flag first and then sets
            // the switch to match, so the two stay equal.
            if (mSwitchAlert.isChecked()) {
                // 关闭定时提醒
                AppPrefs.getInstance().setAatbFlag(false);
                // 关闭定时提醒
                mSwitchAlert.setChecked(false);
                unlockApp();
                mLinearTime.setVisibility(View.GONE);
                mTimeView.setVisibility(View.GONE);
            } else {
                // 开启定时提醒

                // 判断通知权限是否已开启
                if (!NotificationUtils.isNotificationEnabled(this)) {
                    // The dialog does not stop the enable path; the flag and time below are saved
                    // whether or not the user opens settings.
                    new BaseDialog.Builder(this)
                            .setTitle(R.string.notification_warm_tip)
                            .setMessageRes(R.string.notification_open_notification_setting)
                            .setCancelable2(false)
                            .setPositiveListener(view1 -> openNotificationSettingsFromToggle(view1))
                            .setNegativeText(R.string.notification_temporarily)
                            .setPositiveText(R.string.notification_local_permission_to_open)
                            .create().show();
                }

                // Saving the picker's current value here means the stored time is non-zero
                // whenever this path sets the flag true.
                AppPrefs.getInstance().setAtsTime(mTimeView.getTime());
                AppPrefs.getInstance().setAatbFlag(true);
                mSwitchAlert.setChecked(true);
                mLinearTime.setVisibility(View.VISIBLE);
                mTimeView.setVisibility(View.VISIBLE);
            }
        }
    }

    private void openNotificationSettingsFromToggle(View view) {
        NotificationUtils.openNotificationSettings(this);
    }

    @Override
    public void finish() {
        super.finish();
        // lockApp receives the saved reminder time only when the switch is on at the moment the
        // screen closes.
        if (mSwitchAlert.isChecked()) lockApp(AppPrefs.getInstance().getAtsTime());
    }

    // 退出时回调
    @Override
    public void onBackPressed() {
        // The dialog cannot be cancelled, so the user must choose: the negative button closes the
        // screen anyway, and the positive one opens settings and leaves the screen open.
        if (mSwitchAlert.isChecked() && !NotificationUtils.isNotificationEnabled(this)) {
            new BaseDialog.Builder(this)
                    .setTitle(R.string.notification_warm_tip)
                    .setMessageRes(R.string.notification_open_notification_setting)
                    .setCancelable2(false)
                    .setNegativeListener(view -> finish())
                    .setPositiveListener(view -> openNotificationSettingsFromBack(view))
                    .setNegativeText(R.string.notification_temporarily)
                    .setPositiveText(R.string.notification_local_permission_to_open)
                    .create().show();
        } else {
            super.onBackPressed();
        }
    }

    private void openNotificationSettingsFromBack(View view) {
        NotificationUtils.openNotificationSettings(this);
    }

    // endregion

    // region :::: 内部方法 ::::

    private void saveAlertTime(int h, int m, long time) {
        // 记录定时闹钟的保存时间
        AppPrefs.getInstance().setAtsTime(time);
        mTextAlertTime.setText(String.format("每天 %s", DateUtils.formatHourMinute(AppPrefs.getInstance().getAtsTime())));
    }

    // endregion
}
