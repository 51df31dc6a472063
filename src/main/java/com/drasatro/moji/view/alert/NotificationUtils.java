/*
 * Posts the reminder notification and handles notification permission. Static helpers check
 * whether the app's notifications are enabled and open the system settings page for them. An
 * instance wraps a context and builds the notification through a channel on Android O and later,
 * or through the compat builder before that. The system notification manager is looked up once and
 * cached for the instance.
 */
package com.drasatro.moji.view.alert;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.drasatro.moji.R;

import app.util.ToastUtils;

/**
 * 通知工具类
 */
public class NotificationUtils extends ContextWrapper {

    private NotificationManager notificationManager;

    public NotificationUtils(Context base) {
        super(base);
    }

    private NotificationManager getNotificationManager() {
        if (null == notificationManager) {
            notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        }
        return notificationManager;
    }

    public static boolean isNotificationEnabled(Context context) {
        // Below O the global enabled switch is checked; from O on, an overall importance of none
        // also counts as disabled.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.O ?
                NotificationManagerCompat.from(context).areNotificationsEnabled()
                : NotificationManagerCompat.from(context).getImportance() != NotificationManager.IMPORTANCE_NONE;
    }

    public static void openNotificationSettings(Context context) {
        try {
            // 开启应用通知设置页面
            Intent intent = new Intent();
            // NEW_TASK lets this start from a context that is not an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
                // Both branches use the same action and differ only in the extras that name the
                // package: the standard extra key from O on, and the package and uid keys before
                // it.
                intent.putExtra("android.provider.extra.APP_PACKAGE", context.getPackageName());
                context.startActivity(intent);
            } else {
                intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
                intent.putExtra("app_package", context.getPackageName());
                intent.putExtra("app_uid", context.getApplicationInfo().uid);
                context.startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure to start the settings page, such as no activity handling the action,
            // falls back to a toast.
            ToastUtils.showToastTextFallback(context, "请到安全中心开启通知栏权限");
        }
    }

    @SuppressLint("NewApi,WrongConstant")
    public void createChannel() {
        // This channel id is the one buildNotification posts to, so the two literals must stay
        // equal.
        NotificationChannel channel = new NotificationChannel(
                "moji_diary_alert"
                , "moji_diary_alert_write"
                , NotificationManager.IMPORTANCE_HIGH);
        getNotificationManager().createNotificationChannel(channel);
    }

    @SuppressLint("NewApi")
    public Notification.Builder buildNotification(String title, String content, PendingIntent intent) {
        return new Notification.Builder(getApplicationContext(), "moji_diary_alert")
                .setContentTitle(title)
                .setContentText(content)
                .setContentIntent(intent)
                .setSmallIcon(R.drawable.ic_launcher)
                .setAutoCancel(true)
                ;
    }

    public NotificationCompat.Builder buildCompatNotification(String title, String content, PendingIntent intent) {
        // No channel id is given, which is why this builder is used only below O.
        return new NotificationCompat.Builder(getApplicationContext())
                .setContentTitle(title)
                .setContentText(content)
                .setContentIntent(intent)
                .setSmallIcon(R.drawable.ic_launcher)
                .setAutoCancel(true)
                ;
    }

    public void showNotification(String title, String content, PendingIntent intent) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // 创建NotificationChannel
            createChannel();
            Notification notification = buildNotification(title, content, intent).build();
            // A fixed id of 1 means each new reminder replaces one still showing instead of
            // stacking.
            getNotificationManager().notify(1, notification);
        } else {
            Notification notify = buildCompatNotification(title, content, intent).build();
            getNotificationManager().notify(1, notify);
        }

    }
}
