/*
 * Robolectric tests drive sign-in end to end against a local BackendServer and check what the app
 * shows, stores in prefs and Realm, and sends. One server instance is shared by the whole class.
 * Its version numbers and SMS flag are reset before each test, and stored words and new book ids
 * are cleared around each test, so tests do not see each other's changes. Helpers build activities
 * and drain the main looper. They poll with Wait.until for answers that arrive asynchronously,
 * then read started intents, dialogs and toasts through Robolectric shadows.
 */
package com.selnodex.mehdi.leitner.Pages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.mehdi.selnodex.leitner.Connectivity.R;
import com.selnodex.mehdi.leitner.G;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;

import d7.LoginResponseListener;
import data.AppSettingsHolder;
import data.AudioPlayer;
import data.BookItem;
import data.BookPackage;
import data.CategoryIdSource;
import data.LessonProgress;
import data.Word;
import data.WordStore;
import io.realm.Realm;
import server.BackendServer;
import testutil.Backend;
import testutil.Wait;
import utils.AppConstants;

/** Issue 4: splash version check, crash report, login screen, SMS code, content import, token login. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    /**
     * Static and shared by every test; it is replaced when the offline test stops and restarts the
     * backend.
     */
    static BackendServer server;

    @BeforeClass
    public static void startServer() {
        server = Backend.server();
    }

    @org.junit.After
    public void forgetNewBooks() {
        // newBookIds is static, so it is emptied after each test to keep books marked new in one
        // test from showing up in the next.
        data.BookItem.newBookIds.clear();
    }

    @Before
    public void reset() throws Exception {
        // Tests change appVersion, minAppVersion and smsGatewayDown on the shared server, so they
        // are put back to the content defaults before each test runs.
        WordStore.clearAll(Realm.getDefaultInstance());
        server.appVersion = server.content.getString("appVersion");
        server.minAppVersion = server.content.getString("minAppVersion");
        server.smsGatewayDown = false;
    }

    static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    static void idle() {
        // Runs every task queued on the main looper, so posted UI updates and broadcast handlers
        // take effect before the test asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void networkChanged() {
        // A connectivity broadcast makes the app re-read the network state, and idle() lets its
        // receiver run right away.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
    }

    static Intent nextStarted(Activity activity) {
        // Requests run asynchronously, so this polls with peek, which leaves the intent queued,
        // and then takes it with get, which removes it so a later call sees the next start.
        Wait.until(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    static void assertOpens(Class<?> screen, Activity from) {
        assertEquals(screen.getName(), nextStarted(from).getComponent().getClassName());
    }

    static String dialogMessage() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    static View byText(Activity activity, int id) {
        ArrayList<View> views = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(views, text(id), View.FIND_VIEWS_WITH_TEXT);
        // Returns the first view whose text matches the string resource; it throws
        // IndexOutOfBoundsException if none is on screen.
        return views.get(0);
    }

    static SplashScreenActivity splash() {
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        // After setup the splash is told the network changed, which leads it to check the network
        // and act on it (the offline test sees the disconnected layout right after this call).
        networkChanged();
        return splash;
    }

    static LoginActivity login() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The token count label is filled from a server answer, so an empty label means the login
        // screen is not ready for input yet.
        Wait.until(() -> login.tokenCountText.getText().length() > 0);
        return login;
    }

    static void clickLogin(LoginActivity login, String number, String referrer) {
        login.mobileNumberInput.setText(number);
        login.referrerCodeInput.setText(referrer);
        login.findViewById(R.id.btn_login).performClick();
        idle();
    }

    static SubmitVerificationCodeActivity codeScreen(String number) {
        LoginActivity login = login();
        clickLogin(login, number, "");
        // Reuses the exact intent LoginActivity started, so extras such as operation reach the
        // code screen as the app set them.
        return Robolectric.buildActivity(SubmitVerificationCodeActivity.class, nextStarted(login)).setup().get();
    }

    static void submit(SubmitVerificationCodeActivity screen, String code) {
        screen.codeInput.setText(code);
        byText(screen, R.string.btn_continue_text).performClick();
        idle();
    }

    static BackendServer.User account(String number, int id, String mac) {
        BackendServer.User user = new BackendServer.User();
        user.id = id;
        // Server accounts are keyed by number plus "@" plus the package name, the same key form
        // checked in pendingReferrers below.
        user.mobile = number + "@" + G.packageName;
        user.macAddress = mac;
        // Inserts into the shared user map while holding the server's monitor.
        synchronized (server) {
            server.users.put(user.mobile, user);
        }
        return user;
    }

    static int storedWords() {
        Realm realm = Realm.getDefaultInstance();
        int count = (int) realm.where(Word.class).count();
        // Each getDefaultInstance call here is paired with close, so the count does not leave an
        // open Realm behind.
        realm.close();
        return count;
    }

    @Test
    public void versionCheckWithoutTokenOpensLogin() throws Exception {
        SplashScreenActivity splash = splash();
        assertOpens(LoginActivity.class, splash);
        // Every entry in the content's ourProducts array should end up in
        // AppSettingsHolder.otherApps.
        assertEquals(server.content.getJSONArray("ourProducts").length(), AppSettingsHolder.otherApps.size());
    }

    @Test
    public void newerVersionShowsUpdatePanelAndDialog() throws Exception {
        // The server advertises 1.40, which the test expects to be newer than the app, while the
        // minimum stays at the content default, so the update is optional and can be dismissed.
        server.appVersion = "1.40";
        SplashScreenActivity splash = splash();
        Wait.until(() -> splash.updateLayout.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, splash.continueButton.getVisibility());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(server.content.getJSONObject("updateDescription").getString("en"), shadowOf(dialog).getMessage().toString());
        assertEquals(View.VISIBLE, dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        Intent download = nextStarted(splash);
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        // The neutral button opens the server's /download URL in an ACTION_VIEW intent.
        assertEquals(server.getBaseUrl() + "/download", download.getDataString());
        splash.continueButton.performClick();
        assertOpens(LoginActivity.class, splash);

        // An update below the minimum version is crucial: no way to continue.
        server.minAppVersion = "1.40";
        SplashScreenActivity forced = splash();
        Wait.until(() -> forced.updateLayout.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, forced.continueButton.getVisibility());
        // With a minimum above the app's version, the dialog's negative (dismiss) button must not
        // be visible either.
        assertNotEquals(View.VISIBLE, ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
    }

    @Test
    public void status450ShowsTheErrorDialog() {
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        HashMap<String, String> params = new HashMap<>();
        params.put("task", "checkVersion");
        // Feeds a status 450 reply straight into the listener with no network, checking that it
        // shows the SMS-failed dialog and starts no activity.
        new LoginResponseListener(splash, params).onResponse("{\"status\":450}");
        idle();
        assertEquals(text(R.string.dialog_send_sms_failed_desc), dialogMessage());
        assertNull(shadowOf(splash).peekNextStartedActivity());
    }

    @Test
    public void offlineAndFailedRequestsOfferTryAgainWhichResends() throws Exception {
        // The port is kept so the silent socket below can bind the same port the app still sends
        // its requests to.
        int port = server.getPort();
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        NetworkInfo connected = cm.getActiveNetworkInfo();
        // A null active network makes the app see itself as offline: the disconnected panel shows
        // and no progress spinner.
        shadowOf(cm).setActiveNetworkInfo(null);
        SplashScreenActivity splash = splash();
        assertEquals(View.VISIBLE, splash.disconnectedLayout.getVisibility());
        assertEquals(View.GONE, splash.loadProgress.getVisibility());

        // With the backend stopped, the port refuses connections, which must surface as the
        // try-again panel rather than a hang.
        server.stop();
        try {
            // Back online, but nothing listens: no connection.
            shadowOf(cm).setActiveNetworkInfo(connected);
            networkChanged();
            assertEquals(View.GONE, splash.disconnectedLayout.getVisibility());
            Wait.until(() -> splash.tryAgainLayout.getVisibility() == View.VISIBLE);
            assertEquals(View.GONE, splash.loadProgress.getVisibility());

            // A server that never answers: timeout.
            BaseActivity.requestTimeout = 300;
            // A socket bound with backlog 50 on loopback has the OS accept connections that nobody
            // ever reads or answers, which forces a timeout instead of a refusal;
            // try-with-resources frees the port before the restart.
            try (ServerSocket silent = new ServerSocket(port, 50, InetAddress.getLoopbackAddress())) {
                splash.tryAgainButton.performClick();
                assertEquals(View.GONE, splash.tryAgainLayout.getVisibility());
                assertEquals(View.VISIBLE, splash.loadProgress.getVisibility());
                Wait.until(() -> splash.tryAgainLayout.getVisibility() == View.VISIBLE);
            }
        } finally {
            BaseActivity.requestTimeout = 50000;
            // Restarting inside finally gives later tests a live server even if an assertion above
            // fails.
            server = Backend.restart();
        }
        // Once the backend is back, the same try-again button completes the version check and
        // opens login.
        splash.tryAgainButton.performClick();
        assertOpens(LoginActivity.class, splash);
    }

    @Test
    public void storedCrashReportIsSentOnce() throws Exception {
        // commit writes synchronously, so the splash sees the crash flag and report when it
        // starts.
        prefs().edit().putBoolean("RefAppCrashed", true).putString("RefCrashReport", "CAUSE: boom").commit();
        Robolectric.buildActivity(SplashScreenActivity.class).setup();
        // The app clears RefAppCrashed once the report has been sent, so the flag turning false is
        // the signal to inspect the server.
        Wait.until(() -> !prefs().getBoolean("RefAppCrashed", true));
        int reports = server.crashReports.size();
        assertEquals("CAUSE: boom", server.crashReports.get(reports - 1).getString("report"));

        SplashScreenActivity next = splash();
        assertOpens(LoginActivity.class, next);
        // The flag is now false, so a second splash must leave the number of reports unchanged.
        assertEquals(reports, server.crashReports.size());
    }

    @Test
    public void loginShowsTokensAndRequestsCodeWithReferrer() throws Exception {
        BackendServer.User referrer = account("09120000100", 9100, "phone-a");
        LoginActivity login = login();
        int given = 0;
        // Adds up token_amount over the "distributed" transactions; with 30 given and a limit of
        // 100 the label must read "30/100".
        for (JSONObject t : server.transactions) if (t.getString("kind").equals("distributed")) given += t.getInt("token_amount");
        assertEquals(given + "/" + server.content.getJSONObject("appSettings").getInt("tokenLimit"), login.tokenCountText.getText().toString());

        clickLogin(login, "09120000101", "" + referrer.id);
        Intent intent = nextStarted(login);
        assertEquals(SubmitVerificationCodeActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("login", intent.getStringExtra("operation"));
        assertEquals("09120000101", prefs().getString("RefMobileNumber", ""));
        // The server records the code it sent, and it must be exactly five digits.
        assertTrue(server.lastCodeFor("09120000101").matches("\\d{5}"));
        // The referrer id typed in is stored against the new number's server key until sign-in
        // completes.
        assertEquals(Integer.valueOf(referrer.id), server.pendingReferrers.get("09120000101@" + G.packageName));
    }

    @Test
    public void loginRejectsBadNumbersUnknownReferrersAndFailedSms() {
        LoginActivity login = login();
        // An empty string, a seven-digit number and an eleven-digit number starting with 08 must
        // each fail locally with the format toast and no wait dialog.
        for (String number : new String[]{"", "0912345", "08123456789"}) {
            ShadowToast.reset();
            clickLogin(login, number, "");
            assertEquals(text(R.string.error_mobile_format), ShadowToast.getTextOfLatestToast());
            assertFalse(login.waitDialog.isShowing());
        }

        // 987654 belongs to no account, so the server rejects the referrer and sends no code.
        clickLogin(login, "09120000111", "987654");
        Wait.until(() -> ShadowDialog.getLatestDialog() != null && dialogMessage().equals(text(R.string.error_referrer_code_not_found)));
        assertNull(server.lastCodeFor("09120000111"));

        // With the SMS gateway down the request fails, so no code is recorded and the app stays on
        // the login screen.
        server.smsGatewayDown = true;
        clickLogin(login, "09120000111", "");
        Wait.until(() -> dialogMessage().equals(text(R.string.dialog_send_sms_failed_desc)));
        assertNull(server.lastCodeFor("09120000111"));
        assertNull(shadowOf(login).peekNextStartedActivity());
    }

    @Test
    public void rightCodeSignsInAndImportsContent() throws Exception {
        BackendServer.User user = account("09120000200", 9200, "");
        user.name = "Sara";
        user.tokens = 12;
        // Backup words use key a for word id, b for Leitner level, c for next review time and d
        // for last review date, so word 1 is restored at level 3.
        user.backupWords = new JSONArray("[{\"a\":\"1\",\"b\":\"3\",\"c\":\"0\",\"d\":\"0\"}]");
        // The backed-up lesson state "3r1c1" -> "1" is expected to reach
        // AppConstants.lessonStates.
        user.backupCategories = "[{\"3r1c1\":\"1\"}]";
        SubmitVerificationCodeActivity screen = codeScreen("09120000200");
        submit(screen, server.lastCodeFor("09120000200"));
        assertOpens(MainActivity.class, screen);
        // The code screen finishes itself after opening MainActivity, so back does not return to
        // it.
        assertTrue(screen.isFinishing());

        assertEquals(user.token, prefs().getString("RefLoginToken", ""));
        assertEquals("Sara", BaseActivity.userName);
        // The test expects wordCount to equal the account id, 9200.
        assertEquals(9200, BaseActivity.wordCount);
        assertEquals(12, BaseActivity.userTokens);
        assertEquals(server.content.getJSONObject("appSettings").getInt("tokenLimit"), BaseActivity.appSettingsParser.tokenLimit);
        JSONObject content = server.content;
        // Every word in the content must be imported into Realm, not only the backed-up ones.
        assertEquals(content.getJSONArray("words").length(), storedWords());
        Realm realm = Realm.getDefaultInstance();
        // The word text comes from the content, while the level comes from the user's backup.
        assertEquals("apple", realm.where(Word.class).equalTo("id", 1).findFirst().word);
        assertEquals(3, realm.where(Word.class).equalTo("id", 1).findFirst().leitnerLevel);
        realm.close();
        assertEquals(content.getJSONArray("categories").length(), BookItem.books.size());
        assertFalse(CategoryIdSource.wordsByCategory.isEmpty());
        assertEquals(content.getJSONObject("lessons").length(), LessonProgress.progressMap.size());
        assertEquals(content.getJSONArray("packages").length(), BookPackage.allPackages.size());
        // Listenings and readings both go into one media list, so its size is their sum.
        assertEquals(content.getJSONArray("listenings").length() + content.getJSONArray("readings").length(), AudioPlayer.mediaList.size());
        assertEquals("1", AppConstants.lessonStates.get("3r1c1"));
    }

    @Test
    public void codeScreenRejectsEmptyAndWrongCodesAndTakesTheSms() throws Exception {
        SubmitVerificationCodeActivity screen = codeScreen("09120000300");
        submit(screen, "");
        assertTrue(dialogMessage().contains(text(R.string.error_enter_verification_code)));

        String code = server.lastCodeFor("09120000300");
        // Changes only the first digit: 9 becomes 0 and any other digit goes up by one, so "52341"
        // becomes "62341" and "91234" becomes "01234", which always differs from the real code.
        submit(screen, code.charAt(0) == '9' ? "0" + code.substring(1) : (char) (code.charAt(0) + 1) + code.substring(1));
        Wait.until(() -> dialogMessage().equals(text(R.string.error_wrong_verification_code)));
        assertNull(shadowOf(screen).peekNextStartedActivity());

        Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED");
        // The broadcast carries one raw PDU under the "pdus" extra, as Telephony SMS_RECEIVED
        // intents do, with the code inside the message text.
        sms.putExtra("pdus", new Object[]{pdu("Your code: " + code)});
        RuntimeEnvironment.getApplication().sendBroadcast(sms);
        idle();
        // The screen takes the code out of the SMS, fills the input and submits without a click,
        // which then opens MainActivity.
        assertEquals(code, screen.codeInput.getText().toString());
        assertOpens(MainActivity.class, screen);
        assertEquals(server.user("09120000300").token, prefs().getString("RefLoginToken", ""));
    }

    /** A GSM SMS-DELIVER PDU from "1234" with the text in UCS-2. */
    static byte[] pdu(String body) throws Exception {
        // UTF-16BE yields two bytes per char, so "Your code: 12345" (16 chars) is 32 bytes.
        byte[] text = body.getBytes("UTF-16BE");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The header ends with the text length as one byte; the cast keeps only the low eight
        // bits, so bodies here stay short.
        out.write(new byte[]{0x00, 0x04, 0x04, (byte) 0x81, 0x21, 0x43, 0x00, 0x08, 0x42, 0x10, 0x30, 0x11, 0x00, 0x00, 0x00, (byte) text.length});
        out.write(text);
        return out.toByteArray();
    }

    @Test
    public void accountOnAnotherPhoneMovesThroughChangeMobile() {
        // The account's stored MAC is "old-phone", which differs from the device's G.macAddress,
        // so login must go through the changeMobile operation.
        account("09120000400", 9400, "old-phone");
        LoginActivity login = login();
        clickLogin(login, "09120000400", "");
        Intent intent = nextStarted(login);
        assertEquals("changeMobile", intent.getStringExtra("operation"));
        SubmitVerificationCodeActivity screen = Robolectric.buildActivity(SubmitVerificationCodeActivity.class, intent).setup().get();
        submit(screen, server.lastCodeFor("09120000400"));
        assertOpens(MainActivity.class, screen);
        // After verification the server holds this device's MAC for the account.
        assertEquals(G.macAddress, server.user("09120000400").macAddress);
    }

    @Test
    public void codeScreenClosesAfterThreeMinutes() {
        // The screen is opened directly rather than from login, so the number login would have
        // saved is written to prefs first.
        prefs().edit().putString("RefMobileNumber", "09120000500").commit();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SubmitVerificationCodeActivity.class).putExtra("operation", "login");
        SubmitVerificationCodeActivity screen = Robolectric.buildActivity(SubmitVerificationCodeActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        // After 60 s the counter reads 120 (give or take 1), so it counts down from about 180
        // seconds.
        assertEquals(120, Integer.parseInt(screen.counterText.getText().toString()), 1);
        assertFalse(screen.isFinishing());
        // Another 121 s brings the total to 181 s, past the three minutes, so the screen must have
        // finished itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(121));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void savedTokenLogsInWithoutCodeAndStaleTokenIsForgotten() throws Exception {
        // The account's MAC matches this device, so the saved token alone can sign in.
        BackendServer.User user = account("09120000600", 9600, G.macAddress);
        user.token = "token-9600";
        user.name = "Ali";
        prefs().edit().putString("RefLoginToken", "token-9600").commit();
        // The SMS log size is taken first so the test can show that token login sends no code.
        int sms = server.smsLog.size();
        SplashScreenActivity splash = splash();
        assertOpens(MainActivity.class, splash);
        assertEquals("Ali", BaseActivity.userName);
        assertEquals(9600, BaseActivity.wordCount);
        assertEquals(server.content.getJSONArray("words").length(), storedWords());
        assertEquals(sms, server.smsLog.size());
        // the champion book picker leaves out book 5, whose package is not bought
        BaseActivity.selectedGame = 1;
        StatisticBooksActivity champion = Robolectric.buildActivity(StatisticBooksActivity.class).setup().get();
        // Four books remain in the picker once book 5 is left out.
        assertEquals(4, champion.books.size());
        assertFalse(champion.books.contains(BookItem.findById("5")));

        prefs().edit().putString("RefLoginToken", "no-such-token").commit();
        SplashScreenActivity stale = splash();
        assertOpens(LoginActivity.class, stale);
        // The default "?" tells a missing key apart from an empty one, so this proves the stale
        // token was overwritten with "" and not just left alone.
        assertEquals("", prefs().getString("RefLoginToken", "?"));
    }
}
