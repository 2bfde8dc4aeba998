/*
 * Runs a vocabulary and exercise test for the category in
 * LearnEnglishCategoriesActivity.currentCategoryId. onCreate builds a list of
 * LessonProgress.ProgressEntry questions, either generated from the category's words, taken from
 * LessonProgress.progressMap, or both, then fills per-index maps of expected answers, hints and
 * translations and shows the questions in a ViewPager. The continue button works in two presses:
 * handleContinue first grades the page and shows the right or wrong panel, and the next press
 * moves the pager, whose listener resets state, starts the question's speech and media, and sets
 * up the sound and video players. A wrongly answered question is appended to the list so it comes
 * back later. Much of the state is static and is reset in onCreate; finishLesson saves the lesson
 * state, sets unreviewed words to level 0 and may open a listening or reading test.
 */
package com.selnodex.mehdi.leitner.Pages;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioTrack;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.text.Html;
import android.view.Surface;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.viewpager.widget.ViewPager;

import data.AudioPlayer;
import data.BookItem;
import data.LessonProgress;
import data.Word;
import data.WordStore;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.util.Assertions;
import com.google.android.exoplayer2.util.Log;
import com.google.android.exoplayer2.util.Util;
import com.mehdi.selnodex.leitner.Connectivity.R;
import com.selnodex.mehdi.leitner.G;
import com.varunest.sparkbutton.SparkButton;

import d7.CantSpeakClickListener;
import d7.DelayedHtmlRunnable;
import d7.DelayedSpeakRunnable;
import d7.DelayedTextRunnable;
import d7.PlayerCompletionListener;
import d7.ProgressTicker;
import d7.PronounceClickListener;
import d7.SoundCompletionListener;
import d7.WordCardBottomSheet;

import utils.AppConstants;


import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;


import io.realm.RealmQuery;
import io.realm.RealmResults;
import io.realm.Realm;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import me.tankery.lib.circularseekbar.CircularSeekBar;


import z6.WordPagerAdapter;

/**
 * Extends BaseActivity; unqualified members used here but not declared here, such as
 * scheduleDelayedAction, downloadsDir, currentGameId, currentActivity, hideKeyboard and
 * isConnected, come from BaseActivity or its ancestors.
 */
public class LearnEnglishTestActivity extends BaseActivity {
    /**
     * Static so that the static setAnswerSelected can recolor it; it holds the view found in
     * onCreate, so onCreate must run before setAnswerSelected is called.
     */
    public static LinearLayout continueButton;
    /**
     * True once the current page has an answer; handleContinue refuses to grade while it is false
     * and shows a toast instead.
     */
    public static boolean answerSelected;
    /**
     * Position of the page being shown; the pager listener sets it, and every per-question lookup
     * (questions, expectedAnswers, hints, translations, wordLists) is keyed by it.
     */
    public static int currentIndex;
    public LinearLayout wrongAnswerLayout, wrongAnswerHintLayout, rightAnswerLayout, rightAnswerHintLayout, rightAnswerBox, rightAnswerTranslationBox, wrongAnswerTranslationBox;
    public TextView continueText, wrongAnswerText, wrongAnswerHintText, rightAnswerText, rightAnswerHintText;

    public static ViewPager viewPager;

    /**
     * The text that isTypedAnswerCorrect compares, ignoring case, with the current expected
     * answer; onCreate and each page change clear it.
     */
    public static String userAnswer;
    /**
     * Cloze input that handleContinue compares for type 11 after removing (( )), spaces and line
     * breaks from both sides.
     */
    public static String typedText = "";
    /**
     * Compared, ignoring case, with the stored index of the correct choice, so it matches only
     * when it holds that index as text, such as "2".
     */
    public static String typedAnswer = "";

    public TextView rightAnswerTitle, wrongAnswerTitle, rightAnswerTranslation, wrongAnswerTranslation, wrongAnswerTranslationTitle, rightAnswerTranslationTitle;

    /**
     * isLastQuestion is set from the adapter count on each page change and cleared when a wrong
     * answer adds a page; finishRequested is set once the last page is answered correctly, so the
     * next continue press calls finishLesson.
     */
    public boolean isLastQuestion = false;
    public boolean finishRequested = false;

    /**
     * False while the page still needs grading and true after handleContinue has graded it, so the
     * next press moves on; each page change sets it back to false.
     */
    public static boolean advanceOnContinue;

    /**
     * Raw list of LessonProgress.ProgressEntry items whose indices match pager positions; wrong
     * answers are appended, so it can grow during the test.
     */
    public static ArrayList questions;
    /**
     * Set by grading; when true, moving to the next page slides the hint button back out.
     */
    public boolean lastAnswerWrong = false;
    /**
     * Question count at start; appended retries do not raise it, so the "n/total" text and the
     * saved percentage use the original size.
     */
    public int totalWords;
    /**
     * Maps from question index (Integer) to expected answer, hint and translation;
     * buildExpectedAnswers rebuilds expectedAnswers and translations, while hints is created once
     * in onCreate and only overwritten entry by entry.
     */
    public static HashMap expectedAnswers, hints, translations;

    /**
     * The right-answer title is taken from the first element after a shuffle, so the list must be
     * loaded before a title is set.
     */
    public ArrayList praiseMessages = new ArrayList<>();
    public TextView completedWordsText;
    public ProgressBar completedWordsProgress;

    /**
     * ProgressEntry.type of the current page; some checks compare it raw, others switch on it
     * minus one.
     */
    public int questionType;
    /**
     * The user's sentence, read by isAnswerMatch and fillTargetSentence; handleContinue and
     * slowSpeak declare locals with the same name, which hide this field inside them.
     */
    public static String targetSentence;
    /**
     * Per-index WebViews, option data and HTML for cloze pages; after a correct cloze answer
     * handleContinue cuts the stored HTML at "<script>" and hands it to DelayedHtmlRunnable with
     * the page's WebView.
     */
    public static HashMap webViews, optionMap, htmlScripts;

    public String answerSeparator = "@@";

    /**
     * Starts at 1 so the first page reads "1/N"; each correct answer and each mic-driven skip add
     * one, and the saved percentage subtracts that starting 1.
     */
    public int progressCount = 1;

    public Realm realm;
    public List<AudioPlayer> lessonItems;

    public RelativeLayout pronounceLayout;
    public LinearLayout cantSpeakLayout;
    public ImageView noWifiIcon, playStateIcon;
    public CardView playerCard;
    public ExoPlayer exoPlayer;

    public List<String> wordTokens = new ArrayList<>();
    public WordPagerAdapter pagerAdapter;

    public AlertDialog dialog;

    public Intent speechIntent;

    public RelativeLayout hintLayout;

    public androidx.appcompat.app.AlertDialog alertDialog2;
    /**
     * Decides whether finishLesson, or an empty lesson, opens a listening or reading test from
     * lessonItems.
     */
    public boolean hasExercises = false;

    public CircularSeekBar soundSeekBar;
    public TextView soundFullTime, soundCurrentTime;
    public LinearLayout soundControls;
    /**
     * Tracks whether the play button should pause or start; onPause and handleContinue set it
     * false when they pause the player.
     */
    public boolean isSoundPlaying = false;
    public MediaPlayer soundPlayer;
    /**
     * Seek step in milliseconds for the fast-forward button; a jump past the sound's duration is
     * ignored.
     */
    public int fastForwardMs = 5000;
    public int rewindMs = 5000;
    /**
     * Position in milliseconds that the seek buttons move and pass to seekTo; setupSoundPlayer
     * resets it to 0 for each page.
     */
    public double soundPosition;

    public LinearLayout sparkBackground, micBackground;

    public ImageView microphoneIcon;
    /**
     * Runs the ProgressTicker; the play button replaces this handler each time playback starts,
     * and setupSoundPlayer and onDestroy remove the ticker from whichever handler is current.
     */
    public Handler handler = new Handler();
    public ProgressTicker progressRunnable;
    public SparkButton microphoneBtn;

    public SpeechRecognizer speechRecognizer = null;

    /**
     * Per-index lowercase word lists and phrase HTML, filled in onCreate only for types 4 and 5;
     * wordTokens is pointed at the current index's list on each page change.
     */
    public HashMap wordLists = new HashMap<>();
    public HashMap phraseHtml = new HashMap<>();
    public HashMap tokenMap = new HashMap<>();

    /**
     * Records whether an answer has been given and colors the continue button green or gray to
     * match.
     */
    public static void setAnswerSelected(Boolean answerSelected) {
        LearnEnglishTestActivity.answerSelected = answerSelected;
        if (answerSelected) {
            continueButton.setBackgroundResource(R.drawable.learn_english_bg_green_gradient_button);
        } else {
            continueButton.setBackgroundResource(R.drawable.bg_gray_gradient_button);
        }
    }

    /**
     * Connectivity callbacks from the base class keep isConnected in step with the no-Wi-Fi icon.
     */
    @Override
    public final void onNetworkConnected() {
        isConnected = true;
        noWifiIcon.setVisibility(View.INVISIBLE);
    }

    @Override
    public final void onNetworkDisconnected() {
        isConnected = false;
        noWifiIcon.setVisibility(View.VISIBLE);
    }

    /**
     * The dialog's custom title gets its gravity by parsing the localized left_right_dir string as
     * an integer, so that string must hold a valid Gravity value in every language; both buttons
     * only dismiss the dialog.
     */
    @Override
    public final void showDownloadGoogleAppDialog() {

        androidx.appcompat.app.AlertDialog alertDialog = new androidx.appcompat.app.AlertDialog.Builder(this, R.style.AlertDialogCustom).create();
        String positiveBtnText = getLocalizedString(this, R.string.btn_accept);
        String negativeBtnText = getLocalizedString(this, R.string.btn_cancel);
        String dialogTitleText = getLocalizedString(this, R.string.dialog_download_GoogleApp_app_title);
        String dialogBodyText = getLocalizedString(this, R.string.dialog_download_GoogleApp_app_desc);

        TextView title = new TextView(this);
        title.setText(dialogTitleText);
        title.setPadding(50, 50, 50, 50);
        title.setTextColor(getResources().getColor(R.color.colorTextLight));
        title.setGravity(Integer.parseInt(getLocalizedString(this, R.string.left_right_dir)));
        title.setTextSize(20);
        alertDialog.setCustomTitle(title);
        alertDialog.setTitle(dialogTitleText);
        alertDialog.setMessage(dialogBodyText);

        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, positiveBtnText,
                new AcceptClickListener());

        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, negativeBtnText, new CancelClickListener());


        alertDialog.show();

        // The message view exists only after show(), so this lookup and restyling must follow it.
        TextView messageText = alertDialog.findViewById(android.R.id.message);
        messageText.setGravity(Integer.parseInt(getLocalizedString(this, R.string.left_right_dir)));
        messageText.setTextSize(12);
    }

    /**
     * Listener for both the positive button and, as a second class with the same body, the
     * negative one; each only dismisses the dialog.
     */
    static class AcceptClickListener implements DialogInterface.OnClickListener {
        AcceptClickListener() {
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
        }
    }

    static class CancelClickListener implements DialogInterface.OnClickListener {


        CancelClickListener() {
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
        }
    }

    /**
     * Click handler that finishes the activity; onDestroy then releases the players, the
     * recognizer and the Realm.
     */
    public void close(View view) {
        LearnEnglishTestActivity.this.finish();
    }

    /**
     * Walks every question and switches on type - 1. Type 1 keeps all fill answers; type 3 stores
     * the correct choice's index as text, so choices wrong, right, wrong give "1"; type 4 keeps
     * its raw answer; types 6 to 10 pass the answer through G.cleanAnswer after cutting at "@@";
     * type 11 stores the cloze text without its markers. Types 2 and 5 get no expected answer. It
     * runs again after each wrong answer so the appended copy gets entries at its new index.
     */
    public final void buildExpectedAnswers() {
        expectedAnswers = new HashMap();
        translations = new HashMap();
        for (int i = 0; i < questions.size(); i++) {
            LessonProgress.ProgressEntry progressEntry = (LessonProgress.ProgressEntry) questions.get(i);
            String expectedAnswer;
            switch (progressEntry.type - 1) {
                case 0:
                    //FillQuestion
                    expectedAnswers.put(i, progressEntry.getFillQuestion().answers);
                    translations.put(i, progressEntry.getFillQuestion().translation);
                    hints.put(i, progressEntry.getFillQuestion().hint);
                    break;
                case 1:
                    //Reading
                    hints.put(i, progressEntry.hint);
                    break;
                case 2:
                    //ChoiceQuestion
                    hints.put(i, progressEntry.choiceQuestion.hint);
                    List<LessonProgress.Choice> choices = progressEntry.choiceQuestion.choices;
                    // Only the first choice marked correct is recorded; if none is marked, the
                    // index gets no expected answer.
                    for (int j = 0; j < choices.size(); j++) {
                        if (choices.get(j).correct) {
                            expectedAnswers.put(i, "" + j);
                            break;
                        }
                    }
                    break;
                case 3:
                    hints.put(i, progressEntry.textPair.hint);
                    expectedAnswers.put(i, progressEntry.textPair.answer);
                    break;
                case 4:
                    hints.put(i, progressEntry.textPair.hint);
                    translations.put(i, progressEntry.textPair.translation);
                    break;
                case 5:
                case 7:
                    hints.put(i, progressEntry.textPair.hint);
                    expectedAnswer = progressEntry.textPair.answer;
                    if (expectedAnswer.indexOf(answerSeparator) > -1) {
                        expectedAnswer = expectedAnswer.substring(0, expectedAnswer.indexOf(answerSeparator));
                    }
                    expectedAnswer = G.cleanAnswer(expectedAnswer);
                    expectedAnswers.put(i, expectedAnswer);
                    translations.put(i, progressEntry.textPair.translation);
                    break;
                case 6:
                case 8:
                    hints.put(i, progressEntry.textPair.hint);
                    translations.put(i, progressEntry.textPair.translation);
                    expectedAnswer = progressEntry.textPair.answer;
                    if (expectedAnswer.indexOf(answerSeparator) > -1) {
                        expectedAnswer = expectedAnswer.substring(0, expectedAnswer.indexOf(answerSeparator) + 1);
                    }
                    expectedAnswer = G.cleanAnswer(expectedAnswer);
                    expectedAnswers.put(i, expectedAnswer);
                    break;
                case 9:
                    hints.put(i, progressEntry.puzzlePair.hint);
                    translations.put(i, progressEntry.puzzlePair.translation);
                    expectedAnswer = progressEntry.puzzlePair.answer;
                    if (expectedAnswer.indexOf(answerSeparator) > -1) {
                        expectedAnswer = expectedAnswer.substring(0, expectedAnswer.indexOf(answerSeparator) + 1);
                    }
                    expectedAnswer = G.cleanAnswer(expectedAnswer);
                    expectedAnswers.put(i, expectedAnswer);
                    break;
                case 10:
                    hints.put(i, progressEntry.clozeQuestion.hint);
                    expectedAnswers.put(i, progressEntry.clozeQuestion.text.replaceAll("\\(\\(", "").replaceAll("\\)\\)", "").trim());
                    break;
            }
        }
    }


    /**
     * Object exposed to page JavaScript; showWordPopUp looks tapped text up in the Word table and
     * passes the result to WordCardBottomSheet through the static WordStore.selectedWordId.
     */
    public final class WordLookupBridge {
        @JavascriptInterface
        public void showWordPopUp(String text) {
            // Reset first so a lookup that finds nothing leaves 0 and the toast branch below runs.
            WordStore.selectedWordId = 0;
            // Lowercases and strips digits and the marks : ; . ? !, so "Stories2." becomes
            // "stories".
            String processedText = text.toLowerCase().replaceAll("\\d", "").replaceAll("[:;.?!]", "");
            // Methods marked JavascriptInterface are called on a background thread, so a Realm
            // instance is opened for this call and closed in the finally block rather than using
            // the activity's instance.
            final Realm realm = Realm.getDefaultInstance();

            try {
                RealmQuery query = realm.where(Word.class);
                query.equalTo("word", processedText);
                Word word = (Word) query.findFirst();
                if (word != null) {
                    WordStore.selectedWordId = word.getId();
                } else {
                    // Words ending in "ies" get the last three characters replaced by "y", so
                    // "stories" is looked up as "story".
                    if (!processedText.endsWith("ies")) {
                        // Tries each entry of wordSuffixes in order and stops at the first stem
                        // that exists as a word; if none exists, selectedWordId stays 0.
                        for (int i = 0; i < wordSuffixes.length; i++) {
                            if (processedText.endsWith(wordSuffixes[i])) {
                                // The stem drops the suffix the word ends with.
                                String stem = processedText.substring(0, (processedText.length() - wordSuffixes[i].length()));
                                RealmQuery query2 = realm.where(Word.class);
                                query2.equalTo("word", stem);
                                Word advancedWord = (Word) query2.findFirst();
                                if (advancedWord != null) {
                                    WordStore.selectedWordId = advancedWord.getId();
                                    break;
                                }
                            }
                        }
                    } else {
                        String singular = processedText.substring(0, (processedText.length() - 3)) + "y";
                        RealmQuery query2 = realm.where(Word.class);
                        query2.equalTo("word", singular);
                        Word advancedWord = (Word) query2.findFirst();
                        WordStore.selectedWordId = advancedWord.getId();
                    }
                }

                // Any id above 0 means a word was found; 0 leads to the no-match toast.
                if (WordStore.selectedWordId > 0) {
                    WordCardBottomSheet bottomSheetFragment = new WordCardBottomSheet();
                    bottomSheetFragment.show(getSupportFragmentManager(), "addToCartBottomSheet");
                } else {
                    Toast.makeText(G.context, BaseActivity.getLocalizedString(G.context, R.string.toast_no_word_matches_selection), Toast.LENGTH_SHORT).show();
                }

            } catch (Exception ex) {
                // Any exception during the lookup ends in the same toast as an empty result.
                Toast.makeText(G.context, BaseActivity.getLocalizedString(G.context, R.string.toast_no_word_matches_selection), Toast.LENGTH_SHORT).show();
            } finally {
                realm.close();
            }
        }
    }

    /**
     * Builds one multiple-choice entry for word, using up to three other known words as
     * distractors. With ten known words, wordsToDelete is 6; removing word leaves 9, dropping the
     * first 6 after a shuffle leaves 3, and adding word back gives 4, so there is one correct and
     * three wrong choices. With fewer than four words the count is negative, nothing is dropped
     * and there are fewer choices. The correct choice comes first in the list handed to
     * ChoiceQuestion.
     */
    public static LessonProgress.ProgressEntry buildQuestion(Word word, List<Word> knownWords, int questionType) {
        List<Word> knownWordsCopy = new ArrayList<Word>(knownWords);
        // Counted before word is removed; together with adding word back this leaves four words.
        int wordsToDelete = knownWordsCopy.size() - 4;

        knownWordsCopy.remove(word);
        Collections.shuffle(knownWordsCopy);
        for (int i = 0; i < wordsToDelete; i++) {
            knownWordsCopy.remove(0);
        }
        knownWordsCopy.add(word);
        G.formatText(word.getExampleTranslation(), true);
        String questionText = word.getWord();
        // A word stored as the text "null" gives no question; buildTranslationQuestions drops
        // these nulls.
        if (questionText.equals("null")) {
            return null;
        }
        boolean choicesNeedTranslation = true;
        String fullSentence;
        if (questionType == 1) {
            fullSentence = G.formatText(word.getExample(), false);
            int wordPosition = fullSentence.toLowerCase().indexOf(word.getWord());
            if (wordPosition > -1) {
                questionText = fullSentence.substring(0, wordPosition) + "...." + fullSentence.substring(word.getWord().length() + wordPosition, fullSentence.length()).trim();
            } else {
                questionText = fullSentence;
            }
        } else {
            fullSentence = questionText;
        }
        // questionType 2 shows the meaning and offers words; questionType 3 shows the word, offers
        // meanings and marks the choices as not needing translation.
        if (questionType == 2) {
            questionText = word.getMeaning().trim();
        }
        if (questionType == 3) {
            questionText = word.getWord().trim();
            choicesNeedTranslation = false;
        }
        if (questionType == 4) {
            // questionType 4 shows the description as plain text: the two highlighted span styles
            // are removed with their content, then every remaining tag is stripped.
            questionText = Html.fromHtml(word.getDescription()
                    .replaceAll("<span style=\"background-color:#9b59b6\">(.*)</span>", "")
                    .replaceAll("<span style=\"background-color:#8e44ad\">(.*)</span>", "")
                    .trim()
                    .replaceAll("\\<[^>]*>", "")).toString();
        }

        ArrayList<LessonProgress.Choice> choicesList = new ArrayList<>();
        // answerTextFor gives the meaning for questionType 3 and the word otherwise, so the choice
        // text answers the question built above.
        choicesList.add(new LessonProgress.Choice(answerTextFor(word, questionType), word.getSynonyms(), true));
        // knownWordsCopy still holds word here, so it is removed again to leave only the
        // distractors.
        List<Word> allAnswerDistractorsList = new ArrayList<Word>(knownWordsCopy);
        allAnswerDistractorsList.remove(word);
        Collections.shuffle(allAnswerDistractorsList);
        for (int i = 0; i < allAnswerDistractorsList.size(); i++) {
            Word distractor = allAnswerDistractorsList.get(i);
            choicesList.add(new LessonProgress.Choice(answerTextFor(distractor, questionType), distractor.getSynonyms(), false));
        }
        // The fifth argument is 1 when fewer than four words were known and 0 otherwise.
        LessonProgress.ChoiceQuestion question = new LessonProgress.ChoiceQuestion(
                questionText,
                fullSentence,
                "",
                null,
                knownWords.size() < 4 ? 1 : 0,
                false,
                false,
                choicesNeedTranslation,
                choicesList,
                "");
        return new LessonProgress.ProgressEntry(question, "", false, "", false);
    }

    /**
     * Builds one typed-sentence entry per word that has an example: mode 1 makes type 7 entries
     * and mode 2 type 6 entries, each pairing the formatted example translation with the example
     * sentence as answer. A word whose translation formats to empty or "null" adds a null, which
     * is removed before the shuffled list is returned; any other mode adds nothing.
     */
    public static ArrayList buildWordQuestions(int mode, List<Word> knownWords) {
        ArrayList questions = new ArrayList<>();
        ArrayList readingQuestions = new ArrayList<>();
        ArrayList listeningQuestions = new ArrayList<>();

        for (Word word : knownWords) {
            if (word.getExample() != null && !word.getExample().equals("null")) {
                switch (mode) {
                    case 1: {
                        String exampleSentence = G.formatText(G.normalizeText(word.getExampleTranslation()), true);
                        String correctAnswer = G.formatText(word.getExample(), false).replaceAll("\\.", "");
                        LessonProgress.ProgressEntry question = null;
                        //only words that have an example get a question
                        if (!exampleSentence.equals("null") && !exampleSentence.equals("")) {
                            LessonProgress.TextPair result = new LessonProgress.TextPair(exampleSentence.trim(), correctAnswer.trim(), "", "");
                            question = new LessonProgress.ProgressEntry(result, 7, "", false, "", false);
                        }
                        listeningQuestions.add(question);
                        break;
                    }
                    case 2: {
                        String exampleSentence = G.formatText(G.normalizeText(word.getExampleTranslation()), true);
                        String correctAnswer = G.formatText(word.getExample(), false).replaceAll("\\.", "").trim();
                        LessonProgress.ProgressEntry question = null;
                        if (!exampleSentence.equals("null") && !exampleSentence.equals("")) {
                            LessonProgress.TextPair result = new LessonProgress.TextPair(exampleSentence.trim(), correctAnswer.trim(), "", "");
                            question = new LessonProgress.ProgressEntry(result, 6, "", false, "", false);
                        }
                        listeningQuestions.add(question);
                        break;
                    }
                }

            }
        }

        readingQuestions.removeAll(Collections.singleton(null));
        Collections.shuffle(readingQuestions);

        listeningQuestions.removeAll(Collections.singleton(null));
        Collections.shuffle(listeningQuestions);

        questions.addAll(readingQuestions);
        questions.addAll(listeningQuestions);
        return questions;

    }

    /**
     * Makes two choice questions per word, one with questionType 3 and one with questionType 2.
     * Each group is shuffled on its own and the questionType 3 group comes first, so with five
     * words the first five entries show words and ask for meanings. Nulls from buildQuestion are
     * dropped at the end.
     */
    public static ArrayList buildTranslationQuestions(List<Word> knownWords) {
        ArrayList englishQuestions = new ArrayList();
        for (Word word : knownWords) {
            englishQuestions.add(buildQuestion(word, knownWords, 2));
        }
        Collections.shuffle(englishQuestions);

        ArrayList persianQuestions = new ArrayList();
        for (Word word : knownWords) {
            persianQuestions.add(buildQuestion(word, knownWords, 3));
        }
        Collections.shuffle(persianQuestions);

        ArrayList allQuestions = new ArrayList();
        allQuestions.addAll(persianQuestions);
        allQuestions.addAll(englishQuestions);
        allQuestions.removeAll(Collections.singleton(null));
        return allQuestions;
    }

    /**
     * Returns a single entry holding one MatchPair per word. matchType 3 pairs each word with its
     * meaning; matchType 4 pairs it with its description minus the two highlighted spans and skips
     * words whose description is "null" or blank; any other matchType pairs each word with an
     * empty string.
     */
    public static LessonProgress.ProgressEntry buildMatchingQuestion(List<Word> knownWords, int matchType) {
        ArrayList matchPairsList = new ArrayList<>();
        for (Word word : knownWords) {
            String rightSide = "";
            switch (matchType) {
                case 3:
                    rightSide = word.getMeaning();
                    break;
                case 4:
                    rightSide = word.getDescription();
                    rightSide = rightSide
                            .replaceAll("<span style=\"background-color:#9b59b6\">(.*)</span>", "")
                            .replaceAll("<span style=\"background-color:#8e44ad\">(.*)</span>", "");

                    if (rightSide.equals("null") || rightSide.trim().equals("")) {
                        continue;
                    }

                    break;
            }
            matchPairsList.add(new LessonProgress.MatchPair(word.getWord(), rightSide));
        }
        matchPairsList.removeAll(Collections.singleton(null));
        return new LessonProgress.ProgressEntry(matchPairsList, 0, "", "", "", false, "", false);
    }

    /**
     * Choice text for a word: its trimmed meaning when questionType is 3, otherwise its trimmed
     * word.
     */
    public static String answerTextFor(Word word, int questionType) {
        if (questionType == 3) {
            //english2Persian
            return word.getMeaning().trim();
        }
        return word.getWord().trim();
    }

    /**
     * Resets every static field, since they outlive the activity instance, then builds the
     * question list and wires the views and pager. Order matters: hints must exist before
     * buildExpectedAnswers writes into it, and page 0's audio, sound player and video are started
     * here because the pager listener is not called for the first page.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_learn_english_test);
        // Activity-owned Realm used for unit-word lookups and for the level writes in
        // finishLesson; closed in onDestroy.
        realm = Realm.getDefaultInstance();

        toolbarLayout.setVisibility(View.GONE);

        questions = new ArrayList();
        currentIndex = 0;
        webViews = new HashMap();
        optionMap = new HashMap();
        htmlScripts = new HashMap();


        advanceOnContinue = false;
        answerSelected = false;
        userAnswer = "";
        expectedAnswers = new HashMap();
        hints = new HashMap();
        wrongAnswerLayout = findViewById(R.id.linear_wrongAnswer);
        wrongAnswerHintLayout = findViewById(R.id.linear_wrongAnswerHint);
        rightAnswerLayout = findViewById(R.id.linear_rightAnswer);
        rightAnswerHintLayout = findViewById(R.id.linear_rightAnswerHint);
        rightAnswerBox = findViewById(R.id.linear_rightAnswerBox);
        rightAnswerTranslationBox = findViewById(R.id.linear_rightAnswerTranslationBox);
        wrongAnswerTranslationBox = findViewById(R.id.linear_wrongAnswerTranslationBox);

        continueButton = findViewById(R.id.linear_continue);
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleContinue(false);
            }
        });
        continueText = findViewById(R.id.txt_continue);
        wrongAnswerText = findViewById(R.id.txt_wrongAnswer);
        wrongAnswerHintText = findViewById(R.id.txt_wrongAnswerHint);
        wrongAnswerTitle = findViewById(R.id.txt_wrongAnswerTitle);
        rightAnswerText = findViewById(R.id.txt_rightAnswer);
        rightAnswerHintText = findViewById(R.id.txt_rightAnswerHint);
        rightAnswerTitle = findViewById(R.id.txt_rightAnswerTitle);
        rightAnswerTranslation = findViewById(R.id.txt_rightAnswerTranslation);
        wrongAnswerTranslation = findViewById(R.id.txt_wrongAnswerTranslation);
        wrongAnswerTranslationTitle = findViewById(R.id.txt_wrongAnswerTranslationTitle);
        rightAnswerTranslationTitle = findViewById(R.id.txt_rightAnswerTranslationTitle);
        pronounceLayout = findViewById(R.id.relative_pronounce);
        cantSpeakLayout = findViewById(R.id.linear_cantSpeak);
        playerCard = findViewById(R.id.card_player);

        hintLayout = findViewById(R.id.relative_hint);
        hintLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(G.context, LearnEnglishLessonHints.class);
                startActivity(intent);
            }
        });


        LessonProgress orderedQuestions = null;
        // Game id 0 builds questions from the category's words alone; any other id goes through
        // the book entry for the category.
        if (BaseActivity.currentGameId == 0) {
            List<Word> knownWords = WordStore.getWordsByCategory(LearnEnglishCategoriesActivity.currentCategoryId);

            String initialLessonNumber = "";
            // The lesson number is the text after the first "c", e.g. "7r2c3" gives "3"; an id
            // without "c" leaves it empty and falls to the default branch.
            if (LearnEnglishCategoriesActivity.currentCategoryId.contains("c")) {
                initialLessonNumber = LearnEnglishCategoriesActivity.currentCategoryId.substring(LearnEnglishCategoriesActivity.currentCategoryId.indexOf("c") + 1, LearnEnglishCategoriesActivity.currentCategoryId.length());
            }
            switch (initialLessonNumber) {
                case "1":
                    // Lesson 1 needs at least four words so that each choice question can offer
                    // four choices.
                    if (knownWords.size() >= 4) {
                        orderedQuestions = new LessonProgress(LearnEnglishCategoriesActivity.currentCategoryId, buildTranslationQuestions(knownWords), "", new ArrayList());
                    } else {
                        //fill up to four words from the same unit so that every question has enough choices
                        List<Word> moreWords = knownWords;
                        // moreWords is the same list object as knownWords, so the additions below
                        // also change knownWords; with 2 words, neededWords is 2 and two shuffled
                        // words from the unit are added.
                        int neededWords = 4 - knownWords.size();
                        String unitId = null;
                        // The unit id is the part before the first "r", e.g. "7r2c1" gives "7"; it
                        // stays null unless the id holds both "r" and "c".
                        if (LearnEnglishCategoriesActivity.currentCategoryId.contains("r") && LearnEnglishCategoriesActivity.currentCategoryId.contains("c")) {
                            unitId = LearnEnglishCategoriesActivity.currentCategoryId.substring(0, LearnEnglishCategoriesActivity.currentCategoryId.indexOf("r"));
                        }

                        RealmResults unitWords = WordStore.getUnitWords(realm, unitId);
                        List<Word> wordsList = new ArrayList<Word>(unitWords);
                        wordsList.removeAll(moreWords);
                        Collections.shuffle(wordsList);
                        for (int i = 0; i < neededWords; i++) {
                            moreWords.add(wordsList.get(i));
                        }
                        orderedQuestions = new LessonProgress(LearnEnglishCategoriesActivity.currentCategoryId, buildTranslationQuestions(moreWords), "", new ArrayList());
                    }
                    break;
                // Lesson 2 is a single matching entry pairing words with meanings; lesson 3 is
                // typed entries from the word examples built in mode 1.
                case "2":
                    ArrayList matchingQuestions = new ArrayList();
                    matchingQuestions.add(buildMatchingQuestion(knownWords, 3));
                    orderedQuestions = new LessonProgress(LearnEnglishCategoriesActivity.currentCategoryId, matchingQuestions, "", new ArrayList());
                    break;

                case "3":
                    orderedQuestions = new LessonProgress(LearnEnglishCategoriesActivity.currentCategoryId, buildWordQuestions(1, knownWords), "", new ArrayList());
                    break;
                default:

                    orderedQuestions = new LessonProgress(LearnEnglishCategoriesActivity.currentCategoryId, buildTranslationQuestions(knownWords), "", new ArrayList());
                    break;

            }
        } else {
            BookItem currentBook = BookItem.findById(BookItem.idFromCategory(LearnEnglishCategoriesActivity.currentCategoryId));
            // If the book allows readings or exercises, generated questions come first and the
            // category's stored entries follow; otherwise only the stored entries are used.
            if (currentBook.readingsPermission == 1 || currentBook.exercisesPermission == 1) {
                ArrayList wholeQuestions = new ArrayList();
                int readingsPermission = currentBook.readingsPermission;
                int exercisesPermission = currentBook.exercisesPermission;
                List<Word> knownWords = WordStore.getWordsByCategory(LearnEnglishCategoriesActivity.currentCategoryId);
                ArrayList vocabularyAndGrammar = new ArrayList<LessonProgress.ProgressEntry>();
                if (readingsPermission == 1) {
                    // readingsPermission adds translation choices and a meaning match;
                    // exercisesPermission adds typed sentence entries built in mode 2.
                    vocabularyAndGrammar.addAll(buildTranslationQuestions(knownWords));
                    ArrayList matchingQuestions = new ArrayList();
                    matchingQuestions.add(buildMatchingQuestion(knownWords, 3));
                    vocabularyAndGrammar.addAll(matchingQuestions);
                }
                if (exercisesPermission == 1) {
                    vocabularyAndGrammar.addAll(buildWordQuestions(2, knownWords));
                }
                wholeQuestions.addAll(vocabularyAndGrammar);
                if (LessonProgress.progressMap.get(LearnEnglishCategoriesActivity.currentCategoryId) != null) {
                    wholeQuestions.addAll(LessonProgress.progressMap.get(LearnEnglishCategoriesActivity.currentCategoryId).getEntries());
                }
                wholeQuestions.removeAll(Collections.singleton(null));
                orderedQuestions = new LessonProgress(LearnEnglishCategoriesActivity.currentCategoryId, wholeQuestions, "", new ArrayList());

            } else {
                orderedQuestions = LessonProgress.progressMap.get(LearnEnglishCategoriesActivity.currentCategoryId);
            }
        }


        // orderedQuestions is null when progressMap has no entry; questions then stays the empty
        // list set above and the empty-lesson branch runs.
        if (orderedQuestions != null) {
            questions = orderedQuestions.getEntries();
        }

        // In the listening game hasExercises requires the first item to have questions; in other
        // games any item list for the category is enough.
        if (AudioPlayer.itemsByCategory.get(LearnEnglishCategoriesActivity.currentCategoryId) != null) {
            lessonItems = AudioPlayer.itemsByCategory.get(LearnEnglishCategoriesActivity.currentCategoryId);
            if (BaseActivity.currentGameId == BookItem.listeningGameType) {
                hasExercises = lessonItems.get(0).questions.size() > 0;
            } else {
                hasExercises = true;
            }
        }

        //an empty lesson opens its listening or reading test instead
        if (questions.size() == 0) {
            if (hasExercises) {
                Intent intent = null;
                // The first item's type picks the follow-up: 1 opens ListeningTestActivity and 2
                // ReadingTestActivity.
                switch (lessonItems.get(0).type - 1) {
                    case 0:
                        intent = new Intent(this, ListeningTestActivity.class);
                        break;

                    case 1:
                        intent = new Intent(this, ReadingTestActivity.class);
                        break;
                }
                intent.putExtra("categoryId", ("" + LearnEnglishCategoriesActivity.currentCategoryId));
                startActivity(intent);
            } else {
                Toast.makeText(this, "!!!!!!!!this lesson is empty!!!!!!!", Toast.LENGTH_SHORT).show();
            }
            // Finishing and returning here stops onCreate before any view below is set up.
            finish();
            return;
        } else {
            // Types 7 and 9 without their own sound or video hand their answer to
            // scheduleDelayedAction at once; types 4 and 5 show the pronounce and can't-speak
            // controls.
            questionType = ((LessonProgress.ProgressEntry) questions.get(0)).type;
            if ((questionType == 7 || questionType == 9 || questionType == 7) && !((LessonProgress.ProgressEntry) questions.get(0)).hasSound && !((LessonProgress.ProgressEntry) questions.get(0)).hasVideo) {
                scheduleDelayedAction(((LessonProgress.ProgressEntry) questions.get(currentIndex)).textPair.answer);
            }

            if (questionType == 5 || questionType == 4) {
                pronounceLayout.setVisibility(View.VISIBLE);
                cantSpeakLayout.setVisibility(View.VISIBLE);
            } else {
                pronounceLayout.setVisibility(View.GONE);
                cantSpeakLayout.setVisibility(View.GONE);
            }

        }

        completedWordsProgress = findViewById(R.id.progress_completedWords);
        completedWordsText = findViewById(R.id.txt_completedWords);
        // The bar's maximum is fixed at the starting count; appended retries grow questions but
        // not this maximum.
        completedWordsProgress.setMax(questions.size());
        completedWordsProgress.setProgress(progressCount);

        totalWords = questions.size();
        // A one-question lesson is the last page from the start, since the pager listener that
        // normally sets this flag does not run for page 0.
        if (questions.size() == 1) {
            isLastQuestion = true;
        }
        completedWordsText.setText((progressCount) + "/" + questions.size());

        questionType = ((LessonProgress.ProgressEntry) questions.get(0)).type;

        // Must follow the creation of hints above, since it writes into that map.
        buildExpectedAnswers();

        // Only ordinals 3 and 4 get a lowercase word list and a phrase HTML, keyed by index.
        // For other indices wordTokens ends up null.
        for (int i = 0; i < questions.size(); i++) {
            LessonProgress.ProgressEntry progressEntry = (LessonProgress.ProgressEntry) questions.get(i);
            boolean isPronunciation = false;
            String sentence = "";
            switch (progressEntry.type - 1) {
                case 3:
                case 4:
                    sentence = progressEntry.textPair.answer.toLowerCase();
                    isPronunciation = true;
                    break;
            }

            if (isPronunciation) {
                ArrayList wordList = new ArrayList();
                // The sentence goes through G.formatText and G.cleanAnswer and is then split on
                // single spaces into tokens.
                String[] words = G.cleanAnswer(G.formatText(sentence, false)).split(" ");
                for (int j = 0; j < words.length; j++) {
                    wordList.add(words[j]);
                }

                ArrayList<String> lowerCaseWordList = new ArrayList<>();
                for (String word : (ArrayList<String>) wordList) {
                    lowerCaseWordList.add(word.toLowerCase());
                }
                wordLists.put(i, lowerCaseWordList);

                String html = G.toPhraseHtml(sentence);
                phraseHtml.put(i, html);
            }

        }

        noWifiIcon = findViewById(R.id.img_noWifi);
        continueText = findViewById(R.id.txt_continue);
        microphoneBtn = findViewById(R.id.sparkButton_microphone);
        // The microphone button starts disabled and unclickable here.
        microphoneBtn.setClickable(false);
        microphoneBtn.setEnabled(false);
        microphoneBtn.setAnimationSpeed(2);

        sparkBackground = findViewById(R.id.linear_sparkBackground);
        micBackground = findViewById(R.id.linear_micBackground);
        microphoneIcon = findViewById(R.id.img_microphone);


        pronounceLayout.setOnClickListener(new PronounceClickListener(this));

        cantSpeakLayout.setOnClickListener(new CantSpeakClickListener(this));
        // Tokens for the first page; null unless question 0 is type 4 or 5.
        wordTokens = (List<String>) wordLists.get(0);


        pagerAdapter = new WordPagerAdapter(this);
        viewPager = findViewById(R.id.viewPager_TranslateSentenceToEnglishTest);
        viewPager.setAdapter(pagerAdapter);


        // Keeps one page on each side built, so a neighboring page exists before it is shown.
        viewPager.setOffscreenPageLimit(1);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                hideKeyboard(currentActivity);
                setAnswerSelected(false);

                // The last page is judged by the adapter's count, which grows when wrong answers
                // are appended.
                if (viewPager.getAdapter().getCount() - 1 == position) {
                    isLastQuestion = true;
                } else {

                    isLastQuestion = false;
                }

                currentIndex = position;
                questionType = ((LessonProgress.ProgressEntry) questions.get(currentIndex)).type;
                if ((questionType == 7 || questionType == 9 || questionType == 7) && !((LessonProgress.ProgressEntry) questions.get(position)).hasSound && !((LessonProgress.ProgressEntry) questions.get(position)).hasVideo) {
                    scheduleDelayedAction(((LessonProgress.ProgressEntry) questions.get(currentIndex)).textPair.answer);
                }

                if (questionType == 5 || questionType == 4) {
                    pronounceLayout.setVisibility(View.VISIBLE);
                    cantSpeakLayout.setVisibility(View.VISIBLE);
                } else {
                    pronounceLayout.setVisibility(View.GONE);
                    cantSpeakLayout.setVisibility(View.GONE);
                }
                advanceOnContinue = false;
                userAnswer = "";
                continueText.setText(getLocalizedString(getApplicationContext(), R.string.activity_create_sentence_see_result));
                YoYo.with(Techniques.SlideOutDown).delay(100).duration(200).playOn(rightAnswerLayout);
                YoYo.with(Techniques.SlideOutDown).delay(100).duration(200).playOn(wrongAnswerLayout);
                completedWordsProgress.setProgress(progressCount);
                completedWordsText.setText(progressCount + "/" + totalWords);
                // Delayed 300 ms so the title changes only after the panels' 100 ms delay and 200
                // ms slide-out have ended.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Collections.shuffle(praiseMessages);
                        rightAnswerTitle.setText((String) praiseMessages.get(0));
                    }
                }, 300);
                wordTokens = (List<String>) wordLists.get(currentIndex);

                //without speech input the pronunciation questions are skipped
                if (!AppConstants.pronunciationTestsEnabled)
                    if (questionType == 5 || questionType == 4) {
                        // A pronunciation page that is not last is passed as a mic-button press,
                        // which counts it and moves on; on the last page finishLesson is called
                        // instead.
                        if (!isLastQuestion) {
                            handleContinue(true);
                            return;
                        }
                        finishLesson();
                    }
                if (!((LessonProgress.ProgressEntry) questions.get(currentIndex)).silent)
                    playQuestionAudio();

                // soundControls was found by the setupSoundPlayer call in onCreate, so it exists
                // here; setupSoundPlayer below sets its visibility again for this page.
                if (((LessonProgress.ProgressEntry) questions.get(currentIndex)).hasSound) {
                    soundControls.setVisibility(View.VISIBLE);
                } else {
                    soundControls.setVisibility(View.GONE);

                }

                setupVideoPlayer();
                setupSoundPlayer();

            }


            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

        });

        // The praise list must be loaded before the first title is set; onResume loads it again
        // later.
        loadPraiseMessages();
        Collections.shuffle(praiseMessages);
        rightAnswerTitle.setText((String) praiseMessages.get(0));

        if (!((LessonProgress.ProgressEntry) questions.get(currentIndex)).silent)
            playQuestionAudio();
        saveReviewedBook();
        setupSoundPlayer();
        // Built before setupVideoPlayer, which calls stop() on it first; the pager listener reuses
        // this same instance for every page.
        exoPlayer = new ExoPlayer.Builder(this).build();

        setupVideoPlayer();

    }


    /**
     * Shows the player card only for entries with a video, then looks for the file under
     * downloadsDir/listening with its video extension removed; when it is a regular file, it plays
     * it with controls that never hide (timeout 0).
     */
    public final void setupVideoPlayer() {
        //stop the player and clear its current item
        exoPlayer.stop();

        PlayerView playerView = findViewById(R.id.playerView);

        if (((LessonProgress.ProgressEntry) questions.get(currentIndex)).hasVideo) {
            playerCard.setVisibility(View.VISIBLE);
        } else {
            playerCard.setVisibility(View.GONE);

        }

        // Every listed extension is removed wherever it appears, e.g. "clip.mp4" becomes
        // downloadsDir + "/listening/clip".
        String path = ((LessonProgress.ProgressEntry) questions.get(currentIndex)).videoName.replace(".mp4", "");
        path = path.replace(".mkv", "");
        path = path.replace(".mov", "");
        path = path.replace(".mpeg4", "");
        path = path.replace(".mpeg", "");
        path = path.replace(".MP4", "");
        path = path.replace(".MKV", "");
        path = path.replace(".MOV", "");
        path = path.replace(".MPEG4", "");
        path = path.replace(".MPEG", "");
        path = downloadsDir + "/listening/" + path;
        File videoFile = new File(path);
        boolean fileExists = videoFile.isFile();
        if (!fileExists) {
            android.util.Log.e("VideoTest", "File not found: " + path);
            // A missing file (or an entry without a video, whose path is the folder itself) returns
            // with the player already cleared, so nothing is left playing.
            return;
        }


        playerView.setPlayer(exoPlayer);

        Uri uri = Uri.fromFile(videoFile);
        MediaItem mediaItem = MediaItem.fromUri(uri);

        //replace the playlist with the single video file
        exoPlayer.setMediaItem(mediaItem);
        exoPlayer.prepare();
        exoPlayer.play();
        playerView.setUseController(true);
        playerView.setControllerShowTimeoutMs(0);

    }

    /**
     * Replaces the list with four Persian messages when AppConstants.language is "fa", otherwise
     * with five English ones; callers shuffle it and take the first.
     */
    public final void loadPraiseMessages() {

        praiseMessages = new ArrayList();
        if (AppConstants.language.equals("fa")) {
            praiseMessages.add("آفرین !");
            praiseMessages.add("مرحبا !");
            praiseMessages.add("عالی بود !");
            praiseMessages.add("گل کاشتی !");
        } else {
            praiseMessages.add("Awesome !");
            praiseMessages.add("Great !");
            praiseMessages.add("Cool !");
            praiseMessages.add("Excellent !");
            praiseMessages.add("Well done !");
        }
    }


    public final String stripSeparator(String expectedAnswer) {
        if (expectedAnswer.indexOf(answerSeparator) > -1) {
            expectedAnswer = expectedAnswer.substring(0, expectedAnswer.indexOf(answerSeparator));
            return expectedAnswer;
        }
        //an answer spelled as separate letters is joined into one word
        String[] lettersArray = expectedAnswer.trim().split(" ");
        boolean containsSeparateLetters = true;
        for (String letter : lettersArray) {
            if (letter.trim().length() > 1) containsSeparateLetters = false;
        }
        if (containsSeparateLetters) {
            expectedAnswer = expectedAnswer.replaceAll(" ", "");
        }
        return expectedAnswer;

    }


    /**
     * Takes the current expected answer, cuts it at "@@" for type 7, keeps the first alternative
     * and posts a DelayedSpeakRunnable after 400 ms; speak does the same through
     * scheduleDelayedAction.
     */
    public void slowSpeak(View v) {
        String targetSentence = (String) expectedAnswers.get(currentIndex);
        if (questionType == 7) {
            targetSentence = stripSeparator(targetSentence);
        }
        targetSentence = firstAlternative(targetSentence);
        delayHandler = new Handler();
        delayHandler.postDelayed(new DelayedSpeakRunnable(targetSentence), 400);

    }

    public void speak(View v) {
        String targetSentence = (String) expectedAnswers.get(currentIndex);
        if (questionType == 7) {
            targetSentence = stripSeparator(targetSentence);
        }

        scheduleDelayedAction(firstAlternative(targetSentence));
    }

    /**
     * Alternatives in an answer are joined by "00", and only the text before the first one is
     * kept: "go00went" gives "go", and a string without "00" comes back whole.
     */
    public static String firstAlternative(String raw) {
        return raw.split("00")[0];
    }

    /**
     * Click handlers that pass the current choice question, or the fill-in sentence, to
     * scheduleDelayedAction.
     */
    public void speakChoicesQuestion(View v) {
        scheduleDelayedAction(((LessonProgress.ProgressEntry) questions.get(currentIndex)).choiceQuestion.question);
    }

    public void speakFillInTheBlanksQuestion(View v) {
        scheduleDelayedAction(((LessonProgress.ProgressEntry) questions.get(currentIndex)).getFillQuestion().sentence);
    }

    /**
     * Stops the speaker, clears the categories screen's pendingRestore flag, and releases the
     * sound player with its ticker, the video player, the speech recognizer and the activity's
     * Realm.
     */
    @Override
    public final void onDestroy() {

        super.onDestroy();
        if (dataManager != null)
            dataManager.speaker.stop();

        LearnEnglishCategoriesActivity.pendingRestore = false;

        if (soundPlayer != null) {
            soundPlayer.release();
            soundPlayer = null;
        }
        // Removing the ticker stops it from running after the sound player has been released.
        handler.removeCallbacks(progressRunnable);
        progressRunnable = null;

        //release the video player
        if (exoPlayer != null) exoPlayer.release();
        if (speechRecognizer != null) speechRecognizer.destroy();
        realm.close();
    }

    /**
     * Pauses the sound and resets the flag and icon, so the next press on play resumes the paused
     * player instead of pausing it.
     */
    @Override
    public final void onPause() {
        super.onPause();
        if (soundPlayer != null) {
            if (soundPlayer.isPlaying()) {
                soundPlayer.pause();
            }
            isSoundPlaying = false;
            playStateIcon.setImageResource(R.drawable.ic_play);


        }

    }

    /**
     * Runs on every return to the screen: it reloads the praise messages, checks speech
     * recognition, and replaces the SpeechRecognizer and its intent, destroying any earlier
     * recognizer first so only one is kept.
     */
    @Override
    public final void onResume() {
        super.onResume();
        wrongAnswerTitle.setText(BaseActivity.getLocalizedString(this, R.string.activity_learn_english_incorrect_txt));

        loadPraiseMessages();

        checkSpeechRecognition();


        if (speechRecognizer != null) speechRecognizer.destroy();
        this.speechRecognizer = SpeechRecognizer.createSpeechRecognizer(this);
        this.speechIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        // Indicate that language model should be used
        speechIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_WEB_SEARCH);
        speechIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, AppConstants.speechLanguage);

        // checkSpeechRecognition is called above, before hasSpeechRecognition is read here to
        // choose the microphone icon.
        if (!hasSpeechRecognition) {
            microphoneIcon.setImageResource(R.drawable.ic_microphone_disabled);
        } else {
            microphoneIcon.setImageResource(R.drawable.ic_microphone);

        }

    }

    /**
     * Called for each page. It releases the previous page's player and ticker, resets the position
     * and seek bar, and decides whether this page has a sound: in the listening game it always
     * does, elsewhere only when the entry has one. The player made here only reads the duration
     * and is released at once, so playback starts from the play button, which creates its own
     * player.
     */
    public final void setupSoundPlayer() {
        if (soundPlayer != null) {
            soundPlayer.release();
            soundPlayer = null;
        }
        // Removing the old ticker first stops it from updating the controls with the previous
        // page's sound.
        handler.removeCallbacks(progressRunnable);
        progressRunnable = null;
        double endTime = 0;
        soundPosition = 0;
        playStateIcon = findViewById(R.id.img_playState);
        soundSeekBar = findViewById(R.id.seek_soundFile);
        soundSeekBar.setClickable(false);
        soundSeekBar.setEnabled(false);
        soundSeekBar.setProgress(0);
        soundControls = findViewById(R.id.linear_controls_sound_file);

        ImageView fastForward = findViewById(R.id.img_soundFileFastForward);
        ImageView fastBackward = findViewById(R.id.img_soundFileFastBackward);
        soundFullTime = findViewById(R.id.txt_soundFileFullTime);
        soundCurrentTime = findViewById(R.id.txt_soundFileCurrentTime);
        String soundName = "";
        boolean hasSound = false;

        if (currentGameId == BookItem.listeningGameType) {
            hasSound = true;
            soundName = ((LessonProgress.ProgressEntry) questions.get(currentIndex)).soundName.replaceAll("\\.mp3$", "");

        } else {
            if (((LessonProgress.ProgressEntry) questions.get(currentIndex)).hasSound) {
                soundControls.setVisibility(View.VISIBLE);
                hasSound = true;
                soundName = ((LessonProgress.ProgressEntry) questions.get(currentIndex)).soundName.replaceAll("\\.mp3$", "");
            } else {
                soundControls.setVisibility(View.GONE);
            }
            if (((LessonProgress.ProgressEntry) questions.get(currentIndex)).hasVideo) {
                soundControls.setVisibility(View.GONE);

            } else {
                playerCard.setVisibility(View.GONE);
            }
        }
        if (hasSound) {
            soundPlayer = MediaPlayer.create(currentActivity, Uri.parse(downloadsDir + "/listening/" + soundName));
            // MediaPlayer.create returns null when the file cannot be opened, which leaves the
            // duration at 0 and disables every forward seek.
            endTime = soundPlayer == null ? 0 : soundPlayer.getDuration();
            // Formats milliseconds as mm:ss: 125000 ms gives 2 minutes and 125 - 120 = 5 seconds,
            // shown as "02:05".
            soundFullTime.setText(String.format("%02d:%02d", TimeUnit.MILLISECONDS.toMinutes((long) endTime), TimeUnit.MILLISECONDS.toSeconds((long) endTime) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes((long) endTime))));
            if (soundPlayer != null) soundPlayer.release();
            soundPlayer = null;
            soundSeekBar.setMax((int) endTime);
        }

        // Copied into a final local so the click listeners can capture it; it fixes the seek limit
        // for this page.
        double finalEndTime = endTime;
        fastForward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // With a 12000 ms sound, presses move from 0 to 5000 to 10000, and a third press
                // is ignored because 15000 is past the end.
                if (soundPosition + fastForwardMs <= (int) finalEndTime) {
                    soundPosition += fastForwardMs;

                    if (soundPlayer != null) {
                        soundPlayer.seekTo((int) soundPosition);
                    }

                }

            }
        });

        fastBackward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The result must stay above 0, so a position of 4000, or exactly 5000, does not
                // move back.
                if (soundPosition - rewindMs > 0) {
                    soundPosition -= rewindMs;

                    if (soundPlayer != null) {
                        soundPlayer.seekTo((int) soundPosition);
                    }

                }

            }
        });


        ImageView buttonPlay = findViewById(R.id.img_playSoundFile);
        buttonPlay.setOnClickListener(new View.OnClickListener()

        {

            @Override
            public void onClick(View v) {

                // When not playing, the first press creates a player from the entry's sound file
                // and later presses resume the existing one; when playing, the press pauses.
                if (!isSoundPlaying) {
                    try {
                        String fileName = "";
                        if (((LessonProgress.ProgressEntry) questions.get(currentIndex)).hasSound) {
                            fileName = ((LessonProgress.ProgressEntry) questions.get(currentIndex)).soundName.replaceAll("\\.mp3$", "");

                        }

                        if (soundPlayer != null) {
                            if (!isSoundPlaying) {
                                soundPlayer.start();
                            } else {
                                soundPlayer.stop();
                            }
                        } else {

                            soundSeekBar.setProgress(0);
                            playStateIcon.setImageResource(R.drawable.ic_play);

                            soundPlayer = MediaPlayer.create(G.context, Uri.parse(downloadsDir + "/listening/" + fileName));
                            if (soundPlayer.isPlaying()) {
                                soundPlayer.stop();
                                soundPlayer.release();
                                soundPlayer = MediaPlayer.create(G.context, Uri.parse(downloadsDir + "listening/" + fileName));
                            }
                            soundPlayer.start();
                            soundPlayer.setOnCompletionListener(new SoundCompletionListener(LearnEnglishTestActivity.this));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The file could not be opened, so nothing plays.
                    if (soundPlayer == null) return;

                    playStateIcon.setImageResource(R.drawable.ic_pause);

                    isSoundPlaying = true;

                    //the ticker is posted on the handler that was current before it got replaced
                    Handler previousHandler = handler;
                    if (previousHandler != null) {
                        previousHandler.removeCallbacks(progressRunnable);
                        handler = new Handler();
                    }
                    progressRunnable = new ProgressTicker(LearnEnglishTestActivity.this);
                    previousHandler.postDelayed(progressRunnable, 0);
                    return;
                }
                playStateIcon.setImageResource(R.drawable.ic_play);
                soundPlayer.pause();
                isSoundPlaying = false;
            }
        });
    }


    /**
     * Two-phase continue action. On a first press it grades the page by typeOrdinal, shows the
     * right or wrong panel with its sound, and sets advanceOnContinue; on the next press it moves
     * the pager one page on and the pager listener takes over. With isMicButtonClicked the page
     * counts as answered and goes straight to advancing.
     */
    public final void handleContinue(boolean isMicButtonClicked) {
        if (isMicButtonClicked) {
            answerSelected = true;
            advanceOnContinue = true;
            progressCount++;
        }
        hideKeyboard(currentActivity);
        rightAnswerBox.setVisibility(View.GONE);
        // Checked before answerSelected, so the closing press finishes the lesson even without a
        // new answer.
        if (finishRequested) {

            finishLesson();
            return;
        }


        if (!answerSelected) {

            Toast.makeText(this, BaseActivity.getLocalizedString(G.context, R.string.toast_should_enter_all_choices), Toast.LENGTH_SHORT).show();
            return;
        }
        // Any playing sound is paused before grading or moving on.
        if (soundPlayer != null) {
            if (soundPlayer.isPlaying()) {
                soundPlayer.pause();
            }
            isSoundPlaying = false;
            playStateIcon.setImageResource(R.drawable.ic_play);
        }

        if (advanceOnContinue) {

            final int currentItem = viewPager.getCurrentItem();

            // setCurrentItem fires the pager listener, which resets state for the new page.
            viewPager.setCurrentItem(currentItem + 1);

            // After a wrong answer, the hint button that slid in is slid back out when moving on.
            if (lastAnswerWrong)
                YoYo.with(Techniques.SlideOutRight).delay(100).duration(200).playOn(hintLayout);

            if (BaseActivity.dataManager != null) {
                BaseActivity.dataManager.speaker.stop();
            }

            return;
        }


        rightAnswerTranslationBox.setVisibility(View.GONE);
        wrongAnswerTranslationBox.setVisibility(View.GONE);

        // Both panels first get the expected answer; the type branches below may overwrite the
        // wrong panel with a fuller sentence.
        wrongAnswerText.setText((String) expectedAnswers.get(currentIndex));
        if (questionType == 11) {
            String sentenceHtml = ((LessonProgress.ProgressEntry) questions.get(currentIndex)).clozeQuestion.text;
            sentenceHtml = highlightBlanks(sentenceHtml);

            wrongAnswerText.setText(Html.fromHtml(sentenceHtml, null, null));
        }
        rightAnswerText.setText((String) expectedAnswers.get(currentIndex));
        rightAnswerTranslation.setText((String) translations.get(currentIndex));
        wrongAnswerTranslation.setText((String) translations.get(currentIndex));
        // When the translation is not Persian, both translation titles are set to a fixed Persian
        // label instead of the localized one.
        if (translations.containsKey(currentIndex)) {
            if (!G.isPersian((String) translations.get(currentIndex))) {
                wrongAnswerTranslationTitle.setText("عبارت انگلیسی");
                rightAnswerTranslationTitle.setText("عبارت انگلیسی");

            }
        }

        String foundHint = (String) hints.get(currentIndex);
        if (!foundHint.trim().equals("") && !foundHint.equals("")) {
            rightAnswerHintLayout.setVisibility(View.VISIBLE);
            wrongAnswerHintLayout.setVisibility(View.VISIBLE);
            rightAnswerHintText.setText(foundHint);
            wrongAnswerHintText.setText(foundHint);
        } else {
            rightAnswerHintLayout.setVisibility(View.GONE);
            wrongAnswerHintLayout.setVisibility(View.GONE);
        }


        boolean isCorrect = false;
        // Starts as the stored expected answer and is replaced per type by the sentence passed to
        // speech after grading.
        String targetSentence = (String) expectedAnswers.get(currentIndex);


        // This switch goes by questionType - 1, while the checks around it
        // compare the raw questionType.
        int typeOrdinal = questionType - 1;
        switch (typeOrdinal) {
            case 0: {
                LessonProgress.FillQuestion fillQuestion = ((LessonProgress.ProgressEntry) questions.get(currentIndex)).getFillQuestion();
                rightAnswerTranslationBox.setVisibility(View.VISIBLE);
                wrongAnswerTranslationBox.setVisibility(View.VISIBLE);
                isCorrect = isAnswerMatch();
                if (isCorrect) {
                    targetSentence = fillTargetSentence(fillQuestion.sentence);
                } else {
                    String firstAnswer = firstAlternative(fillQuestion.answers);
                    if (fillQuestion.sentence.indexOf("....") > 0) {
                        targetSentence = fillQuestion.sentence.replace("....", firstAnswer);
                    } else {
                        targetSentence = firstAnswer;
                    }
                    wrongAnswerText.setText(targetSentence);
                }
                break;
            }

            case 1:
                //reading
                isCorrect = true;
                break;

            case 2: {
                //choice question
                LessonProgress.ProgressEntry progressEntry = ((LessonProgress.ProgressEntry) questions.get(currentIndex));
                LessonProgress.ChoiceQuestion choiceQuestion = progressEntry.choiceQuestion;
                for (LessonProgress.Choice choice : choiceQuestion.choices) {
                    if (choice.correct) {
                        targetSentence = choice.text;
                        if (choiceQuestion.question.indexOf("....") > 0) {
                            targetSentence = choiceQuestion.question.replace("....", targetSentence);
                        }
                        wrongAnswerText.setText(targetSentence);
                        break;
                    }
                }

                if (!progressEntry.choiceQuestion.fullAnswer.equals(null) && !progressEntry.choiceQuestion.fullAnswer.equals("")) {
                    targetSentence = progressEntry.choiceQuestion.fullAnswer;
                }

                isCorrect = typedAnswer.toLowerCase().equals(((String) expectedAnswers.get(currentIndex)).toLowerCase());
                break;
            }
            // Ordinals 1, 3 and 4 (types 2, 4 and 5) have nothing to check here and are graded
            // correct.
            case 3:
                rightAnswerBox.setVisibility(View.VISIBLE);
                isCorrect = true;
                break;
            case 4:
                rightAnswerTranslationBox.setVisibility(View.VISIBLE);
                wrongAnswerTranslationBox.setVisibility(View.VISIBLE);
                isCorrect = true;
                break;

            case 5:
            case 6:
                rightAnswerTranslationBox.setVisibility(View.VISIBLE);
                wrongAnswerTranslationBox.setVisibility(View.VISIBLE);

                // Types 6 and 7 compare userAnswer with the stored answer; the spoken sentence is
                // the raw answer cut at "@@".
                targetSentence = ((LessonProgress.ProgressEntry) questions.get(currentIndex)).textPair.answer;
                isCorrect = isTypedAnswerCorrect();
                targetSentence = stripSeparator(targetSentence);
                break;

            case 7:
            case 8: {
                // Only ordinal 8 (type 9) shows the translation boxes.
                if (typeOrdinal == 8) {
                    rightAnswerTranslationBox.setVisibility(View.VISIBLE);
                    wrongAnswerTranslationBox.setVisibility(View.VISIBLE);
                }

                isCorrect = isAnswerMatch();
                String[] answers = ((LessonProgress.ProgressEntry) questions.get(currentIndex)).textPair.answer.split("00");
                if (isCorrect) {
                    targetSentence = fillTargetSentence(((LessonProgress.ProgressEntry) questions.get(currentIndex)).textPair.answer);
                } else {
                    targetSentence = answers[0];
                    String answer = "";
                    int i = 0;
                    for (String alternative : answers) {
                        if (i != 0)
                            answer += "\n";
                        answer += alternative;
                        i++;
                    }

                    wrongAnswerText.setText(answer);
                }

                break;
            }
            case 9:
                rightAnswerTranslationBox.setVisibility(View.VISIBLE);
                wrongAnswerTranslationBox.setVisibility(View.VISIBLE);

                targetSentence = ((LessonProgress.ProgressEntry) questions.get(currentIndex)).puzzlePair.answer;
                isCorrect = isTypedAnswerCorrect();
                targetSentence = stripSeparator(targetSentence);
                break;

            case 10:
                isCorrect = typedText.toLowerCase().replaceAll("\\(\\(", "").replaceAll("\\)\\)", "").replaceAll(" ", "").replaceAll("\n", "").trim().equals(((String) expectedAnswers.get(currentIndex)).replaceAll("\\(\\(", "").replaceAll("\\)\\)", "").replaceAll("\n", "").replaceAll(" ", "").toLowerCase().trim());
                break;

            default:
                isCorrect = false;
                break;
        }

        // A correct answer adds to progressCount; on the last page it also relabels the button and
        // sets finishRequested.
        if (isCorrect) {
            progressCount++;
            continueText.setText(getLocalizedString(getApplicationContext(), R.string.btn_continue_text));
            if (isLastQuestion) {
                continueText.setText(getLocalizedString(getApplicationContext(), R.string.btn_end_test));
                finishRequested = true;
            }
            continueButton.setBackgroundResource(R.drawable.learn_english_bg_green_gradient_button);
            rightAnswerLayout.setVisibility(View.VISIBLE);
            wrongAnswerLayout.setVisibility(View.GONE);
            final MediaPlayer correctPlayer = MediaPlayer.create(currentActivity, R.raw.correct);
            correctPlayer.setOnCompletionListener(new PlayerCompletionListener());
            correctPlayer.start();
            YoYo.with(Techniques.SlideInUp).delay(0).duration(400).playOn(rightAnswerLayout);
            lastAnswerWrong = false;


        } else {
            //a wrong answer is asked again at the end of the lesson
            LessonProgress.ProgressEntry progressEntry = (LessonProgress.ProgressEntry) questions.get(currentIndex);
            questions.add(progressEntry);
            // The copy sits at a new index, so the maps are rebuilt to give it an expected answer
            // and the adapter is told to add a page; isLastQuestion is cleared below because a
            // page now follows.
            buildExpectedAnswers();
            pagerAdapter.notifyDataSetChanged();
            // Stays true so the following press passes the answer check and advances.
            answerSelected = true;

            continueText.setText(getLocalizedString(getApplicationContext(), R.string.btn_got_it_text));
            continueButton.setBackgroundResource(R.drawable.learn_english_bg_red_gradient_round_button);
            wrongAnswerLayout.setVisibility(View.VISIBLE);
            rightAnswerLayout.setVisibility(View.GONE);
            YoYo.with(Techniques.SlideInUp).delay(0).duration(400).playOn(wrongAnswerLayout);
            isLastQuestion = false;
            final MediaPlayer wrongPlayer = MediaPlayer.create(currentActivity, R.raw.wrong);
            wrongPlayer.setOnCompletionListener(new PlayerCompletionListener());
            wrongPlayer.start();

            // The hint button appears only outside game 0.
            if (currentGameId != 0) {
                hintLayout.setVisibility(View.VISIBLE);
                YoYo.with(Techniques.SlideInRight).delay(0).duration(400).playOn(hintLayout);

            }
            lastAnswerWrong = true;
        }

        // Non-silent pages pass the graded sentence on to speech. Cloze pages (type 11) instead,
        // after 400 ms, show the page HTML up to its script in the WebView when correct, or the
        // highlighted cloze text in the wrong panel when wrong. A silent type 1 page is still
        // spoken.
        if (!((LessonProgress.ProgressEntry) questions.get(currentIndex)).silent) {
            if (questionType == 11) {
                if (!((LessonProgress.ProgressEntry) questions.get(currentIndex)).clozeQuestion.silent) {
                    if (isCorrect) {
                        String html = ((String) htmlScripts.get(currentIndex)).substring(0, ((String) htmlScripts.get(currentIndex)).indexOf("<script>"));
                        WebView currentWebView = (WebView) webViews.get(currentIndex);
                        delayHandler = new Handler();
                        delayHandler.postDelayed(new DelayedHtmlRunnable(currentWebView, html), 400);

                    } else {
                        String sentenceHtml = ((LessonProgress.ProgressEntry) questions.get(currentIndex)).clozeQuestion.text;
                        sentenceHtml = highlightBlanks(sentenceHtml);

                        delayHandler = new Handler();
                        delayHandler.postDelayed(new DelayedTextRunnable(wrongAnswerText, sentenceHtml), 400);

                    }

                }
            } else {
                scheduleDelayedAction(targetSentence);
            }

        } else {
            if (questionType == 1) {
                scheduleDelayedAction(targetSentence);
            }
        }

        advanceOnContinue = true;
        if (LearnEnglishCategoriesActivity.learnTestPending) {
            // Saved only while the learn test is pending: progressCount 4 with 10 words gives (4 -
            // 1) / 10 * 100 = 30, stored as "30" for the category.
            int percentage = (int) (((float) (progressCount - 1) / (float) totalWords) * 100f);
            AppConstants.lessonStates.put(LearnEnglishCategoriesActivity.currentCategoryId + "", "" + percentage);
            saveCategoryIsLearnedMap(AppConstants.lessonStates);
        }

        shouldRefresh = true;
    }

    /**
     * Looks through the category's stored entries for types 4 or 5 to choose which state string to
     * save for the category and its parent, and saves the states. Each word at level -1 or 0 is
     * then set to level 0 with review time 0, each in its own Realm transaction. Last, it opens
     * the follow-up test when hasExercises is set and finishes.
     */
    public final void finishLesson() {
        LessonProgress lesson = LessonProgress.progressMap.get(LearnEnglishCategoriesActivity.currentCategoryId);
        boolean hasPronunciationQuestions = false;
        if (lesson != null) {
            // Reads the stored lesson in progressMap, not the generated questions list, so
            // generated-only lessons find no pronunciation entries.
            ArrayList entries = new ArrayList<>(lesson.entries);
            for (int i = 0; i < entries.size(); i++) {
                int type = ((LessonProgress.ProgressEntry) entries.get(i)).type;
                if (type == 5 || type == 4) {
                    hasPronunciationQuestions = true;
                    break;
                }
            }
        }
        // "np-t-f" is saved when such entries exist and pronunciation is turned off, "t-f"
        // otherwise.
        if (hasPronunciationQuestions && !LearnEnglishCategoriesActivity.pronunciationEnabled) {
            AppConstants.lessonStates.put(LearnEnglishCategoriesActivity.currentCategoryId, "np-t-f");
            AppConstants.lessonStates.put(LearnEnglishCategoriesActivity.parentCategoryId, "np-t-f");
        } else {
            AppConstants.lessonStates.put(LearnEnglishCategoriesActivity.currentCategoryId, "t-f");
            AppConstants.lessonStates.put(LearnEnglishCategoriesActivity.parentCategoryId, "t-f");
        }
        saveCategoryIsLearnedMap(AppConstants.lessonStates);
        //words that were never reviewed are put into the first box
        for (Word word : WordStore.getWordsByCategory(LearnEnglishCategoriesActivity.currentCategoryId)) {
            if (word != null) {
                int box = word.getLevel();
                if (box != -1 && box != 0) {
                    continue;
                }
                realm.beginTransaction();
                word.leitnerLevel = 0;
                word.nextReviewTime = 0L;
                // WordStore.wordLevels is updated too, so the in-memory level matches the stored
                // word.
                WordStore.wordLevels.put(word.id, word.leitnerLevel);
                realm.insertOrUpdate(word);
                realm.commitTransaction();
                shouldRefresh = true;
            }
        }
        if (hasExercises) {
            Intent intent = null;
            switch (lessonItems.get(0).type - 1) {
                case 0:
                    intent = new Intent(this, ListeningTestActivity.class);
                    break;

                case 1:
                    intent = new Intent(this, ReadingTestActivity.class);
                    break;
            }
            intent.putExtra("categoryId", ("" + LearnEnglishCategoriesActivity.currentCategoryId));
            startActivity(intent);
        }
        finish();
    }

    /**
     * Picks the text for the current page: the fill sentence, the choice question, or, for types 7
     * and 9, the answer cut at "@@", cleaned and cut to its first alternative. Nothing is passed
     * on for entries with their own sound, cloze pages, silent choice questions, empty or "null"
     * text, or Persian text.
     */
    public final void playQuestionAudio() {
        LessonProgress.ProgressEntry progressEntry = (LessonProgress.ProgressEntry) questions.get(currentIndex);
        if (progressEntry.hasSound) {
            return;
        }
        boolean silent = false;
        String text;
        switch (progressEntry.type - 1) {
            case 0:
                text = firstAlternative(progressEntry.getFillQuestion().sentence);
                break;
            case 2:
                LessonProgress.ChoiceQuestion choiceQuestion = progressEntry.choiceQuestion;
                silent = choiceQuestion.silent;
                text = firstAlternative(choiceQuestion.question);
                break;
            case 6:
            case 8:
                String answer = progressEntry.textPair.answer;
                text = stripSeparator(firstAlternative(G.cleanAnswer(answer.indexOf(answerSeparator) > -1 ? answer.substring(0, answer.indexOf(answerSeparator)) : answer)));
                break;
            case 10:
                silent = true;
                text = "";
                break;
            default:
                text = "";
                break;
        }
        if (!G.isPersian(text) && !text.equals("") && !text.equals("null") && !silent) {
            scheduleDelayedAction(text);
        }
    }

    /**
     * Checks the static targetSentence against each "00" alternative of the current expected
     * answer and returns true at the first match.
     */
    public static boolean isAnswerMatch() {
        String correctAnswers = (String) expectedAnswers.get(currentIndex);
        String[] answerArray = correctAnswers.split("00");
        boolean isCorrect = false;
        for (String answer : answerArray) {
            //compare the user's sentence with each accepted answer word by word
            String[] userWords = targetSentence.replaceAll("[^A-Za-z]+", "").toLowerCase().replaceAll("[^A-Za-z]+", "").split(" ");
            String[] expectedWords = answer.replaceAll("[^A-Za-z]+", "").toLowerCase().split(" ");
            if (userWords.length == expectedWords.length) {
                isCorrect = true;
                for (int i = 0; i < userWords.length; i++) {
                    if (!userWords[i].equals(expectedWords[i])) {
                        isCorrect = false;
                        break;
                    }
                }
                if (isCorrect) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Exact match ignoring case only; spaces and punctuation must agree.
     */
    public static boolean isTypedAnswerCorrect() {
        return userAnswer.toLowerCase().equals(((String) expectedAnswers.get(currentIndex)).toLowerCase());
    }

    public static String fillTargetSentence(String expectedAnswer) {
        if (expectedAnswer.indexOf("....") > 0) {
            if (targetSentence.charAt(0) == '\'') {
                //an answer starting with an apostrophe is attached to the word before the blank
                return expectedAnswer.replace(" ....", targetSentence);

            }
            return expectedAnswer.replace("....", targetSentence);

        }
        return targetSentence;
    }

    /**
     * Turns each ((...)) pair into bold, underlined blue text for Html.fromHtml, e.g. "I ((am))
     * here" becomes "I <b><u><font color='blue'>am</u></b> here"; the loop repeats until no marker
     * is left, so every opening mark needs a closing one.
     */
    public static String highlightBlanks(String sentenceHtml) {
        while (sentenceHtml.contains("((") || sentenceHtml.contains("))")) {
            int startIndex = sentenceHtml.indexOf("((");
            int endIndex = sentenceHtml.indexOf("))");
            if (startIndex > -1 && endIndex > -1) {
                sentenceHtml = sentenceHtml.substring(0, startIndex) + "<b><u><font color='blue'>" + sentenceHtml.substring(startIndex + 2, endIndex) + "</u></b>" + sentenceHtml.substring(endIndex + 2, sentenceHtml.length());
            }

        }
        return sentenceHtml;
    }

}
