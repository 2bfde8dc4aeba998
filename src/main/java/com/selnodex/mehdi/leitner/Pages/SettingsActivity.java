/*
 * Builds the settings screen and keeps it in step with stored settings. Each control starts from
 * an AppConstants value or from shared preferences. Its listener writes any change back to
 * AppConstants and to preferences through editor, committing at once. Releasing the font slider
 * rescales the live configuration and sets fontChanged, so leaving the screen restarts
 * MainActivity in a fresh task. For the daily reminder, onResume reloads the time and the enabled
 * flag and sets notificationsAllowed, which gates the alarm switch listener that schedules or
 * cancels the broadcast to Alarm. ensureNotificationPermission, on Android 13 and later, either
 * confirms the grant or sends the user to the system settings and forces the reminder off.
 */
package com.selnodex.mehdi.leitner.Pages;

import android.Manifest;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.mehdi.selnodex.leitner.Connectivity.R;
import com.selnodex.mehdi.leitner.G;
import com.selnodex.mehdi.leitner.Utils.Alarm;

import utils.AppConstants;

import uk.co.deanwild.materialshowcaseview.MaterialShowcaseSequence;
import uk.co.deanwild.materialshowcaseview.MaterialShowcaseView;
import uk.co.deanwild.materialshowcaseview.ShowcaseConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/**
 * The fields hold views found in onCreate and onResume, plus reminder state shared by the switch
 * listener, onResume and ensureNotificationPermission.
 */
public class SettingsActivity extends BaseActivity {

    public TextView txtFontSize, reminderTimeText;
    public SeekBar fontSizeSeekBar, pronunciationSpeedSeekBar;
    /**
     * Set once the font slider is released; onCloseSettings and onBackPressed read it to choose
     * between a plain finish and restarting MainActivity.
     */
    public boolean fontChanged = false;
    public CheckBox persianMeaningCheckBox, englishMeaningCheckBox, showImageCheckBox, showExamplesCheckBox;
    public Spinner mixAndMatchSpinner, useChoicesSpinner;
    /**
     * Replaced in onCreate by the string array that labels the use-choices spinner; its positions
     * are what UseChoicesAsLeitnerListener stores.
     */
    public List<String> choices = new ArrayList<>();
    public TextView usPronunciationText, enPronunciationText;
    public Switch alarmSwitch, pronunciationTestsSwitch, automaticPronunciationSwitch;
    /**
     * Loaded from preferences in onResume, defaulting to 0:00, and read by the alarm switch
     * listener when it schedules.
     */
    public int reminderHour, reminderMinute;
    /**
     * True when posting notifications is allowed, and always before Android 13; while false the
     * alarm switch listener ignores toggles.
     */
    public boolean notificationsAllowed = false;
    /**
     * Raw list of the Mix and Match pill counts as strings, hence the String casts when a position
     * is parsed; position 2, for example, is 8 pills.
     */
    public ArrayList pillCountOptions = new ArrayList<>(Arrays.asList("6","7","8","9","10"));
    public AlarmManager alarmManager;
    /**
     * Mirrors the stored RefDailyAlarmEnabled flag.
     */
    public boolean dailyAlarmEnabled = false;

    /**
     * Both language buttons pass a language code to changeLanguageAndRestart; "fa" is also the
     * code onCreate tests to choose the drawer side.
     */
    public void onEnglishClicked(View v){
        changeLanguageAndRestart("en");
    }
    public void onPersianClicked(View v){
        changeLanguageAndRestart("fa");
    }
    /**
     * Close button; follows the same rule as onBackPressed.
     */
    public void onCloseSettings(View v){
        if (fontChanged) {
            // Refresh auto test
            Intent intent = new Intent(this, MainActivity.class);
            // Clearing the task and starting a new one rebuilds MainActivity from scratch, so
            // screens beneath this one are created again with the new font scale instead of
            // keeping their old views.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            finish();
        }else {
            finish();
        }
    }

    @Override
    public final void onBackPressed(){
        if (fontChanged) {
            // Refresh auto test
            Intent intent = new Intent(this, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            finish();
        }else{
            // With no font change, ordinary back navigation returns to the previous screen as it
            // was.
            super.onBackPressed();
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_settings);
        // Close the drawer on the side it opens from: the right for the "fa" layout, the left
        // otherwise.
        if (drawerLayout.isShown()) {
            if (AppConstants.language.equals("fa")) {
                drawerLayout.closeDrawer(Gravity.RIGHT);
            } else {
                drawerLayout.closeDrawer(Gravity.LEFT);
            }
        }

        // manage alarms
        alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        toolbarLayout.setVisibility(View.GONE);

        // The order of these labels has to match AppConstants.leitnerChoices, because
        // UseChoicesAsLeitnerListener indexes that list by spinner position.
        choices = Arrays.asList(getResources().getStringArray(R.array.use_choices_test_as_leitner_spinner_array));

        // font size section
        txtFontSize = findViewById(R.id.txt_fontSize);
        fontSizeSeekBar = findViewById(R.id.seekBar_fontSize);
        // Slider progress p maps to a scale of 0.6 + p/10, rounded to one decimal: 0 gives 0.6, 4
        // gives 1.0, 9 gives 1.5. The rounding keeps float error out of the label.
        if (AppConstants.fontHasChanged) {
            fontSizeSeekBar.setProgress(AppConstants.fontSizeIndex);
            txtFontSize.setText(""+ (float) Math.round((0.6f+AppConstants.fontSizeIndex/10f) * 10) / 10);
        }else {
            // No saved size yet: show position 4, which the formula maps to 1.0, and reset the
            // scale to 1.0 to match.
            fontSizeSeekBar.setProgress(4);
            txtFontSize.setText("1.0");
            applyFontScale(getResources().getConfiguration(), 1.0f);
        }

        fontSizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // Last value reported while dragging; onStopTrackingTouch uses it, so only the
            // released position is applied and saved.
            int progress;
            @Override
            public void onProgressChanged(SeekBar seekBar, int progressValue, boolean fromUser) {
                progress = progressValue;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                progress = seekBar.getProgress();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Same mapping as above, so progress 6 becomes 1.2.
                float fontScale = (float) Math.round((0.6f+progress/10f) * 10) / 10;
                fontChanged = true;
                txtFontSize.setText(""+fontScale);
                // Stored as the raw slider progress in string form, not as the scale; the boolean
                // key records that a saved size exists.
                editor.putString("RefApplicationFontSize", ""+progress);
                editor.putBoolean("RefApplicationFontHasChanged", true);
                editor.commit();
                // The new fontScale goes into the app's live resource configuration; views built
                // before this keep their old size until rebuilt, which is why fontChanged leads to
                // a restart on exit.
                Configuration configuration = getResources().getConfiguration();
                configuration.fontScale = fontScale;
                getResources().updateConfiguration(configuration, getResources().getDisplayMetrics());
            }
        });

        // persian meaning checkbox
        persianMeaningCheckBox = findViewById(R.id.checkBox_persianMeaning);
        persianMeaningCheckBox.setChecked(AppConstants.showPersianMeaning);
        persianMeaningCheckBox.setOnCheckedChangeListener(new PersianMeaningListener());

        // ************************* Daily reminder - Start *************************
        alarmSwitch = findViewById(R.id.switch_alarm);
        // Ask for notifications permission when the switch is clicked.
        alarmSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ensureNotificationPermission(SettingsActivity.this);
            }
        });
        // Runs on every change of the checked state, including setChecked calls from onResume and
        // ensureNotificationPermission.
        alarmSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Without notification permission the toggle is neither saved nor scheduled;
                // onResume and ensureNotificationPermission force the switch off in that case.
                if (!notificationsAllowed)
                    return;

                dailyAlarmEnabled = isChecked;
                editor.putBoolean("RefDailyAlarmEnabled", isChecked);
                editor.commit();

                if (dailyAlarmEnabled) {
                    Calendar calendar = Calendar.getInstance();

                    // Set the calendar to the current date and time
                    calendar.setTimeInMillis(System.currentTimeMillis());

                    // Set the calendar to desired time
                    calendar.set(Calendar.HOUR_OF_DAY, reminderHour);
                    calendar.set(Calendar.MINUTE, reminderMinute);
                    calendar.set(Calendar.SECOND, 0);
                    // Roll forward until the time lies in the future. At 21:30 with a 20:00
                    // reminder, the first alarm is tomorrow at 20:00; a time equal to now also
                    // moves a day.
                    while (calendar.getTimeInMillis() <= System.currentTimeMillis())
                        calendar.add(Calendar.DAY_OF_MONTH, 1);

                    // Save reminder time in shared preferences
                    editor.putInt("RefReminderHour", reminderHour);
                    editor.putInt("RefReminderMinute", reminderMinute);
                    editor.commit();

                    Intent intent = new Intent(getApplicationContext(), Alarm.class);
                    PendingIntent pendingIntent;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        // Request code 911 and an Intent for Alarm must match the cancel branch,
                        // so the PendingIntent built there equals this one and cancel removes the
                        // alarm.
                        pendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 911, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                    } else {
                        pendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 911, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                    }
                    AlarmManager manager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

                    // A later call with the same PendingIntent replaces the alarm registered here,
                    // so the exact alarm set next is the one that stays.
                    manager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        // On Android 13 and later the compat helper sets an exact alarm that may
                        // also fire while the device is idle; earlier versions use a plain exact
                        // alarm.
                        androidx.core.app.AlarmManagerCompat.setExactAndAllowWhileIdle(manager, AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
                    } else {
                        manager.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
                    }

                    // Only a single one-shot alarm is registered here, not a repeating one.
                    Toast.makeText(SettingsActivity.this, BaseActivity.getLocalizedString(G.context,R.string.toast_daily_reminder_enabled), Toast.LENGTH_SHORT).show();

                } else {
                    // Turned off: rebuild an equal PendingIntent, with the same request code and
                    // target, so cancel finds the scheduled alarm.
                    PendingIntent pendingIntent = null;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        pendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 911, new Intent(G.context, Alarm.class), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                    }else{
                        pendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 911, new Intent(G.context, Alarm.class), PendingIntent.FLAG_UPDATE_CURRENT);
                    }
                    alarmManager.cancel(pendingIntent);
                }
            }
        });

        // ************************* Daily reminder - end *************************

        // Perform pronunciation tests switch
        pronunciationTestsSwitch = findViewById(R.id.switch_learnEnglishPronunciationTests);
        // Its checked state is applied in onResume from AppConstants.pronunciationTestsEnabled.
        pronunciationTestsSwitch.setOnCheckedChangeListener(new PronunciationTestsListener());

        // Set reminder
        LinearLayout setReminderButton = findViewById(R.id.linear_setReminder);
        setReminderButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On Android 13 and later, the reminder-time screen opens only once notifications
                // are granted; otherwise the permission flow runs. Older versions need no runtime
                // grant.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    if (checkSelfPermission(android.Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED) {
                        // Permission granted, go to alarm activity
                        Intent intent = new Intent(SettingsActivity.this, AlarmActivity.class);
                        startActivity(intent);
                    }else{
                        ensureNotificationPermission(SettingsActivity.this);
                    }
                }else{
                    // Go to alarm activity
                    Intent intent = new Intent(SettingsActivity.this, AlarmActivity.class);
                    startActivity(intent);
                }
            }
        });

        // Automatic Pronunciation
        automaticPronunciationSwitch = findViewById(R.id.switch_automaticPronunciation);
        // Defaults to on when nothing is stored. The listener is attached after setChecked, so the
        // initial value is not written back.
        boolean automaticPronunciation = preferences.getBoolean("RefAutomaticPronunciation", true);
        automaticPronunciationSwitch.setChecked(automaticPronunciation);
        automaticPronunciationSwitch.setOnCheckedChangeListener(new AutomaticPronunciationListener());

        // Pronunciation language
        enPronunciationText = findViewById(R.id.txt_pronunciationLanguageEN);
        enPronunciationText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The chosen accent gets the highlight colour and the other gets the plain one;
                // the same pair is applied below when the screen loads.
                enPronunciationText.setTextColor(Color.parseColor("#1058D1"));
                usPronunciationText.setTextColor(Color.parseColor("#333333"));

                editor.putString("RefPronunciationLanguage", "EN");
                editor.commit();
            }
        });

        usPronunciationText = findViewById(R.id.txt_pronunciationLanguageUS);
        usPronunciationText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                usPronunciationText.setTextColor(Color.parseColor("#1058D1"));
                enPronunciationText.setTextColor(Color.parseColor("#333333"));

                editor.putString("RefPronunciationLanguage", "US");
                editor.commit();
            }
        });

        // Restore the saved accent; "US" is the default, and any unknown value is treated as US.
        String pronunciationLanguage = preferences.getString("RefPronunciationLanguage", "US");
        switch (pronunciationLanguage) {
            case "EN":
                enPronunciationText.setTextColor(Color.parseColor("#1058D1"));
                usPronunciationText.setTextColor(Color.parseColor("#333333"));
                break;
            case "US":
            default:
                usPronunciationText.setTextColor(Color.parseColor("#1058D1"));
                enPronunciationText.setTextColor(Color.parseColor("#333333"));
                break;
        }

        // Pronunciation speed section
        final TextView txtPronunciationSpeed = findViewById(R.id.txt_pronunciationSpeed);

        pronunciationSpeedSeekBar = findViewById(R.id.seekBar_pronunciationSpeed);
        // Progress and label are the saved speed times the slider maximum, truncated to an int.
        pronunciationSpeedSeekBar.setProgress((int) (pronunciationSpeedSeekBar.getMax() * AppConstants.pronunciationSpeed));
        txtPronunciationSpeed.setText(""+ (int) (pronunciationSpeedSeekBar.getMax() * AppConstants.pronunciationSpeed));

        pronunciationSpeedSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            int progress;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progressValue, boolean fromUser) {
                progress = progressValue;
                // Zero is lifted to 1 so the saved rate is never 0; the lowest rate is 0.01. The
                // label still shows the raw value.
                if (progressValue==0) {
                    progress = 1;
                }
                txtPronunciationSpeed.setText("" + progressValue);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Same floor of 1 when a drag starts, in case the thumb is released without
                // moving.
                progress = Math.max(seekBar.getProgress(), 1);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Saving divides the progress by 100, so progress 75 gives a rate of 0.75.
                float speed = progress/100f;
                // The rate is applied to the speaker first, then saved as a string and mirrored in
                // AppConstants, before the fixed phrase is passed to scheduleDelayedAction.
                dataManager.speaker.setSpeechRate(speed);
                editor.putString("RefPronunciationSpeed",""+speed);
                editor.commit();
                AppConstants.pronunciationSpeed = speed;
                BaseActivity.scheduleDelayedAction("how are you?");
            }
        });

        // persian meaning checkbox
        persianMeaningCheckBox = findViewById(R.id.checkBox_persianMeaning);
        persianMeaningCheckBox.setChecked(AppConstants.showPersianMeaning);
        persianMeaningCheckBox.setOnCheckedChangeListener(new PersianMeaningListener());

        // english meaning checkbox
        englishMeaningCheckBox = findViewById(R.id.checkBox_englishMeaning);
        // Each checkbox gets its AppConstants value before its listener is attached, so opening
        // the screen does not rewrite preferences.
        englishMeaningCheckBox.setChecked(AppConstants.showEnglishMeaning);
        englishMeaningCheckBox.setOnCheckedChangeListener(new EnglishMeaningListener());

        // show image checkbox
        showImageCheckBox = findViewById(R.id.checkBox_showImage);
        showImageCheckBox.setChecked(AppConstants.showImage);
        showImageCheckBox.setOnCheckedChangeListener(new ShowImageListener());

        // show examples checkbox
        showExamplesCheckBox = findViewById(R.id.checkBox_showExamples);
        showExamplesCheckBox.setChecked(AppConstants.showExamples);
        showExamplesCheckBox.setOnCheckedChangeListener(new ShowExamplesListener());

        // create pills count for Mix and Match test and set current pills count
        mixAndMatchSpinner = findViewById(R.id.spinner_mixAndMatchPillsCount);
        ArrayAdapter<String> pillCountAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, pillCountOptions);
        mixAndMatchSpinner.setAdapter(pillCountAdapter);
        // The current count is looked up by its string form, so 8 becomes "8" at index 2.
        mixAndMatchSpinner.setSelection(pillCountOptions.indexOf((AppConstants.mixAndMatchPillsCount+"")));
        // A Spinner reports its initial selection once laid out, so this listener also runs on
        // open and saves the current count again.
        mixAndMatchSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // save selected pills count
                AppConstants.mixAndMatchPillsCount = Integer.parseInt((String) pillCountOptions.get(position));
                editor.putInt("RefMixAndMatchPillsCount", Integer.parseInt((String) pillCountOptions.get(position)));
                editor.commit();
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });

        // use choices test as Leitner spinner
        useChoicesSpinner = findViewById(R.id.spinner_useChoicesAsLeitner);
        ArrayAdapter<String> choicesAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, choices);
        useChoicesSpinner.setAdapter(choicesAdapter);
        // The saved index is a position in choices, matching what UseChoicesAsLeitnerListener
        // stores.
        useChoicesSpinner.setSelection(AppConstants.leitnerChoiceIndex);
        useChoicesSpinner.setOnItemSelectedListener(new UseChoicesAsLeitnerListener());

        // ShowCaseView View to explain how to use this spinner
        ShowcaseConfig config = new ShowcaseConfig();
        config.setDelay(100L);
        MaterialShowcaseSequence sequence = new MaterialShowcaseSequence(this);
        sequence.setConfig(config);
        MaterialShowcaseView.Builder builder = new MaterialShowcaseView.Builder(this);
        builder.setTarget(useChoicesSpinner);
        builder.setContentText(R.string.activity_settings_use_choices_test_as_leitner_txt);
        builder.withRectangleShape();
        builder.renderOverNavigationBar();
        // singleUse ties the showcase to this key, so it is not shown again once seen.
        builder.singleUse("useChoicesTestAsLeitnerShowCase");
        builder.setShapePadding(BaseActivity.dialogInset);
        builder.setDismissOnTouch(true);

        sequence.addSequenceItem(builder.build());
        sequence.start();
    }

    // ************************* Daily reminder methods *************************
    @Override
    public final void onResume() {
        super.onResume();

        // Daily reminder - load saved reminder settings
        reminderHour = preferences.getInt("RefReminderHour", 0);
        reminderMinute = preferences.getInt("RefReminderMinute", 0);
        dailyAlarmEnabled = preferences.getBoolean("RefDailyAlarmEnabled", false);

        // Since Android 13, posting notifications needs a runtime grant. The switch reflects the
        // saved flag only while that grant exists; without it the flag is cleared in preferences
        // too.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (checkSelfPermission(android.Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED) {
                // Permission granted
                alarmSwitch.setFocusable(true);
                // setChecked notifies the checked-change listener only on a real change. On the
                // first resume notificationsAllowed is still false, so restoring the saved state
                // does not schedule a new alarm.
                alarmSwitch.setChecked(dailyAlarmEnabled);
                notificationsAllowed = true;
            } else {
                // Permission not granted: disable daily reminder
                alarmSwitch.setFocusable(false);
                alarmSwitch.setChecked(false);
                dailyAlarmEnabled = false;
                editor.putBoolean("RefDailyAlarmEnabled", false);
                editor.commit();
                notificationsAllowed = false;
            }
        }else{
            alarmSwitch.setFocusable(true);
            alarmSwitch.setChecked(dailyAlarmEnabled);
            notificationsAllowed = true;
        }
        pronunciationTestsSwitch.setChecked(AppConstants.pronunciationTestsEnabled);
        reminderTimeText = findViewById(R.id.txt_reminderTime);
        // Pad both parts to two digits, so 7 and 5 become 07:05.
        String hourText = ((reminderHour < 10) ? "0" + reminderHour : "" + reminderHour) + ":";
        String minuteText = (reminderMinute < 10) ? "0" + reminderMinute : "" + reminderMinute;
        reminderTimeText.setText(hourText + minuteText);
    }

    /**
     * Called from the alarm switch and the set-reminder button; below Android 13 it does nothing.
     */
    public static void ensureNotificationPermission(final SettingsActivity
                                                             activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // Already granted: make the switch focusable again and unlock its listener, leaving
            // the checked state as it is.
            if (activity.checkSelfPermission(android.Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED) {
                // have permission: carry on.
                activity.alarmSwitch.setFocusable(true);
                activity.notificationsAllowed = true;
            } else {
                // No permission: get permission
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle(R.string.activity_settings_enable_notifications);
                builder.setMessage(R.string.activity_settings_enable_notifications_text);
                builder.setPositiveButton(R.string.activity_settings_enable_notifications_go_to_settings, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        // A package URI with this app's name makes the details-settings screen
                        // open on this app.
                        Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
                        intent.setData(uri);
                        activity.startActivity(intent);
                        dialog.cancel();
                    }
                });
                builder.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                builder.show();

                activity.requestPermissions(new String[]{Manifest.permission.POST_NOTIFICATIONS}, 78);
                activity.alarmSwitch.setFocusable(false);
                activity.alarmSwitch.setChecked(false);
                activity.dailyAlarmEnabled = false;
                activity.editor.putBoolean("RefDailyAlarmEnabled", false);
                activity.editor.commit();
            }
        }
    }
    /** Shows or hides the Persian meaning on word cards. */
    public static class PersianMeaningListener implements CompoundButton.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // These nested listeners are static and reach editor without an activity instance.
            // Each updates the AppConstants value and commits its key at once.
            AppConstants.showPersianMeaning = isChecked;
            editor.putBoolean("RefShowPersianMeaning", isChecked);
            editor.commit();
        }
    }

    /** Shows or hides the English meaning on word cards. */
    public static class EnglishMeaningListener implements CompoundButton.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            AppConstants.showEnglishMeaning = isChecked;
            editor.putBoolean("RefShowEnglishMeaning", isChecked);
            editor.commit();
        }
    }

    /** Shows or hides the word image on word cards. */
    public static class ShowImageListener implements CompoundButton.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            AppConstants.showImage = isChecked;
            editor.putBoolean("RefShowImage", isChecked);
            editor.commit();
        }
    }

    /** Shows or hides the examples on word cards. */
    public static class ShowExamplesListener implements CompoundButton.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            AppConstants.showExamples = isChecked;
            // The key is the singular RefShowExample; code reading this flag must use that exact
            // name.
            editor.putBoolean("RefShowExample", isChecked);
            editor.commit();
        }
    }

    /** Turns the pronunciation tests in the learn-English lessons on or off. */
    public static class PronunciationTestsListener implements CompoundButton.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            AppConstants.pronunciationTestsEnabled = isChecked;
            editor.putBoolean("RefEnablePronunciationTests", isChecked);
            editor.commit();
        }
    }

    /** Turns on or off speaking each word as soon as it is shown. */
    public static class AutomaticPronunciationListener implements CompoundButton.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            AppConstants.autoPronounce = isChecked;
            // Writes the key onCreate reads for this switch, where a missing value means on.
            editor.putBoolean("RefAutomaticPronunciation", isChecked);
            editor.commit();
        }
    }

    /**
     * Picks how the choices test serves as a Leitner review; the position indexes
     * AppConstants.leitnerChoices (no / easy / hard), the order of the spinner's array.
     */
    public static class UseChoicesAsLeitnerListener implements AdapterView.OnItemSelectedListener {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // Both the index and the resolved entry are kept; get throws if leitnerChoices has
            // fewer entries than the spinner array.
            AppConstants.leitnerChoiceIndex = position;
            AppConstants.leitnerChoice = AppConstants.leitnerChoices.get(position);
            editor.putInt("RefUseChoicesAsLeitnerChoice", position);
            editor.commit();
        }

        /**
         * With no new selection there is nothing to save.
         */
        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    }
}
