/*
 * Robolectric tests of the home screen, book and category lists, word list, new-content and backup
 * dialogs and statistics, on content imported from a local BackendServer sign-in. Sign-in runs
 * once per class over HTTP and keeps the loginWithToken reply. Before each test that reply is
 * imported again into Realm and BaseActivity statics, running the same import tasks directly on
 * the test thread. Tests start activities, idle the main looper for 300 ms, and follow each
 * started intent with follow(), which checks the target and carries the extras over. Visible
 * texts, list rows and intent extras are then asserted against the imported books, categories and
 * word levels.
 */
package com.selnodex.mehdi.leitner.Pages;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mehdi.selnodex.leitner.Connectivity.R;
import com.selnodex.mehdi.leitner.G;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import data.AppSettingsParser;
import data.BookItem;
import data.WordStore;
import io.realm.Realm;
import server.BackendServer;
import testutil.Wait;
import utils.AppConstants;
import uk.co.deanwild.materialshowcaseview.MaterialShowcaseView;

/** Issue 5, jobs 1-5: home, books list, category lists, word list and statistics, on the content the sign-in imports. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1200dp")
public class HomeBooksTest {
    /**
     * The key the server stores this user under, used both in sign-in calls and in server.user.
     */
    static final String MOBILE = "09120000505@com.mehdi.selnodex.leitner.Connectivity";
    static BackendServer server;
    /**
     * The loginWithToken reply, shared by every test; each test imports from it again rather than
     * changing it.
     */
    static JSONObject reply;

    /** Signs a user in on the backend stand-in (12 tokens, words 1:0, 2:8, 3:2, 13:3, 45:3 backed up), every book new. */
    @BeforeClass
    public static void signIn() throws Exception {
        server = testutil.Backend.server();
        // The verification code is read straight from the server with lastCodeFor, so sign-in
        // completes inside the test.
        call("loginWithMobileRecieveCode", "mobile_number", MOBILE, "mac_address", "m1");
        String token = call("submitVerificationCodeLogin", "mobile_number", MOBILE, "code", server.lastCodeFor(MOBILE),
                "mac_address", "m1").getString("token");
        BackendServer.User user = server.user(MOBILE);
        // Set after sign-in but before loginWithToken, so its reply carries these tokens and
        // backed-up words.
        user.tokens = 12;
        user.backupWords = new JSONArray();
        for (int[] w : new int[][]{{1, 0}, {2, 8}, {3, 2}, {13, 3}, {45, 3}})
            user.backupWords.put(new JSONObject().put("a", "" + w[0]).put("b", "" + w[1]).put("c", "0").put("d", "0"));
        reply = call("loginWithToken", "Authorization", token, "mac_address", "m1", "version", "9.0",
                "word_last_update_date", "2000-01-01 00:00:00", "new_content_update_date", "2000-01-01 00:00:00");
    }

    static JSONObject call(String task, String... kv) throws Exception {
        StringBuilder q = new StringBuilder();
        // kv alternates key and value: the first pair gets "?", the rest "&", and values are
        // URL-encoded; an odd count throws.
        for (int i = 0; i < kv.length; i += 2)
            q.append(i == 0 ? "?" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
        HttpURLConnection c = (HttpURLConnection) new URL(server.getBaseUrl() + "/" + task + q).openConnection();
        // A non-2xx reply makes getInputStream throw, so a failed call fails the class setup.
        try (InputStream in = c.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), "UTF-8"));
        }
    }

    /** The sign-in import as SubmitVerificationCodeActivity.handleLoginResponse runs it. */
    @Before
    public void importContent() throws Exception {
        // Realm is emptied and refilled so tests that clear words leave nothing changed for the
        // next one.
        WordStore.clearAll(Realm.getDefaultInstance());
        WordStore.saveUserWords(Realm.getDefaultInstance(), WordStore.parseUserWords(reply.getJSONArray("userWords")));
        // Tasks run synchronously, in this order, on the test thread.
        for (Runnable task : new Runnable[]{new CategoriesTask(reply), new LessonsTask(reply), new RelationsTask(reply),
                new SimilarsTask(reply), new ListeningReadingTask(reply), new WordsTask(reply), new LessonStatesTask(reply)})
            task.run();
        WordStore.setWordsCount(reply);
        BaseActivity.userTokens = reply.getInt("user_tokens");
        BaseActivity.appSettingsParser = AppSettingsParser.parse(reply.getJSONObject("appSettings"));
        BaseActivity.selectedGame = 4;
        PreferenceManager.getDefaultSharedPreferences(G.context).edit().putString("RefLoginToken", reply.getString("token"))
                .putString("RefReviewedBooks", "11,5,4,6,2,1").putLong("RefLastBackUpDataDate", System.currentTimeMillis()).commit();
        AppConstants.lastBackUpDataDate = System.currentTimeMillis();
        // Reset so getLatestAlertDialog only reports dialogs opened by this test.
        ShadowAlertDialog.reset();
    }

    /** The imported tree stays in statics: leave no new-book ids behind for other classes. */
    @After
    public void forgetNewBooks() {
        BookItem.newBookIds.clear();
    }

    static void idle() {
        // Runs tasks already posted and any delayed ones that fall due within 300 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    static <T extends Activity> T start(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    static <T extends Activity> T follow(Activity from, Class<T> type, String parentCategoryId) {
        // getNextStartedActivity consumes the intent, so each started activity can be followed
        // once; a missing intent throws here.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        if (parentCategoryId != null) assertEquals(parentCategoryId, intent.getStringExtra("parentCategoryId"));
        return start(type, intent);
    }

    /** The view showing exactly this text. */
    static View byText(Activity activity, int text) {
        ArrayList<View> found = new ArrayList<>();
        // findViewsWithText matches substrings regardless of case, so the loop keeps only an exact
        // match.
        activity.getWindow().getDecorView().findViewsWithText(found, activity.getString(text), View.FIND_VIEWS_WITH_TEXT);
        for (View v : found) if (((TextView) v).getText().toString().equals(activity.getString(text))) return v;
        throw new AssertionError("no view shows " + activity.getString(text));
    }

    /** The clickable card around a text of the home screen. */
    static View button(Activity activity, int text) {
        return (View) byText(activity, text).getParent();
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    static List<String> rows(RecyclerView list, int textId) {
        ArrayList<String> texts = new ArrayList<>();
        // Only laid-out children are read; the class's 1200dp height keeps the rows on screen.
        for (int i = 0; i < list.getChildCount(); i++) texts.add(text(list.getChildAt(i), textId));
        return texts;
    }

    static View row(RecyclerView list, int textId, String title) {
        for (int i = 0; i < list.getChildCount(); i++)
            if (text(list.getChildAt(i), textId).equals(title)) return list.getChildAt(i);
        throw new AssertionError("no row " + title + " in " + rows(list, textId));
    }

    @Test
    public void homeShowsTokensLeitnerCountAndTheNewestReviewedBooksOrTheHint() {
        BookItem.newBookIds.clear();
        // The controller is kept to pause and resume the same page later.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity home = controller.get();
        idle();
        // No new book ids and a fresh backup time: no dialog opens.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("12", home.tokenCountText.getText().toString());
        // Four of the five backed-up words, all but the level-8 one, which the word list marks
        // finished.
        assertEquals("4", home.leitnerCountText.getText().toString());
        ViewGroup overview = home.reviewedBooksOverview;
        assertEquals(5, overview.getChildCount());
        List<String> names = new ArrayList<>();
        for (int i = 0; i < 5; i++) names.add(((TextView) overview.getChildAt(i).findViewWithTag("txt_bookName")).getText().toString());
        assertEquals(Arrays.asList("Essential Words", "Everyday Listening", "Learn English", "Short Readings", "Advanced Words"), names);
        View first = overview.getChildAt(0);
        assertEquals("4/18", ((TextView) first.findViewWithTag("txt_categoryProgress")).getText().toString());
        ProgressBar reviewed = first.findViewWithTag("progressBar_categoryProgressReviewed");
        ProgressBar learned = first.findViewWithTag("progressBar_categoryProgressLearned");
        // The first reviewed book: 4 of 18 words reviewed, 1 learned.
        assertEquals(Arrays.asList(18, 4, 18, 1), Arrays.asList(reviewed.getMax(), reviewed.getProgress(), learned.getMax(), learned.getProgress()));
        assertEquals(View.GONE, home.reviewToSeeResultsText.getVisibility());

        // The reviewed-books list opens from the overview's link, a card opens its book (review mode).
        home.goToReviewBooksText.performClick();
        assertTrue(shadowOf(home).getNextStartedActivity().getBooleanExtra("shouldShowReviewedBooks", false));
        // The fifth card, the last book, opens its categories with parent "5".
        overview.getChildAt(4).performClick();
        follow(home, CategoryListType2Activity.class, "5");

        // No reviewed book: the hint instead of the overview.
        PreferenceManager.getDefaultSharedPreferences(G.context).edit().putString("RefReviewedBooks", "").commit();
        // Resuming reads the reviewed-books list again; now empty, it shows the hint and hides the
        // overview.
        controller.pause().resume();
        assertEquals(View.VISIBLE, home.reviewToSeeResultsText.getVisibility());
        assertEquals(View.GONE, overview.getVisibility());

        home.findViewById(R.id.txt_tokenIntroduction).performClick();
        follow(home, TokenIntroductionActivity.class, null);
    }

    @Test
    public void newContentDialogGroupsTheNewBooksByCategoryAndDismissCloses() {
        // The new book ids set by the import are kept, so the new-content dialog opens.
        start(MainActivity.class, null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Container id, list id and expected count; 0 means a hidden container and a null or empty
        // adapter.
        int[][] groups = {{R.id.linear_book, R.id.recycler_book, 2}, {R.id.linear_listening, R.id.recycler_listening, 1},
                {R.id.linear_reading, R.id.recycler_reading, 1}, {R.id.linear_grammar, R.id.recycler_grammar, 0},
                {R.id.linear_learnEnglish, R.id.recycler_learnEnglish, 1}};
        for (int[] g : groups) {
            assertEquals(g[2] > 0 ? View.VISIBLE : View.GONE, dialog.findViewById(g[0]).getVisibility());
            RecyclerView.Adapter<?> adapter = ((RecyclerView) dialog.findViewById(g[1])).getAdapter();
            assertEquals(g[2], adapter == null ? 0 : adapter.getItemCount());
        }
        dialog.findViewById(R.id.btn_dismissDialog).performClick();
        idle();
        assertFalse(dialog.isShowing());
        // Seen: the home screen created again shows no dialog.
        ShadowDialog.reset();
        start(MainActivity.class, null);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void backupReminderNeedsADaySinceTheLastBackupAndLeitnerWords() {
        BookItem.newBookIds.clear();
        // 49 hours back; the reminder message is expected to carry "2".
        AppConstants.lastBackUpDataDate = System.currentTimeMillis() - Duration.ofHours(49).toMillis();
        MainActivity home = start(MainActivity.class, null);
        AlertDialog reminder = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(reminder.isShowing());
        assertEquals(home.getString(R.string.dialog_activity_main_should_back_up_data_desc, "2"), shadowOf(reminder).getMessage().toString());
        assertEquals(home.getString(R.string.btn_back_up), reminder.getButton(AlertDialog.BUTTON_NEUTRAL).getText().toString());

        // Less than a day: none.
        ShadowAlertDialog.reset();
        AppConstants.lastBackUpDataDate = System.currentTimeMillis() - Duration.ofHours(23).toMillis();
        start(MainActivity.class, null);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // A week, but no Leitner words: none.
        WordStore.clearAll(Realm.getDefaultInstance());
        AppConstants.lastBackUpDataDate = System.currentTimeMillis() - Duration.ofDays(7).toMillis();
        start(MainActivity.class, null);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void homeButtonsOpenTheBooksOfTheirTypeWithCoversAndTheBooksRouteAsTheCodeDoes() {
        BookItem.newBookIds.clear();
        MainActivity home = start(MainActivity.class, null);

        button(home, R.string.activity_main_books_txt).performClick();
        BooksActivity books = follow(home, BooksActivity.class, null);
        RecyclerView covers = books.findViewById(R.id.discreteScrollView_book);
        assertEquals(Arrays.asList("Essential Words", "Advanced Words"), rows(covers, R.id.txt_bookName));
        assertEquals("Essential Words", books.titleView.getText().toString());
        File cover = new File(BaseActivity.downloadsDir + "/packageImages/1");
        // Waits until the cover is downloaded and bound to the first card's image.
        Wait.until(() -> cover.length() > 0 && ((ImageView) covers.getChildAt(0).findViewById(R.id.img_book)).getDrawable() != null);
        // Start learning on book 1 (three word categories): category list type 2.
        books.findViewById(R.id.btn_start_learning).performClick();
        follow(books, CategoryListType2Activity.class, "1");
        // Book 5 has one category of layout 3: straight to its word list.
        row(covers, R.id.txt_bookName, "Advanced Words").performClick();
        // Book 5's single category has id "51".
        follow(books, WordListActivity.class, "51");

        button(home, R.string.activity_main_listening_txt).performClick();
        books = follow(home, BooksActivity.class, null);
        // The listening button sets currentGameId to the listening type, which changes the route
        // to category lists.
        assertEquals(BookItem.listeningType, BaseActivity.currentGameId);
        assertEquals(Arrays.asList("Everyday Listening"), rows(books.bookRecyclerView, R.id.txt_bookName));
        books.findViewById(R.id.btn_start_learning).performClick();
        follow(books, CategoryListType2Activity.class, "2");

        button(home, R.string.activity_main_learn_english_txt).performClick();
        books = follow(home, BooksActivity.class, null);
        assertEquals(Arrays.asList("Learn English"), rows(books.bookRecyclerView, R.id.txt_bookName));
        books.findViewById(R.id.btn_start_learning).performClick();
        follow(books, LearnEnglishCategoriesActivity.class, "3");
    }

    @Test
    public void categoryListsShowTheChildrenOfTheirParentAndOpenWordListsUnitsAndExercises() {
        // Game id 0 takes the word-book path through the type-2 list.
        BaseActivity.currentGameId = 0;
        CategoryListType2Activity words = start(CategoryListType2Activity.class, new Intent().putExtra("parentCategoryId", "1"));
        assertEquals("Essential Words", text(words.getWindow().getDecorView(), R.id.txt_categoryTree));
        assertEquals(Arrays.asList("Fruits", "Animals", "Colours"), rows(words.categoryRecyclerView, R.id.txt_categoryTitle));
        row(words.categoryRecyclerView, R.id.txt_categoryTitle, "Animals").performClick();
        follow(words, WordListActivity.class, "12");

        BaseActivity.currentGameId = BookItem.learnEnglishType;
        // Course list for parent "6"; its only course opens category "3".
        CategoryListType1Activity courses = start(CategoryListType1Activity.class, new Intent().putExtra("parentCategoryId", "6"));
        assertEquals(Arrays.asList("Learn English Basics"), rows(courses.categoryRecyclerView, R.id.txt_categoryTitle));
        courses.categoryRecyclerView.getChildAt(0).performClick();
        follow(courses, LearnEnglishCategoriesActivity.class, "3");

        // Listening lessons: the first tap fetches the lesson's sound clips, the next opens the exercise.
        BaseActivity.currentGameId = BookItem.listeningType;
        CategoryListType2Activity listening = start(CategoryListType2Activity.class, new Intent().putExtra("parentCategoryId", "2"));
        assertEquals(Arrays.asList("At the cafe", "Paying"), rows(listening.categoryRecyclerView, R.id.txt_categoryTitle));
        row(listening.categoryRecyclerView, R.id.txt_categoryTitle, "At the cafe").performClick();
        File clip = new File(BaseActivity.downloadsDir + "/listening/211");
        // Waits until the clip exists and no images.zip remains in the downloads folder.
        Wait.until(() -> clip.exists() && !new File(BaseActivity.downloadsDir + "/images.zip").exists());
        // The first tap only fetches clips; no activity starts yet.
        assertNull(shadowOf(listening).getNextStartedActivity());
        row(listening.categoryRecyclerView, R.id.txt_categoryTitle, "At the cafe").performClick();
        Intent exercise = shadowOf(listening).getNextStartedActivity();
        assertEquals(ListeningTestActivity.class.getName(), exercise.getComponent().getClassName());
        assertEquals("21", exercise.getStringExtra("categoryId"));
    }

    static MaterialShowcaseView tourStep(Activity activity) {
        // Breadth-first walk of the view tree for a visible showcase view; returns null when there
        // is none.
        ArrayList<ViewGroup> open = new ArrayList<>(Arrays.asList((ViewGroup) activity.getWindow().getDecorView()));
        while (!open.isEmpty()) {
            ViewGroup g = open.remove(0);
            if (g instanceof MaterialShowcaseView && g.getVisibility() == View.VISIBLE) return (MaterialShowcaseView) g;
            for (int i = 0; i < g.getChildCount(); i++)
                if (g.getChildAt(i) instanceof ViewGroup) open.add((ViewGroup) g.getChildAt(i));
        }
        return null;
    }

    @Test
    public void wordListShowsEachWordsStatusTheTourOnceAndOpensTheReviewCard() {
        WordListActivity list = start(WordListActivity.class, new Intent().putExtra("parentCategoryId", "11"));
        assertEquals("Essential Words > Fruits", text(list.getWindow().getDecorView(), R.id.txt_categoryTree));
        RecyclerView rows = list.recyclerView;
        assertEquals(Arrays.asList("apple", "banana", "orange", "grape", "cherry", "lemon"), rows(rows, R.id.txt_word));
        // Visibility of the not-read, finished and Leitner-level views for the first four rows: in
        // Leitner, finished, in Leitner, unread.
        int[][] shown = {{View.GONE, View.GONE, View.VISIBLE}, {View.GONE, View.VISIBLE, View.GONE},
                {View.GONE, View.GONE, View.VISIBLE}, {View.VISIBLE, View.GONE, View.GONE}};
        for (int i = 0; i < shown.length; i++) {
            View r = rows.getChildAt(i);
            assertEquals(shown[i][0], r.findViewById(R.id.txt_notRead).getVisibility());
            assertEquals(shown[i][1], r.findViewById(R.id.txt_finished).getVisibility());
            assertEquals(shown[i][2], r.findViewById(R.id.relative_leitnerLevel).getVisibility());
        }
        assertEquals("2", text(rows.getChildAt(2), R.id.txt_leitnerLevel));

        // The tour: one step per status, in row order, each once.
        for (int step : new int[]{R.string.tour_word_list_word_status_in_leitner, R.string.tour_word_list_word_status_finished,
                R.string.tour_word_list_word_status_unread}) {
            MaterialShowcaseView shownStep = tourStep(list);
            assertEquals(list.getString(step), shownStep.contentView.getText().toString());
            // Each step must be dismissed and the looper idled before the next one shows.
            shownStep.dismiss();
            idle();
        }
        assertNull(tourStep(list));
        WordListActivity again = start(WordListActivity.class, new Intent().putExtra("parentCategoryId", "11"));
        // A second page opened on the same category shows no tour.
        assertNull(tourStep(again));

        again.recyclerView.getChildAt(2).performClick();
        Intent review = shadowOf(again).getNextStartedActivity();
        assertEquals(WordReviewActivity.class.getName(), review.getComponent().getClassName());
        // The third row opens its review card with category "11" and word id "3".
        assertEquals(Arrays.asList("11", "3"), Arrays.asList(review.getStringExtra("categoryId"), review.getStringExtra("wordId")));
    }

    static List<String> levels(StatisticsActivity stats) {
        List<String> counts = new ArrayList<>();
        // Unread count first, then levels 0 to 8.
        for (TextView t : new TextView[]{stats.unreadText, stats.level0Text, stats.level1Text, stats.level2Text, stats.level3Text,
                stats.level4Text, stats.level5Text, stats.level6Text, stats.level7Text, stats.level8Text})
            counts.add(t.getText().toString());
        return counts;
    }

    @Test
    public void statisticsCountTheWordsOfEveryLevelForAllWordsOrOneBook() {
        BookItem.newBookIds.clear();
        MainActivity home = start(MainActivity.class, null);
        home.statisticsButton.performClick();
        StatisticBooksActivity books = follow(home, StatisticBooksActivity.class, null);
        assertEquals(View.VISIBLE, books.findViewById(R.id.linear_controls).getVisibility());
        assertEquals(Arrays.asList("Essential Words", "Everyday Listening", "Learn English", "Short Readings", "Advanced Words"),
                rows(books.recyclerView, R.id.txt_bookName));

        byText(books, R.string.statistics_books_btn_view_all).performClick();
        StatisticsActivity all = follow(books, StatisticsActivity.class, null);
        assertEquals("All Words (50)", text(all.getWindow().getDecorView(), R.id.txt_statisticsTitle));
        // The counts sum to the title's 50: 45 unread, level 0: 1, level 2: 1, level 3: 2, level
        // 8: 1, matching the five backed-up words.
        assertEquals(Arrays.asList("45", "1", "0", "1", "2", "0", "0", "0", "0", "1"), levels(all));
        assertEquals(50, all.progressUnread.getMax());
        assertEquals(2, all.progressLevel3.getProgress());

        row(books.recyclerView, R.id.txt_bookName, "Essential Words").performClick();
        StatisticsActivity book = follow(books, StatisticsActivity.class, "1");
        assertEquals("Essential Words (18)", text(book.getWindow().getDecorView(), R.id.txt_statisticsTitle));
        // Book 1 holds four of the backed-up words: 14 unread + 4 = 18, with only one word at
        // level 3.
        assertEquals(Arrays.asList("14", "1", "0", "1", "1", "0", "0", "0", "0", "1"), levels(book));
        assertEquals(18, book.progressLevel8.getMax());
    }
}
