/*
 * Shows a swipeable deck of word cards for review. From the current card the user can move the
 * word to Leitner level 0, mark it finished at level 8, or check its pronunciation with Android
 * speech recognition. onAfterInflate picks the word list and starting card from the launching
 * intent: a category, a single word, a word within its category, or a Leitner book. onCreate
 * builds the pager, progress display, level badge and button handlers from those fields, and
 * onPageSelected keeps currentWord, currentIndex and the badge in step with the visible card.
 * Level changes are written to Realm inside a transaction and mirrored into WordStore.wordLevels;
 * onResume recreates the speech recognizer and onDestroy releases it with the Realm instance.
 */
package com.selnodex.mehdi.leitner.Pages;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import data.Word;
import data.WordStore;

import com.mehdi.selnodex.leitner.Connectivity.R;
import com.selnodex.mehdi.leitner.G;
import com.varunest.sparkbutton.SparkButton;

import d7.CancelClickListener;
import d7.ConfirmDialogListener;
import d7.FinishPronunciationListener;
import d7.PronunciationCancelListener;
import handlers.DelayedAction;

import utils.AppConstants;
import utils.DataManager;

import uk.co.deanwild.materialshowcaseview.MaterialShowcaseSequence;
import uk.co.deanwild.materialshowcaseview.MaterialShowcaseView;
import uk.co.deanwild.materialshowcaseview.ShowcaseConfig;

import io.realm.RealmQuery;
import io.realm.Realm;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import adapters.CardPagerAdapter;

public class WordReviewActivity extends BaseActivity {
    /**
     * Position of the shown card in words. It is static, so other screens can read it, and
     * onAfterInflate resets it to 0 before choosing a start card.
     */
    public static int           currentIndex = 0;

    /**
     * Set in onCreate and passed to CardPagerAdapter and the showcase builders as the owning
     * activity.
     */
    public static WordReviewActivity instance;
    /**
     * The level badge views are static and are updated both in onCreate and in onPageSelected
     * whenever a new card is selected.
     */
    public static TextView      levelTextView;
    public static ImageView     checkMarkImage;
    public static ImageView     minusImage;

    /**
     * Cards in pager order. progressBar's max and the "n/total" text use its size, and the pager
     * adapter is built from it.
     */
    public List<Word>           words;
    /**
     * The word on the visible card. onPageSelected replaces it, and both level buttons and the
     * speech result check read it.
     */
    public Word                 currentWord;
    /**
     * Opened with getDefaultInstance in onAfterInflate and closed in onDestroy, so each open is
     * paired with exactly one close.
     */
    public Realm                realm;

    /**
     * Gates the add-to-Leitner and mark-read buttons: when false, both are grayed and a tap only
     * shows showCannotUseDialog.
     */
    public boolean              isWordInLeitner = false;
    public LinearLayout         micBackground;
    public LinearLayout         sparkBackground;
    public Button               addToLeitnerButton;

    public AlertDialog          pronounceDialog;
    public ProgressBar          progressBar;
    public TextView             progressText;
    public SparkButton          micSparkButton;
    public ImageView            microphoneImage;
    public ImageView            noWifiImage;
    public Button               markReadButton;
    public MaterialShowcaseView showCardShowCase;

    /**
     * Stays null until onResume creates it; onResume and onDestroy destroy any previous instance
     * before it is replaced or dropped.
     */
    public SpeechRecognizer     speechRecognizer = null;
    public CardPagerAdapter     cardAdapter;

    /**
     * Static so that code outside this activity can reach the pager; it is reassigned on every
     * onCreate.
     */
    public static ViewPager     viewPager;

    @Override
    public final void onAfterInflate() {
        // words, currentWord and currentIndex are set in this method and read by onCreate. The
        // intent checks below run in order, so a later matching case overrides an earlier one;
        // leitnerBookId is checked last.
        currentIndex      = 0;
        realm             = Realm.getDefaultInstance();

        Intent intent     = getIntent();
        words             = new ArrayList<>();

        // Category only: keeps just the words whose wordLevels entry is -1. A word with no entry
        // in the map is skipped, not treated as -1.
        if (intent.hasExtra("categoryId") && !intent.hasExtra("wordId")) {
            List<Word> allWords = WordStore.getWordsByCategory(intent.getStringExtra("categoryId"));
            for (Word word : allWords) {
                if (WordStore.wordLevels.containsKey(word.getId())) {
                    if (WordStore.wordLevels.get(word.getId()) == -1) {
                        words.add(word);
                    }
                }
            }
            // currentWord stays null when no word qualifies; the size check at the end of this
            // method then finishes the activity.
            if (words.size() > 0) currentWord = words.get(0);
        }
        // A word inside its category: the whole category is shown and the start card is set to
        // that word's position.
        if (intent.hasExtra("wordId") && intent.hasExtra("categoryId")) {
            words             = WordStore.getWordsByCategory(intent.getStringExtra("categoryId"));
            // parseInt throws NumberFormatException for a non-numeric extra. A value of 0 or below
            // skips the lookup, leaving currentWord null.
            int wordId        = Integer.parseInt(intent.getStringExtra("wordId"));
            if (wordId > 0) {
                // Maps word id to list position. For category ids [12, 7, 30] and wordId "7", the
                // map is {12:0, 7:1, 30:2} and currentIndex becomes 1. With duplicate ids, put
                // keeps the later position.
                Map<Integer, Integer> wordMap = new HashMap<>();
                for (int i = 0; i < words.size(); i++) {
                    wordMap.put(words.get(i).getId(), i);
                }
                RealmQuery<Word> query = realm.where(Word.class);
                query.equalTo("id", wordId);
                currentWord = query.findFirst();
                if (wordMap.size() > 0) {
                    currentIndex = wordMap.get(currentWord.getId());
                }
            }
        }
        // A single word with no category: the deck holds only that word.
        if (intent.hasExtra("wordId") && !intent.hasExtra("categoryId")) {
            int wordId        = Integer.parseInt(intent.getStringExtra("wordId"));
            RealmQuery<Word> query = realm.where(Word.class);
            query.equalTo("id", wordId);
            currentWord       = query.findFirst();
            words.add(currentWord);
        }
        // From the Leitner box: that book's Leitner words, due soonest first.
        if (intent.hasExtra("leitnerBookId")) {
            List<Word> bookWords = LeitnerBooksActivity.leitnerWordsByBook(realm).get(intent.getStringExtra("leitnerBookId"));
            // An unknown book id leaves words as built above. currentIndex is not reset in this
            // branch.
            if (bookWords != null) words = bookWords;
            if (words.size() > 0) currentWord = words.get(0);
        }
        // Set once here for the starting word; onPageSelected does not recompute it while the user
        // swipes.
        if (currentWord != null) isWordInLeitner = WordStore.isWordAvailable(currentWord.getId());
        if (words.size() == 0)
            finish();
    }

    /**
     * isConnected also decides what the pronounce button does.
     */
    @Override
    public final void onNetworkConnected() {
        isConnected = true;
        noWifiImage.setVisibility(View.INVISIBLE);
    }

    @Override
    public final void onNetworkDisconnected() {
        isConnected = false;
        noWifiImage.setVisibility(View.VISIBLE);
    }

    public static void showCannotUseDialog(final WordReviewActivity activity) {
        // Builds the dialog shown when a level button is tapped while isWordInLeitner is false.
        // The positive button hands the activity to ConfirmDialogListener.
        final AlertDialog dialog = new AlertDialog.Builder(activity, R.style.AlertDialogCustom).create();
        final String confirmStr  = getLocalizedString(activity, R.string.btn_confirm);
        final String noStr       = getLocalizedString(activity, R.string.btn_no);
        final String title       = getLocalizedString(activity, R.string.dialog_app_can_not_use_leitner_title);
        final String message     = getLocalizedString(activity, R.string.dialog_app_can_not_use_leitner_desc);

        TextView titleView       = new TextView(activity);
        titleView.setText(title);
        titleView.setPadding(50, 50, 50, 50);
        titleView.setTextColor(activity.getResources().getColor(R.color.colorTextLight));
        // The left_right_dir string resource holds an integer gravity value, parsed here so the
        // title aligns with the reading direction of the current language.
        titleView.setGravity(Integer.parseInt(getLocalizedString(activity, R.string.left_right_dir)));
        titleView.setTextSize(20);
        dialog.setCustomTitle(titleView);
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, confirmStr, new ConfirmDialogListener(activity));
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, noStr, new CancelClickListener());
        dialog.show();
        // The message view is looked up only after show(), once the dialog has created its content
        // views; the same gravity is then applied to the message.
        TextView messageView = (TextView) dialog.findViewById(android.R.id.message);
        messageView.setGravity(Integer.parseInt(getLocalizedString(activity, R.string.left_right_dir)));
        messageView.setTextSize(12);
    }

    public void close(View view) {
        finish();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_word_review);
        // No word to show (an empty list or an unknown word): the screen closes.
        if (currentWord == null) {
            finish();
            return;
        }

        // The speaker of the existing DataManager is shut down before a new DataManager replaces
        // it. onPageSelected repeats this pair on every card change.
        dataManager.speaker.shutdown();
        dataManager = new DataManager(getApplicationContext());
        instance = this;
        toolbarLayout.setVisibility(View.GONE);
        microphoneImage       = findViewById(R.id.img_microphone);
        sparkBackground       = findViewById(R.id.linear_sparkBackground);
        micSparkButton        = findViewById(R.id.sparkButton_microphone);
        // The spark button is disabled for touch and is driven only from code, as a feedback
        // animation for speech results.
        micSparkButton.setClickable(false);
        micSparkButton.setEnabled(false);
        micSparkButton.setAnimationSpeed(2.0f);
        progressBar           = findViewById(R.id.progress_completedWords);
        progressBar.setMax(words.size());
        // Progress is 1-based. With 5 words the display starts as 1/5; when currentIndex is 2 the
        // block below changes it to 3/5.
        progressBar.setProgress(1);
        progressText          = findViewById(R.id.txt_completedWords);
        progressText.setText(new StringBuilder().append("1/").append(words.size()));

        if (currentIndex > 0) {
            progressBar.setProgress(currentIndex + 1);
            progressText.setText(new StringBuilder().append(currentIndex + 1).append("/").append(words.size()));
        }
        cardAdapter           = new CardPagerAdapter(words, instance, realm);

        viewPager             = findViewById(R.id.viewPager_card);
        viewPager.setAdapter(cardAdapter);
        // Keeps one card on each side of the visible card alive, which the tagged-view lookup in
        // the showcase runnable relies on finding.
        viewPager.setOffscreenPageLimit(1);
        viewPager.setCurrentItem(currentIndex, true);
        markReadButton        = findViewById(R.id.btn_markRead);

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(final int position) {
                // Selecting a card resets the microphone feedback to its neutral blue state, so a
                // result for the previous word is not left on screen.
                dataManager.speaker.shutdown();
                dataManager = new DataManager(getApplicationContext());
                micSparkButton.setChecked(false);
                micSparkButton.setVisibility(View.INVISIBLE);
                sparkBackground.setVisibility(View.INVISIBLE);
                micBackground.setBackgroundResource(R.drawable.bg_blue_gradient_round_button);
                currentWord                 = words.get(position);
                WordStore.currentWordId     = currentWord.getId();
                // Level -1 shows the minus image, level 8 shows the check mark, and any other
                // level shows its number. A negative level other than -1, such as -3, is shown as
                // "0" by the ternary.
                if (currentWord.getLevel() == -1) {
                    checkMarkImage.setVisibility(View.GONE);
                    minusImage.setVisibility(View.VISIBLE);
                    levelTextView.setVisibility(View.GONE);
                } else if (currentWord.getLevel() == 8) {
                    checkMarkImage.setVisibility(View.VISIBLE);
                    minusImage.setVisibility(View.GONE);
                    levelTextView.setVisibility(View.GONE);
                } else {
                    checkMarkImage.setVisibility(View.GONE);
                    minusImage.setVisibility(View.GONE);
                    levelTextView.setVisibility(View.VISIBLE);
                    levelTextView.setText(new StringBuilder().append(currentWord.getLevel() > -1 ? currentWord.getLevel() : 0).append(""));
                }
                // indexOf returns the first equal element, so a word listed twice always maps back
                // to its first position. WordListActivity.scrollPosition is kept equal to it.
                currentIndex                    = words.indexOf(currentWord);
                WordListActivity.scrollPosition = currentIndex;
                if (currentWord         == null) {
                    finish();
                }
                // position is 0-based, so the third card shows 3/total.
                progressBar.setProgress(position + 1);
                progressText.setText(new StringBuilder().append(position + 1).append("/").append(words.size()));
                // The button label follows the word's level: "Put In Zero Level" for any level of
                // 0 or above, "Add To Leitner" for -1. Other language codes get no new label here
                // and keep the previous text.
                if (currentWord.getLevel() > -1) {
                    if (AppConstants.language.equals("fa"))
                        addToLeitnerButton.setText("\u0627\u0646\u062a\u0642\u0627\u0644 \u0628\u0647 \u0633\u0637\u062d \u0635\u0641\u0631");
                    if (AppConstants.language.equals("en"))
                        addToLeitnerButton.setText("Put In Zero Level");
                }
                else {
                    if (AppConstants.language.equals("fa"))
                        addToLeitnerButton.setText("\u0627\u0641\u0632\u0648\u062f\u0646 \u0628\u0647 \u0644\u0627\u06cc\u062a\u0646\u0631");
                    if (AppConstants.language.equals("en"))
                        addToLeitnerButton.setText("Add To Leitner");
                }
                // scheduleDelayedAction receives the new card's word text when auto-pronounce is
                // on.
                if (AppConstants.autoPronounce) {
                    String  wordText    = currentWord.getWord();
                    scheduleDelayedAction(wordText);
                }
            }
        });

        RelativeLayout pronounceButton  = findViewById(R.id.relative_pronounce);
        pronounceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The three checks do not overlap. Offline gives a toast, online without
                // recognition offers the download dialog, and online with recognition starts
                // listening.
                if (!isConnected) {
                    Toast.makeText(WordReviewActivity.this, getLocalizedString(G.context, R.string.activity_base_no_internet_access), Toast.LENGTH_SHORT).show();
                }
                if (!hasSpeechRecognition && isConnected) {
                    showDownloadGoogleAppDialog();
                }
                if (hasSpeechRecognition && isConnected) {
                    micSparkButton.setChecked(false);
                    micSparkButton.playAnimation();
                    sparkBackground.setBackgroundResource(R.drawable.bg_green_gradient_round_button);
                    micBackground.setBackgroundResource(R.drawable.bg_blue_gradient_round_button);
                    requestRecordAudioPermission();
                    micBackground.setBackgroundResource(R.drawable.bg_blue_gradient_round_button);
                    // A new pronounce dialog is built on each tap. Its finish button and cancel
                    // listener both receive this activity.
                    pronounceDialog             = new AlertDialog.Builder(WordReviewActivity.this).create();
                    final ViewGroup nullParent  = null;
                    View dialogLayout           = getLayoutInflater().inflate(R.layout.dialog_pronounce, nullParent, false);
                    pronounceDialog.setView(dialogLayout);
                    Button finishButton         = dialogLayout.findViewById(R.id.btn_finishPronunciation);
                    finishButton.setOnClickListener(new FinishPronunciationListener(WordReviewActivity.this));
                    pronounceDialog.show();
                    pronounceDialog.setOnCancelListener(new PronunciationCancelListener(WordReviewActivity.this));

                    // speechRecognizer and speechIntent come from onResume, which rebuilds both
                    // each time the screen resumes.
                    speechRecognizer.startListening(speechIntent);
                    speechRecognizer.setRecognitionListener(new RecognitionListener() {
                        @Override
                        public void onBeginningOfSpeech() {

                        }


                        @Override
                        public void onRmsChanged(float v) {

                        }

                        @Override
                        public void onBufferReceived(byte[] bytes) {

                        }

                        @Override
                        public void onEndOfSpeech() {
                            // Ending speech closes the prompt dialog; the result callbacks then
                            // update the microphone colors.
                            if (pronounceDialog.isShowing())
                                pronounceDialog.dismiss();
                        }

                        @Override
                        public void onError(int errorCode) {
                            // On a recognition error, a checked spark button with the deaf icon
                            // and red backgrounds replaces the neutral state.
                            micSparkButton.setActiveImage(R.drawable.ic_deaf_white);
                            micSparkButton.setChecked(true);
                            micSparkButton.playAnimation();
                            sparkBackground.setBackgroundResource(R.drawable.bg_red_gradient_round_button);
                            micBackground.setBackgroundResource(R.drawable.bg_red_gradient_round_button);
                        }

                        @Override
                        public void onEvent(int i, Bundle bundle) {

                        }

                        @Override
                        public void onPartialResults(Bundle bundle) {

                        }

                        @Override
                        public void onReadyForSpeech(Bundle bundle) {

                        }

                        @Override
                        public void onResults(Bundle bundle) {
                            // Every hypothesis is split on single spaces and lowercased into one
                            // token list. ["Hello World", "yellow"] becomes [hello, world,
                            // yellow], so the word "World" matches.
                            List<String> results    = bundle.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
                            List<String> newResults = new ArrayList<>();
                            for (String current : results) {
                                String[] split      = current.split(" ");
                                for (String str : split) {
                                    newResults.add(str.toLowerCase());
                                }
                            }
                            if (newResults.size() > 0) {
                                // The whole lowercased word must equal one token. A word that
                                // contains a space can never equal a single token, so it takes the
                                // cross branch.
                                if (newResults.contains(currentWord.getWord().toLowerCase())) {
                                    micSparkButton.setActiveImage(R.drawable.ic_check_mark_green);
                                    micSparkButton.setChecked(true);
                                    micSparkButton.playAnimation();
                                    sparkBackground.setBackgroundResource(R.drawable.bg_orange_gradient_round_button);
                                    micBackground.setBackgroundResource(R.drawable.bg_green_gradient_round_button);
                                } else {
                                    micSparkButton.setActiveImage(R.drawable.ic_cross_maroon);
                                    micSparkButton.setChecked(true);
                                    micSparkButton.playAnimation();
                                    sparkBackground.setBackgroundResource(R.drawable.bg_orange_gradient_round_button);
                                    micBackground.setBackgroundResource(R.drawable.bg_red_gradient_round_button);
                                }
                            } else {
                                // No tokens at all returns the microphone to the neutral blue and
                                // green state, the same as before listening.
                                micSparkButton.setChecked(false);
                                micSparkButton.playAnimation();
                                sparkBackground.setBackgroundResource(R.drawable.bg_green_gradient_round_button);
                                micBackground.setBackgroundResource(R.drawable.bg_blue_gradient_round_button);
                            }
                        }
                    });
                }
            }
        });
        micBackground         = findViewById(R.id.linear_micBackground);
        noWifiImage           = findViewById(R.id.img_noWifi);
        checkMarkImage        = findViewById(R.id.img_checkMark);
        minusImage            = findViewById(R.id.img_minus);
        levelTextView         = findViewById(R.id.txt_leitnerLevelCurrent);
        // Initial badge for the starting card, using the same three-way level rule as
        // onPageSelected.
        if (currentWord.getLevel() == -1) {
            checkMarkImage.setVisibility(View.GONE);
            minusImage.setVisibility(View.VISIBLE);
            levelTextView.setVisibility(View.GONE);
        }
        else if(currentWord.getLevel() == 8){
            checkMarkImage.setVisibility(View.VISIBLE);
            minusImage.setVisibility(View.GONE);
            levelTextView.setVisibility(View.GONE);
        }
        else {
            checkMarkImage.setVisibility(View.GONE);
            minusImage.setVisibility(View.GONE);
            levelTextView.setVisibility(View.VISIBLE);
            levelTextView.setText(new StringBuilder().append(currentWord.getLevel() > -1 ? currentWord.getLevel() : 0).append(""));
        }
        addToLeitnerButton    = findViewById(R.id.btn_addToLeitner);

        // Grays both level buttons. Their listeners still run but go to showCannotUseDialog while
        // isWordInLeitner is false.
        if (!isWordInLeitner) {
            addToLeitnerButton.setBackgroundResource(R.drawable.bg_app_round_with_gray_press);
            markReadButton.setBackgroundResource(R.drawable.bg_app_round_with_gray_press);
            markReadButton.setTextColor(Color.GRAY);
            addToLeitnerButton.setTextColor(Color.GRAY);
        }
        // The English label is set first, and the fa label overwrites it only when the language is
        // fa.
        if (currentWord.getLevel() > -1) {
            addToLeitnerButton.setText("Put In Zero Level");
            if (AppConstants.language.equals("fa"))
                addToLeitnerButton.setText("\u0627\u0646\u062a\u0642\u0627\u0644 \u0628\u0647 \u0633\u0637\u062d \u0635\u0641\u0631");
        }
        else {
            addToLeitnerButton.setText("Add To Leitner");
            if (AppConstants.language.equals("fa"))
                addToLeitnerButton.setText("\u0627\u0641\u0632\u0648\u062f\u0646 \u0628\u0647 \u0644\u0627\u06cc\u062a\u0646\u0631");
        }
        addToLeitnerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The stored word itself gets level 0 and nextReviewTime 0; its other fields stay.
                // wordLevels gets the same level so the in-memory map agrees with what is passed
                // to realm.insertOrUpdate.
                if (isWordInLeitner) {
                    // currentWord is a Realm-backed or list object that is changed and passed to
                    // insertOrUpdate between beginTransaction and commitTransaction.
                    realm.beginTransaction();
                    Word word               = currentWord;
                    word.leitnerLevel       = 0;
                    word.nextReviewTime     = 0L;
                    WordStore.wordLevels.put(word.id, word.leitnerLevel);
                    realm.insertOrUpdate(word);
                    realm.commitTransaction();
                    // On the last card (index count - 1) finish is called. Otherwise the pager
                    // moves one card forward, which fires onPageSelected and updates currentWord
                    // and the badge.
                    int nextPage             = viewPager.getCurrentItem();
                    if (nextPage == (cardAdapter.getCount() - 1))
                        finish();
                    viewPager.setCurrentItem(nextPage + 1, true);
                    // shouldRefresh is set after any level change made on this screen.
                    shouldRefresh             = true;
                } else {
                    showCannotUseDialog(WordReviewActivity.this);
                }
            }
        });
        markReadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isWordInLeitner) {
                    realm.beginTransaction();
                    Word word               = currentWord;
                    // Level 8 is the value the badge shows as the check mark, both here and in
                    // onPageSelected.
                    word.leitnerLevel       = 8;
                    word.nextReviewTime     = Long.valueOf("999999999999999");
                    WordStore.wordLevels.put(word.id, word.leitnerLevel);
                    realm.insertOrUpdate(word);
                    realm.commitTransaction();
                    // Same advance-or-finish step as the add-to-Leitner button; for 5 cards, a tap
                    // on index 4 finishes and a tap on index 1 moves to index 2.
                    int nextPage             = viewPager.getCurrentItem();
                    if (nextPage == (cardAdapter.getCount() - 1))
                        finish();
                    viewPager.setCurrentItem(nextPage + 1, true);
                    shouldRefresh             = true;
                } else {
                    showCannotUseDialog(WordReviewActivity.this);
                }
            }
        });

        if (AppConstants.autoPronounce) {
            String wordText         = currentWord.getWord();
            // The Handler is created on the UI thread during onCreate, so DelayedAction runs there
            // one second later with the starting word's text.
            delayHandler          = new Handler();
            delayHandler.postDelayed(new DelayedAction(wordText), 1000);
        }

        // Posted to the decor view so the tour is built after onCreate has returned, when the
        // pager is attached and its cards can be found by tag.
        getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {
                if (currentWord == null)
                    finish();
                // Any exception before sequence.start(), such as a missing tagged card view, means
                // no step of the tour is shown.
                try {
                    ShowcaseConfig config       = new ShowcaseConfig();
                    config.setDelay(500L);
                    MaterialShowcaseSequence sequence = new MaterialShowcaseSequence(instance);
                    MaterialShowcaseView.Builder builder = new MaterialShowcaseView.Builder(instance);

                    builder.setTarget(addToLeitnerButton);
                    String text                 = getLocalizedString(WordReviewActivity.this, R.string.tour_word_review_put_in_zero_level);
                    builder.setContentText(text);
                    builder.withRectangleShape();
                    // singleUse gives each step an id, so the library shows that step only once
                    // across launches.
                    builder.singleUse("addToLeitnerShowCase");
                    builder.setShapePadding(dialogInset);
                    builder.setDismissOnTouch(true);
                    builder.renderOverNavigationBar();
                    sequence.addSequenceItem(builder.build());

                    builder                     = new MaterialShowcaseView.Builder(instance);
                    builder.setTarget(markReadButton);
                    text                        = getLocalizedString(WordReviewActivity.this, R.string.tour_word_review_mark_as_read);
                    builder.setContentText(text);
                    builder.withRectangleShape();
                    builder.singleUse("markReadShowCase");
                    builder.setShapePadding(dialogInset);
                    builder.setDismissOnTouch(true);
                    builder.renderOverNavigationBar();
                    sequence.addSequenceItem(builder.build());

                    builder                     = new MaterialShowcaseView.Builder(instance);
                    builder.setTarget(microphoneImage);
                    text                        = getLocalizedString(WordReviewActivity.this, R.string.tour_word_review_check_pronunciation);
                    builder.setContentText(text);
                    builder.withCircleShape();
                    builder.singleUse("checkWordPronunciation");
                    builder.setShapePadding(dialogInset);
                    builder.setDismissOnTouch(true);
                    builder.renderOverNavigationBar();
                    sequence.addSequenceItem(builder.build());

                    // Card views are found by the tag "cardView" plus the index, for example
                    // cardView2 for the third card. Both the flip button and the back speak icon
                    // are read from that one card.
                    String viewPagerTag         = "cardView" + currentIndex;
                    View view                   = viewPager.findViewWithTag(viewPagerTag);
                    Button flipCardButton       = view.findViewById(R.id.btn_flipCard);
                    ImageView backSpeak         = view.findViewById(R.id.img_backSpeak);
                    builder                     = new MaterialShowcaseView.Builder(instance);
                    builder.setTarget(flipCardButton);
                    text                        = getLocalizedString(WordReviewActivity.this, R.string.tour_word_review_show_card);
                    builder.setContentText(text);
                    builder.withRectangleShape();
                    builder.singleUse("showCardShowCase");
                    builder.renderOverNavigationBar();
                    builder.setShapePadding(dialogInset);
                    builder.setDismissOnTouch(true);
                    // The flip-card step is also kept in showCardShowCase so it can be referenced
                    // after the tour starts.
                    showCardShowCase               = builder.build();
                    sequence.addSequenceItem(showCardShowCase);

                    builder                     = new MaterialShowcaseView.Builder(instance);
                    builder.setTarget(backSpeak);
                    text                        = getLocalizedString(WordReviewActivity.this, R.string.tour_word_review_pronounce_word);
                    builder.setContentText(text);
                    builder.withCircleShape();
                    builder.renderOverNavigationBar();
                    builder.singleUse("pronounceWordShowCase");
                    builder.setShapePadding(dialogInset);
                    builder.setDismissOnTouch(true);
                    sequence.addSequenceItem(builder.build());

                    // The config sets a 500 ms delay between the steps. They run in the order
                    // added: add, mark read, microphone, flip card, speak.
                    sequence.setConfig(config);
                    sequence.start();
                } catch (Exception e) {
                    // Failures while building the showcase tour are ignored
                }
            }
        });
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // The recognizer may still be null if onResume never ran; the null check covers that case.
        if (speechRecognizer != null)
            speechRecognizer.destroy();
        // Closes the Realm instance opened in onAfterInflate; realm must not be used after this.
        realm.close();
    }

    @Override
    public final void onResume() {
        super.onResume();

        checkSpeechRecognition();
        // Each resume replaces the recognizer: the old one is destroyed before a new one is made
        // for this activity.
        if (speechRecognizer != null)
            speechRecognizer.destroy();
        speechRecognizer      = SpeechRecognizer.createSpeechRecognizer(this);
        speechIntent         = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        // The intent uses the web-search language model and AppConstants.speechLanguage. The
        // pronounce button passes it to startListening.
        speechIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_WEB_SEARCH);
        speechIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, AppConstants.speechLanguage);
        // The icon reflects hasSpeechRecognition as it stands after checkSpeechRecognition.
        if (!hasSpeechRecognition)
            microphoneImage.setImageResource(R.drawable.ic_microphone_disabled);
        else
            microphoneImage.setImageResource(R.drawable.ic_microphone);
        levelTextView.setTextSize(16);
        // Restores WordStore.currentWordId to the visible word after returning to the screen;
        // onPageSelected sets it on each swipe.
        WordStore.currentWordId = currentWord.getId();
    }

    public void showGoogleTranslate(View view) {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        WebView webView           = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        // The page uses automatic source detection and fa as the target, with the current word
        // appended as the text.
        webView.loadUrl("http://translate.google.com/?sl=auto&tl=fa&text=" + currentWord.getWord());

        webView.setWebViewClient(new TranslateWebViewClient(webView));

        alert.setView(webView);

        // The cancel button only dismisses the dialog; the WebView goes away with it.
        alert.setNeutralButton(getLocalizedString(G.context, R.string.btn_cancel), new DismissClickListener());

        alert.show();
    }

    /**
     * Dismisses whichever dialog it is attached to, whichever button was pressed.
     */
    private class DismissClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int whichButton) {
            dialog.dismiss();
        }
    }

    /**
     * Keeps navigation inside the dialog's WebView instead of handing links to another app.
     */
    private class TranslateWebViewClient extends WebViewClient {
        WebView webView;
        TranslateWebViewClient(WebView webView) {
            super();
            this.webView        = webView;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loads the link in the stored WebView, which is the one this client is attached to.
            // Returning true tells the WebView the load has been handled.
            webView.loadUrl(url);
            return true;
        }
    }
}
