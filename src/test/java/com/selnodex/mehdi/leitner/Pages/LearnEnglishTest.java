/*
 * Tests the lesson map and the lesson quiz against a server that starts once per class. Before
 * each test the fixture signs in again and the current game is set to the learn-English book type.
 * The map helpers build LearnEnglishCategoriesActivity for a book, find lesson icons by their
 * "ic_category_" tag, read each icon's state mark and report the short name of the next started
 * activity. Lesson states are seeded and read through states, while quiz content comes from the
 * static LessonProgress.progressMap, which tests edit directly. The quiz helpers find pager pages
 * by question text, pick choices by tag and tap a word at its laid-out position.
 */
package com.selnodex.mehdi.leitner.Pages;

import static com.selnodex.mehdi.leitner.Pages.LessonFixture.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.os.*;
import android.speech.*;
import android.view.*;
import android.widget.*;

import com.google.android.exoplayer2.ui.PlayerView;
import com.mehdi.selnodex.leitner.Connectivity.R;
import com.selnodex.mehdi.leitner.G;

import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.*;

import java.io.*;
import java.util.*;

import d7.WordCardBottomSheet;
import data.BookItem;
import data.LessonProgress;
import data.Word;
import io.realm.Realm;
import testutil.Wait;
import utils.AppConstants;
import z6.WordPagerAdapter;

/** Issue 7: the lesson map and the lesson quiz. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2400dp")
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE) // a tapped word is found by its place
public class LearnEnglishTest {
    @BeforeClass
    public static void up() throws Exception {
        // Runs once for the whole class. The per-test reset below signs in again and restores
        // currentGameId, which some tests change to 0.
        startServer();
    }

    @Before
    public void reset() throws Exception {
        signIn();
        BaseActivity.currentGameId = BookItem.learnEnglishType;
    }

    static LearnEnglishCategoriesActivity map(String book) {
        // The parentCategoryId extra names the book whose lesson rows the map lists. idle lets
        // loading finish before the tests read marks.
        Intent i = new Intent(G.context, LearnEnglishCategoriesActivity.class).putExtra("parentCategoryId", book);
        LearnEnglishCategoriesActivity map = Robolectric.buildActivity(LearnEnglishCategoriesActivity.class, i).setup().get();
        idle();
        return map;
    }

    static View lesson(Activity map, int column, int row) {
        // Column and row are joined with no separator, so column 1, row 0 is "ic_category_10" and
        // column 7, row 0 is "ic_category_70".
        return map.findViewById(R.id.recycler_units).findViewWithTag("ic_category_" + column + row);
    }

    static String mark(View lesson) {
        // The state text is looked up in the icon's parent, so the icon and its txt_lessonState
        // must share that parent.
        return ((TextView) ((View) lesson.getParent()).findViewById(R.id.txt_lessonState)).getText().toString();
    }

    static String started(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        // The regex strips everything up to the last dot, so ".Pages.HangmanGameActivity" becomes
        // "HangmanGameActivity". It returns null when nothing was started, which the tests use to
        // check that a click opened nothing.
        return next == null ? null : next.getComponent().getShortClassName().replaceAll(".*\\.", "");
    }

    static String text(int id) {
        return G.context.getString(id);
    }

    @Test
    public void lessonMapShowsStatesLocksAndOpensLessonsClipsAndGames() throws Exception {
        states("[{'3r1c1':'np-t-f'},{'3r1c2':'d-f'},{'3r2c1':'40'}]");
        LearnEnglishCategoriesActivity map = map("3");
        // Index i maps to column i % 4 and row i / 4. So "40%" is column 0, row 1, seeded as '40',
        // and i = 5 is the locked column 1, row 1.
        String[] marks = {"✓", "✓", "3", "4", "40%", "–", "–", "–"};
        for (int i = 0; i < 8; i++) assertEquals(marks[i], mark(lesson(map, i % 4, i / 4)));
        // The lesson title sits two parents above the icon.
        assertEquals("Lesson 2", ((TextView) ((View) lesson(map, 1, 0).getParent().getParent()).findViewById(R.id.txt_lessonTitle)).getText());
        click(map.findViewById(R.id.relative_categoryCircle)); // no word reviewed yet: no games to play
        assertEquals(text(R.string.toast_should_review_one_word), ShadowToast.getTextOfLatestToast());

        // Tapping a lesson marked "–" only shows the earlier-lessons toast and opens no tooltip.
        click(lesson(map, 1, 1));
        assertEquals(text(R.string.toast_learn_activity_should_learn_prev_lessons_first), ShadowToast.getTextOfLatestToast());
        assertFalse(LearnEnglishCategoriesActivity.tooltipShown);

        // A finished dialog lesson: review button, then its clips are fetched before it opens.
        click(lesson(map, 1, 0));
        assertTrue(LearnEnglishCategoriesActivity.tooltipShown);
        assertEquals(View.VISIBLE, map.findViewById(R.id.linear_goToDialog).getVisibility());
        assertEquals(text(R.string.activity_learn_english_categories_txt_review_dialog), ((TextView) map.findViewById(R.id.txt_reviewDialog)).getText());
        click(map.findViewById(R.id.linear_goToDialog));
        Intent review = shadowOf(map).getNextStartedActivity();
        assertEquals(ListeningTestActivity.class.getName(), review.getComponent().getClassName());
        assertEquals("3r1c2", review.getStringExtra("categoryId"));

        View start = map.findViewById(R.id.linear_goToLearnEnglishTest);
        click(start);
        // The first start on this finished lesson opens nothing. It asks in an alert, and the
        // positive button shows a progress dialog while the clip downloads.
        assertFalse(LearnEnglishCategoriesActivity.learnTestPending);
        assertNull(started(map));
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        click(ask.getButton(AlertDialog.BUTTON_POSITIVE));
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        File clip = new File(BaseActivity.downloadsDir + "/listening/3r1c2");
        // Polls until the clip file exists and the progress dialog has closed. The file is stored
        // under the bare lesson id, without .mp3.
        Wait.until(() -> clip.isFile() && !ShadowDialog.getLatestDialog().isShowing());
        assertFalse(new File(BaseActivity.downloadsDir + "/listening/3r1c2.mp3").exists());
        // With the clip now on disk, the same button opens the quiz directly.
        click(start);
        assertEquals("LearnEnglishTestActivity", started(map));

        // Games open straight away; a lesson in progress opens its quiz.
        click(lesson(map, 2, 0));
        // Column 2, row 0 is a game, so its tooltip shows the book title and start opens the game
        // at once.
        assertEquals("Learn English Basics", LearnEnglishCategoriesActivity.tooltipTitle.getText().toString());
        click(start);
        assertEquals("SpellingBeeGameActivity", started(map));
        click(lesson(map, 3, 0));
        click(start);
        // Row 0's icons map to 3r1c1, 3r1c2, 3r1g1 and 3r1g2, so column 3 gives "3r1g2".
        assertEquals("3r1g2", LearnEnglishCategoriesActivity.currentCategoryId);
        assertEquals("HangmanGameActivity", started(map));
        // Column 0, row 1 is 3r2c1, seeded at 40, so starting it marks a pending quiz.
        click(lesson(map, 0, 1));
        click(start);
        assertTrue(LearnEnglishCategoriesActivity.learnTestPending);
        assertEquals("LearnEnglishTestActivity", started(map));
    }

    @Test
    public void speakingOnlyLessonAsksToTurnPronunciationOnAndWordBooksGetGeneratedLessons() throws Exception {
        // Both lessons in row 1 are finished, so row 2 opens. The stored entries of 3r2c1 have
        // types 4 and 5 only.
        states("[{'3r1c1':'t-f'},{'3r1c2':'t-f'}]");
        LessonProgress.progressMap.put("3r2c1", new LessonProgress("3r2c1", new JSONObject(
                "{entries:[{type:4,textPair:{answer:'Hi'}},{type:5,textPair:{answer:'Bye'}}]}")));
        AppConstants.pronunciationTestsEnabled = false;
        LearnEnglishCategoriesActivity map = map("3");
        click(lesson(map, 0, 1));
        assertFalse(LearnEnglishCategoriesActivity.tooltipShown);
        // With pronunciation tests off, the tap asks first. Accepting stores
        // RefEnablePronunciationTests as true and only then shows the tooltip.
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
        assertTrue(prefs().getBoolean("RefEnablePronunciationTests", false));
        assertTrue(LearnEnglishCategoriesActivity.tooltipShown);

        // A word book (type 0): rows of wordsPerRow words, each with lessons c1, c2 and games g1, g2.
        BaseActivity.currentGameId = 0;
        map = map("1");
        // Word book "1" gives a single row. Its first lesson shows "1", the next is locked, and an
        // icon exists at column 7, so the row has at least eight icons.
        assertEquals(1, ((androidx.recyclerview.widget.RecyclerView) map.findViewById(R.id.recycler_units)).getAdapter().getItemCount());
        assertEquals("1", mark(lesson(map, 0, 0)));
        assertEquals("–", mark(lesson(map, 1, 0)));
        assertNotNull(lesson(map, 7, 0));
        assertTrue(states().contains("{\"0\":\"t-f\"}"));
        click(lesson(map, 0, 0));
        assertEquals(text(R.string.dialog_learn_english_book_words_title_lesson_1), LearnEnglishCategoriesActivity.tooltipTitle.getText().toString());
        // Word books hide the games circle.
        assertEquals(View.GONE, map.findViewById(R.id.relative_categoryCircle).getVisibility());
    }

    static View page(String question) {
        ViewGroup pager = LearnEnglishTestActivity.viewPager;
        // Only the pager's current children are searched, so a page the pager has not laid out is
        // not found and the helper throws.
        for (int i = 0; i < pager.getChildCount(); i++) {
            TextView q = pager.getChildAt(i).findViewById(R.id.txt_pageQuestion);
            if (q.getText().toString().contains(question)) return pager.getChildAt(i);
        }
        throw new AssertionError("no page " + question);
    }

    static void choose(View page, int choice) {
        // Choices are looked up by boxed Integer tags, which findViewWithTag compares with equals.
        click(page.findViewById(R.id.radio_pageChoices).findViewWithTag(choice));
    }

    static void tapWord(TextView view, String word) {
        // The offset is one character into the word, so the touch lands inside it. For example, a
        // word at index 10 is tapped at offset 11. If the word is missing, indexOf gives -1 and
        // the first character is tapped.
        int at = view.getText().toString().indexOf(word) + 1;
        float x = view.getLayout().getPrimaryHorizontal(at) + view.getTotalPaddingLeft();
        // The 2-pixel offset below the line top keeps the point inside the line. The down event
        // sets the position before the click is performed.
        float y = view.getLayout().getLineTop(view.getLayout().getLineForOffset(at)) + view.getTotalPaddingTop() + 2;
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        click(view);
    }

    @Test
    public void lessonQuizChecksAnswersRepeatsWrongOnesAndFinishesTheLesson() throws Exception {
        BookItem book = BookItem.findById("3");
        // Zeroing both permissions leaves only the stored entries of the lesson in the quiz.
        book.readingsPermission = book.exercisesPermission = 0; // no extras: the stored lesson alone
        ComponentName recognizer = new ComponentName("g", "g.Recognizer");
        // Registers a service answering RecognitionService.SERVICE_INTERFACE, so speech
        // recognition can be found on the shadow package manager.
        shadowOf(G.context.getPackageManager()).addServiceIfNotPresent(recognizer);
        shadowOf(G.context.getPackageManager()).addIntentFilterForService(recognizer, new IntentFilter(RecognitionService.SERVICE_INTERFACE));
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        // Word 20 is raised to level 3 inside a Realm transaction. The end of this test checks
        // that it stays at level 3.
        realm.where(Word.class).equalTo("id", 20).findFirst().leitnerLevel = 3;
        realm.commitTransaction();
        fetchMedia("3r1c1");
        LearnEnglishCategoriesActivity map = map("3");
        click(map.findViewById(R.id.relative_categoryCircle)); // word 20 is reviewed: the games open
        assertTrue(map.gameTypeDialog.isShowing());
        click(lesson(map, 0, 0));
        click(map.findViewById(R.id.linear_goToLearnEnglishTest));
        LearnEnglishTestActivity quiz = Robolectric.buildActivity(LearnEnglishTestActivity.class, shadowOf(map).getNextStartedActivity()).setup().get();
        idle();
        assertEquals(4, LearnEnglishTestActivity.questions.size());
        View next = quiz.findViewById(R.id.linear_continue);

        // 1: choice question with its sound from disk; no video on this page.
        assertEquals("00:20", ((TextView) quiz.findViewById(R.id.txt_soundFileFullTime)).getText());
        assertEquals(0, quiz.exoPlayer.getMediaItemCount());
        click(next);
        assertEquals(text(R.string.toast_should_enter_all_choices), ShadowToast.getTextOfLatestToast());
        tapWord(page("greet").findViewById(R.id.txt_pageQuestion), "friend");
        assertTrue(quiz.getSupportFragmentManager().findFragmentByTag("addToCartBottomSheet") instanceof WordCardBottomSheet);
        choose(page("greet"), 2);
        click(next);
        assertEquals(View.VISIBLE, quiz.findViewById(R.id.linear_wrongAnswer).getVisibility());
        assertEquals("Good morning", ((TextView) quiz.findViewById(R.id.txt_wrongAnswer)).getText().toString());
        // The wrong answer is queued again, so four questions become five. The lesson state is "0"
        // because none of the four has been answered right yet.
        assertEquals(5, LearnEnglishTestActivity.questions.size());
        assertTrue(states().contains("{\"3r1c1\":\"0\"}"));
        click(next);

        // 2: fill in the blank; any accepted answer.
        ((EditText) page("my name is Sara").findViewById(R.id.edt_pageAnswer)).setText("Hi");
        click(next);
        assertEquals(View.VISIBLE, quiz.findViewById(R.id.linear_rightAnswer).getVisibility());
        // One right answer out of four stores "25": 1 / 4 × 100.
        assertTrue(states().contains("{\"3r1c1\":\"25\"}"));
        click(next);
        // The counter uses the original four questions, not the five including the repeat.
        assertEquals("2/4", ((TextView) quiz.findViewById(R.id.txt_completedWords)).getText().toString());

        // 3: pronunciation: the recogniser hears every word, the lesson moves on.
        click(quiz.findViewById(R.id.relative_pronounce));
        Bundle heard = new Bundle();
        heard.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList("nice to meet you")));
        ((ShadowSpeechRecognizer) Shadow.extract(ShadowSpeechRecognizer.getLatestSpeechRecognizer())).triggerOnResults(heard);
        idle();
        assertEquals(3, LearnEnglishTestActivity.viewPager.getCurrentItem());

        // 4: sentence order with its video playing in ExoPlayer.
        assertSame(quiz.exoPlayer, ((PlayerView) quiz.findViewById(R.id.playerView)).getPlayer());
        assertTrue(quiz.exoPlayer.getCurrentMediaItem().localConfiguration.uri.getPath().endsWith("/listening/3r1c1_2"));
        View puzzle = page("امروز");
        ViewGroup tokens = puzzle.findViewById(R.id.flow_pageTokens);
        // For each word, the loop clicks the first visible token with that text, since tokens
        // already placed may be hidden.
        for (String word : new String[]{"How", "are", "you", "today"})
            for (int i = 0; i < tokens.getChildCount(); i++)
                if (((TextView) tokens.getChildAt(i)).getText().equals(word) && tokens.getChildAt(i).getVisibility() == View.VISIBLE) {
                    click(tokens.getChildAt(i));
                    break;
                }
        click(next);
        assertEquals(View.VISIBLE, quiz.findViewById(R.id.linear_rightAnswer).getVisibility());
        click(next);

        // 5: the wrong one again, now right; the next press ends the lesson.
        choose(page("greet"), 0);
        click(next);
        // After the repeated question is answered right, the continue label turns into the
        // end-test text.
        assertEquals(text(R.string.btn_end_test), ((TextView) quiz.findViewById(R.id.txt_continue)).getText().toString());
        click(next);
        assertTrue(quiz.isFinishing());
        // Finishing marks both the lesson 3r1c1 and the book "3" as t-f.
        assertTrue(states().contains("{\"3r1c1\":\"t-f\"}") && states().contains("{\"3\":\"t-f\"}"));
        // Words 19 to 28 keep level 0, except word 20. Each word's meaning must not be the string
        // "null".
        for (int id = 19; id <= 28; id++) {
            Word word = Realm.getDefaultInstance().where(Word.class).equalTo("id", id).findFirst();
            assertEquals(id == 20 ? 3 : 0, word.leitnerLevel);
            assertNotEquals("null", word.meaning);
        }
        // Empties the started-intent queue and requires every intent to have no component.
        for (Intent n; (n = shadowOf(quiz).getNextStartedActivity()) != null; ) assertNull(n.getComponent()); // no exercise
        // The repeated question did not add to the stored entries, which stay at four.
        assertEquals(4, LessonProgress.progressMap.get("3r1c1").entries.size());
    }

    static LearnEnglishTestActivity quiz(String lesson) {
        LearnEnglishCategoriesActivity.currentCategoryId = lesson;
        // Only create runs at first, because a lesson with nothing to ask finishes during create.
        // The rest of the lifecycle runs only if it has not finished.
        org.robolectric.android.controller.ActivityController<LearnEnglishTestActivity> c = Robolectric.buildActivity(LearnEnglishTestActivity.class).create();
        if (!c.get().isFinishing()) c.start().postCreate(null).resume().visible();
        idle();
        return c.get();
    }

    static int[] types() {
        // Counts the queued questions by entry type into slots 0 to 11. A type of 12 or more would
        // throw ArrayIndexOutOfBoundsException.
        int[] types = new int[12];
        for (Object entry : LearnEnglishTestActivity.questions) types[((LessonProgress.ProgressEntry) entry).type]++;
        return types;
    }

    @Test
    public void quizQuestionsFollowLessonTypeAndPermissionsAndEachTypeChecksItsAnswer() throws Exception {
        LearnEnglishCategoriesActivity.parentCategoryId = "3";
        quiz("3r1c1"); // book lesson with both permissions: choices, matching, typed sentences, stored entries
        // With both permissions, 3r1c1 gives, for example, 21 questions of type 3, 10 of type 6
        // and one each of types 0, 1, 4 and 10.
        assertArrayEquals(new int[]{1, 1, 0, 21, 1, 0, 10, 0, 0, 0, 1, 0}, types());
        BookItem book = BookItem.findById("3");
        book.readingsPermission = book.exercisesPermission = 0;
        LearnEnglishTestActivity quiz = quiz("3r2c2"); // nothing to ask: its reading opens instead
        assertTrue(quiz.isFinishing());
        assertEquals(ReadingTestActivity.class.getName(), shadowOf(quiz).getNextStartedActivity().getComponent().getClassName());
        quiz = quiz("3r2c1");
        // The typed text, with a capital letter and a line break, is accepted as right.
        new WordPagerAdapter(quiz).new ClozeBridge().onTyped("This is my Mother and\nthis is my father.");
        idle();
        click(quiz.findViewById(R.id.linear_continue));
        assertEquals(View.VISIBLE, quiz.findViewById(R.id.linear_rightAnswer).getVisibility());

        quiz = quiz("3r1c2"); // a lesson with a dialog goes on to it
        ((EditText) LearnEnglishTestActivity.viewPager.getChildAt(0).findViewById(R.id.edt_pageAnswer)).setText("hello, Tom!");
        // The first press checks the answer. The second press moves past the last question and
        // starts the listening screen for the lesson's dialog.
        click(quiz.findViewById(R.id.linear_continue));
        click(quiz.findViewById(R.id.linear_continue));
        Intent dialog = shadowOf(quiz).getNextStartedActivity();
        assertEquals(ListeningTestActivity.class.getName(), dialog.getComponent().getClassName());
        assertEquals("3r1c2", dialog.getStringExtra("categoryId"));

        BaseActivity.currentGameId = 0;
        LearnEnglishCategoriesActivity.parentCategoryId = "1"; // word-book lessons: c1 choices, c2 matching, c3 listen and type
        quiz("1r1c1");
        // Word-book lessons: c1 gives 20 questions of type 3, and c3 gives 10 of type 7.
        assertEquals(20, types()[3]);
        quiz = quiz("1r1c3");
        assertEquals(10, types()[7]);
        ((EditText) LearnEnglishTestActivity.viewPager.getChildAt(0).findViewById(R.id.edt_pageAnswer)).setText(
                ((String) LearnEnglishTestActivity.expectedAnswers.get(0)).toLowerCase() + ".");
        click(quiz.findViewById(R.id.linear_continue));
        assertEquals(View.VISIBLE, quiz.findViewById(R.id.linear_rightAnswer).getVisibility());
        quiz = quiz("1r1c2");
        assertEquals(10, ((LessonProgress.ProgressEntry) LearnEnglishTestActivity.questions.get(0)).matchPairs.size());
        ViewGroup left = quiz.findViewById(R.id.linear_matchLeft), right = quiz.findViewById(R.id.linear_matchRight);
        // Pairing left 0 with right 1 is wrong, so the right item stays enabled. Pairing each i
        // with i, starting from 0 again, then finishes the lesson.
        click(left.findViewWithTag(0));
        click(right.findViewWithTag(1));
        assertTrue(right.findViewWithTag(1).isEnabled());
        for (int i = 0; i < 10; i++) {
            click(left.findViewWithTag(i));
            click(right.findViewWithTag(i));
        }
        assertTrue(quiz.isFinishing());
        assertTrue(states().contains("{\"1r1c2\":\"t-f\"}"));
    }

    @Test
    public void lessonSoundThatCannotBeOpenedShowsNoLengthAndDoesNotPlay() throws Exception {
        BookItem book = BookItem.findById("3");
        book.readingsPermission = book.exercisesPermission = 0;
        fetchMedia("3r1c1");
        // The sound name has no ".mp3", and the shadow MediaPlayer is set to throw an IOException
        // for that path.
        LessonProgress.progressMap.get("3r1c1").entries.get(0).soundName = "3r1c1_1"; // named without ".mp3"
        ShadowMediaPlayer.addException(org.robolectric.shadows.util.DataSource.toDataSource(G.context,
                android.net.Uri.parse(BaseActivity.downloadsDir + "/listening/3r1c1_1")), new IOException("unreadable"));
        LearnEnglishTestActivity quiz = quiz("3r1c1");
        // A sound that cannot be opened shows "00:00" and does not set isSoundPlaying. The second
        // press checks that pressing play again still runs without error.
        assertEquals("00:00", ((TextView) quiz.findViewById(R.id.txt_soundFileFullTime)).getText().toString());
        click(quiz.findViewById(R.id.img_playSoundFile));
        assertFalse(quiz.isSoundPlaying);
        click(quiz.findViewById(R.id.img_playSoundFile));
    }
}
