/*
 * Drives the word review screen, the word card sheet and the Leitner box through Robolectric over
 * a small seeded word store. Each test reseeds in setUp, opens a screen with review, sheetFor or a
 * plain activity build, and advances the main looper before asserting. The seeded words carry
 * meanings, dates and review times derived from their ids, so a test can check which fields a
 * button changed and which it left alone. Static app state, such as the book lists, word levels
 * and flags, is reset in seed so no test depends on what an earlier one left.
 */
package com.selnodex.mehdi.leitner.Pages;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.mehdi.selnodex.leitner.Connectivity.R;

import android.app.AlertDialog;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.webkit.WebView;
import com.wajahatkarim3.easyflipview.EasyFlipView;
import d7.WordCardBottomSheet;
import java.util.ArrayList;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowToast;

import data.BookItem;
import data.Word;
import data.WordStore;

import io.realm.Realm;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTextToSpeech;

import utils.AppConstants;

/** Issue 6, jobs 1-3: review cards, the word card sheet and the Leitner box. */
@RunWith(RobolectricTestRunner.class)
public class LeitnerTest {

    /**
     * Builds an unmanaged Word whose other fields come from its id. For id 3 that gives meaning
     * m3, lastReviewDate 503 and nextReviewTime 903, which later asserts compare against.
     */
    static Word word(int id, String text, String categoryId, int level) {
        Word w = new Word();
        w.id = id;
        w.word = text;
        w.categoryId = categoryId;
        w.leitnerLevel = level;
        w.meaning = "m" + id;
        w.lastReviewDate = 500 + id;
        w.nextReviewTime = 900 + id;
        return w;
    }

    /**
     * Reads the stored word with this id from the default Realm, or null when none matches, so it
     * shows what the screens wrote.
     */
    static Word stored(int id) {
        return Realm.getDefaultInstance().where(Word.class).equalTo("id", id).findFirst();
    }

    /**
     * Appends the entry to the static book list the screens read. In seed, permission 1 marks the
     * owned book and 0 the unbought one, and child ids such as 11 and 21 serve as the words'
     * category ids.
     */
    static BookItem book(String id, String parentId, String title, int permission) {
        BookItem b = new BookItem(id, 0, parentId, 0, title, "", 1, "", 0, 0, 0, 0);
        b.readingsPermission = permission;
        BookItem.bookList.add(b);
        return b;
    }

    /** Book 1 (owned, category 11: apple -1, book 3, cat -1) and book 2 (not owned, category 21: dog 0). */
    @Before
    public void setUp() {
        seed();
    }

    /**
     * Levels cover the cases the screens split on: -1 for unread words, 0 to 5 for words in the
     * box, and 8, the level mark read gives. insertOrUpdate replaces any word already stored under
     * the same id.
     */
    static void seed() {
        WordStore.clearAll(Realm.getDefaultInstance());
        BookItem.bookList.clear();
        BookItem.books.clear();
        book("1", "0", "Book One", 1);
        book("11", "1", "Unit", 1);
        book("2", "0", "Book Two", 0);
        book("21", "2", "Unit", 0);
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        realm.insertOrUpdate(word(1, "apple", "11", -1));
        realm.insertOrUpdate(word(2, "book", "11", 3));
        realm.insertOrUpdate(word(3, "cat", "11", -1));
        realm.insertOrUpdate(word(4, "dog", "21", 0));
        realm.insertOrUpdate(word(5, "egg", "11", 8));
        realm.insertOrUpdate(word(6, "fig", "21", -1));
        realm.insertOrUpdate(word(7, "gum", "11", 5));
        realm.commitTransaction();
        realm.close();
        // Auto-pronounce starts on, so a test that expects silence must switch it off itself.
        WordStore.setWordsCount(null);
        AppConstants.autoPronounce = true;
        AppConstants.refGoToLeitner = false;
        AppConstants.language = "en";
        data.CategoryIdSource.bookIdByCategory.clear();
        WordStore.currentWordId = 0;
    }

    /**
     * Moves the main looper clock forward by ms and runs every task due by then, including delayed
     * posts.
     */
    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * A null argument leaves its key out of the intent. The 1100 ms idle lets posted work run
     * before the live activity is returned.
     */
    static WordReviewActivity review(String categoryId, String wordId) {
        Intent intent = new Intent();
        if (categoryId != null) intent.putExtra("categoryId", categoryId);
        if (wordId != null) intent.putExtra("wordId", wordId);
        WordReviewActivity activity = Robolectric.buildActivity(WordReviewActivity.class, intent).setup().get();
        idle(1100);
        return activity;
    }

    /** The engine reports ready (Robolectric's engine never calls back by itself), then what it last said. */
    static String spoken() {
        // Reads the TextToSpeech held by the shared data manager, so it reports whatever any
        // screen spoke last.
        ShadowTextToSpeech tts = shadowOf(BaseActivity.dataManager.speaker);
        tts.getOnInitListener().onInit(android.speech.tts.TextToSpeech.SUCCESS);
        return tts.getLastSpokenText();
    }

    /**
     * Without a word id, category 11 reviews only its unread words, apple and cat, hence 2 items.
     * Adding cat sets its level and next review time to 0 and updates the in-memory level map,
     * while m3 and 503 stay as seeded.
     */
    @Test
    public void reviewOfACategoryShowsItsUnreadWordsSpeaksFlipsSwipesAndAddsToLeitner() {
        WordReviewActivity activity = review("11", null);
        assertEquals(2, activity.words.size());
        assertEquals("1/2", activity.progressText.getText().toString());
        assertEquals("apple", spoken());
        View card = activity.viewPager.findViewWithTag("cardView0");
        assertEquals("apple", ((TextView) card.findViewById(R.id.txt_word)).getText().toString());
        card.findViewById(R.id.btn_flipCard).performClick();
        assertEquals(EasyFlipView.FlipState.BACK_SIDE,
                ((EasyFlipView) card.findViewById(R.id.easyFlip_card)).getCurrentFlipState());

        activity.viewPager.setCurrentItem(1);
        idle(800);
        assertEquals("2/2", activity.progressText.getText().toString());
        assertEquals("cat", spoken());

        activity.addToLeitnerButton.performClick();
        Word cat = stored(3);
        assertEquals(0, cat.leitnerLevel);
        assertEquals(0L, cat.nextReviewTime);
        assertEquals("m3", cat.meaning);
        assertEquals(503L, cat.lastReviewDate);
        assertEquals(Integer.valueOf(0), WordStore.wordLevels.get(3));
        assertTrue(activity.isFinishing());
    }

    /**
     * With a word id, the review holds all five words of category 11 and opens at that word, so
     * book is item 1 of 5. Mark read lifts book from 3 to 8 with a far-future review time and
     * moves on to unread cat. Going back shows book's check mark instead of its level.
     */
    @Test
    public void reviewFromAWordOfACategoryStartsThereAndMarkReadFinishesTheWord() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putBoolean("RefAutomaticPronunciation", false).commit();
        AppConstants.autoPronounce = false;
        WordReviewActivity activity = review("11", "2");
        assertEquals(5, activity.words.size());
        assertEquals(1, activity.viewPager.getCurrentItem());
        assertEquals("2/5", activity.progressText.getText().toString());
        assertEquals("3", activity.levelTextView.getText().toString());
        assertEquals("Put In Zero Level", activity.addToLeitnerButton.getText().toString());

        activity.markReadButton.performClick();
        idle(100);
        Word book = stored(2);
        assertEquals(8, book.leitnerLevel);
        assertEquals(999999999999999L, book.nextReviewTime);
        assertEquals("m2", book.meaning);
        assertEquals(502L, book.lastReviewDate);
        assertEquals(2, activity.viewPager.getCurrentItem());
        assertEquals(View.VISIBLE, activity.minusImage.getVisibility());
        assertEquals("Add To Leitner", activity.addToLeitnerButton.getText().toString());

        activity.viewPager.setCurrentItem(1);
        idle(100);
        assertEquals(View.VISIBLE, activity.checkMarkImage.getVisibility());
        assertEquals(View.GONE, activity.levelTextView.getVisibility());
        assertFalse(activity.isFinishing());
        assertNull(spoken());
    }

    /**
     * Dog belongs to book 2, whose permission is 0, so adding it raises the cannot-use dialog
     * instead of writing. Mark read leaves level 0 and 904 untouched. An unknown word id, or a
     * category with no words, finishes the screen in onCreate.
     */
    @Test
    public void singleWordOfAnUnboughtBookOffersThePurchaseAndEmptyOpeningsClose() {
        WordReviewActivity activity = review(null, "4");
        assertEquals("1/1", activity.progressText.getText().toString());
        assertEquals("0", activity.levelTextView.getText().toString());
        activity.addToLeitnerButton.performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.dialog_app_can_not_use_leitner_title), shadowOf(dialog).getTitle().toString());
        assertNotEquals(android.graphics.Color.WHITE, dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).getCurrentTextColor());
        activity.markReadButton.performClick();
        assertEquals(0, stored(4).leitnerLevel);
        assertEquals(904L, stored(4).nextReviewTime);
        assertFalse(activity.isFinishing());

        // The system skips onStart/onResume of a screen that finishes in onCreate.
        assertTrue(Robolectric.buildActivity(WordReviewActivity.class, new Intent().putExtra("wordId", "99")).create().get().isFinishing());
        assertTrue(Robolectric.buildActivity(WordReviewActivity.class, new Intent().putExtra("categoryId", "31")).create().get().isFinishing());
    }

    /**
     * A fake recognition service is registered so speech recognition reports available. Ending
     * speech closes the prompt, "An Apple pie" counts as right for apple, and "a pull" counts as
     * wrong. With no active network, the broadcast shows the no-Wi-Fi image and the button only
     * toasts.
     */
    @Test
    public void pronunciationCheckSaysRightOrWrongAndNeedsTheNetwork() {
        android.content.pm.ResolveInfo info = new android.content.pm.ResolveInfo();
        info.serviceInfo = new android.content.pm.ServiceInfo();
        info.serviceInfo.packageName = "speech.engine";
        info.serviceInfo.name = "speech.engine.Service";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(android.speech.RecognitionService.SERVICE_INTERFACE), info);
        WordReviewActivity activity = review("11", null);
        // Robolectric's default network is connected, so after this recheck the no-Wi-Fi image
        // stays hidden.
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle(100);
        assertEquals(View.INVISIBLE, activity.noWifiImage.getVisibility());

        activity.findViewById(R.id.relative_pronounce).performClick();
        assertTrue(activity.pronounceDialog.isShowing());
        ShadowSpeechRecognizer recognizer =
                shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer());
        recognizer.triggerOnEndOfSpeech();
        assertFalse(activity.pronounceDialog.isShowing());
        recognizer.triggerOnResults(results("An Apple pie"));
        assertEquals(R.drawable.ic_check_mark_green, activity.micSparkButton.activeImage);
        recognizer.triggerOnResults(results("a pull"));
        assertEquals(R.drawable.ic_cross_maroon, activity.micSparkButton.activeImage);

        shadowOf((ConnectivityManager) activity.getSystemService(android.content.Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle(100);
        assertEquals(View.VISIBLE, activity.noWifiImage.getVisibility());
        activity.findViewById(R.id.relative_pronounce).performClick();
        assertEquals(activity.getString(R.string.activity_base_no_internet_access),
                ShadowToast.getTextOfLatestToast());
    }

    /**
     * Wraps one phrase as the recognizer's result list, the form the results callback reads.
     */
    static Bundle results(String phrase) {
        Bundle bundle = new android.os.Bundle();
        bundle.putStringArrayList(android.speech.SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(java.util.Arrays.asList(phrase)));
        return bundle;
    }

    /**
     * The translate button is found by its label rather than an id. Its dialog's WebView loads the
     * translation page for the current word, apple, from an automatic source language into
     * Persian.
     */
    @Test
    public void translateLoadsTheWordsPage() {
        WordReviewActivity activity = review("11", null);
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, activity.getString(R.string.btn_translate), View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        WebView page = (WebView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        assertEquals("http://translate.google.com/?sl=auto&tl=fa&text=apple", shadowOf(page).getLastLoadedUrl());
    }

    /**
     * Passes tapped text through the host's lookup bridge, waits 800 ms, and returns the sheet by
     * its fragment tag, or null when none was shown.
     */
    static WordCardBottomSheet sheetFor(BaseActivity host, String tapped) {
        host.new WordLookupBridge().showWordPopUp(tapped);
        idle(800);
        return (WordCardBottomSheet) host.getSupportFragmentManager().findFragmentByTag("addToCartBottomSheet");
    }

    /**
     * "Apples." still finds apple despite the capital, the dot and the plural s. The first add
     * puts apple at level 0 with one toast. A second add only toasts that the word is already
     * there, and the card icon opens a review of that single word id.
     */
    @Test
    public void wordCardSheetShowsSpeaksAddsAnUnreadWordOnceAndOpensItsCard() {
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        // Realm allows changes to a managed object only inside a transaction.
        stored(1).phonetic = "ˈæp.əl";
        realm.commitTransaction();
        LeitnerBooksActivity host = Robolectric.buildActivity(LeitnerBooksActivity.class).setup().get();
        WordCardBottomSheet sheet = sheetFor(host, "Apples.");
        assertEquals("apple", sheet.wordText.getText().toString());
        assertEquals(View.VISIBLE, sheet.plusIcon.getVisibility());
        assertEquals("m1", sheet.meaningText.getText().toString());
        assertEquals(View.VISIBLE, sheet.phoneticWebView.getVisibility());
        assertEquals("apple", spoken());

        int toasts = ShadowToast.shownToastCount();
        sheet.addToLeitnerIcon.performClick();
        assertEquals(0, stored(1).leitnerLevel);
        assertEquals(Integer.valueOf(0), WordStore.wordLevels.get(1));
        assertEquals("0", sheet.leitnerLevelText.getText().toString());
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertEquals(host.getString(R.string.toast_word_added_to_leitner_zero_level), ShadowToast.getTextOfLatestToast());
        sheet.addToLeitnerIcon.performClick();
        assertEquals(host.getString(R.string.toast_word_already_in_leitner), ShadowToast.getTextOfLatestToast());
        assertEquals(0, stored(1).leitnerLevel);

        sheet.getView().findViewById(R.id.img_go_to_show_card).performClick();
        Intent card = shadowOf(host).getNextStartedActivity();
        assertEquals(WordReviewActivity.class.getName(), card.getComponent().getClassName());
        assertEquals("1", card.getStringExtra("wordId"));
    }

    /**
     * Fig is unread but in unbought book 2, so adding offers the book, and the positive button
     * opens the purchase screen. Fig stays at -1 throughout, and text matching no word, zebras,
     * only toasts.
     */
    @Test
    public void wordCardSheetOfAnUnboughtBookOffersTheBookAndAddsNothing() {
        LeitnerBooksActivity host = Robolectric.buildActivity(LeitnerBooksActivity.class).setup().get();
        WordCardBottomSheet sheet = sheetFor(host, "fig");
        sheet.addToLeitnerIcon.performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(host.getString(R.string.dialog_app_you_did_not_buy_the_book_title), shadowOf(dialog).getTitle().toString());
        assertEquals(-1, stored(6).leitnerLevel);
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
        assertEquals(BuyPackagesActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
        assertEquals(-1, stored(6).leitnerLevel);

        sheetFor(host, "zebras");
        assertEquals(host.getString(R.string.toast_no_word_matches_selection), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Pops the next recorded started activity and returns its class name, or null. Calling it and
     * dropping the result clears starts made during setup.
     */
    static String started(android.app.Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    /**
     * Book One counts book at 3 and gum at 5 but not egg at 8 or the unread words, giving 2. Book
     * Two counts dog at 0 but not fig, giving 1. Tapping Book One's row yields a review over
     * exactly book and gum.
     */
    @Test
    public void leitnerBoxListsBooksWithCountsAndOpensTheirReview() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        started(main);
        main.findViewById(R.id.linear_goToLeitner).performClick();
        assertEquals(LeitnerBooksActivity.class.getName(), started(main));

        LeitnerBooksActivity box = Robolectric.buildActivity(LeitnerBooksActivity.class).setup().get();
        idle(100);
        assertEquals(2, box.recyclerView.getAdapter().getItemCount());
        View first = box.recyclerView.getLayoutManager().findViewByPosition(0);
        assertEquals("Book One", ((TextView) first.findViewById(R.id.txt_bookTitle)).getText().toString());
        assertEquals("2", ((TextView) first.findViewById(R.id.txt_leitnerWordCount)).getText().toString());
        View second = box.recyclerView.getLayoutManager().findViewByPosition(1);
        assertEquals("Book Two", ((TextView) second.findViewById(R.id.txt_bookTitle)).getText().toString());
        assertEquals("1", ((TextView) second.findViewById(R.id.txt_leitnerWordCount)).getText().toString());

        first.performClick();
        Intent intent = shadowOf(box).getNextStartedActivity();
        WordReviewActivity review = Robolectric.buildActivity(WordReviewActivity.class, intent).setup().get();
        assertEquals(2, review.words.size());
        assertEquals("book", review.words.get(0).word);
        assertEquals("gum", review.words.get(1).word);
    }

    /**
     * The RefGoToLeitner preference sends one main screen to the box and is then set to false, so
     * the next main screen stays. The goToLeitner extra opens the box with reorder-to-front. With
     * the store empty, the box button starts nothing and toasts.
     */
    @Test
    public void leitnerBoxIsReachedByTheOneShotRedirectAndTheExtraButNotWithoutWords() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putBoolean("RefGoToLeitner", true).commit();
        Robolectric.buildActivity(LeitnerBooksActivity.class).setup();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(LeitnerBooksActivity.class.getName(), started(main));
        assertFalse(BaseActivity.preferences.getBoolean("RefGoToLeitner", true));
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNotEquals(LeitnerBooksActivity.class.getName(), started(main));

        main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("goToLeitner", true)).setup().get();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(LeitnerBooksActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT, next.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

        WordStore.clearAll(Realm.getDefaultInstance());
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        started(main);
        main.findViewById(R.id.linear_goToLeitner).performClick();
        assertNull(started(main));
        assertEquals(main.getString(R.string.toast_no_words_in_leitner), ShadowToast.getTextOfLatestToast());
    }
}
