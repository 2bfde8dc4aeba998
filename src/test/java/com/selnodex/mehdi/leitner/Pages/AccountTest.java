/*
 * Robolectric tests of the account screens against one BackendServer shared by the whole class.
 * Before each test, the server's users and transactions are cleared. User 7 is then signed in
 * through a login token in the default preferences, with 50 tokens mirrored into BaseActivity's
 * statics. After each test, the available-package set and the profile state are reset. Activities
 * are started through Robolectric, and the main looper is idled after starts and clicks so that
 * posted work runs. Server replies are awaited with Wait.until before asserting.
 */
package com.selnodex.mehdi.leitner.Pages;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.*;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.*;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;
import com.mehdi.selnodex.leitner.Connectivity.R;
import com.selnodex.mehdi.leitner.G;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.*;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;

import billing.PurchaseHelper;
import data.AppSettingsHolder;
import data.AppSettingsParser;
import data.BookPackage;
import server.BackendServer;
import testutil.Backend;
import testutil.Wait;
import utils.AppConstants;

/** Issue 12: profile, tokens, buying packages, the billing page and contact us. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /**
     * A 24-character value; the profile saves the number only when all 24 have been typed, as the
     * tests below check.
     */
    static final String IBAN = "123456789012345678901234";
    /**
     * Started once for the class; each test relies on signIn to empty it of users and
     * transactions.
     */
    static BackendServer server;
    BackendServer.User me;
    /**
     * The Robolectric application, used for preferences, strings and the clipboard.
     */
    Context app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startServer() {
        server = Backend.server();
    }

    /** Signed in as user 7 with 50 tokens, as the sign-in leaves the app. */
    @Before
    public void signIn() throws Exception {
        // The server's records are emptied first; the User object is kept as me so tests can read
        // and change its name and token balance directly.
        server.users.clear();
        server.transactions.clear();
        (me = user(7, "ali", "tok-ali")).tokens = 50;
        // Clearing before putting the login token keeps a saved number or owner name from an
        // earlier test out of this one.
        prefs().edit().clear().putString("RefLoginToken", "tok-ali").commit();
        BaseActivity.userTokens = 50;
        BaseActivity.wordCount = 7;
        BaseActivity.userName = "ali";
        BaseActivity.appSettingsParser = AppSettingsParser.parse(server.content.getJSONObject("appSettings"));
        // fixed when the class loads, maybe by an earlier test with another server
        ProfileActivity.updateUserNameUrl = G.serverUrl + "/updateUserName";
        ProfileActivity.spendTokensUrl = G.serverUrl + "/spendTokens";
        // The language is set to "en", so two-part texts such as "Referral|…" show their English
        // part.
        AppConstants.language = "en";
    }

    @After
    public void closeStore() {
        BookPackage.availablePackages = new HashSet<>();
        // Puts back profileState 1, since one test sets 0 to hide the profile entry.
        AppSettingsHolder.getInstance().profileState = 1;
    }

    static BackendServer.User user(int id, String name, String token) {
        BackendServer.User u = new BackendServer.User();
        u.id = id;
        u.name = name;
        u.token = token;
        // The server keys users by a mobile number built from the id, so each id gets its own
        // entry.
        server.users.put(u.mobile = "0912000000" + id, u);
        return u;
    }

    SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(app);
    }

    static void idle() {
        // Runs the tasks queued on the main thread, so clicks and starts have taken effect before
        // the next line.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static String dialogMessage() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    static <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup() takes the activity through create, start and resume before it is returned.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    /** The profile, opened from the drawer. */
    static ProfileActivity profile() {
        // The profile is reached the way a user would reach it: by clicking the drawer entry on
        // another screen and starting the intent that the click recorded.
        ContactUsActivity host = start(ContactUsActivity.class, null);
        host.findViewById(R.id.linear_profile).performClick();
        return start(ProfileActivity.class, shadowOf(host).getNextStartedActivity());
    }

    static void type(EditText edit, String chars) {
        // Appends one character at a time so the text watchers see each intermediate value, as
        // with real typing.
        for (char c : chars.toCharArray()) edit.append("" + c);
    }

    static int background(View v) {
        // The drawable resource the background was made from, used to tell the red check button
        // from the green one.
        return shadowOf(v.getBackground()).getCreatedFromResId();
    }

    static void rename(ProfileActivity p, String name) {
        p.findViewById(R.id.img_changeUserName).performClick();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog's only EditText is found by searching its view tree.
        QuizzesTest.find(d.getWindow().getDecorView(), EditText.class, new ArrayList<>()).get(0).setText(name);
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void profileShowsTheAccountCopiesTheCodeAndRenames() {
        // With profileState 0 the drawer entry is hidden.
        AppSettingsHolder.getInstance().profileState = 0;
        assertEquals(View.GONE, start(ContactUsActivity.class, null).findViewById(R.id.linear_profile).getVisibility());
        AppSettingsHolder.getInstance().profileState = 1;
        ProfileActivity p = profile();
        assertEquals("Welcome, ali", text(p, R.id.txt_userName));
        assertEquals("Your referral code: 7", text(p, R.id.txt_referralCode).trim());
        assertEquals("50", text(p, R.id.txt_tokenCount));
        assertEquals(p.getString(R.string.activity_profile_referral_hint_txt, "20", "10"), text(p, R.id.txt_coinHints));

        p.findViewById(R.id.img_copyToClipboard).performClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("7", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(p.getString(R.string.toast_referral_code_copied), ShadowToast.getTextOfLatestToast());

        user(8, "reza", "tok-reza");
        rename(p, "Reza");
        // A name that differs from user 8's only in case counts as taken, and the server refuses
        // it.
        Wait.until(() -> p.getString(R.string.toast_user_name_already_exists).equals(ShadowToast.getTextOfLatestToast()));
        // The refused rename leaves the server's record unchanged.
        assertEquals("ali", me.name);
        rename(p, "sara");
        Wait.until(() -> "Welcome, sara".equals(text(p, R.id.txt_userName)));
        assertEquals("sara", me.name);
        assertEquals(p.getString(R.string.toast_user_name_changed_successfully), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void ibanAndOwnerAreCheckedAndSavedAsTyped() {
        ProfileActivity p = profile();
        EditText iban = p.findViewById(R.id.edt_shebaNumber), owner = p.findViewById(R.id.edt_shebaOwnerName);
        // checked by hand with nothing typed: both fail
        p.findViewById(R.id.img_checkShebaNumber).performClick();
        assertEquals(p.getString(R.string.error_profile_activity_not_valid_sheba_owner_name), ShadowToast.getTextOfLatestToast());
        // A failed check turns the check button red.
        assertEquals(R.drawable.bg_red_gradient_button, background(p.checkShebaButton));
        type(owner, "Ali");
        // Typing the owner name checks the fields again; now only the empty number fails.
        assertEquals(p.getString(R.string.error_profile_activity_not_valid_sheba_number), ShadowToast.getTextOfLatestToast());
        type(iban, IBAN.substring(0, 23));
        assertEquals(p.getString(R.string.error_profile_activity_not_valid_sheba_number),
                ((TextInputLayout) p.findViewById(R.id.inputLayoutShebaNumber)).getError().toString());
        // 23 characters are not enough, so nothing is saved yet.
        assertEquals("", prefs().getString("RefUserShebaNumber", ""));
        // the 24th digit saves all 24, with the owner name as typed
        type(iban, IBAN.substring(23));
        assertEquals(IBAN, prefs().getString("RefUserShebaNumber", ""));
        assertEquals("Ali", prefs().getString("RefShebaOwnerName", ""));
        assertEquals(IBAN, AppConstants.shebaNumber);
        assertEquals(R.drawable.bg_green_gradient_button, background(p.checkShebaButton));
        // Later edits to the owner name are saved at each change.
        type(owner, " Rezaei");
        assertEquals("Ali Rezaei", prefs().getString("RefShebaOwnerName", ""));
        // an emptied owner name is an error and keeps what was saved
        owner.setText("");
        // The error shows on the owner field while the saved name stays as it was.
        assertEquals(p.getString(R.string.error_profile_activity_not_valid_sheba_owner_name),
                ((TextInputLayout) p.findViewById(R.id.inputLayoutShebaOwnerName)).getError().toString());
        assertEquals("Ali Rezaei", prefs().getString("RefShebaOwnerName", ""));
    }

    @Test
    public void spendingTokensChecksTheAmountAndLowersTheBalance() throws Exception {
        prefs().edit().putString("RefUserShebaNumber", IBAN).putString("RefShebaOwnerName", "Ali Rezaei").commit();
        ProfileActivity p = profile();
        EditText amount = p.findViewById(R.id.edt_tokenAmount);
        TextInputLayout amountLayout = p.findViewById(R.id.inputLayoutTokenAmount);
        // 100 is above the balance of 50 and 10 is below the minimum of 20, so both show the range
        // error and a claim only gets the fill-all-fields toast.
        for (String wrong : new String[]{"100", "10"}) {
            amount.setText(wrong);
            assertEquals(p.getString(R.string.error_min_and_max_coin_amount, "20", "50"), amountLayout.getError().toString());
            p.claimCoinsButton.performClick();
            assertEquals(p.getString(R.string.toast_profile_activity_fill_all_fields), ShadowToast.getTextOfLatestToast());
        }
        amount.setText("30");
        assertEquals(R.drawable.bg_green_gradient_button, background(p.claimCoinsButton));
        p.claimCoinsButton.performClick();
        // 30 spent from 50 leaves 20, shown once the server has answered.
        Wait.until(() -> "20".equals(text(p, R.id.txt_tokenCount)));
        assertEquals(20, me.tokens);
        assertEquals(20, BaseActivity.userTokens);
        // The recorded spend carries the amount and the saved number and owner name.
        JSONObject spent = server.transactions.get(0);
        assertEquals(30, spent.getInt("token_amount"));
        assertEquals(IBAN, spent.getString("sheba_number"));
        assertEquals("Ali Rezaei", spent.getString("sheba_owner_name"));
        assertEquals(p.getString(R.string.dialog_successfully_spent_tokens_desc), dialogMessage());

        // the server checks the amount against its own balance
        me.tokens = 5;
        // The screen still shows 20 while the server holds 5, so a request for 20 passes the
        // screen's check and the server refuses it.
        amount.setText("20");
        p.claimCoinsButton.performClick();
        Wait.until(() -> p.getString(R.string.toast_user_token_amount_not_valid).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("20", text(p, R.id.txt_tokenCount));
        // The refused request adds no transaction.
        assertEquals(1, server.transactions.size());

        // below the minimum nothing can be spent
        BaseActivity.userTokens = 15;
        // A balance of 15 is under the minimum of 20, so a freshly opened profile disables the
        // amount field and a claim only shows the minimum toast.
        ProfileActivity poor = profile();
        assertFalse(poor.tokenAmountInput.isEnabled());
        poor.claimCoinsButton.performClick();
        assertEquals(p.getString(R.string.error_min_coin_amount, "20"), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tokenIntroductionShowsTheSettingsAndOpensTheProfile() {
        TokenIntroductionActivity t = start(TokenIntroductionActivity.class, null);
        assertEquals(t.getString(R.string.activity_token_introduction_txt_token_price, "1000", "1"), text(t, R.id.txt_currentTokenPrice));
        assertEquals(t.getString(R.string.activity_token_introduction_txt_referral_token_count, "10", "5"), text(t, R.id.txt_referralTokenCount));
        assertEquals("50", text(t, R.id.txt_tokenCount));
        t.findViewById(R.id.btn_goToProfile).performClick();
        assertEquals(ProfileActivity.class.getName(), shadowOf(t).getNextStartedActivity().getComponent().getClassName());
        // Opening the profile also finishes the introduction screen.
        assertTrue(t.isFinishing());
    }

    @Test
    public void tokenListsShowTransactionsNoneOrTheError() throws Exception {
        TokenSpentDetailsActivity spent = start(TokenSpentDetailsActivity.class, null);
        // With no transactions, both lists show their empty layout.
        Wait.until(() -> spent.noTransactionsLayout.getVisibility() == View.VISIBLE);
        TokenDistributionDetailActivity got = start(TokenDistributionDetailActivity.class, null);
        Wait.until(() -> got.noTransactionsLayout.getVisibility() == View.VISIBLE);

        // One spent and one distributed transaction for user 7; the lists should show the amount,
        // the paid state and, with language "en", the description's part before the bar.
        server.transactions.add(new JSONObject().put("kind", "spent").put("user_id", 7).put("token_amount", 30)
                .put("sheba_number", IBAN).put("is_paid", 1).put("date", "2024-03-01"));
        server.transactions.add(new JSONObject().put("kind", "distributed").put("user_id", 7).put("token_amount", 10)
                .put("description", "Referral|معرفی").put("date", "2024-03-02"));
        TokenSpentDetailsActivity spent2 = start(TokenSpentDetailsActivity.class, null);
        Wait.until(() -> spent2.adapter != null);
        View row = row(spent2.recyclerView);
        assertEquals("30", ((TextView) row.findViewById(R.id.txt_tokenAmount)).getText().toString());
        assertEquals(spent2.getString(R.string.token_spent_state_paid), ((TextView) row.findViewById(R.id.txt_state)).getText().toString());
        TokenDistributionDetailActivity got2 = start(TokenDistributionDetailActivity.class, null);
        Wait.until(() -> got2.adapter != null);
        assertEquals("Referral", ((TextView) row(got2.recyclerView).findViewById(R.id.txt_description)).getText().toString());

        // not signed in: the error status
        prefs().edit().putString("RefLoginToken", "stale").commit();
        // With an unknown login token the server answers with an error, shown as a dialog and the
        // try-again layout.
        TokenSpentDetailsActivity failed = start(TokenSpentDetailsActivity.class, null);
        Wait.until(() -> failed.tryAgainLayout.getVisibility() == View.VISIBLE);
        assertEquals(failed.getString(R.string.dialog_something_went_wrong_desc), dialogMessage());
        prefs().edit().putString("RefLoginToken", "tok-ali").commit();
        // With the token restored, retrying loads the list and hides the try-again layout.
        failed.fetchDataButton.performClick();
        Wait.until(() -> failed.adapter != null);
        assertEquals(View.GONE, failed.tryAgainLayout.getVisibility());
        prefs().edit().putString("RefLoginToken", "stale").commit();
        // Old dialogs are reset so the wait below sees only the dialog of the next screen.
        ShadowDialog.reset();
        TokenDistributionDetailActivity failed2 = start(TokenDistributionDetailActivity.class, null);
        Wait.until(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals(failed2.getString(R.string.dialog_something_went_wrong_desc), dialogMessage());
        // On failure the adapter is never set.
        assertNull(failed2.adapter);
    }

    static View row(RecyclerView list) {
        idle();
        // Idling first lets the RecyclerView lay out, so a holder for the first row exists.
        return list.findViewHolderForAdapterPosition(0).itemView;
    }

    /**
     * A package record whose title has two parts split by '|', whose price is 1000 times its id,
     * with no books, and that is owned only for id 1.
     */
    static JSONObject pack(int id, int parent, int level, int type, String productId) throws Exception {
        return new JSONObject().put("id", id).put("parentId", parent).put("level", level).put("packageType", type)
                .put("productId", productId).put("title", "Pack " + id + "|بسته").put("price", 1000 * id)
                .put("books", new JSONArray()).put("owned", id == 1);
    }

    static Button buyButton(BuyPackagesActivity list, int position) {
        idle();
        return list.packageRecyclerView.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.btn_buyPackage);
    }

    /** Starts buying package 11 from the list and answers the store's purchase screen with resultCode. */
    static void buy(BuyPackagesActivity list, int resultCode) {
        // Position 1 of the child list is package 11, since package 12 is listed first.
        buyButton(list, 1).performClick();
        idle();
        // The buy click starts the store screen for a result; its intent carries the product id,
        // and the result given here stands in as the store's answer.
        Intent store = shadowOf(list).getNextStartedActivityForResult().intent;
        assertEquals("p11", store.getStringExtra("productId"));
        shadowOf(list).receiveResult(store, resultCode, new Intent());
        idle();
    }

    @Test
    public void packageTreeIsBrowsedAndPurchasesStayUnpaid() throws Exception {
        BookPackage.availablePackages = new HashSet<>();
        // Loads a tree of four packages: 1 and 10 at level 0, and 11 and 12 under 10; only package
        // 1 is owned.
        new SimilarsTask(new JSONObject().put("packages", new JSONArray().put(pack(1, 0, 0, 1, "p1"))
                .put(pack(10, 0, 0, 2, "p10")).put(pack(11, 10, 1, 1, "p11")).put(pack(12, 10, 1, 2, "p12")))).run();
        AppSettingsHolder.getInstance().billingKey = "key";
        PurchaseHelper.instance = new PurchaseHelper();
        // Owned products and the awaiting count start empty, so the checks below see only this
        // test's purchases.
        s7.i_2.ownedProducts.clear();
        BuyPackagesActivity.await_confirmation_number = 0;

        BuyPackagesActivity top = start(BuyPackagesActivity.class, null);
        assertEquals(app.getString(R.string.btn_view_packages), buyButton(top, 0).getText().toString());
        assertEquals(View.GONE, buyButton(top, 1).getVisibility());  // package 1, owned, after type 2
        buyButton(top, 0).performClick();
        Intent down = shadowOf(top).getNextStartedActivity();
        assertEquals("10", down.getStringExtra("parent_package_id"));
        new File(BaseActivity.downloadsDir, "packageImages").mkdirs();
        new File(BaseActivity.downloadsDir, "packageImages/12").createNewFile();  // book 12's cover, no package's
        BuyPackagesActivity list = start(BuyPackagesActivity.class, down);
        assertNull(((ImageView) row(list.packageRecyclerView).findViewById(R.id.img_package)).getDrawable());
        // Type 2 packages come before type 1 ones, so 12 is listed before 11.
        assertEquals(12, list.packages.get(0).id);
        assertEquals(11, list.packages.get(1).id);

        buy(list, Activity.RESULT_CANCELED);
        // A cancelled purchase shows no toast.
        assertNull(ShadowToast.getTextOfLatestToast());
        buy(list, Activity.RESULT_OK);
        assertEquals(app.getString(R.string.toast_purchase_failed), ShadowToast.getTextOfLatestToast());
        // An OK result that the store did not confirm counts as a failure: nothing waits for
        // confirmation and nothing is owned.
        assertEquals(0, BuyPackagesActivity.await_confirmation_number);
        assertTrue(s7.i_2.ownedProducts.isEmpty());
        // only a test's own call lets the store confirm a purchase; it then awaits the server
        s7.i_2.allowPurchaseForTest("p11");
        buy(list, Activity.RESULT_OK);
        assertEquals(1, BuyPackagesActivity.await_confirmation_number);
        // The success toast fills {x} with 1; the app then opens the main screen with package 11
        // marked available.
        assertEquals(app.getString(R.string.toast_successful_token_purchase).replace("{x}", "1"), ShadowToast.getTextOfLatestToast());
        assertEquals(MainActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
        assertTrue(BookPackage.availablePackages.contains(11));

        // one package shown by id: a type-2 package comes with package 1; back goes one level up
        Intent one = new Intent(app, BuyPackagesActivity.class).putExtra("package_id", "12");
        BuyPackagesActivity single = start(BuyPackagesActivity.class, one);
        assertEquals(2, single.packages.size());
        assertEquals(1, single.packages.get(1).id);
        single.onBackPressed();
        // Back from package 12 opens the list of its parent, package 10.
        assertEquals("10", shadowOf(single).getNextStartedActivity().getStringExtra("parent_package_id"));
    }

    static View byText(Activity a, String label) {
        ArrayList<View> found = new ArrayList<>();
        a.getWindow().getDecorView().findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
        // findViewsWithText matches any view whose text contains the label, ignoring case, so an
        // exact comparison picks the right one.
        for (View v : found) if (((TextView) v).getText().toString().equals(label)) return v;
        throw new AssertionError(label);
    }

    @Test
    public void billingPageReportsTheUnpaidAnswers() {
        AppSettingsHolder.getInstance().billingKey = "key";
        TestActivity t = start(TestActivity.class, null);
        // With a billing key set, the test page connects to billing when it starts.
        assertEquals("Billing connected", ShadowToast.getTextOfLatestToast());
        byText(t, "Purchase").performClick();
        assertEquals("Purchase of 2 started", ShadowToast.getTextOfLatestToast());
        shadowOf(t).receiveResult(shadowOf(t).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent());
        // The store did not confirm this purchase, so it is reported as failed.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Purchase failed"));
        byText(t, "Purchased products").performClick();
        idle();
        assertEquals("Purchased products: none", ShadowToast.getTextOfLatestToast());
        byText(t, "Dynamic price token").performClick();
        Wait.until(() -> ShadowToast.getTextOfLatestToast().startsWith("Price token"));
        // Signed in, the price token is lowercase hex; with an unknown login token the server
        // answers with status 404.
        assertTrue(ShadowToast.getTextOfLatestToast().matches("Price token: [0-9a-f]+"));
        prefs().edit().putString("RefLoginToken", "stale").commit();
        byText(t, "Dynamic price token").performClick();
        Wait.until(() -> ShadowToast.getTextOfLatestToast().equals("No price token (status 404)"));
    }

    @Test
    public void contactUsShowsTheVersionAndOpensTheApps() {
        ContactUsActivity c = start(ContactUsActivity.class, null);
        // The version label is the string resource followed by the app's version number.
        assertEquals(c.getString(R.string.activity_contact_us_app_version_txt) + " 1.36", text(c, R.id.txt_appVersion));
        c.findViewById(R.id.img_appTranslatorWhatsApp).performClick();
        Intent wa = shadowOf(c).getNextStartedActivity();
        // Each contact icon starts a view or dial intent with a fixed address.
        assertEquals(Intent.ACTION_VIEW, wa.getAction());
        assertEquals("https://wa.me/+989000000001/?text=", wa.getDataString());
        c.findViewById(R.id.img_appDeveloperTelegram).performClick();
        assertEquals("http://telegram.me/example_developer", shadowOf(c).getNextStartedActivity().getDataString());
        c.findViewById(R.id.img_appDeveloperPhoneCall).performClick();
        Intent call = shadowOf(c).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals("tel:09000000002", call.getDataString());
        // no app to open the link: the error dialog
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // With checkActivities on, starting an intent that no app can handle throws, and the
        // screen turns that into the not-installed dialog.
        c.findViewById(R.id.img_appTranslatorTelegram).performClick();
        assertEquals(c.getString(R.string.dialog_Telegram_not_installed_desc), dialogMessage());
    }
}
