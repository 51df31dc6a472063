/*
 * Turns each reminder alarm into a notification. When the reminder is on and a time is saved,
 * onReceive works out the next occurrence of that hour and minute. scheduleNotification then
 * either re-arms the alarm for that time or, if the current minute matches, posts a notification
 * that opens the writing screen and arms the alarm for the same time a day later. The static
 * register and unregister keep one shared instance, plus a flag that records whether it is
 * dynamically registered.
 */
package com.drasatro.moji.view.alert;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.text.TextUtils;

import com.drasatro.moji.view.write.WriteActivityH5V2;

import java.util.Calendar;
import java.util.Random;

import app.util.AppPrefs;

/**
 * 定时提醒
 * 利用系统闹钟在指定时间发送通知
 */
public class AlertReceiver extends BroadcastReceiver {

    private static AlertReceiver instance = null;

    /**
     * Whether the shared instance is currently registered through register().
     */
    private static boolean registered = false;

    private NotificationUtils notificationUtils;

    public AlertReceiver() { }

    /**
     * Compares only the hour and minute of the day, not the date, so a time exactly one day ahead
     * still counts as the same minute.
     */
    private static boolean isSameMinute(long time) {
        Calendar calendarOne = Calendar.getInstance();
        calendarOne.setTimeInMillis(time);
        int hourOne = calendarOne.get(Calendar.HOUR_OF_DAY);
        int minuteOne = calendarOne.get(Calendar.MINUTE);

        Calendar calendarTwo = Calendar.getInstance();
        int hourTwo = calendarTwo.get(Calendar.HOUR_OF_DAY);
        int minuteTwo = calendarTwo.get(Calendar.MINUTE);

        return hourOne == hourTwo && minuteTwo == minuteOne;
    }

    private void scheduleNotification(Context context, long triggerAt) {
        // 还未到提醒的那一分钟，则重新设定闹钟
        if (!isSameMinute(triggerAt)) {
            long millis = triggerAt - System.currentTimeMillis();
            // A trigger already behind the clock is pushed one hour on; for example, 20 minutes
            // late becomes a 40 minute delay.
            if (millis <= 0) millis += 1000 * 60 * 60;
            AlarmScheduler.scheduleAlarm(context, (int) Math.abs(millis));
            return;
        }

        Intent intent = new Intent(context, WriteActivityH5V2.class);
        intent.putExtra("type", 1);
        // 设置PendingIntent标志，这里设置为FLAG_UPDATE_CURRENT，表示如果PendingIntent已经存在，则更新它的内容
        int flags;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
        } else {
            flags = PendingIntent.FLAG_UPDATE_CURRENT;
        }
        PendingIntent intent1 = PendingIntent.getActivity(context, new Random().nextInt(), intent, flags);

        notificationUtils.showNotification(
                "墨记"
                , "墨记温馨提示，别忘了写日记哦"
                , intent1
        );
        // 明天的同一时间再提醒
        AlarmScheduler.scheduleAlarm(context, triggerAt + 24 * 60 * 60 * 1000L - System.currentTimeMillis());
    }

    //判断当前时间点是否大于指定时间点
    private boolean isPastTime(int hour, int minute) {
        Calendar calendar = Calendar.getInstance();
        int currentHour = calendar.get(Calendar.HOUR_OF_DAY);
        int currentMinute = calendar.get(Calendar.MINUTE);
        // Only a strictly later minute counts as past, so during the reminder minute itself the
        // time stays today's and the notification can fire.
        if (currentHour < hour) {
            return false;
        } else if (currentHour > hour) {
            return true;
        } else return currentMinute > minute;
    }

    private static boolean isReceiverRegistered(Context context) {
        // 动态注册的接收器无法通过 PackageManager 查询，因此使用注册状态标记
        return registered;
    }

    public static void register(Context context) {
        if (null == instance) instance = new AlertReceiver();
        // Unregistering first keeps the shared instance from being registered twice.
        if (isReceiverRegistered(context))  {
            unregister(context);
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction("MO_JI_AlertReceiver_BROADCAST_REFRESH");
        context.registerReceiver(instance, filter);
        registered = true;
    }

    public static void unregister(Context context) {
        if (null == instance) return;
        try {
            if (isReceiverRegistered(context)) {
                context.unregisterReceiver(instance);
                registered = false;
            }
        } catch (Exception e) { e.printStackTrace(); }
    }

    // region :::: 广播接收器回调 ::::
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Any non-empty action is handled; the action value itself is not compared.
        if (TextUtils.isEmpty(action)) return;

        // 先检查定时提醒是否开启
        if (!AppPrefs.getInstance().isAatbFlag()) return;

        // 未设置提醒时间则不处理
        long atsTime = AppPrefs.getInstance().getAtsTime();
        if (atsTime == 0) return;

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(atsTime);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        calendar.set(Calendar.SECOND, 1);

        // 今天的提醒时间点
        Calendar cdTo = Calendar.getInstance();
        cdTo.set(Calendar.HOUR_OF_DAY, hour);
        cdTo.set(Calendar.MINUTE, minute);
        cdTo.set(Calendar.SECOND, 1);

        // 判断是否过了时间点, 过了则等到明天的时间点
        if (isPastTime(hour, minute)) cdTo.add(Calendar.DATE, 1);
        long timeInMillis = cdTo.getTimeInMillis();

        // The notification helper is created on first use and kept on this instance, with the
        // first receiving context as its base.
        if (null == notificationUtils) notificationUtils = new NotificationUtils(context);
        scheduleNotification(context, timeInMillis);
    }

    // endregion
}
