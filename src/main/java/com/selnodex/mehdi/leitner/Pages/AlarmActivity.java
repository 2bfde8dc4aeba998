/*
 * Lets the user pick a daily reminder time, saves it to shared preferences and schedules one exact
 * wake-up alarm that fires the Alarm broadcast receiver. The picker starts at the current time. A
 * button click copies the picked hour and minute into the fields and saves them along with the
 * enabled flag. It then calls startAlarm, which finds the next future occurrence of that time,
 * schedules it, shows a toast and closes the screen.
 */
package com.selnodex.mehdi.leitner.Pages;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TimePicker;
import android.widget.Toast;

import com.mehdi.selnodex.leitner.Connectivity.R;
import com.selnodex.mehdi.leitner.G;
import com.selnodex.mehdi.leitner.Utils.Alarm;

import androidx.core.app.AlarmManagerCompat;

import java.util.Calendar;

public class AlarmActivity extends BaseActivity {

    public TimePicker timePicker;


    public int reminderHour;
    public int reminderMinute;


    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alarm);

        toolbarLayout.setVisibility(View.GONE);

        timePicker = findViewById(R.id.timePicker);

        Calendar calendar = Calendar.getInstance();
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);

        timePicker.setCurrentHour(hour);
        timePicker.setCurrentMinute(minute);

        Button setAlarmButton = findViewById(R.id.btn_setAlarm);
        setAlarmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // When SDK_INT is above 23 the time is read with getHour/getMinute; on 23 and
                // below the older getCurrentHour/getCurrentMinute accessors are used.
                int hour, minute;
                if (Build.VERSION.SDK_INT > 23) {
                    hour = timePicker.getHour();
                    minute = timePicker.getMinute();
                } else {
                    hour = timePicker.getCurrentHour();
                    minute = timePicker.getCurrentMinute();
                }
                reminderHour = hour;
                reminderMinute = minute;

                editor.putInt("RefReminderHour", reminderHour);
                editor.putInt("RefReminderMinute", reminderMinute);
                editor.putBoolean("RefDailyAlarmEnabled", true);
                // commit writes synchronously, so the saved time and enabled flag are stored
                // before the alarm is scheduled.
                editor.commit();

                startAlarm();
            }
        });

    }

    private void startAlarm() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.set(Calendar.HOUR_OF_DAY, reminderHour);
        calendar.set(Calendar.MINUTE, reminderMinute);
        calendar.set(Calendar.SECOND, 0);
        // Moves the target forward one day at a time until it lies in the future. At 14:30 a 09:00
        // reminder becomes tomorrow 09:00, while 15:00 stays today. A target equal to now also
        // moves to tomorrow.
        while (calendar.getTimeInMillis() <= System.currentTimeMillis())
            calendar.add(Calendar.DAY_OF_MONTH, 1);

        Intent alarmIntent = new Intent(getApplicationContext(), Alarm.class);

        // Both branches use request code 911 and the same receiver class, so scheduling again
        // matches the earlier PendingIntent and AlarmManager replaces the previous alarm instead
        // of adding a second one.
        PendingIntent pendingIntent = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            pendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 911, new Intent(G.context, Alarm.class), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else {
            pendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 911, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        // RTC_WAKEUP counts wall-clock milliseconds and wakes the device; the exact alarm fires
        // once, not on a repeating schedule.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            AlarmManagerCompat.setExactAndAllowWhileIdle(alarmManager, AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
        } else {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
        }


        Toast.makeText(this, BaseActivity.getLocalizedString(this, R.string.toast_daily_reminder_enabled), Toast.LENGTH_SHORT).show();
        // finish closes the picker right after the confirmation toast.
        finish();
    }


}
