/*
 * Shows the lessons of one book category as a scrolling list of unit icons, plus a tooltip
 * anchored under a chosen icon that leads to the lesson test, the word review list and a listening
 * or reading review. onCreate builds the category tree. When currentGameId is 0 it builds the tree
 * itself: one lesson-map item whose children alternate lesson rows (ids such as 5r2c1) and game
 * rows (5r2g1 spelling bee, 5r2g2 hangman), one pair per row of words. onResume hands that tree to
 * a fresh UnitAdapter, restores the scroll position and sets up the games circle. The tooltip
 * methods are static and work on public static fields, so they need onCreate to have found the
 * tooltip views, onResume to have set unitsRecycler, and the caller to set currentCategoryId
 * before showTooltip runs.
 */
package com.selnodex.mehdi.leitner.Pages;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import data.AudioPlayer;
import data.BookItem;
import data.CategoryIdSource;
import data.LessonProgress;
import data.Word;
import data.WordStore;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.mehdi.selnodex.leitner.Connectivity.R;
import com.selnodex.mehdi.leitner.Elements.GlideGifView;
import com.selnodex.mehdi.leitner.G;

import d7.UnitScrollListener;

import utils.AppConstants;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import adapters.UnitAdapter;

public class LearnEnglishCategoriesActivity extends BaseActivity {

    /**
     * Found in onCreate. The static tooltip methods touch them directly, so calling those methods
     * before onCreate fails, and the failure is swallowed only inside showTooltip's try.
     */
    public static LinearLayout tooltipLayout, reviewWordsLayout, tooltipArrowLayout, reviewDialogLayout;
    /**
     * Looked up again and given a new adapter on every onResume, so both refer to the latest
     * instance.
     */
    public static RecyclerView unitsRecycler;
    public static UnitAdapter unitsAdapter;
    public static TextView tooltipTitle, reviewDialogText;
    /**
     * The anchor the tooltip last opened on. showTooltip compares a new selection against it to
     * decide whether to hide the old tooltip and replay the entry animation.
     */
    public static View selectedView = null;
    /**
     * Set true when showTooltip plays BounceIn and false by hideTooltip. A false value makes the
     * next tap on the same icon animate again.
     */
    public static boolean tooltipShown;
    /**
     * Key for unlockedLessons, progressMap, lessonStates and itemsByCategory. Its c or g suffix
     * also picks the tooltip title and the test-button target. onCreate resets it to "0", and
     * showTooltip only reads it.
     */
    public static String currentCategoryId;
    /**
     * Raw map read with a boolean cast in showTooltip. A category with no entry yields null, and
     * unboxing that throws a NullPointerException that showTooltip's catch absorbs, so the tooltip
     * stays shut.
     */
    public static HashMap unlockedLessons = new HashMap<String, Boolean>();
    /**
     * Replaced in onCreate, then passed to each new UnitAdapter in onResume.
     */
    public ArrayList categories = new ArrayList<BookItem>();
    /**
     * Row and column from the last showTooltip call. The pronunciation dialog reuses them to
     * reopen the tooltip, and onResume reuses them to scroll back.
     */
    public static int tooltipRow;
    /**
     * savedRow and savedColumn are read in onResume; the delayed restore runs only when either is
     * above zero.
     */
    public static int tooltipColumn, savedRow, savedColumn;
    /**
     * pronunciationEnabled is copied from AppConstants on every onResume. learnTestPending is
     * recomputed on each press of the test button.
     */
    public static boolean pronunciationEnabled = true, pendingRestore = false, learnTestPending = true;
    public static String initialCategoryId;
    /**
     * showTooltip toasts and stops for any id in underDevelopmentCategories, which onCreate
     * empties. bufferedCategories is emptied on every onResume.
     */
    public static ArrayList underDevelopmentCategories, bufferedCategories;
    /**
     * Set from the starting intent in onCreate and passed to the game screens and to
     * CategoryIdSource.
     */
    public static String parentCategoryId;
    public RelativeLayout categoryCircleLayout;
    /**
     * Created by the games-circle tap in onResume. The goTo game methods call isShowing on it, so
     * they assume that tap has already happened.
     */
    public AlertDialog gameTypeDialog;
    /**
     * Stays false until the delayed restore in onResume finds a saved position. After that, later
     * resumes scroll directly instead of waiting.
     */
    public boolean scrollRestored = false;
    /**
     * Last icon passed to showTooltip. onResume uses its measured height to scroll back.
     */
    public static View tooltipAnchor;
    public LinearLayout hintsLayout;

    /**
     * A zero-length ZoomOut hides both views at once without changing their visibility. It clears
     * tooltipShown, so the next showTooltip replays BounceIn even on the same icon.
     */
    public static void hideTooltip() {
        YoYo.with(Techniques.ZoomOut).delay(0).duration(0).playOn(tooltipLayout);
        YoYo.with(Techniques.ZoomOut).delay(0).duration(0).playOn(tooltipArrowLayout);
        tooltipShown = false;
    }

    /**
     * Outside the built-in lesson mode, the title comes from the BookItem matching the category.
     * Otherwise it comes from the id suffix, and a suffix with no match leaves an empty title.
     */
    public static void updateTooltipTitle() {
        if (BaseActivity.currentGameId != 0) {

            String categoryTitle = BookItem.findById(BookItem.idFromCategory(currentCategoryId)).title;
            tooltipTitle.setText(G.formatText(categoryTitle));

        } else {

            String lessonTitle = "";

            if (currentCategoryId.contains("c")) {

                // Parses the digits after the first c. For example, "5r2c3" gives "3", which
                // selects the lesson 3 title. Non-numeric text throws NumberFormatException, which
                // reaches showTooltip's catch when called from there.
                int lessonNumber = Integer.parseInt(currentCategoryId.substring(currentCategoryId.indexOf("c") + 1, currentCategoryId.length()));

                if (lessonNumber == 1) {

                    lessonTitle = BaseActivity.getLocalizedString(BaseActivity.currentActivity, R.string.dialog_learn_english_book_words_title_lesson_1);

                } else if (lessonNumber == 2) {

                    lessonTitle = BaseActivity.getLocalizedString(BaseActivity.currentActivity, R.string.dialog_learn_english_book_words_title_lesson_2);

                } else if (lessonNumber == 3) {

                    lessonTitle = BaseActivity.getLocalizedString(BaseActivity.currentActivity, R.string.dialog_learn_english_book_words_title_lesson_3);

                }

            }

            // Checked after the c suffix, so a g suffix decides the title whenever both letters
            // appear.
            if (currentCategoryId.contains("g")) {

                // For example, "5r2g1" gives 1, the spelling bee title, and "5r2g2" gives 2, the
                // hangman title, matching the game ids built in onCreate.
                int gameType = Integer.parseInt(currentCategoryId.substring(currentCategoryId.indexOf("g") + 1, currentCategoryId.length()));

                if (gameType == 1) {

                    lessonTitle = BaseActivity.getLocalizedString(BaseActivity.currentActivity, R.string.dialog_learn_english_game_spelling_bee_title);

                } else if (gameType == 2) {

                    lessonTitle = BaseActivity.getLocalizedString(BaseActivity.currentActivity, R.string.dialog_learn_english_game_hang_man_title);
                }

            }

            tooltipTitle.setText(G.formatText(lessonTitle));

        }
    }

    /**
     * Asks to switch on pronunciation tests. It is reached from showTooltip when a fully learned
     * lesson is tapped while they are off.
     */
    public static void showPronunciationDialog() {

        AlertDialog alertDialog = new AlertDialog.Builder(BaseActivity.currentActivity, R.style.AlertDialogCustom).create();

        String okBtn = BaseActivity.getLocalizedString(BaseActivity.currentActivity, R.string.btn_confirm);
        String cancelBtn = BaseActivity.getLocalizedString(BaseActivity.currentActivity, R.string.btn_no);
        String alertTitle = BaseActivity.getLocalizedString(BaseActivity.currentActivity, R.string.dialog_enable_pronunciation_title);
        String alertMessage = BaseActivity.getLocalizedString(BaseActivity.currentActivity, R.string.dialog_enable_pronunciation_message);

        TextView tvTitle = new TextView(BaseActivity.currentActivity);
        tvTitle.setText(alertTitle);
        tvTitle.setPadding(50, 50, 50, 50);
        tvTitle.setTextColor(BaseActivity.currentActivity.getResources().getColor(R.color.colorTextLight));
        // The gravity value is stored as a localized string, so title alignment follows the
        // language direction. The string must parse as an int, or NumberFormatException is thrown.
        tvTitle.setGravity(Integer.parseInt(BaseActivity.getLocalizedString(BaseActivity.currentActivity, R.string.left_right_dir)));
        tvTitle.setTextSize(20);
        alertDialog.setCustomTitle(tvTitle);
        alertDialog.setTitle(alertTitle);

        // Setting Dialog Message
        alertDialog.setMessage(alertMessage);

        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, okBtn, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {

                // Confirming saves the preference, updates both in-memory flags, then reopens the
                // tooltip at the remembered icon. Because pronunciationEnabled is now true, that
                // call gets past the fully learned check instead of showing this dialog again.
                BaseActivity.editor.putBoolean("RefEnablePronunciationTests", true);
                AppConstants.pronunciationTestsEnabled = true;
                pronunciationEnabled = true;
                BaseActivity.editor.commit();

                showTooltip(tooltipAnchor, tooltipRow, tooltipColumn, true);

            }
        });

        // Declining only dismisses, so the flag stays off and the next tap on a fully learned
        // lesson asks again.
        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, cancelBtn, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {

                dialog.dismiss();

            }
        });

        // Showing Alert Message
        alertDialog.show();

        // Looked up after show(), because an AlertDialog creates its message view only when it is
        // shown.
        TextView message = alertDialog.findViewById(android.R.id.message);
        message.setGravity(Integer.parseInt(BaseActivity.getLocalizedString(BaseActivity.currentActivity, R.string.left_right_dir)));
        message.setTextSize(12);

    }

    /**
     * Scrolls the list so the tapped icon sits near the top. When open is true, it then checks, in
     * order, under-development, the lesson lock and the pronunciation prompt, and finally places
     * and animates the tooltip and refreshes its title and review buttons.
     */
    public static void showTooltip(View selected, int row, int column, boolean open) {
        // Every exception is swallowed, so a failure partway leaves the tooltip fields updated
        // only up to the failing step.
        try {
            tooltipColumn = column;
            tooltipRow = row;
            // With a null selected, as when onResume's findViewWithTag matches nothing, this
            // throws before tooltipAnchor changes, so nothing scrolls or opens.
            selected.getTag();
            tooltipAnchor = selected;
            Rect r = new Rect();
            // Converts the icon's own bounds into the recycler's coordinates. x and y then place
            // both the scroll and the tooltip.
            selected.getDrawingRect(r);
            unitsRecycler.offsetDescendantRectToMyCoords(selected, r);
            int y = r.top;
            int x = r.left;
            // This scroll runs even when open is false, which is how onResume restores the
            // position without opening the tooltip. For example, r.top 600 scrolls by 460 px over
            // 200 ms.
            unitsRecycler.smoothScrollBy(0, y - 140, new LinearInterpolator(), 200);

            // Don't perform tooltip animation operations
            if (!open) {
                return;
            }

            // This check runs after the scroll, so an under-development unit still scrolls into
            // view but shows only a toast.
            if (underDevelopmentCategories.contains(currentCategoryId)) {

                Toast.makeText(currentActivity, BaseActivity.getLocalizedString(G.context, R.string.toast_learn_activity_under_development), Toast.LENGTH_SHORT).show();
                return;

            }

            // The review-dialog button is refreshed for the current category before any lock or
            // pronunciation check can return.
            updateReviewDialog();

            // Tapping a different icon hides the old tooltip at once; tapping the same icon leaves
            // it shown.
            if (selected != selectedView)
                hideTooltip();


            if (((boolean) unlockedLessons.get(currentCategoryId)) == false) {

                Toast.makeText(G.context, BaseActivity.getLocalizedString(G.context, R.string.toast_learn_activity_should_learn_prev_lessons_first), Toast.LENGTH_SHORT).show();

                return;

            }

            LessonProgress progress =
                    LessonProgress.progressMap.get(currentCategoryId);

            // True only when progress has at least one entry and every entry type is 4 or 5. For
            // example, [5, 4, 5] gives true, [5, 3] turns false at the 3, and an empty list stays
            // false.
            boolean fullyLearned = false;

            if (progress != null) {
                ArrayList<LessonProgress.ProgressEntry> entries = new ArrayList<>(progress.entries);

                if (entries.size() != 0) {
                    fullyLearned = true;
                    for (int i = 0; i < entries.size(); i++) {
                        int status = entries.get(i).type;
                        if (status == 5 || status == 4) continue;
                        fullyLearned = false;
                        break;
                    }
                }
            }

            // A fully learned lesson with pronunciation off prompts instead of opening. Confirming
            // the prompt calls back into this method.
            if (fullyLearned && !pronunciationEnabled) {

                showPronunciationDialog();

                return;

            }

            // Repeated taps on an open tooltip for the same icon skip moving and re-animating it,
            // but still refresh the title and review button below.
            if (selected != selectedView || !tooltipShown) {
                tooltipShown = true;

                YoYo.with(Techniques.BounceIn).pivotX(x).delay(0).duration(300).playOn(tooltipLayout);
                YoYo.with(Techniques.BounceIn).pivotX(x).delay(0).duration(300).playOn(tooltipArrowLayout);

                // Centres the arrow under the icon, less 30 px. For example, x 200 and width 120
                // give 200 + 60 - 30 = 230. With y 300 and height 100, the arrow sits at 405 and
                // the tooltip at 410.
                tooltipArrowLayout.setX(x + (selected.getMeasuredWidth() / 2) - 30);
                tooltipArrowLayout.setY(y + selected.getMeasuredHeight() + 5);
                tooltipLayout.setY(y + selected.getMeasuredHeight() + 10);
            }

            tooltipLayout.performClick();
            tooltipLayout.requestFocus();

            updateTooltipTitle();
            // Recorded only after a successful open, so an early return keeps the previous anchor
            // for the next comparison.
            selectedView = selected;

            // The review-words button shows only when the store returns a non-empty list for this
            // category.
            List<Word> reviewList = WordStore.getWordsByCategory(currentCategoryId + "");

            reviewWordsLayout.setVisibility(View.VISIBLE);

            if (reviewList == null) {

                reviewWordsLayout.setVisibility(View.GONE);

            } else if (reviewList.size() == 0) {

                reviewWordsLayout.setVisibility(View.GONE);

            }

        } catch (Exception e) {

        }

    }

    /**
     * Shows the review-dialog button only when the category has progress, its lessonStates value
     * is "d-f" and it has audio items. Any failed check hides the button.
     */
    public static void updateReviewDialog() {
        LessonProgress progress =
                LessonProgress.progressMap.get(currentCategoryId);
        if (progress == null) {
            reviewDialogLayout.setVisibility(View.GONE);
            return;
        }

        if (!AppConstants.lessonStates.containsKey(currentCategoryId + "")) {
            reviewDialogLayout.setVisibility(View.GONE);
            return;
        }
        if (!((String) AppConstants.lessonStates.get(currentCategoryId + "")).equals("d-f")) {
            reviewDialogLayout.setVisibility(View.GONE);
            return;
        }
        List<AudioPlayer> list = AudioPlayer.itemsByCategory.get(currentCategoryId);

        // A "d-f" category with no audio items is rewritten to "t-f" and saved, so later calls
        // stop at the state check. For example, state "d-f" with no list becomes "t-f" and the
        // button hides.
        if (list == null) {
            AppConstants.lessonStates.put(currentCategoryId + "", "t-f");
            BaseActivity.saveCategoryIsLearnedMap(AppConstants.lessonStates);
            reviewDialogLayout.setVisibility(View.GONE);
            return;
        }

        // A type other than 1 or 2 keeps the previous text but still shows the layout.
        switch ((list.get(0)).type - 1) {
            case 0: {

                reviewDialogText.setText(getLocalizedString(BaseActivity.currentActivity, R.string.activity_learn_english_categories_txt_review_dialog));
                break;
            }
            case 1: {

                reviewDialogText.setText(getLocalizedString(BaseActivity.currentActivity, R.string.activity_learn_english_categories_txt_review_reading));
                break;
            }
        }

        reviewDialogLayout.setVisibility(View.VISIBLE);

    }

    /**
     * Starts hangman for this parent category with the fromLearnEnglish flag, then closes the game
     * chooser if it is open.
     */
    public void goToHangManGame(View v) {
        Intent i = new Intent(G.context, HangmanGameActivity.class);
        i.putExtra("fromLearnEnglish", true);
        i.putExtra("parentCategoryId", parentCategoryId);
        startActivity(i);
        if (gameTypeDialog.isShowing())
            gameTypeDialog.dismiss();
    }

    /**
     * Same as the hangman method, but for spelling bee.
     */
    public void goToSpellingBeeGame(View v) {
        Intent i = new Intent(G.context, SpellingBeeGameActivity.class);
        i.putExtra("fromLearnEnglish", true);
        i.putExtra("parentCategoryId", parentCategoryId);
        startActivity(i);
        if (gameTypeDialog.isShowing())
            gameTypeDialog.dismiss();
    }

    /**
     * Sets wordSearchPillMode to 2 before starting word search and, unlike the other two games,
     * sends no fromLearnEnglish extra.
     */
    public void goToWordSearchGame(View v) {
        Intent i = new Intent(G.context, WordSearchActivity.class);
        i.putExtra("parentCategoryId", parentCategoryId);
        BaseActivity.wordSearchPillMode = 2;
        startActivity(i);
        if (gameTypeDialog.isShowing())
            gameTypeDialog.dismiss();
    }

    /**
     * Offers to download the listening files of a category. It is called from the test button when
     * at least one needed file is not yet on disk.
     */
    public final void showDownloadDialog(String categoryId) {

        AlertDialog alertDialog = new AlertDialog.Builder(this, R.style.AlertDialogCustom).create();

        String okBtn = BaseActivity.getLocalizedString(this, R.string.btn_confirm);
        String cancelBtn = BaseActivity.getLocalizedString(this, R.string.btn_no);
        String alertTitle = BaseActivity.getLocalizedString(this, R.string.dialog_download_listening_files_title);
        String alertMessage = BaseActivity.getLocalizedString(this, R.string.dialog_download_listening_files_desc);

        TextView tvTitle = new TextView(this);
        tvTitle.setText(alertTitle);
        tvTitle.setPadding(50, 50, 50, 50);
        tvTitle.setTextColor(getResources().getColor(R.color.colorTextLight));
        tvTitle.setGravity(Integer.parseInt(BaseActivity.getLocalizedString(this, R.string.left_right_dir)));
        tvTitle.setTextSize(20);
        alertDialog.setCustomTitle(tvTitle);
        alertDialog.setTitle(alertTitle);

        // Setting Dialog Message
        alertDialog.setMessage(alertMessage);

        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, okBtn, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                // Confirming sets the shared download fields read by the inherited downloadImages.
                // For example, category "5r1c2" gives serverUrl +
                // "/getListeningCategorySoundClip/5r1c2?Authorization=" + the login token. For id
                // "0" the fields are set but no download starts.
                showDownloadProgress = true;
                BaseActivity.requestType = 1;
                BaseActivity.imagesDownloadUrl = G.serverUrl + "/getListeningCategorySoundClip/" + categoryId + "?Authorization=" + BaseActivity.loginToken;
                if (!categoryId.equals("0"))
                    downloadImages();

            }
        });

        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, cancelBtn, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {

                dialog.dismiss();

            }
        });

        // Showing Alert Message
        alertDialog.show();

        // Looked up after show() for the same reason as in showPronunciationDialog.
        TextView message = alertDialog.findViewById(android.R.id.message);
        message.setGravity(Integer.parseInt(BaseActivity.getLocalizedString(this, R.string.left_right_dir)));
        message.setTextSize(12);

    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_learn_english_categories);

        // Opens the lesson hints screen. Built-in lesson mode hides this button later in onCreate.
        hintsLayout = (LinearLayout) findViewById(R.id.linear_goToHints);

        hintsLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                Intent i = new Intent(G.context, LearnEnglishLessonHints.class);
                startActivity(i);

            }
        });

        // These statics outlive any single instance, so they are reset here to clear selection and
        // lock state left by an earlier screen.
        underDevelopmentCategories = new ArrayList<String>();
        selectedView = null;
        currentCategoryId = "0";
        initialCategoryId = "0";
        unlockedLessons = new HashMap<String, Boolean>();

        // The parent id from the intent is stored in the static field and used for the lookup in
        // one step.
        BookItem parentItem = BookItem.findById(parentCategoryId = getIntent().getStringExtra("parentCategoryId"));
        categories = BookItem.getCategories(BaseActivity.currentGameId, parentCategoryId);

        if (BaseActivity.currentGameId == 0) {

            String root;
            // For an id with r or c, the root is the text before the first r. For example, "5r2c1"
            // gives "5", and an id without either letter is used whole.
            if (parentItem.id.contains("r") ||
                    parentItem.id.contains("c")) {
                root = parentItem.id.substring(0, parentItem.id.indexOf("r"));
            } else {
                root = parentItem.id;
            }

            // The number of words under the root sets how many rows are built.
            List<Word> wordList = WordStore.getWordsByRoot(root);

            ArrayList<BookItem> finalCategoryList = new ArrayList<BookItem>();

            String lessonMapId = "" + 0;

            // A single top-level item with id "0" holds every row, so the adapter receives one
            // category.
            BookItem lessonMap = new BookItem(lessonMapId, 0, parentItem.id, 0, parentItem.title, "",
                    0, "", parentItem.typeId, parentItem.typeId, parentItem.sortMode, parentItem.viewMode);

            ArrayList<BookItem> rows = new ArrayList<BookItem>();

            // Rows are ceil(words / wordsPerRow), with float division so a partial row still
            // counts. For example, 23 words at 10 per row gives 2.3, so 3 rows.
            for (int rowNumber = 1; rowNumber <= Math.ceil(wordList.size() / (float) BookItem.wordsPerRow); rowNumber++) {

                String rowId = rowNumber + "";
                String rowTitle = "Row" + (rowNumber);

                BookItem row = new BookItem(rowId, rowNumber, parentItem.id, 0,
                        rowTitle, "", 0, "", parentItem.typeId, parentItem.typeId, parentItem.sortMode, parentItem.viewMode);

                ArrayList<BookItem> lessons = new ArrayList<BookItem>();

                // Looks at the first lesson of the row under the root-based id. Any word with an
                // arrangement other than null or the text "null" adds a third lesson.
                List<Word> newWordList = WordStore.getWordsByCategory(root + "r" + rowNumber + "c" + 1);

                boolean arrangementsRequired = false;

                for (Word word : newWordList) {

                    if (word.getArrangement() != null && !word.getArrangement().equals("null")) {

                        arrangementsRequired = true;
                        break;

                    }

                }

                // 4 yields lessons c1 to c3 and 3 yields c1 and c2, since the loop stops below
                // lessonLimit.
                int lessonLimit = arrangementsRequired ? 4 : 3;

                for (int j = 1; j < lessonLimit; j++) {

                    // For example, parent "5", row 2 and j 3 give "5r2c3". updateTooltipTitle and
                    // the test button parse this suffix.
                    String key = "" + parentItem.id + "r" + rowNumber + "c" + j;

                    BookItem lesson = new BookItem(key, j, parentItem.id, 0, "", "",
                            0, "", parentItem.typeId, parentItem.typeId, parentItem.sortMode, parentItem.viewMode);

                    lessons.add(lesson);

                }

                row.children = lessons;

                rows.add(row);

                // GAMES

                String gameRowId = "" + rowNumber;
                // A game row shares its id and number with the lesson row before it. Both sit
                // inside lessonMap, so the later sort, which reorders only top-level items, leaves
                // their order as built.
                String gameRowTitle = "GameRow" + rowNumber;

                BookItem gameRow = new BookItem(gameRowId, rowNumber, parentItem.id, 0,
                        gameRowTitle, "", 0, "", parentItem.typeId, parentItem.typeId, parentItem.sortMode, parentItem.viewMode);

                ArrayList<BookItem> games = new ArrayList<BookItem>();

                // Spelling bee is g1 and hangman is g2, the numbers updateTooltipTitle and the
                // test button map back to those games. Spelling bee is added first.
                BookItem hangman = new BookItem(parentItem.id + "r" + rowNumber + "g2", rowNumber, parentItem.id, 0, "", "",
                        0, "", parentItem.typeId, parentItem.typeId, parentItem.sortMode, parentItem.viewMode);

                BookItem spellingBee = new BookItem(parentItem.id + "r" + rowNumber + "g1", rowNumber, parentItem.id, 0, "", "",
                        0, "", parentItem.typeId, parentItem.typeId, parentItem.sortMode, parentItem.viewMode);

                games.add(spellingBee);
                games.add(hangman);

                gameRow.children = games;
                rows.add(gameRow);

            }

            lessonMap.children = rows;
            finalCategoryList.add(lessonMap);
            categories = finalCategoryList;
            hintsLayout.setVisibility(View.GONE);

        }

        // Drops the placeholder item if getCategories included it.
        categories.remove(BookItem.placeholder);

        // Orders the categories by their id
        Collections.sort(categories, new Comparator<BookItem>() {
            @Override
            public int compare(BookItem first, BookItem second) {
                // A plain string comparison, so "10" sorts before "9".
                return first.id.compareTo(second.id);
            }
        });

        // Gives the first category after sorting a "t-f" state when it has none, and persists the
        // map.
        if (categories.size() > 0) {

            if (!AppConstants.lessonStates.containsKey(((BookItem)
                    categories.get(0)).id + "")) {

                AppConstants.lessonStates.put(((BookItem)
                        categories.get(0)).id + "", "t-f");
                BaseActivity.saveCategoryIsLearnedMap(AppConstants.lessonStates);

            }

        }

        // These static views must be set before showTooltip, hideTooltip or updateReviewDialog
        // runs.
        tooltipArrowLayout = findViewById(R.id.linear_tooltipArrow);
        tooltipLayout = findViewById(R.id.linear_tooltip);
        tooltipTitle = findViewById(R.id.txt_toolTipTitle);

        LinearLayout goToLearnEnglishTest = findViewById(R.id.linear_goToLearnEnglishTest);
        goToLearnEnglishTest.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // learnTestPending ends false only when the current state is "t-f" or "d-f"; any
                // other or missing state leaves it true.
                learnTestPending = true;

                if (AppConstants.lessonStates.containsKey(currentCategoryId + "")) {

                    if (((String) AppConstants.lessonStates.get(currentCategoryId + "")).equals("t-f") ||
                            ((String) AppConstants.lessonStates.get(currentCategoryId + "")).equals("d-f")) {

                        learnTestPending = false;

                    }
                }

                AudioPlayer.downloadedFiles = listFileNames("/listening", ".mp3/.MP3/.mp4/.MP4/.mpeg/.MPEG/.mpeg4/.MPEG4/.mov/.MOV/.mkv/.MKV");

                // Audio items and recorded sound clips together list the files the test needs.
                // When neither exists, the test starts at once in the final else.
                List<AudioPlayer> audioFiles = AudioPlayer.itemsByCategory.get(currentCategoryId);

                List<String> soundClips = new ArrayList<String>();

                LessonProgress progress =
                        LessonProgress.progressMap.get(currentCategoryId);

                if (progress != null) {

                    soundClips =
                            LessonProgress.progressMap.get(currentCategoryId).soundClips;

                }

                // A game id opens its game, g1 for spelling bee and g2 for hangman; any other
                // number starts nothing.
                if (currentCategoryId.contains("g")) {

                    int gameNumber = Integer.parseInt(currentCategoryId.substring(currentCategoryId.indexOf("g") + 1, currentCategoryId.length()));

                    if (gameNumber == 1) {

                        Intent i = new Intent(G.context, SpellingBeeGameActivity.class);
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(i);

                    } else if (gameNumber == 2) {

                        Intent i = new Intent(G.context, HangmanGameActivity.class);
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(i);

                    }

                } else if (audioFiles != null || soundClips.size() > 0) {

                    if (audioFiles != null) {

                        for (int a = 0; a < audioFiles.size(); a++) {

                            AudioPlayer audioPlayer = audioFiles.get(a);

                            // A file counts as present when it is in the downloaded list or its
                            // name is empty or "null" in any case. The first file that fails this
                            // opens the download dialog and stops the handler.
                            if (AudioPlayer.downloadedFiles.contains(audioPlayer.audioFile) || (audioPlayer.audioFile.equals("")) || (audioPlayer.audioFile.toLowerCase().equals("null")) || !(audioPlayer.audioFile.length() > 0)) {

                                continue;

                            } else {

                                showDownloadDialog(currentCategoryId);

                                return;

                            }

                        }

                    }

                    for (int a = 0; a < soundClips.size(); a++) {

                        String fileName = soundClips.get(a);

                        if (AudioPlayer.downloadedFiles.contains(fileName) || (fileName.equals("")) || (fileName.toLowerCase().equals("null")) || !(fileName.length() > 0)) {

                            continue;

                        } else {

                            showDownloadDialog(currentCategoryId);

                            return;

                        }

                    }

                    // Reached only when every audio item and sound clip passed the check.
                    Intent i = new Intent(G.context, LearnEnglishTestActivity.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(i);

                } else {

                    Intent i = new Intent(G.context, LearnEnglishTestActivity.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(i);

                }

            }
        });

        // Opens the word list for the category the tooltip is showing.
        reviewWordsLayout = findViewById(R.id.linear_goToReviewWords);
        reviewWordsLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                Intent i = new Intent(G.context, WordListActivity.class);
                i.putExtra("parentCategoryId", currentCategoryId + "");
                startActivity(i);

            }
        });

        reviewDialogLayout = findViewById(R.id.linear_goToDialog);
        reviewDialogLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // updateReviewDialog shows this button only when this list is non-null for the
                // current category.
                List<AudioPlayer> list = AudioPlayer.itemsByCategory.get(currentCategoryId);

                Intent i = new Intent(G.context, ListeningTestActivity.class);

                // Type 2 opens reading and every other type opens listening; this reads the raw
                // type rather than the type - 1 used in updateReviewDialog.
                if ((list.get(0)).type == 2) {
                    i = new Intent(G.context, ReadingTestActivity.class);
                }

                i.putExtra("categoryId", currentCategoryId + "");
                startActivity(i);

            }
        });

        ((TextView) findViewById(R.id.txt_startLearning)).setText(getLocalizedString(G.context, R.string.activity_learn_english_categories_txt_start_learning));

        ((TextView) findViewById(R.id.txt_reviewWords)).setText(getLocalizedString(G.context, R.string.activity_learn_english_categories_txt_review_words));

        ((TextView) findViewById(R.id.txt_lesson_tips)).setText(getLocalizedString(G.context, R.string.activity_learn_english_categories_txt_lesson_tips));

        // Default review text; updateReviewDialog may switch it to the reading text.
        reviewDialogText = findViewById(R.id.txt_reviewDialog);
        reviewDialogText.setText(getLocalizedString(G.context, R.string.activity_learn_english_categories_txt_review_dialog));

        categoryCircleLayout = findViewById(R.id.relative_categoryCircle);

    }

    /**
     * Closing the tooltip here means tooltipShown is false on return, so the next tap replays its
     * animation.
     */
    @Override
    public final void onPause() {
        super.onPause();

        unitsRecycler.computeVerticalScrollOffset();

        hideTooltip();
    }

    /**
     * Rebuilds the list adapter from categories on every resume. It then restores the scroll
     * position and sets up the games circle only for the learn-English type.
     */
    @SuppressLint("NewApi")
    @Override
    public final void onResume() {
        super.onResume();

        bufferedCategories = new ArrayList<String>();

        pronunciationEnabled = AppConstants.pronunciationTestsEnabled;

        unitsRecycler = (RecyclerView) findViewById(R.id.recycler_units);
        unitsAdapter = new UnitAdapter(this, categories);
        unitsRecycler.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false));
        unitsAdapter.notifyDataSetChanged();
        unitsRecycler.setAdapter(unitsAdapter);

        unitsRecycler.setOnScrollChangeListener(new UnitScrollListener());

        if (!scrollRestored) {

            // On the first restore, waits 900 ms, then finds the icon tagged "ic_category_" +
            // column + row and calls showTooltip with open false, so the list only scrolls. For
            // example, column 1 and row 3 give "ic_category_13".
            new Handler(Looper.getMainLooper()).postDelayed(
                    new Runnable() {
                        public void run() {

                            if (savedRow > 0 || savedColumn > 0) {

                                showTooltip(unitsRecycler.findViewWithTag("ic_category_" + savedColumn + savedRow), savedRow, savedColumn, false);

                                // Set only when a saved position existed. Without one, every
                                // resume posts the delayed check again.
                                scrollRestored = true;

                            }

                        }
                    },
                    900);

        } else {

            // Later resumes jump to the last row, then scroll by (h + 132) × column + h. For
            // example, h 100 and column 2 give 232 × 2 + 100 = 564 px. This relies on
            // tooltipAnchor having been set by an earlier showTooltip.
            unitsRecycler.scrollToPosition(tooltipRow);
            unitsRecycler.scrollBy(0, ((tooltipAnchor.getMeasuredHeight() + 132) * tooltipColumn) + (tooltipAnchor.getMeasuredHeight()));

        }

        // Only the learn-English type shows the games circle; any other type hides it.
        if (BaseActivity.currentGameId == BookItem.learnEnglishType) {

            GlideGifView circleGif = (GlideGifView) findViewById(R.id.gif_games);

            List<String> categoryIds = new ArrayList<String>();

            categoryIds.addAll(CategoryIdSource.getCategoryIds(parentCategoryId));

            // Collects words usable in an untimed game across every category id under the parent.
            // The result decides whether the circle is active.
            List<Word> wordList = WordStore.findWordsForUntimedGame(Realm.getDefaultInstance(), categoryIds);

            List<Word> listOfWords = new ArrayList<Word>(wordList);

            // With no reviewed words in these categories, the circle is greyed out and shows a toast
            // instead of the game chooser.
            if (listOfWords.size() == 0) {

                circleGif.setBackground(ContextCompat.getDrawable(G.context, R.drawable.bg_grey_gradient_rounded));
                circleGif.setGrayScale(true);

                categoryCircleLayout.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {

                        Toast.makeText(LearnEnglishCategoriesActivity.this, BaseActivity.getLocalizedString(BaseActivity.currentActivity, R.string.toast_should_review_one_word), Toast.LENGTH_SHORT).show();

                    }
                });

            } else {

                categoryCircleLayout.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {

                        // The chooser dialog is built anew on each tap and kept in gameTypeDialog
                        // so the goTo game methods can close it.
                        gameTypeDialog = new AlertDialog.Builder(BaseActivity.currentActivity).create();
                        final LayoutInflater inflater = getLayoutInflater();
                        final View dialogLayout = inflater.inflate(R.layout.dialog_choose_game_type, null, false);
                        gameTypeDialog.setView(dialogLayout);
                        gameTypeDialog.show();

                    }
                });

                // A non-empty word list gives the circle its coloured background and full colour,
                // replacing any grey state from an earlier resume.
                circleGif.setBackground(ContextCompat.getDrawable(G.context, R.drawable.bg_green_gradient_learn_english_color_rounded));
                circleGif.setGrayScale(false);

            }

        } else {

            categoryCircleLayout.setVisibility(View.GONE);

        }

    }

}
