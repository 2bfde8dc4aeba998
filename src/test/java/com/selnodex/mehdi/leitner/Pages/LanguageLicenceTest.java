/*
 * Drives the language chooser and the licence screen under Robolectric, checking stored
 * preferences, shown labels, toasts and which activity each step starts. licenceIn builds a
 * chooser, taps a language button by its exact text, takes the intent the chooser started and
 * builds the licence activity from it, so each test begins on a licence screen reached the same
 * way the app reaches it. Preferences are read from the default SharedPreferences of G.context and
 * carry over between steps within a test. The confirm test relies on this when a second chooser
 * goes straight to the splash screen.
 */
package com.selnodex.mehdi.leitner.Pages;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.mehdi.selnodex.leitner.Connectivity.R;
import com.selnodex.mehdi.leitner.G;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import utils.AppConstants;

/** Issue 3: choose language and licence (the launcher itself: LauncherScreenshotTest). */
@RunWith(RobolectricTestRunner.class)
public class LanguageLicenceTest {

    @Before
    public void setUp() {
        // Picking the fa button also sets AppConstants.language, a static field, so it is put back
        // to "en" before every test.
        AppConstants.language = "en";
    }

    @After
    public void tearDown() {
        // Removes any default uncaught-exception handler installed during the test, so the next
        // test starts without it.
        Thread.setDefaultUncaughtExceptionHandler(null);
    }

    static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(G.context);
    }

    /**
     * Each call takes one intent off the activity's started queue, so two calls check two separate
     * starts. It fails with the expected simple name when nothing was started, and compares full
     * class names.
     */
    static Intent next(Activity activity, Class<?> expected) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertNotNull("nothing started, expected " + expected.getSimpleName(), intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /**
     * findViewsWithText matches substrings, ignoring case. The loop therefore clicks only the
     * first match whose whole text equals the wanted one, and fails if no match does. Every match
     * is cast to TextView.
     */
    static void tap(Activity activity, String text) {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        for (View view : found)
            if (((TextView) view).getText().toString().equals(text)) {
                view.performClick();
                return;
            }
        fail("no view shows " + text);
    }

    static LicenceAgreementActivity licenceIn(String buttonText) {
        ChoseLanguageActivity chooser = Robolectric.buildActivity(ChoseLanguageActivity.class).setup().get();
        tap(chooser, buttonText);
        Intent intent = next(chooser, LicenceAgreementActivity.class);
        // The fa qualifier is set only after the chooser has started the licence intent, so the
        // licence screen is built in a fa configuration that matches the stored language.
        if (buttonText.equals("فارسی")) RuntimeEnvironment.setQualifiers("fa");
        return Robolectric.buildActivity(LicenceAgreementActivity.class, intent).setup().get();
    }

    @Test
    public void eachLanguageButtonStoresTheLanguageAndOpensTheLicenceInIt() {
        // Tapping English stores "en" under RefApplicationLanguage, and the licence screen shows
        // its English labels.
        LicenceAgreementActivity licence = licenceIn("English");
        assertEquals("en", prefs().getString("RefApplicationLanguage", null));
        assertEquals("I Accept", licence.acceptText.getText().toString());
        assertEquals("Confirm", licence.confirmButton.getText().toString());
        assertFalse(licence.isFinishing());

        // A new chooser is built, and tapping the fa button overwrites the stored language with
        // "fa".
        licence = licenceIn("فارسی");
        assertEquals("fa", prefs().getString("RefApplicationLanguage", null));
        assertEquals("fa", AppConstants.language);
        assertEquals("میپذیرم", licence.acceptText.getText().toString());
        assertEquals("تایید", licence.confirmButton.getText().toString());
        // same language as the configuration: the licence screen is not restarted
        assertFalse(licence.isFinishing());
    }

    @Test
    public void confirmNeedsTheTickThenOpensSplashAndLaterStartsSkipTheChooser() {
        LicenceAgreementActivity licence = licenceIn("English");
        // Confirming without the tick shows the not-agreed toast and starts nothing. Reading with
        // a default of true, then asserting false, proves that false was actually written.
        licence.confirmButton.performClick();
        assertEquals(licence.getString(R.string.toast_licence_agreement_not_agreed), ShadowToast.getTextOfLatestToast());
        assertFalse(prefs().getBoolean("RefAgreedToLicence", true));
        assertNull(shadowOf(licence).getNextStartedActivity());

        CheckBox tick = licence.findViewById(R.id.checkBox_licenceAgreement);
        // Two clicks tick the box and then untick it, so the next confirm must still start
        // nothing.
        tick.performClick();
        tick.performClick();
        licence.confirmButton.performClick();
        assertNull("unticking withdraws the tick", shadowOf(licence).getNextStartedActivity());

        tick.performClick();
        licence.confirmButton.performClick();
        // The default of false proves that true was written once the box stays ticked.
        assertTrue(prefs().getBoolean("RefAgreedToLicence", false));
        next(licence, SplashScreenActivity.class);
        assertTrue(licence.isFinishing());

        // A new chooser sees the stored agreement and starts the splash screen itself, finishing
        // at once. Masking with & checks the CLEAR_TASK bit whatever other flags are set.
        ChoseLanguageActivity again = Robolectric.buildActivity(ChoseLanguageActivity.class).setup().get();
        Intent splash = next(again, SplashScreenActivity.class);
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK, splash.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK);
        assertTrue(again.isFinishing());
    }

    @Test
    public void backOnTheLicenceReturnsToTheChooserWithoutAnAnswer() {
        LicenceAgreementActivity licence = licenceIn("English");
        // The button is found by its string resource, so the tap works whichever language the
        // licence screen shows.
        tap(licence, licence.getString(R.string.licence_back));
        Intent chooser = next(licence, ChoseLanguageActivity.class);
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK, chooser.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK);
        assertTrue(licence.isFinishing());
        // contains checks that neither true nor false was stored for the agreement.
        assertFalse(prefs().contains("RefAgreedToLicence"));
    }
}
