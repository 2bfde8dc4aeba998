/*
 * BroadcastReceiver for the daily reminder: each delivery posts a notification and, when the
 * enabled preference is set, schedules the next delivery. Tapping the notification opens
 * MainActivity with the "goToLeitner" extra. The next time is rebuilt from the saved hour and
 * minute on each delivery, so it follows changes to those preferences.
 */
package com.selnodex.mehdi.leitner.Utils;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;

import androidx.core.app.AlarmManagerCompat;
import androidx.core.app.NotificationCompat;

import com.mehdi.selnodex.leitner.Connectivity.R;
import com.selnodex.mehdi.leitner.Pages.BaseActivity;
import com.selnodex.mehdi.leitner.Pages.MainActivity;

import java.util.Calendar;

/**
 * The daily reminder. SettingsActivity and AlarmActivity schedule it (request code 911) at the
 * saved reminder time; when it fires it posts a notification whose tap opens MainActivity with
 * "goToLeitner", which goes on to the Leitner box. While the reminder stays enabled it schedules
 * itself again for the same time on the next day.
 */
public class Alarm extends BroadcastReceiver {
    /**
     * The same id is used to create the channel on Android 8+ and to build the notification, so
     * the two must match.
     */
    public static final String CHANNEL_ID = "daily_reminder";
    /**
     * Used as the notification id and as the content PendingIntent's request code, so each new
     * reminder replaces the previous one.
     */
    public static final int NOTIFICATION_ID = 911;

    @Override
    public void onReceive(Context context, Intent intent) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    BaseActivity.getLocalizedString(context, R.string.notification_channel_daily_reminder), NotificationManager.IMPORTANCE_DEFAULT));
        }
        Intent leitnerIntent = new Intent(context, MainActivity.class);
        leitnerIntent.putExtra("goToLeitner", true);
        // NEW_TASK is required to start an activity from a receiver's context, and CLEAR_TOP
        // reuses an existing MainActivity.
        leitnerIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent contentIntent = PendingIntent.getActivity(context, NOTIFICATION_ID, leitnerIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_notification_reminder)
                .setContentTitle(BaseActivity.getLocalizedString(context, R.string.notification_daily_reminder_title))
                .setContentText(BaseActivity.getLocalizedString(context, R.string.notification_daily_reminder_text))
                .setContentIntent(contentIntent)
                .setAutoCancel(true);
        notificationManager.notify(NOTIFICATION_ID, builder.build());

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // The default is false, so if the preference was never written no further alarm is set.
        if (preferences.getBoolean("RefDailyAlarmEnabled", false)) {
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.HOUR_OF_DAY, preferences.getInt("RefReminderHour", 0));
            calendar.set(Calendar.MINUTE, preferences.getInt("RefReminderMinute", 0));
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            // Moves the time forward by whole days until it is in the future. For example, at
            // 20:05 with 20:00 saved, tomorrow's 20:00 is used.
            while (calendar.getTimeInMillis() <= System.currentTimeMillis())
                calendar.add(Calendar.DAY_OF_MONTH, 1);
            // The matching request code and intent make AlarmManager replace any pending reminder
            // instead of adding a second one.
            PendingIntent next = PendingIntent.getBroadcast(context.getApplicationContext(), 911, new Intent(context.getApplicationContext(), Alarm.class),
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // The alarm is exact and allowed while idle, so it fires at the set minute even in
            // Doze.
            AlarmManagerCompat.setExactAndAllowWhileIdle(alarmManager, AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), next);
        }
    }
}
