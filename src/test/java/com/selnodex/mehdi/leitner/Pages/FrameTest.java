/*
 * Checks the frame BaseActivity gives every screen under Robolectric: the drawer's menu and close
 * buttons, and the drawer rows that start screens, intents or dialogs. It also checks the bottom
 * bar's word-count gates, pressing back twice to leave a game, and the default uncaught-exception
 * handler. Each test seeds Realm through store, starts a screen with start and clicks through
 * click, which idles the main looper and reads back what was started. Each check then looks at the
 * intent, toast, dialog or static field the click left behind. setUp empties the word store and
 * the new-book ids and sets English, and tearDown removes the handler a started screen installs.
 */
package com.selnodex.mehdi.leitner.Pages;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import androidx.core.view.GravityCompat;

import com.mehdi.selnodex.leitner.Connectivity.R;

import data.AppSettingsHolder;
import data.Word;
import data.WordStore;

import io.realm.Realm;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.security.Permission;
import java.time.Duration;

import testutil.Backend;
import utils.AppConstants;
import uk.co.deanwild.materialshowcaseview.MaterialShowcaseView;

/** Issue 3: the shared frame (drawer, bottom bar, back) and the crash capture every screen installs. */
@RunWith(RobolectricTestRunner.class)
public class FrameTest {
    @BeforeClass
    public static void backend() {
        // Makes sure the backend server exists before any screen is created; its return value is
        // not needed here.
        Backend.server();
    }

    @Before
    public void setUp() throws Exception {
        GamesTest.animatorScale(0f); // the home screen's endless pulses would keep the looper busy
        WordStore.clearAll(Realm.getDefaultInstance());
        data.BookItem.newBookIds.clear();
        AppConstants.language = "en";
    }

    @After
    public void tearDown() {
        // Screens set a process-wide default handler; clearing it keeps it from catching failures
        // in later tests.
        Thread.setDefaultUncaughtExceptionHandler(null);
    }

    /** Words 1..n at the given Leitner levels. */
    static void store(int... levels) {
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        for (int i = 0; i < levels.length; i++) {
            Word w = new Word();
            w.id = i + 1;
            // Words are named worda, wordb and so on, with meanings m0, m1 and so on, under ids
            // counted from 1.
            w.word = "word" + (char) ('a' + i);
            w.wordLength = w.word.length();
            w.meaning = "m" + i;
            w.leitnerLevel = levels[i];
            realm.insertOrUpdate(w);
        }
        realm.commitTransaction();
        realm.close();
    }

    static <T extends Activity> T start(Class<T> type) {
        T activity = Robolectric.buildActivity(type).setup().get();
        // A short idle runs the work the screen posted while it was starting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        return activity;
    }

    /** Clicks the frame view with the id and returns the class of the screen it started (null: none). */
    static String click(BaseActivity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(activity).getNextStartedActivity();
        // Share and update start intents with no component, so their action, such as
        // ACTION_CHOOSER, is returned instead.
        return next == null ? null : next.getComponent() == null ? next.getAction() : next.getComponent().getClassName();
    }

    /** Runs the drawer's slide: Robolectric draws no frames, so the settling step a frame would take is called here. */
    static void settle(BaseActivity screen) {
        // Sixty steps of 17 ms give about one second of simulated frames, enough for the drawer to
        // finish its slide.
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(17));
            screen.drawerLayout.computeScroll();
        }
    }

    @Test
    public void menuButtonOpensTheDrawerOnEveryScreenAndCloseEndsTheScreen() {
        for (Class<? extends BaseActivity> type : new Class[]{MainActivity.class, ChooseGamesActivity.class}) {
            BaseActivity screen = start(type);
            assertFalse(screen.drawerLayout.isDrawerVisible(GravityCompat.START));
            click(screen, R.id.linear_menu);
            settle(screen);
            assertTrue(type.getSimpleName(), screen.drawerLayout.isDrawerOpen(GravityCompat.START));
        }
        // the close button beside the menu button ends the screen; home hides it
        assertEquals(View.INVISIBLE, start(MainActivity.class).closeButton.getVisibility());
        BaseActivity games = start(ChooseGamesActivity.class);
        // The close button must sit directly in the toolbar.
        assertSame(games.toolbarLayout, games.closeButton.getParent());
        click(games, R.id.linear_closeButton);
        assertTrue(games.isFinishing());
    }

    @Test
    public void drawerButtonsOpenTheirScreensOrStartTheirActions() throws Exception {
        store(0, 3);
        // The list shows the text before the bar, because setUp sets the language to en.
        JSONObject otherApp = new JSONObject().put("title", "Other|دیگر").put("link", "https://example.org/other");
        AppSettingsHolder.otherApps.clear();
        AppSettingsHolder.otherApps.add(otherApp);
        // Both static values are put back in finally, so later tests see the originals.
        String updateUrl = BaseActivity.updatePageUrl;
        BaseActivity.updatePageUrl = "https://example.org/update";
        try {
            MainActivity home = start(MainActivity.class);
            // The value is set to 1 first, so the later check proves that opening statistics sets
            // it to 4.
            BaseActivity.selectedGame = 1;
            assertEquals(ProfileActivity.class.getName(), click(home, R.id.linear_profile));
            assertEquals(SettingsActivity.class.getName(), click(home, R.id.linear_goToSettings));
            assertEquals(StatisticBooksActivity.class.getName(), click(home, R.id.linear_goToStatistics));
            assertEquals(4, BaseActivity.selectedGame);
            assertEquals(BuyPackagesActivity.class.getName(), click(home, R.id.linear_buyPackages));
            assertEquals(ContactUsActivity.class.getName(), click(home, R.id.linear_contactUs));

            assertEquals(Intent.ACTION_CHOOSER, click(home, R.id.linear_shareApp));
            assertEquals(Intent.ACTION_VIEW, click(home, R.id.linear_updateApp));
            click(home, R.id.linear_goToOtherProducts);
            ListView apps = ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
            assertEquals("Other", apps.getAdapter().getItem(0));
            shadowOf(apps).performItemClick(0);
            assertEquals(Uri.parse("https://example.org/other"), shadowOf(home).getNextStartedActivity().getData());

            // A showcase entry is stored so the reset has something to clear; afterwards the
            // showcase preferences must be empty.
            home.getSharedPreferences(MaterialShowcaseView.PREFS, Context.MODE_PRIVATE).edit().putInt("status_x", -1).commit();
            click(home, R.id.linear_resetTour);
            assertTrue(home.getSharedPreferences(MaterialShowcaseView.PREFS, Context.MODE_PRIVATE).getAll().isEmpty());
            assertEquals(home.getString(R.string.toast_tour_reset), ShadowToast.getTextOfLatestToast());
        } finally {
            AppSettingsHolder.otherApps.remove(otherApp);
            BaseActivity.updatePageUrl = updateUrl;
        }
    }

    @Test
    public void bottomBarGatesLeitnerAtOneWordAndTestAtFourAndOpensTheGamesHub() {
        // Levels -1 and 8 are not counted, so 0, 7 and 2 make 3 words. That is enough for Leitner,
        // which needs one word, but not for a test, which needs four.
        store(-1, 8, 0, 7, 2);
        MainActivity home = start(MainActivity.class);
        assertEquals("3", home.leitnerCountText.getText().toString());
        assertEquals(LeitnerBooksActivity.class.getName(), click(home, R.id.linear_goToLeitner));
        // Null here means no screen was started; a toast explains why instead.
        assertNull(click(home, R.id.linear_goToTestActivity));
        assertEquals(home.getString(R.string.toast_leitner_at_least_4_words_needed), ShadowToast.getTextOfLatestToast());
        assertEquals(ChooseGamesActivity.class.getName(), click(home, R.id.linear_goToGamesActivity));

        // Adding a word at level 1 makes four counted words, which opens the test chooser.
        store(-1, 8, 0, 7, 2, 1);
        home = start(MainActivity.class);
        assertEquals(ChoseTestActivity.class.getName(), click(home, R.id.linear_goToTestActivity));

        WordStore.clearAll(Realm.getDefaultInstance());
        home = start(MainActivity.class);
        // With no words at all, even Leitner is refused, with its own toast.
        assertNull(click(home, R.id.linear_goToLeitner));
        assertEquals(home.getString(R.string.toast_no_words_in_leitner), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backTwiceWithinThreeSecondsLeavesAGameAnOrdinaryScreenAtOnce() {
        store(1, 2);
        BaseActivity.currentGameId = 1;
        HangmanGameActivity game = start(HangmanGameActivity.class);
        // The game's timer is stopped so it cannot act while the back presses are tested.
        game.timer.cancel();
        game.onBackPressed();
        assertEquals(game.getString(R.string.toast_press_again_to_quit), ShadowToast.getTextOfLatestToast());
        assertFalse(game.isFinishing());
        // Moving the first press 3.5 s into the past puts it outside the three-second window, so
        // the next press only starts a new count.
        game.lastBackPressTime -= 3500;
        game.onBackPressed();
        assertFalse("more than three seconds later the count starts again", game.isFinishing());
        game.onBackPressed();
        assertTrue(game.isFinishing());

        ContactUsActivity contact = start(ContactUsActivity.class);
        // A screen that is not a game finishes on the first back press.
        contact.onBackPressed();
        assertTrue(contact.isFinishing());
    }

    @Test
    public void crashHandlerStoresTheReportAndRestartsAtTheLanguageChooser() {
        MainActivity home = start(MainActivity.class);
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        SecurityManager before = System.getSecurityManager();
        // A security manager that allows everything but exiting turns the handler's System.exit
        // into a SecurityException. The test therefore survives and can read the exit status, 10.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            handler.uncaughtException(Thread.currentThread(), new RuntimeException("outer", new IllegalStateException("inner")));
            fail("the handler should end the process");
        } catch (SecurityException expected) {
            assertEquals("exit 10", expected.getMessage());
        } finally {
            // The earlier manager is put back even if the handler does not exit.
            System.setSecurityManager(before);
        }
        // Before exiting, the handler flags the crash and saves a report in preferences, starts
        // the language chooser and kills the process.
        assertTrue(BaseActivity.preferences.getBoolean("RefAppCrashed", false));
        String report = BaseActivity.preferences.getString("RefCrashReport", "");
        // the message line of the outer throwable, the stack of its cause
        assertTrue(report, report.contains("\n\nouter\n" + FrameTest.class.getName() + ".crashHandler"));
        // The report records the SDK level the test runs on.
        assertTrue(report, report.contains("SDK: 35"));
        Intent restart = shadowOf(home).getNextStartedActivity();
        assertEquals(ChoseLanguageActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }
}
