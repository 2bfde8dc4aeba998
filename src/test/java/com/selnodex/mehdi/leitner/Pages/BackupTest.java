/*
 * Drives the drawer's backup, restore and logout rows of MainActivity under Robolectric, with each
 * request going to the shared BackendServer from Backend.server(). setUp registers two accounts
 * and logs in as the first by storing its token in the default SharedPreferences. It also gives
 * the second account an existing backup and reseeds the Realm words through LeitnerTest.seed(), so
 * every test starts from the same seven words. The backend calls finish later, so tests poll with
 * Wait.until before checking the server's user records, the Realm rows and BaseActivity's static
 * progress views and buttons.
 */
package com.selnodex.mehdi.leitner.Pages;

import static com.selnodex.mehdi.leitner.Pages.LeitnerTest.stored;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.mehdi.selnodex.leitner.Connectivity.R;

import data.BookItem;
import data.Word;

import io.realm.Realm;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.BackendServer;
import testutil.Backend;
import testutil.Wait;

/** Issue 6, jobs 4-6: the drawer's backup, get-backup and logout, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BackupTest {
    /**
     * Lesson-state JSON stored before each test; a backup must deliver exactly this string to the
     * server.
     */
    static final String STATES = "[{\"11\":\"t-f\"}]";
    static BackendServer server;
    BackendServer.User user, other;

    static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /**
     * Registers a user under its number on the shared server, replacing any earlier one, and
     * returns it so a test can read what the server stored for it; the put holds the server's
     * monitor so it does not interleave with other code synchronizing on the server.
     */
    BackendServer.User account(String number, String token) {
        BackendServer.User u = new BackendServer.User();
        u.mobile = number;
        u.token = token;
        synchronized (server) {
            server.users.put(number, u);
        }
        return u;
    }

    /** Words as LeitnerTest seeds them: Leitner levels book 3, dog 0, gum 5, egg 8; apple, cat, fig unread. */
    /** Before the Application is made: G reads the server address in onCreate. */
    @BeforeClass
    public static void startServer() {
        server = Backend.server();
    }

    @Before
    public void setUp() throws Exception {
        user = account("09120006001", "token-6001");
        other = account("09120006002", "token-6002");
        // The second account's backup holds one entry with id 9; the first test checks that it is
        // unchanged, which shows a backup writes only to the user of the sent token.
        other.backupWords = new JSONArray("[{\"a\":\"9\",\"b\":\"1\",\"c\":\"1\",\"d\":\"1\"}]");
        prefs().edit().putString("RefLoginToken", user.token).putString("RefLearnEnglishCategoryIdIsLearnedMap", STATES).commit();
        LeitnerTest.seed();
    }

    static MainActivity main() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Takes the activity started during setup off the queue, so later reads of started
        // activities see only those a click caused.
        shadowOf(main).getNextStartedActivity();
        return main;
    }

    static String dialogMessage() {
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        // Yields null while there is no dialog or no message view, so Wait.until can poll it
        // before the error dialog appears.
        TextView message = dialog == null ? null : dialog.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }

    @Test
    public void backupSendsLeitnerWordsAndLessonStatesForThisUser() throws Exception {
        MainActivity main = main();
        main.findViewById(R.id.linear_backUpLeitner).performClick();
        assertEquals(View.VISIBLE, BaseActivity.backupProgress.getVisibility());
        assertFalse(BaseActivity.logoutButton.isEnabled());
        // The last-backup date is written only after the upload succeeds, so it marks the end of
        // the request.
        Wait.until(() -> prefs().getLong("RefLastBackUpDataDate", 0) > 0);

        assertEquals(main.getString(R.string.toast_backup_successful), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, BaseActivity.backupProgress.getVisibility());
        assertTrue(BaseActivity.logoutButton.isEnabled());
        // Only the four words with a Leitner level are sent (book, dog, gum and egg); the three
        // unread words are left out.
        assertEquals(4, user.backupWords.length());
        JSONObject book = null;
        for (int i = 0; i < 4; i++)
            if (user.backupWords.getJSONObject(i).getString("a").equals("2")) book = user.backupWords.getJSONObject(i);
        // In each entry a is the word id and b its level, and c and d are the next review time and
        // last review date, as the restore test's 7000 and 6000 show; word 2 is book at level 3.
        assertEquals("{\"a\":\"2\",\"b\":\"3\",\"c\":\"902\",\"d\":\"502\"}", book.toString());
        assertEquals(STATES, user.backupCategories);
        assertEquals("9", other.backupWords.getJSONObject(0).getString("a"));
    }

    @Test
    public void backupRefusedByTheServerShowsTheErrorAndDoesNotLogOut() {
        // A token the server does not know makes it refuse the backup.
        prefs().edit().putString("RefLoginToken", "token-unknown").commit();
        MainActivity main = main();
        main.findViewById(R.id.linear_backUpLeitner).performClick();
        String error = main.getString(R.string.toast_backup_unsuccessful);
        Wait.until(() -> error.equals(dialogMessage()));
        // No date means the failed request was not recorded as a backup.
        assertEquals(0, prefs().getLong("RefLastBackUpDataDate", 0));
        assertNotEquals(android.graphics.Color.WHITE, ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(android.content.DialogInterface.BUTTON_NEUTRAL).getCurrentTextColor());

        ShadowDialog.getLatestDialog().dismiss();
        // Logout first tries the same backup and fails with the same message, then stays: the
        // activity keeps running, the token is kept and word 2 is still in Realm.
        main.findViewById(R.id.linear_logout).performClick();
        Wait.until(() -> ShadowDialog.getLatestDialog().isShowing() && error.equals(dialogMessage()));
        assertFalse(main.isFinishing());
        assertEquals("token-unknown", prefs().getString("RefLoginToken", ""));
        assertNotNull(stored(2));
    }

    @Test
    public void restoreWritesLevelsDatesAndLessonStatesBackAndTheCountFollows() throws Exception {
        // Word 1 comes back at level 4 with times 7000 and 6000, and word 3 at level 0; words not
        // in the backup keep their levels, as word 2 at level 3 shows.
        user.backupWords = new JSONArray("[{\"a\":\"1\",\"b\":\"4\",\"c\":\"7000\",\"d\":\"6000\"},{\"a\":\"3\",\"b\":\"0\",\"c\":\"0\",\"d\":\"7500\"}]");
        user.backupCategories = "[{\"12\":\"d-f\"}]";
        MainActivity main = main();
        // Three words are counted before the restore; the two restored words raise the count to 5.
        assertEquals("3", main.leitnerCountText.getText().toString());
        main.findViewById(R.id.linear_getLeitnerBackUp).performClick();
        assertFalse(BaseActivity.backupButton.isEnabled());
        // Level 4 on word 1 marks that the restored rows were written.
        Wait.until(() -> stored(1).leitnerLevel == 4);

        assertEquals(7000L, stored(1).nextReviewTime);
        assertEquals(6000L, stored(1).lastReviewDate);
        // Restore changes only the level and the dates, so the meaning seeded for word 1 survives.
        assertEquals("m1", stored(1).meaning);
        assertEquals(0, stored(3).leitnerLevel);
        assertEquals(3, stored(2).leitnerLevel);
        assertEquals("[{\"12\":\"d-f\"}]", prefs().getString("RefLearnEnglishCategoryIdIsLearnedMap", ""));
        assertEquals("5", main.leitnerCountText.getText().toString());
        assertTrue(BaseActivity.backupButton.isEnabled());
        assertEquals(View.GONE, BaseActivity.getBackupProgress.getVisibility());
    }

    @Test
    public void logoutBacksUpLeitnerWordsFirstThenClearsEverythingAndOpensLogin() {
        MainActivity main = main();
        main.findViewById(R.id.linear_logout).performClick();
        assertEquals(View.VISIBLE, BaseActivity.logoutProgress.getVisibility());
        Wait.until(main::isFinishing);

        assertEquals(4, user.backupWords.length());
        Intent login = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // Logout empties the token in preferences and its static copy, flags that a later login
        // should download the backup, and clears every word and the book list.
        assertEquals("", prefs().getString("RefLoginToken", "?"));
        assertEquals("", BaseActivity.loginToken);
        assertTrue(prefs().getBoolean("RefAppShouldDownloadBackupData", false));
        assertEquals(0, Realm.getDefaultInstance().where(Word.class).count());
        assertTrue(BookItem.bookList.isEmpty());
    }

    @Test
    public void logoutWithoutLeitnerWordsLeavesAtOnce() {
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        // Marking all seven seeded words -1 leaves no Leitner word, so there is nothing to back
        // up.
        for (int id = 1; id <= 7; id++) stored(id).leitnerLevel = -1;
        realm.commitTransaction();
        MainActivity main = main();
        main.findViewById(R.id.linear_logout).performClick();
        // Without Leitner words, logout finishes within the click itself, with no Wait. It sends
        // nothing and hides the backup row.
        assertTrue(main.isFinishing());
        assertEquals(0, user.backupWords.length());
        assertEquals(View.GONE, main.findViewById(R.id.linear_backUpLeitner).getVisibility());
        assertTrue(prefs().getBoolean("RefAppShouldDownloadBackupData", false));
    }
}
