/*
 * Robolectric tests for the settings screen and the daily reminder. Each setting is written to the
 * default SharedPreferences, copied into AppConstants when another screen resumes, and shown again
 * when the settings screen reopens. The tests also cover the language choice, which restarts
 * screens in the chosen locale. The reminder part checks that turning it on requires the
 * notification permission, that an exact alarm is scheduled at the stored time, and that firing it
 * posts a notification and re-arms for the next day. reset clears the stored preferences, the
 * new-book ids and the showcase preference file, and sets the language to English before each
 * test.
 */
package com.selnodex.mehdi.leitner.Pages;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.*;
import android.content.*;
import android.graphics.Color;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.view.ViewGroup;
import android.widget.*;

import androidx.appcompat.app.AppCompatDelegate;

import com.mehdi.selnodex.leitner.Connectivity.R;
import com.selnodex.mehdi.leitner.Utils.Alarm;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import utils.AppConstants;
import uk.co.deanwild.materialshowcaseview.MaterialShowcaseView;

/** Issue 11: every setting stored and read back; the daily reminder. */
@RunWith(RobolectricTestRunner.class)
public class SettingsReminderTest {
    /**
     * The application context, used for preferences, system services and strings.
     */
    Context app = RuntimeEnvironment.getApplication();

    @Before
    public void reset() {
        // Cleared so that each test starts from the default settings.
        prefs().edit().clear().commit();
        data.BookItem.newBookIds.clear();
        app.getSharedPreferences(MaterialShowcaseView.PREFS, 0).edit().clear().commit();
        AppConstants.language = "en";
    }

    @After
    public void english() {  // for the next test class
        AppConstants.language = "en";
    }

    SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(app);
    }

    /**
     * Lets delayed posts of up to 800 ms of fake time run.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
    }

    static SettingsActivity settings() {
        SettingsActivity s = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        idle();
        return s;
    }

    /**
     * Wraps setProgress in the listener's start and stop tracking calls, as a drag would. Code
     * that reacts when tracking stops therefore runs.
     */
    static void slide(SeekBar bar, int progress) {
        SeekBar.OnSeekBarChangeListener l = shadowOf(bar).getOnSeekBarChangeListener();
        l.onStartTrackingTouch(bar);
        bar.setProgress(progress);
        l.onStopTrackingTouch(bar);
    }

    /**
     * The text-to-speech shadow waits for initialisation. Reporting success releases any queued
     * utterance before the last spoken text is read.
     */
    static String spoken() {
        ShadowTextToSpeech tts = shadowOf(BaseActivity.dataManager.speaker);
        tts.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        return tts.getLastSpokenText();
    }

    static ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
    }

    /** The one scheduled reminder: an exact RTC_WAKEUP broadcast to Alarm, request code 911, at hour:minute. */
    static long assertReminderAt(int hour, int minute) {
        // Exactly one alarm is expected, so an earlier reminder must have been replaced rather
        // than added.
        assertEquals(1, alarms().getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        assertEquals(911, shadowOf(alarm.operation).getRequestCode());
        assertEquals(Alarm.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.getTriggerAtMs());
        assertEquals(hour, at.get(Calendar.HOUR_OF_DAY));
        // Compares the minute in seconds and adds the seconds field, so a stray second fails the
        // check. For 30 minutes the expected value is 1800, while 30:05 would give 1805.
        assertEquals(minute * 60, at.get(Calendar.MINUTE) * 60 + at.get(Calendar.SECOND));
        return alarm.getTriggerAtMs();
    }

    @Test
    public void everySettingIsStoredAndReadBackByTheScreens() {
        SettingsActivity s = settings();
        // the defaults
        assertTrue(s.persianMeaningCheckBox.isChecked() && s.automaticPronunciationSwitch.isChecked());
        // The default mix-and-match pill count is 8.
        assertEquals("8", s.mixAndMatchSpinner.getSelectedItem());

        // Progress 7 displays a font scale of 1.3 and is stored as "7".
        slide(s.fontSizeSeekBar, 7);
        assertEquals("1.3", ((TextView) s.findViewById(R.id.txt_fontSize)).getText().toString());
        // Each of these four boxes is expected to start checked, because after one click every one
        // of them is stored as false.
        for (CheckBox box : new CheckBox[]{s.persianMeaningCheckBox, s.englishMeaningCheckBox, s.showImageCheckBox, s.showExamplesCheckBox})
            box.performClick();
        s.automaticPronunciationSwitch.performClick();
        s.enPronunciationText.performClick();
        assertEquals(Color.parseColor("#1058D1"), s.enPronunciationText.getCurrentTextColor());
        assertEquals(Color.parseColor("#333333"), s.usPronunciationText.getCurrentTextColor());
        // Checking first and then clicking leaves the switch off whatever its default was.
        s.pronunciationTestsSwitch.setChecked(true);
        s.pronunciationTestsSwitch.performClick();
        // Spinner position 4 stores 10 pills, and position 2 of the review-mode spinner stores the
        // hard mode.
        s.mixAndMatchSpinner.setSelection(4);
        s.useChoicesSpinner.setSelection(2);
        // Progress 50 is stored as speed "0.5".
        slide(s.pronunciationSpeedSeekBar, 50);
        idle();
        // the sample sentence is spoken (text to speech here starts when told)
        assertEquals("how are you?", spoken());

        SharedPreferences p = prefs();
        assertEquals("7", p.getString("RefApplicationFontSize", ""));
        assertTrue(p.getBoolean("RefApplicationFontHasChanged", false));
        for (String key : new String[]{"RefShowPersianMeaning", "RefShowEnglishMeaning", "RefShowImage", "RefShowExample",
                "RefAutomaticPronunciation", "RefEnablePronunciationTests"})
            assertFalse(key, p.getBoolean(key, true));
        assertEquals("EN", p.getString("RefPronunciationLanguage", ""));
        assertEquals("0.5", p.getString("RefPronunciationSpeed", ""));
        assertEquals(10, p.getInt("RefMixAndMatchPillsCount", 0));
        assertEquals(2, p.getInt("RefUseChoicesAsLeitnerChoice", 0));
        assertEquals("hard", AppConstants.leitnerChoice);

        // another screen reads them all back when it resumes, the font scale included
        AppConstants.showPersianMeaning = AppConstants.autoPronounce = true;
        // Set to the opposite values first, so the checks below prove that resuming another screen
        // read them back from preferences.
        AppConstants.mixAndMatchPillsCount = 8;
        Activity other = Robolectric.buildActivity(ContactUsActivity.class).setup().get();
        idle();
        // The stored font progress of 7 becomes a font scale of 1.3 on the resumed screen.
        assertEquals(1.3f, other.getResources().getConfiguration().fontScale, 0.001);
        assertFalse(AppConstants.showPersianMeaning || AppConstants.showEnglishMeaning || AppConstants.showImage
                || AppConstants.showExamples || AppConstants.autoPronounce);
        assertEquals("EN", AppConstants.pronunciationLanguage);
        assertEquals(0.5f, AppConstants.pronunciationSpeed, 0.001);
        assertEquals(10, AppConstants.mixAndMatchPillsCount);
        assertEquals(2, AppConstants.leitnerChoiceIndex);
        // text to speech speaks British English
        spoken();
        // The stored EN choice makes text to speech use Locale.UK.
        assertEquals(Locale.UK, shadowOf(BaseActivity.dataManager.speaker).getCurrentLanguage());

        // and the settings screen opens on the stored choices
        s = settings();
        // The reopened settings screen shows every stored choice.
        assertEquals(7, s.fontSizeSeekBar.getProgress());
        assertFalse(s.persianMeaningCheckBox.isChecked() || s.showExamplesCheckBox.isChecked()
                || s.automaticPronunciationSwitch.isChecked() || s.pronunciationTestsSwitch.isChecked());
        assertEquals(Color.parseColor("#1058D1"), s.enPronunciationText.getCurrentTextColor());
        assertEquals(50, s.pronunciationSpeedSeekBar.getProgress());
        assertEquals("10", s.mixAndMatchSpinner.getSelectedItem());
        assertEquals(2, s.useChoicesSpinner.getSelectedItemPosition());
    }

    @Test
    public void languageChoiceRestartsInThatLanguage() {
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        // Consumes any intent the home screen started on launch, so later reads see only the
        // restart.
        shadowOf(home.get()).getNextStartedActivity();
        // The home screen goes to the background before settings opens.
        home.pause().stop();
        SettingsActivity s = settings();
        AccountTest.byText(s, "فارسی").performClick();
        assertEquals("fa", prefs().getString("RefApplicationLanguage", ""));
        // The choice is stored and also set as the AppCompat application locale.
        assertEquals("fa", AppCompatDelegate.getApplicationLocales().toLanguageTags());
        // The settings screen finishes and starts itself again.
        assertTrue(s.isFinishing());
        Intent restart = shadowOf(s).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), restart.getComponent().getClassName());
        // The English text is read before the qualifiers switch to Persian.
        String english = app.getString(R.string.btn_close);
        // the platform applies the app locale to the screens it starts next
        RuntimeEnvironment.setQualifiers("fa");
        SettingsActivity again = Robolectric.buildActivity(SettingsActivity.class, restart).setup().get();
        assertFalse(again.isFinishing());
        String close = again.getString(R.string.btn_close);
        assertNotEquals(english, close);
        // The localized-string helper agrees with the resources under the new locale.
        assertEquals(close, BaseActivity.getLocalizedString(app, R.string.btn_close));
        // back home: the home screen, made in English, starts again in Persian
        home.restart().start().resume();
        assertTrue(home.get().isFinishing());
        Intent homeAgain = shadowOf(home.get()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), homeAgain.getComponent().getClassName());
        assertFalse(Robolectric.buildActivity(MainActivity.class, homeAgain).setup().get().isFinishing());
    }

    @Test
    public void reminderNeedsNotificationPermission() {
        SettingsActivity s = settings();
        assertFalse(s.alarmSwitch.isChecked());
        s.alarmSwitch.performClick();
        idle();
        // Turning the switch on without permission requests POST_NOTIFICATIONS with request code
        // 78.
        assertEquals(78, shadowOf(s).getLastRequestedPermission().requestCode);
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, shadowOf(s).getLastRequestedPermission().requestedPermissions[0]);
        // While permission is missing, the switch stays off and nothing is stored or scheduled.
        assertFalse(s.alarmSwitch.isChecked());
        assertFalse(prefs().getBoolean("RefDailyAlarmEnabled", true));
        assertTrue(alarms().getScheduledAlarms().isEmpty());
        android.app.AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(s.getString(R.string.activity_settings_enable_notifications), shadowOf(dialog).getTitle().toString());
        // The dialog's positive button opens this app's details page in the system settings.
        dialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        Intent details = shadowOf(s).getNextStartedActivity();
        if (!Settings.ACTION_APPLICATION_DETAILS_SETTINGS.equals(details.getAction())) // the system permission prompt
            details = shadowOf(s).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
        assertEquals("package:" + s.getPackageName(), details.getData().toString());
        // the reminder time: the permission is asked again instead
        s.findViewById(R.id.linear_setReminder).performClick();
        // The reminder-time row also asks for the permission again instead of opening the picker.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(s).getNextStartedActivity().getAction());
    }

    @Test
    public void dailyReminderIsScheduledFiresAndIsCancelled() {
        // With the permission granted, the switch schedules the reminder directly.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        prefs().edit().putInt("RefReminderHour", 6).putInt("RefReminderMinute", 30).commit();
        SettingsActivity s = settings();
        // The stored hour and minute are shown zero-padded.
        assertEquals("06:30", s.reminderTimeText.getText().toString());
        s.alarmSwitch.performClick();
        assertTrue(prefs().getBoolean("RefDailyAlarmEnabled", false));
        assertReminderAt(6, 30);
        assertEquals(s.getString(R.string.toast_daily_reminder_enabled), ShadowToast.getTextOfLatestToast());
        // Turning the switch off stores false and cancels the alarm.
        s.alarmSwitch.performClick();
        assertFalse(prefs().getBoolean("RefDailyAlarmEnabled", true));
        assertTrue(alarms().getScheduledAlarms().isEmpty());

        // the time picker
        s.findViewById(R.id.linear_setReminder).performClick();
        Intent pick = shadowOf(s).getNextStartedActivity();
        assertEquals(AlarmActivity.class.getName(), pick.getComponent().getClassName());
        // The picker is built from the intent that settings started.
        AlarmActivity picker = Robolectric.buildActivity(AlarmActivity.class, pick).setup().get();
        ((TimePicker) picker.findViewById(R.id.timePicker)).setHour(7);
        ((TimePicker) picker.findViewById(R.id.timePicker)).setMinute(5);
        ((Button) picker.findViewById(R.id.btn_setAlarm)).performClick();
        // Setting a time stores it, turns the reminder on, schedules it and closes the picker.
        assertEquals(7, prefs().getInt("RefReminderHour", 0));
        assertEquals(5, prefs().getInt("RefReminderMinute", 0));
        assertTrue(prefs().getBoolean("RefDailyAlarmEnabled", false));
        assertReminderAt(7, 5);
        assertTrue(picker.isFinishing());
        s = settings();
        assertEquals("07:05", s.reminderTimeText.getText().toString());
        assertTrue(s.alarmSwitch.isChecked());

        // it fires: a notification opening the Leitner box, and the next day's reminder
        alarms().fireAlarm(alarms().peekNextScheduledAlarm());
        idle();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        assertTrue(open.getBooleanExtra("goToLeitner", false));
        long next = assertReminderAt(7, 5);
        // The next trigger lies within the coming 24 hours.
        assertTrue(next > System.currentTimeMillis() && next <= System.currentTimeMillis() + 86400000L);

        // a time already past today (the picker opens at this minute) is armed for the next day, here and in settings
        Robolectric.buildActivity(AlarmActivity.class, pick).setup().get().findViewById(R.id.btn_setAlarm).performClick();
        assertTrue(alarms().peekNextScheduledAlarm().getTriggerAtMs() > System.currentTimeMillis());
        s = settings();
        // Turning the switch off and on again reschedules the reminder, again at a time later than
        // now.
        s.alarmSwitch.performClick();
        s.alarmSwitch.performClick();
        assertTrue(alarms().peekNextScheduledAlarm().getTriggerAtMs() > System.currentTimeMillis());
    }
}
