/*
 * Schedules the one-shot reminder broadcast. Once a reminder time is saved, it builds a pending
 * broadcast for the reminder receiver, cancels any matching alarm, and sets a new wake-up alarm
 * the given number of milliseconds from now. The alarm service handle is cached in a static field
 * after the first lookup, and every failure is caught and printed.
 */
package com.drasatro.moji.view.alert;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import app.util.AppPrefs;

public final class AlarmScheduler {

    private static AlarmManager alarmManager = null;

    public AlarmScheduler() { }

    // Android 12 以上需要指定PendingIntent的类型
    @SuppressLint({"MutableImplicitPendingIntent"})
    public static void scheduleAlarm(Context context, long millis) {
        // A saved time of zero means no reminder was ever set, so nothing is scheduled.
        if (AppPrefs.getInstance().getAtsTime() == 0) return;

        try {
            if (null == alarmManager) {
                alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            }
            if (null == alarmManager) return;

            // A zero or negative delay becomes 30 seconds, so the receiver still wakes soon and
            // works out the real trigger time again.
            if (millis <= 0) millis = (1000 * 30);

            // Explicit, so the receiver declared in the manifest gets it even once the process is gone.
            Intent intent = new Intent(context, AlertReceiver.class);
            // The receiver's register method filters on this same action string, so the two must
            // stay in sync.
            intent.setAction("MO_JI_AlertReceiver_BROADCAST_REFRESH");
            int updateCurrent;
            PendingIntent pendingIntent;
            // FLAG_UPDATE_CURRENT： 更新时，替换未处理的PendingIntent
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                updateCurrent = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
                // Request code 0 with the same intent yields the same pending intent on every
                // call, so the cancel below and the new alarm replace the previous one.
                pendingIntent = PendingIntent.getBroadcast(context, 0, intent, updateCurrent);
            } else {
                updateCurrent = PendingIntent.FLAG_UPDATE_CURRENT;
                pendingIntent = PendingIntent.getBroadcast(context, 0, intent, updateCurrent);
            }

            // Cancel existing alarm(s) matching the same Intent ignoring extras.
            // 取消与Intent匹配的现有闹钟（忽略其他参数）
            // 唯一标识：Intent Broadcast的action和data，Uri和ComponentName相同的Intent会匹配
            alarmManager.cancel(pendingIntent);

            // Below Android O the exact idle-allowed call is used; from O on, an inexact
            // idle-allowed alarm and an alarm clock are both set with the same pending intent.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                alarmManager.setExactAndAllowWhileIdle(
                        AlarmManager.RTC_WAKEUP
                        , System.currentTimeMillis() + millis
                        , pendingIntent);
            } else {
                alarmManager.setAndAllowWhileIdle(
                        AlarmManager.RTC_WAKEUP
                        , System.currentTimeMillis() + millis
                        , pendingIntent);
                alarmManager.setAlarmClock(
                        new AlarmManager.AlarmClockInfo(System.currentTimeMillis() + millis, pendingIntent)
                        , pendingIntent);

            }

        } catch (Exception e) { e.printStackTrace(); }
    }
}
