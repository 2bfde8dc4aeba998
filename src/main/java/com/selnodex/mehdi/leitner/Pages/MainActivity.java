/*
 * The home screen. onCreate may offer a backup, apply the chosen font scale, run a showcase tour,
 * forward to the Leitner books, and show a dialog that groups newly added books by category.
 * onResume redraws the token count and the cards of recently reviewed books, each with reviewed
 * and learned progress bars. The menu handlers choose which list BooksActivity shows by setting
 * the static BaseActivity.currentGameId, or by an intent extra, before they start it. Most of the
 * inputs are shared static state in AppConstants, BookItem, WordStore and BaseActivity.
 */
package com.selnodex.mehdi.leitner.Pages;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import data.AppSettingsHolder;
import data.BookItem;
import data.WordStore;

import com.mehdi.selnodex.leitner.Connectivity.R;
import com.selnodex.mehdi.leitner.G;

import d7.BackupClickListener;
import d7.BookOverviewClickListener;
import d7.CancelClickListener;
import d7.DialogDismissListener;
import d7.DismissClickListener;

import utils.AppConstants;

import uk.co.deanwild.materialshowcaseview.MaterialShowcaseSequence;
import uk.co.deanwild.materialshowcaseview.ShowcaseConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import z6.BookListAdapter;
import uk.co.deanwild.materialshowcaseview.MaterialShowcaseView;

public class MainActivity extends BaseActivity {
    /**
     * Minimum number of whole days since the last backup before the backup dialog appears.
     */
    public int backupIntervalDays = 1;
    public long daysSinceBackup;
    public LinearLayout reviewedBooksOverview, earnMoneyLayout;
    public TextView goToReviewBooksText, reviewToSeeResultsText, tokenCountText;

    @SuppressLint("MissingInflatedId")
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Offer a backup once enough days have passed since the last one.
        this.daysSinceBackup = TimeUnit.MILLISECONDS.toDays(System.currentTimeMillis() - AppConstants.lastBackUpDataDate);

        // toDays truncates, so 36 hours gives 1 and meets the default interval of 1, while 23
        // hours gives 0. The dialog is skipped when there are no Leitner words, since there is
        // nothing to back up.
        if (this.daysSinceBackup >= this.backupIntervalDays && BaseActivity.hasLeitnerWords) {
            AlertDialog dialog = new AlertDialog.Builder(this).create();
            dialog.setTitle(BaseActivity.getLocalizedString(this, R.string.dialog_logging_out_back_up_data_title));
            dialog.setMessage(getString(R.string.dialog_activity_main_should_back_up_data_desc, "" + this.daysSinceBackup));
            dialog.setButton(AlertDialog.BUTTON_NEUTRAL, BaseActivity.getLocalizedString(this, R.string.btn_back_up), new BackupClickListener(this));
            dialog.setButton(AlertDialog.BUTTON_NEGATIVE, BaseActivity.getLocalizedString(this, R.string.btn_cancel), new CancelClickListener());
            dialog.show();
        }

        // The permission request is made on every creation of the home screen, after the backup
        // prompt has been shown.
        BaseActivity.ensureStoragePermission(this);
        this.closeButton.setVisibility(View.INVISIBLE);
        this.menuButton.setVisibility(View.VISIBLE);
        if (AppConstants.fontHasChanged) {
            // Maps the stored index to a scale rounded to one decimal place: index 4 gives (0.4 +
            // 0.6) × 10 = 10, so 1.0; index 6 gives 1.2; index 0 gives 0.6.
            float fontScale = (float) Math.round(((AppConstants.fontSizeIndex / 10f) + 0.6f) * 10f) / 10f;
            applyFontScale(getResources().getConfiguration(), fontScale);
        }

        this.closeButton.setVisibility(View.INVISIBLE);

        // Showcase tour for the Leitner count.
        if (WordStore.words.where().count() > 0) {
            // The tour targets leitnerCountText, which comes from BaseActivity, and runs only when
            // the Realm word query holds at least one word.
            ShowcaseConfig config = new ShowcaseConfig();
            config.setDelay(100L);
            MaterialShowcaseSequence mainActivityShowCase = new MaterialShowcaseSequence(this, "mainActivityShowCase");
            mainActivityShowCase.setConfig(config);

            MaterialShowcaseView.Builder standardPopupBuilder = new MaterialShowcaseView.Builder(this);
            standardPopupBuilder.setTarget(leitnerCountText);
            standardPopupBuilder.setContentText(R.string.tour_main_activity_leitner_count);
            standardPopupBuilder.withCircleShape();
            standardPopupBuilder.renderOverNavigationBar();
            standardPopupBuilder.setShapePadding(BaseActivity.dialogInset);

            standardPopupBuilder.setDismissOnTouch(true);
            mainActivityShowCase.addSequenceItem(standardPopupBuilder.build());
            mainActivityShowCase.start();
        }

        // A stored flag sends the user straight on to the Leitner books once.
        if (AppConstants.refGoToLeitner) {
            Intent goToLeitnerBookIntent = new Intent(BaseActivity.currentActivity, LeitnerBooksActivity.class);
            startActivity(goToLeitnerBookIntent);

            // The "RefGoToLeitner" preference is cleared with commit, which writes synchronously
            // before moving on.
            BaseActivity.editor.putBoolean("RefGoToLeitner", false);
            BaseActivity.editor.commit();
        }

        // searchAdapter is BaseActivity's shared search list, and it is refreshed each time the
        // screen is created.
        this.searchAdapter.notifyDataSetChanged();

        CardView goToBooksCard = findViewById(R.id.card_goToBooks);
        RelativeLayout grammarRelativeLayout = (RelativeLayout) findViewById(R.id.relative_grammar);

        // The new-content dialog appears only when BookItem.newBookIds is not empty.
        if (BookItem.newBookIds.size() > 0) {
            AlertDialog dialog = new AlertDialog.Builder(this).create();
            // The layout holds one hidden section and one list for each category, and only the
            // categories that have new books are made visible below.
            View view = this.getLayoutInflater().inflate(R.layout.dialog_new_content_available, null, false);

            dialog.setView(view);

            ((TextView) view.findViewById(R.id.txt_book)).setText(BaseActivity.getLocalizedString(G.context, R.string.activity_main_books_txt));
            ((TextView) view.findViewById(R.id.txt_listening)).setText(BaseActivity.getLocalizedString(G.context, R.string.activity_main_listening_txt));
            ((TextView) view.findViewById(R.id.txt_reading)).setText(BaseActivity.getLocalizedString(G.context, R.string.activity_main_reading_txt));
            ((TextView) view.findViewById(R.id.txt_grammar)).setText(BaseActivity.getLocalizedString(G.context, R.string.activity_main_grammar_txt));
            ((TextView) view.findViewById(R.id.txt_learnEnglish)).setText(BaseActivity.getLocalizedString(G.context, R.string.activity_main_learn_english_txt));

            LinearLayout bookLayout = (LinearLayout) view.findViewById(R.id.linear_book);
            LinearLayout listeningLayout = (LinearLayout) view.findViewById(R.id.linear_listening);
            LinearLayout readingLayout = (LinearLayout) view.findViewById(R.id.linear_reading);
            LinearLayout grammarLayout = (LinearLayout) view.findViewById(R.id.linear_grammar);
            LinearLayout learnEnglishLayout = (LinearLayout) view.findViewById(R.id.linear_learnEnglish);
            RecyclerView bookRecycler = (RecyclerView) view.findViewById(R.id.recycler_book);
            RecyclerView listeningRecycler = (RecyclerView) view.findViewById(R.id.recycler_listening);
            RecyclerView readingRecycler = (RecyclerView) view.findViewById(R.id.recycler_reading);
            RecyclerView grammarRecycler = (RecyclerView) view.findViewById(R.id.recycler_grammar);
            RecyclerView learnEnglishRecycler = (RecyclerView) view.findViewById(R.id.recycler_learnEnglish);

            Button dismissDialogButton = view.findViewById(R.id.btn_dismissDialog);
            // This closes the dialog and fires the DialogDismissListener registered below.
            dismissDialogButton.setOnClickListener(new DismissClickListener(dialog));

            RecyclerView.Adapter<BookListAdapter.BookViewHolder> newAdapter;
            HashMap<Integer, List<BookItem>> categorizedBooks = new HashMap<>();

            // Groups the new ids by book category. For example, ids with categories 0, 3 and 0
            // give {0: [first, third], 3: [second]}.
            for (String bookId : BookItem.newBookIds) {
                BookItem book = BookItem.findById(bookId);
                int category = book.category;
                // A new list is made only for the first book of a category. Later books are
                // appended to the list already in the map, and put stores it back under the same
                // key.
                List<BookItem> currentBooks = new ArrayList<>();

                if (categorizedBooks.containsKey(category)) {
                    currentBooks = categorizedBooks.get(category);
                }
                currentBooks.add(book);
                categorizedBooks.put(category, currentBooks);
            }

            // HashMap order does not matter here, because each category fills its own section.
            for (Map.Entry<Integer, List<BookItem>> entry : categorizedBooks.entrySet()) {
                Integer key = entry.getKey();
                List<BookItem> value = entry.getValue();

                // Only categories 0, 1, 2, 3 and 100 have sections. Books of any other category
                // are grouped but never shown.
                switch (key) {
                    case 0:
                        bookLayout.setVisibility(View.VISIBLE);
                        newAdapter = new BookListAdapter(MainActivity.this, value);
                        newAdapter.notifyDataSetChanged();
                        bookRecycler.setLayoutManager(new LinearLayoutManager(getApplicationContext(), RecyclerView.VERTICAL, false));
                        bookRecycler.setAdapter(newAdapter);
                        break;

                    case 1:
                        listeningLayout.setVisibility(View.VISIBLE);
                        newAdapter = new BookListAdapter(MainActivity.this, value);
                        newAdapter.notifyDataSetChanged();
                        listeningRecycler.setLayoutManager(new LinearLayoutManager(getApplicationContext(), RecyclerView.VERTICAL, false));
                        listeningRecycler.setAdapter(newAdapter);
                        break;

                    case 2:
                        readingLayout.setVisibility(View.VISIBLE);
                        newAdapter = new BookListAdapter(MainActivity.this, value);
                        newAdapter.notifyDataSetChanged();
                        readingRecycler.setLayoutManager(new LinearLayoutManager(getApplicationContext(), RecyclerView.VERTICAL, false));
                        readingRecycler.setAdapter(newAdapter);
                        break;

                    case 3:
                        grammarLayout.setVisibility(View.VISIBLE);
                        newAdapter = new BookListAdapter(MainActivity.this, value);
                        newAdapter.notifyDataSetChanged();
                        grammarRecycler.setLayoutManager(new LinearLayoutManager(getApplicationContext(), RecyclerView.VERTICAL, false));
                        grammarRecycler.setAdapter(newAdapter);
                        break;

                    case 100:
                        learnEnglishLayout.setVisibility(View.VISIBLE);
                        newAdapter = new BookListAdapter(MainActivity.this, value);
                        newAdapter.notifyDataSetChanged();
                        learnEnglishRecycler.setLayoutManager(new LinearLayoutManager(getApplicationContext(), RecyclerView.VERTICAL, false));
                        learnEnglishRecycler.setAdapter(newAdapter);
                        break;

                }
            }

            dialog.show();
            // The dismiss listener is set after show, but it still fires when the dialog is later
            // dismissed.
            dialog.setOnDismissListener(new DialogDismissListener());
        }

        reviewedBooksOverview = findViewById(R.id.linear_reviewedBooksOverview);
        LinearLayout reviewedBooksBox = findViewById(R.id.linear_reviewedBooksBox);
        goToReviewBooksText = findViewById(R.id.txt_goToReviewBooks);
        reviewToSeeResultsText = findViewById(R.id.txt_reviewToSeeResults);
        tokenCountText = findViewById(R.id.txt_tokenCount);
        // The token count comes from the static BaseActivity.userTokens and is written again in
        // onResume, so changes made on other screens appear on return.
        tokenCountText.setText(BaseActivity.userTokens + "");
        findViewById(R.id.txt_tokenIntroduction).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent tokenIntroductionActivityIntent = new Intent(BaseActivity.currentActivity, TokenIntroductionActivity.class);
                startActivity(tokenIntroductionActivityIntent);
            }
        });
        earnMoneyLayout = findViewById(R.id.linear_earnMoney);

        // Earning is hidden only for status 0. Any other value leaves the section as declared in
        // the layout.
        if (AppSettingsHolder.getInstance().earnMoneyStatus == 0) {
            earnMoneyLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public final void onResume() {
        super.onResume();

        // The Leitner icons are refreshed on every resume, before the reviewed-books section.
        updateLeitnerProgressIcons();

        // AppConstants.reviewedBooks is a comma-separated id string. Each id is looked up, and the
        // resulting list is reversed so the last stored id comes first.
        List<String> reviewedBooksList = Arrays.asList(AppConstants.reviewedBooks.split(","));
        ArrayList<BookItem> reviewedBooks = new ArrayList<>();

        for (String reviewedBookId : reviewedBooksList) {
            reviewedBooks.add(BookItem.findById(reviewedBookId));
        }
        Collections.reverse(reviewedBooks);

        tokenCountText.setText(BaseActivity.userTokens + "");
        // An empty string hides the overview, shows the hint text, and returns before any cards
        // are built.
        if (!AppConstants.reviewedBooks.equals("") && AppConstants.reviewedBooks != null) {
            goToReviewBooksText.setVisibility(View.VISIBLE);
            reviewedBooksOverview.setVisibility(View.VISIBLE);
            reviewToSeeResultsText.setVisibility(View.GONE);
        } else {
            goToReviewBooksText.setVisibility(View.GONE);
            reviewToSeeResultsText.setVisibility(View.VISIBLE);
            reviewedBooksOverview.setVisibility(View.GONE);
            return;
        }

        // The cards come from BookItem.getReviewedBooks, not from the reversed list above.
        ArrayList<BookItem> reviewedBooksOverviewList = BookItem.getReviewedBooks(5);

        // Old cards are removed first so that a repeated resume does not add duplicates.
        reviewedBooksOverview.removeAllViews();
        for (BookItem book : reviewedBooksOverviewList) {
            // Entries that are null are skipped, so a missing book leaves no empty card.
            if (book == null) continue;
            View view = LayoutInflater.from(BaseActivity.currentActivity).inflate(R.layout
                    .activity_main_book_overview_item, null, false);

            view.setOnClickListener(new BookOverviewClickListener(book));

            ImageView bookImage = (ImageView) view.findViewWithTag("img_book");
            // The ".jpg" extension is stripped before loading, so "cover.jpg" is passed as
            // "cover".
            BaseActivity.loadImage(BaseActivity.currentActivity, book.imageName.replace(".jpg", ""), 2, bookImage);
            ((TextView) view.findViewWithTag("txt_bookName")).setText(G.formatText(book.title));

            // Both bars use the book's total word count as their maximum. The label shows reviewed
            // over total, for example 12 reviewed of 40 words gives "12/40".
            ArrayList<String> wordList = BookItem.getWords(book);
            ArrayList<String> reviewedWordList = BookItem.getReviewedWords(book);
            ArrayList<String> learnedWordList = BookItem.getLearnedWords(book);

            ((ProgressBar) view.findViewWithTag("progressBar_categoryProgressReviewed")).setMax(wordList.size());
            ((ProgressBar) view.findViewWithTag("progressBar_categoryProgressReviewed")).setProgress(reviewedWordList.size());
            ((ProgressBar) view.findViewWithTag("progressBar_categoryProgressLearned")).setMax(wordList.size());
            ((ProgressBar) view.findViewWithTag("progressBar_categoryProgressLearned")).setProgress(learnedWordList.size());
            ((TextView) view.findViewWithTag("txt_categoryProgress")).setText(reviewedWordList.size() + "/" + wordList.size());

            reviewedBooksOverview.addView(view);
        }
    }

    @Override
    public final void onAfterInflate() {

        // The "goToLeitner" extra lets a caller open the home screen and have it forward to the
        // Leitner books once the layout is inflated.
        Boolean goToLeitner = getIntent().getBooleanExtra("goToLeitner", false);

        if (goToLeitner) {
            Intent intent = new Intent(this, LeitnerBooksActivity.class);
            // REORDER_TO_FRONT brings an existing LeitnerBooksActivity forward instead of stacking
            // a second one.
            intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(intent);
        }
    }

    public void goToBooksActivity(View view) {
        // All three list buttons start the same BooksActivity, so currentGameId must be set
        // before the start to tell them apart.
        BaseActivity.currentGameId = 0;
        Intent choiceGameIntent = new Intent(this, BooksActivity.class);
        startActivity(choiceGameIntent);
    }

    public void goToListeningListActivity(View view) {
        // The listening and learn-English entries set the game id from BookItem's type constants,
        // while the books entry uses 0.
        BaseActivity.currentGameId = BookItem.listeningType;
        Intent choiceGameIntent = new Intent(this, BooksActivity.class);
        startActivity(choiceGameIntent);
    }

    public void goToReadingListActivity(View view) {
    }

    public void goToGrammarActivity(View view) {
    }

    public void goToLearnEnglishActivity(View view) {
        BaseActivity.currentGameId = BookItem.learnEnglishType;
        Intent choiceGameIntent = new Intent(this, BooksActivity.class);
        startActivity(choiceGameIntent);
    }

    public void goToReviewedBooksActivity(View view) {
        Intent goToReviewedBooksActivity = new Intent(BaseActivity.currentActivity, BooksActivity.class);
        // This entry is told apart by the "shouldShowReviewedBooks" extra, and currentGameId
        // keeps its last value.
        goToReviewedBooksActivity.putExtra("shouldShowReviewedBooks", true);
        startActivity(goToReviewedBooksActivity);
    }

}
