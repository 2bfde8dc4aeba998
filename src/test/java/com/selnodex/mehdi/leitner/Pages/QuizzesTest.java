/*
 * Robolectric tests for the quiz screens: the test chooser, the four-choice test, mix-and-match,
 * sentence translation, listen-and-reorder, pronunciation and the result pie chart. Each test
 * seeds the default Realm with words built by w and four, starts activities through Robolectric,
 * and moves fake time forward on the main looper with later. Static state on BaseActivity and the
 * test activities (selectedLevel, chartEntries, currentWord, viewPager) passes from one screen to
 * the next, so tests set it before starting a screen and read it afterwards. setUp empties the
 * word store and records every media source that MediaPlayer is asked to play, so sound checks
 * read the last recorded entry.
 */
package com.selnodex.mehdi.leitner.Pages;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.speech.RecognitionService;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.github.mikephil.charting.data.PieDataSet;
import com.mehdi.selnodex.leitner.Connectivity.R;
import com.selnodex.mehdi.leitner.G;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import com.github.mikephil.charting.data.PieEntry;
import data.Word;
import data.WordStore;
import io.realm.Realm;
import utils.AppConstants;

@RunWith(RobolectricTestRunner.class)
public class QuizzesTest {
    /**
     * Shared by all tests. setUp empties it and the media info provider appends each data source
     * played, so the last element is the most recent sound.
     */
    static ArrayList<DataSource> sounds = new ArrayList<>();

    @Before
    public void setUp() {
        // Words stay in the default Realm between tests, so each test starts from an empty store.
        WordStore.clearAll(Realm.getDefaultInstance());
        sounds.clear();
        // Every source gets a 10 ms duration and no preparation delay, so playback finishes within
        // a short looper advance.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> {
            sounds.add(ds);
            return new ShadowMediaPlayer.MediaInfo(10, 0);
        });
    }

    /**
     * Builds an unmanaged Word. wordLength follows the text, so "apple" gives 5, and the example
     * translation is a fixed prefix followed by the id.
     */
    static Word w(int id, String text, String meaning, String description, String example, int level) {
        Word w = new Word();
        w.id = id;
        w.word = text;
        w.wordLength = text.length();
        w.meaning = meaning;
        w.description = description;
        w.example = example;
        w.exampleTranslation = "ترجمه " + id;
        w.leitnerLevel = level;
        return w;
    }

    /**
     * Four distinct words whose examples each contain the word itself, so a fill-in-the-blank
     * question can blank it. All four share the given Leitner level.
     */
    static Word[] four(int level) {
        return new Word[]{w(1, "apple", "سیب", "a round fruit", "I eat an apple every day.", level),
                w(2, "river", "رود", "a wide stream", "The river is long.", level),
                w(3, "happy", "شاد", "feeling good", "She is happy today.", level),
                w(4, "window", "پنجره", "an opening in a wall", "Open the window please.", level)};
    }

    /**
     * insertOrUpdate replaces a word that has the same id, so storing a word again does not
     * duplicate it. The Realm instance opened here is closed here too.
     */
    static void store(Word... words) {
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        for (Word word : words) realm.insertOrUpdate(word);
        realm.commitTransaction();
        realm.close();
    }

    /**
     * Runs every main-looper task that falls due within ms of fake time, including delayed posts.
     */
    static void later(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static String text(int id) {
        return BaseActivity.getLocalizedString(G.context, id);
    }

    static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(G.context);
    }

    /**
     * setup() drives the activity through create, start and resume. The 10 ms wait then lets short
     * delayed posts run.
     */
    static <T extends Activity> T start(Class<T> type) {
        T activity = Robolectric.buildActivity(type).setup().get();
        later(10);
        return activity;
    }

    /**
     * Builds the activity from the intent that the source activity started last.
     * getNextStartedActivity consumes that intent, so a later call reads the one after it.
     */
    static <T extends Activity> T startNext(Activity from, Class<T> type) {
        return Robolectric.buildActivity(type, shadowOf(from).getNextStartedActivity()).setup().get();
    }

    /**
     * Class name of the next started activity, or null when none was started. This also consumes
     * the intent.
     */
    static String next(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    /**
     * Depth-first walk that appends root and every descendant of the given type to out, in layout
     * order.
     */
    static <T> ArrayList<T> find(View root, Class<T> type, ArrayList<T> out) {
        if (type.isInstance(root)) out.add(type.cast(root));
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) find(((ViewGroup) root).getChildAt(i), type, out);
        return out;
    }

    /**
     * Returns the first visible TextView whose text equals text exactly, or null. Buttons match as
     * well because they extend TextView.
     */
    static TextView withText(View root, String text) {
        for (TextView v : find(root, TextView.class, new ArrayList<>()))
            if (v.getText().toString().equals(text) && v.getVisibility() == View.VISIBLE) return v;
        return null;
    }

    /**
     * Renders the chart entries as "label=value" pairs with values truncated to int. For example,
     * entries Correct 2 and Wrong 1 give "Correct=2 Wrong=1".
     */
    static String chartLabels() {
        StringBuilder s = new StringBuilder();
        for (Object e : BaseActivity.chartEntries)
            s.append(((PieEntry) e).label).append('=').append((int) ((PieEntry) e).value).append(' ');
        return s.toString().trim();
    }

    /**
     * Builds the expected chartLabels string. A zero count drops its pair, so counts(1, 0, 0)
     * yields only the correct pair and otherLabel is never read.
     */
    static String counts(int correct, int other, int otherLabel) {
        return (correct > 0 ? text(R.string.activity_chart_pie_chart_label_correct) + "=" + correct : "")
                + (other > 0 ? " " + text(otherLabel) + "=" + other : "");
    }

    @Test
    public void testButtonOpensChooserWhoseReviewModeIsStored() {
        store(four(0));
        MainActivity main = start(MainActivity.class);
        main.findViewById(R.id.linear_goToTestActivity).performClick();
        ChoseTestActivity chooser = startNext(main, ChoseTestActivity.class);
        // Lets the chooser's delayed setup run before its mode icon is clicked.
        later(300);

        chooser.findViewById(R.id.img_leitner_mode).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.linear_leitner_mode_hard).performClick();
        assertFalse(dialog.isShowing());
        // Choosing hard stores index 2 under RefUseChoicesAsLeitnerChoice and sets
        // AppConstants.leitnerChoice as well.
        assertEquals(2, prefs().getInt("RefUseChoicesAsLeitnerChoice", -1));
        assertEquals("hard", AppConstants.leitnerChoice);
    }

    @Test
    public void chooserGreysOutAndRefusesTestsLackingWords() {
        Word[] words = four(0);
        // One example no longer contains its word and every description is the text "null". That
        // leaves three fill-in-the-blank candidates and no English-to-English material, and both
        // of those buttons are expected to be grey.
        words[0].example = "No match here.";
        for (Word word : words) word.description = "null";
        store(words);
        ChoseTestActivity chooser = start(ChoseTestActivity.class);
        int grey = R.drawable.bg_gray_gradient_button;
        assertEquals(grey, shadowOf(chooser.fillInTheBlanksButton.getBackground()).getCreatedFromResId());
        assertEquals(grey, shadowOf(chooser.shuffleEToEButton.getBackground()).getCreatedFromResId());
        assertNotEquals(grey, shadowOf(chooser.shuffleEToPButton.getBackground()).getCreatedFromResId());

        chooser.fillInTheBlanksButton.performClick();
        assertEquals(text(R.string.toast_no_fill_In_the_blanks_questions), ShadowToast.getTextOfLatestToast());
        // The mode chooser is called directly with a null view.
        chooser.chooseWordMeaningMode(null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.linear_meaning_test_EToE).performClick();
        assertEquals(text(R.string.toast_no_fill_In_the_blanks_questions_EtoE), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        // A refused mode shows a toast, keeps the dialog open and starts no activity.
        assertNull(next(chooser));
        dialog.findViewById(R.id.linear_meaning_test_PToE).performClick();
        assertEquals(ChoicesTestActivity.class.getName(), next(chooser));
        // The Persian-to-English row selects level 2, which question() maps to showing the
        // meaning.
        assertEquals(2, BaseActivity.selectedLevel);
        BaseActivity.selectedLevel = 4; // reached all the same (as after a restart), a level with no word closes
        // Only create() runs, so the activity already finishes while it is being created.
        assertTrue(Robolectric.buildActivity(ChoicesTestActivity.class).create().get().isFinishing());

        WordStore.clearAll(Realm.getDefaultInstance());
        store(words[0], words[1], words[2]);
        // With only three words stored, the chooser finishes as soon as it starts.
        assertTrue(start(ChoseTestActivity.class).isFinishing());
    }

    static String question(Word word, int level) {
        return level == 1 ? word.example.replace(word.word, "_____") : level == 2 ? word.meaning : word.word;
    }

    /**
     * Expected right answer for each level: the meaning at level 3, the description at level 4,
     * and the word itself at levels 1 and 2.
     */
    static String answer(Word word, int level) {
        return level == 3 ? word.meaning : level == 4 ? word.description : word.word;
    }

    /** The choice buttons of the current question. */
    static ArrayList<Button> choices(int level) {
        // The pager may hold several pages at once. The page is therefore found by matching its
        // question text against currentWord rather than by position, and the result is null when
        // no page matches.
        ViewGroup pager = ChoicesTestActivity.viewPager;
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (question(ChoicesTestActivity.currentWord, level).equals(((TextView) page.findViewById(R.id.txt_question)).getText().toString()))
                return find(page, Button.class, new ArrayList<>());
        }
        return null;
    }

    /**
     * Returns the first button whose text equals the expected answer when right is true, or
     * differs from it when right is false.
     */
    static Button choice(int level, boolean right) {
        for (Button b : choices(level))
            if (b.getText().toString().equals(answer(ChoicesTestActivity.currentWord, level)) == right) return b;
        return null;
    }

    @Test
    public void fourChoiceTestAtEachLevelMarksCountsAndEndsInTheChart() {
        store(four(0));
        // Each level starts a fresh test on the same four stored words. Levels 1 to 3 stop after
        // the first answer, and only level 4 runs through to the chart.
        for (int level = 1; level <= 4; level++) {
            BaseActivity.selectedLevel = level;
            ChoicesTestActivity test = start(ChoicesTestActivity.class);
            // The progress label shows the first of four words.
            assertEquals("1/4", test.completedWordsText.getText().toString());
            ArrayList<String> texts = new ArrayList<>();
            for (Button b : choices(level)) texts.add(b.getText().toString());
            // Every stored word's answer appears among the buttons, so all four words are offered
            // as choices.
            for (Word word : four(0)) assertTrue(texts.contains(answer(word, level)));
            Button right = choice(level, true);
            right.performClick();
            assertEquals(1, ChoicesTestActivity.correctCount);
            // The right choice turns green after it is clicked.
            assertEquals(R.drawable.bg_green_gradient_button, shadowOf(right.getBackground()).getCreatedFromResId());
            if (level < 4) continue;
            // Presses next at most four times, stopping once the activity finishes, and waits for
            // the page change after each press.
            for (int i = 0; i < 4 && !test.isFinishing(); i++) {
                test.onNextWordPressed(null);
                later(200);
            }
            assertEquals(PieChartActivity.class.getName(), next(test));
            // Only the first word was answered, so the chart holds a single correct slice of 1.
            assertEquals(counts(1, 0, 0), chartLabels());
        }
    }

    @Test
    public void spokenExampleBlanksTheWordTakenLiterally() {
        ChoicesTestActivity.currentWord = w(1, "c++", "سی", "null", "null", 1);
        // The word is expected to match regardless of case, with "++" taken literally rather than
        // as a pattern, and to be replaced by a comma.
        assertEquals("I like , a lot.", ChoicesTestActivity.cleanSpeechText("I like C++ a lot."));
    }

    @Test
    public void meaningTestsTakeEveryWordTheChooserCounted() {
        Word[] words = four(0);
        // With every example set to "null", only the meaning tests have material. The descriptions
        // stay filled, so English-to-English is still allowed.
        for (Word word : words) word.example = "null";
        store(words);
        ChoseTestActivity chooser = start(ChoseTestActivity.class);
        for (int row : new int[]{R.id.linear_meaning_test_EToP, R.id.linear_meaning_test_EToE}) {
            chooser.chooseWordMeaningMode(null);
            ShadowDialog.getLatestDialog().findViewById(row).performClick();
            // Both English-to-Persian and English-to-English load all four words into the adapter.
            assertEquals(4, startNext(chooser, ChoicesTestActivity.class).adapter.getCount());
        }
    }

    @Test
    public void reviewModeMovesLeitnerLevelsOfAnsweredWords() {
        // {mode, level after a wrong answer, level after a right answer}; every word starts at 2
        for (int[] c : new int[][]{{0, 2, 2}, {1, 2, 3}, {2, 0, 3}}) {
            // Each case clears the store because the previous case changed the levels.
            WordStore.clearAll(Realm.getDefaultInstance());
            Word[] words = four(2);
            words[1].meaning = words[0].meaning; // twin meanings: a twin is not offered beside the answer
            words[3].meaning = words[2].meaning;
            store(words);
            // The mode values follow the chooser's stored index, where 2 is the hard mode.
            prefs().edit().putInt("RefUseChoicesAsLeitnerChoice", c[0]).commit();
            BaseActivity.selectedLevel = 3;
            ChoicesTestActivity test = start(ChoicesTestActivity.class);
            Word first = ChoicesTestActivity.currentWord;
            // Exactly one button carries the current word's meaning, even though its twin shares
            // that meaning.
            assertEquals(1, choices(3).stream().filter(b -> b.getText().toString().equals(first.meaning)).count());
            Button wrong = choice(3, false);
            wrong.performClick();
            assertEquals(R.drawable.bg_red_gradient_button, shadowOf(wrong.getBackground()).getCreatedFromResId());
            // The red drawable is not overridden by a background tint.
            assertNull(wrong.getBackgroundTintList());
            choice(3, true).performClick();
            // A right click after a wrong one leaves the word counted as wrong only.
            assertEquals(1, ChoicesTestActivity.wrongCount);
            assertEquals(0, ChoicesTestActivity.correctCount);
            test.onNextWordPressed(null);
            later(200);
            Word second = ChoicesTestActivity.currentWord;
            choice(3, true).performClick();
            // Mode 0 leaves both words at 2. Mode 1 raises a right word to 3 and keeps a wrong
            // word at 2. Mode 2 raises a right word to 3 and drops a wrong word to 0.
            assertEquals(c[1], first.leitnerLevel);
            assertEquals(c[2], second.leitnerLevel);
            // In mode 0 no level is recorded for the word, so null is expected. The other modes
            // record the new level.
            assertEquals(c[0] > 0 ? c[2] : null, WordStore.wordLevels.get(second.id)); // what the statistics count
        }
    }

    /**
     * Finds the visible pill tagged with this exact Word instance. With meaning true it returns
     * the pill whose text is not the word itself, and with meaning false the word pill. It returns
     * null once that pill is hidden.
     */
    static TextView pill(MixAndMatchTestActivity m, Word word, boolean meaning) {
        for (TextView pill : find(m.pillsLayout, TextView.class, new ArrayList<>()))
            if (pill.getTag() == word && pill.getVisibility() == View.VISIBLE && pill.getText().toString().equals(word.word) != meaning)
                return pill;
        return null;
    }

    /**
     * Opens the match-meaning dialog, checks that its Persian-to-English row is hidden, clicks the
     * given row and builds the activity that row started.
     */
    static MixAndMatchTestActivity mixAndMatch(ChoseTestActivity chooser, int row) {
        chooser.chooseMatchMeaningMode(null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(View.GONE, dialog.findViewById(R.id.linear_meaning_test_PToE).getVisibility());
        dialog.findViewById(row).performClick();
        return startNext(chooser, MixAndMatchTestActivity.class);
    }

    @Test
    public void mixAndMatchPairsWordsWithMeaningsRoundByRound() {
        store(four(0));
        // Two words per round, so the four words take two rounds.
        prefs().edit().putInt("RefMixAndMatchPillsCount", 2).commit();
        ChoseTestActivity chooser = start(ChoseTestActivity.class);
        MixAndMatchTestActivity m = mixAndMatch(chooser, R.id.linear_meaning_test_EToE);
        // Two words with two pills each give four pills in the first round.
        assertEquals(4, m.pillsLayout.getChildCount());
        // In English-to-English the meaning pill shows the word's description.
        assertNotNull(withText(m.pillsLayout, ((Word) m.pillsLayout.getChildAt(0).getTag()).description));

        m = mixAndMatch(chooser, R.id.linear_meaning_test_EToP);
        // Pairing the first word with the second word's meaning counts as one wrong match.
        pill(m, m.words.get(0), false).performClick();
        pill(m, m.words.get(1), true).performClick();
        assertEquals(1, m.wrongCount);
        for (Word word : new ArrayList<>(m.words)) {
            assertEquals(word.meaning, pill(m, word, true).getText().toString());
            pill(m, word, true).performClick();
            pill(m, word, false).performClick();
            // A matched word pill no longer shows.
            assertNull(pill(m, word, false));
        }
        assertEquals(PieChartActivity.class.getName(), next(m));
        // Four correct matches and one wrong match reach the chart.
        assertEquals(counts(4, 1, R.string.activity_chart_pie_chart_label_wrong), chartLabels());

        // twin meanings: a word's pill matches its twin's meaning pill too
        Word[] twins = four(0);
        // Words 1 and 2 now share a meaning.
        twins[1].meaning = twins[0].meaning;
        store(twins);
        // Set directly rather than through preferences, so all four words fit into one round.
        AppConstants.mixAndMatchPillsCount = 4; // one round, as the settings screen sets it
        m = mixAndMatch(chooser, R.id.linear_meaning_test_EToP);
        Word yard = Realm.getDefaultInstance().where(Word.class).equalTo("id", 1).findFirst(), courtyard = Realm.getDefaultInstance().where(Word.class).equalTo("id", 2).findFirst();
        // Each twin is paired with the other twin's meaning pill, and both pairings count as
        // matches with nothing wrong.
        pill(m, yard, false).performClick();
        pill(m, courtyard, true).performClick();
        pill(m, courtyard, false).performClick();
        pill(m, yard, true).performClick();
        assertEquals(0, m.wrongCount);
        assertEquals(2, m.matchedCount);
    }

    /** Taps, in the given order, the chips of the page made of exactly these words. */
    static void build(ViewGroup pager, String... tokens) {
        // Both lists are sorted, so the page's chips are compared to the tokens as a multiset
        // regardless of order. The chips are then tapped in the caller's order, and the test fails
        // if no page matches.
        ArrayList<String> wanted = new ArrayList<>(Arrays.asList(tokens));
        Collections.sort(wanted);
        for (int i = 0; i < pager.getChildCount(); i++) {
            ViewGroup chips = pager.getChildAt(i).findViewById(R.id.flowLayout_chips);
            ArrayList<String> have = new ArrayList<>();
            for (TextView chip : find(chips, TextView.class, new ArrayList<>())) have.add(chip.getText().toString());
            Collections.sort(have);
            if (!have.equals(wanted)) continue;
            for (String token : tokens) withText(chips, token).performClick();
            return;
        }
        fail("no page of " + wanted);
    }

    @Test
    public void translateSentenceGradesTheFirstPressAndMovesOnWithTheSecond() {
        Word[] words = four(0);
        // Two stored words give two sentences to translate.
        store(words[1], words[2]);
        TranslateSentencePToETestActivity t = start(TranslateSentencePToETestActivity.class);
        // Pressing next before every chip is used only shows a toast.
        t.onNextWordPressed(null);
        assertEquals(text(R.string.activity_create_sentence_please_use_all_words), ShadowToast.getTextOfLatestToast());

        // Tapping the expected answer's tokens in order builds the right sentence.
        build(TranslateSentencePToETestActivity.viewPager, TranslateSentencePToETestActivity.expectedAnswers.get(0).split(" "));
        // The first press grades the sentence and shows the example. The second press moves on.
        t.onNextWordPressed(null);
        assertEquals(1, t.correctCount);
        assertEquals(R.drawable.ic_check_mark_green, t.resultButton.activeImage);
        assertTrue(t.resultButton.checked);
        assertEquals(t.englishSentences.get(0), t.exampleText.getText().toString());
        assertEquals(View.VISIBLE, t.exampleText.getVisibility());
        // The last sound played is the raw correct resource, addressed by an android.resource URI.
        assertEquals(DataSource.toDataSource("android.resource://" + G.context.getPackageName() + "/" + R.raw.correct), sounds.get(sounds.size() - 1));
        t.onNextWordPressed(null);
        later(10);
        // The second press advanced to the next sentence.
        assertEquals(1, t.currentPosition);

        // Reversing the tokens builds a sentence different from the expected one, which counts as
        // wrong.
        ArrayList<String> reversed = new ArrayList<>(Arrays.asList(TranslateSentencePToETestActivity.expectedAnswers.get(1).split(" ")));
        Collections.reverse(reversed);
        build(TranslateSentencePToETestActivity.viewPager, reversed.toArray(new String[0]));
        t.onNextWordPressed(null);
        assertEquals(1, t.wrongCount);
        assertEquals(R.drawable.ic_cross_red, t.resultButton.activeImage);
        t.onNextWordPressed(null);
        // On the last sentence, the press after grading opens the chart.
        assertEquals(PieChartActivity.class.getName(), next(t));
        assertEquals(counts(1, 1, R.string.activity_chart_pie_chart_label_wrong), chartLabels());
    }

    @Test
    public void translateGradingIgnoresCaseOnly() {
        store(four(0)[0]);
        TranslateSentencePToETestActivity t = start(TranslateSentencePToETestActivity.class);
        assertEquals("I eat an apple every day.", TranslateSentencePToETestActivity.expectedAnswers.get(0));
        // The answer state is set directly, bypassing the chips.
        TranslateSentencePToETestActivity.allWordsUsed = true;
        TranslateSentencePToETestActivity.typedAnswer = "I EAT AN APPLE EVERY DAY.";
        t.onNextWordPressed(null);
        // Clears the graded flag so the next press grades again instead of moving on.
        TranslateSentencePToETestActivity.answerChecked = false;
        // Differs from the expected answer only by the missing final period, and counts as wrong.
        // The all-uppercase answer above counts as correct.
        TranslateSentencePToETestActivity.typedAnswer = "I eat an apple every day";
        t.onNextWordPressed(null);
        assertEquals(1, t.correctCount);
        assertEquals(1, t.wrongCount);
    }

    @Test
    public void listenAndReorderSpeaksThePhraseAndGradesLikeTranslate() {
        store(four(0)[3]);
        ListenAndReorderPhraseTestActivity t = start(ListenAndReorderPhraseTestActivity.class);
        ShadowTextToSpeech tts = shadowOf(BaseActivity.dataManager.speaker);
        // The text-to-speech shadow does not initialise itself. Reporting success lets the queued
        // phrase be spoken.
        tts.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        later(800);
        assertEquals("Open the window please.", tts.getLastSpokenText());
        // Cleared so that the next assertion proves the slow-speak button spoke again.
        tts.clearLastSpokenText();
        t.speakSlowImage.performClick();
        later(500);
        assertEquals("Open the window please.", tts.getLastSpokenText());

        // Here the chips are the words of the example phrase.
        build(ListenAndReorderPhraseTestActivity.translationPager, "Open", "the", "window", "please.");
        t.onNextWordPressed(null);
        assertEquals(1, t.correctCount);
        assertEquals(View.VISIBLE, t.englishExampleText.getVisibility());
        t.onNextWordPressed(null);
        assertEquals(PieChartActivity.class.getName(), next(t));
    }

    static Bundle heard(String text) {
        Bundle results = new Bundle();
        // The recognizer reports its matches under the RESULTS_RECOGNITION key of
        // SpeechRecognizer.
        results.putStringArrayList("results_recognition", new ArrayList<>(Collections.singletonList(text)));
        return results;
    }

    @Test
    public void pronunciationMarksSaidWordsMovesOnAndSkips() {
        // Registers a service that answers the recognition intent, so the activity finds speech
        // recognition available.
        ComponentName service = new ComponentName("com.google.android.googlequicksearchbox", "Recognizer");
        shadowOf(G.context.getPackageManager()).addServiceIfNotPresent(service);
        shadowOf(G.context.getPackageManager()).addIntentFilterForService(service, new IntentFilter(RecognitionService.SERVICE_INTERFACE));
        Word[] words = four(0);
        store(words[1], words[2], words[3]);
        PronunciationTestActivity p = start(PronunciationTestActivity.class);
        // Simulates the activity's network-connected callback.
        p.onNetworkConnected();
        p.findViewById(R.id.relative_pronounce).performClick();
        assertTrue(p.pronounceDialog.isShowing());
        Word current = (Word) p.words.get(0);
        ShadowSpeechRecognizer recognizer = shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer());
        // The end of speech closes the listening dialog.
        recognizer.triggerOnEndOfSpeech();
        assertFalse(p.pronounceDialog.isShowing());
        // Saying only the word colours it green in the phrase web view but does not mark the
        // phrase as passed.
        recognizer.triggerOnResults(heard(current.word));
        android.webkit.WebView web = p.viewPager.findViewWithTag("web_phrase_0");
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("<span style='color:#2AF598;'>" + current.word + "</span>"));
        assertEquals(false, p.resultsByIndex.get(0));
        // Saying the whole example without its period marks phrase 0 as passed. About a second
        // later the test moves to the next phrase.
        recognizer.triggerOnResults(heard(current.example.replace(".", "")));
        assertEquals(true, p.resultsByIndex.get(0));
        later(1100);
        assertEquals(1, p.currentIndex);

        // Skipping advances without a result.
        p.findViewById(R.id.linear_skip).performClick();
        later(10);
        assertEquals(2, p.currentIndex);
        p.close(null);
        assertEquals(PieChartActivity.class.getName(), next(p));
        // The skipped phrase is not counted, so the chart holds a single correct slice.
        assertEquals(counts(1, 0, 0), chartLabels());
    }

    @Test
    public void pronunciationWithoutRecogniserOffersTheInstall() {
        store(four(0));
        PronunciationTestActivity p = start(PronunciationTestActivity.class);
        // No recognition service is registered in this test.
        assertFalse(BaseActivity.hasSpeechRecognition);
        // Reset so that the latest dialog is the one opened by the pronounce button.
        ShadowDialog.reset();
        p.onNetworkConnected();
        p.findViewById(R.id.relative_pronounce).performClick();
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(text(R.string.dialog_download_GoogleApp_app_desc), message.getText().toString());
    }

    @Test
    public void resultChartShowsTitleSlicesColoursAndPercentages() {
        // The chart lists are static and shared, so they are cleared before the test fills them.
        BaseActivity.chartEntries.clear();
        BaseActivity.chartColors.clear();
        BaseActivity.chartEntries.addAll(Arrays.asList(new PieEntry(2, "Correct"), new PieEntry(1, "Wrong")));
        BaseActivity.chartColors.addAll(Arrays.asList(0xFF2AF598, 0xFFFE2493));
        BaseActivity.chartTitle = "Your result";
        PieChartActivity chart = start(PieChartActivity.class);
        assertEquals("Your result", ((TextView) chart.findViewById(R.id.txt_chartTitle)).getText().toString());
        PieDataSet set = (PieDataSet) chart.pieChart.data.getDataSets().get(0);
        assertEquals(2, set.entries.size());
        assertEquals(0xFFFE2493, set.getColor(1));
        assertTrue(chart.pieChart.isUsePercentValuesEnabled());
        // Two of three is 66.67 percent, which the formatter rounds to "67 %".
        assertEquals("67 %", set.valueFormatter.getFormattedValue(2f / 3f * 100f));
    }
}
