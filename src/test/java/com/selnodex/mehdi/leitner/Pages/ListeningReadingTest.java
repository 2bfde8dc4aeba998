/*
 * Runs the listening exercise, its result screen and the reading test on content imported by a
 * fresh sign-in, with media unzipped to disk by fetchMedia. Screens open by category id through
 * open, and answers are picked by the tag of a radio button. Delayed work is released with later,
 * which moves the clock, or with idle, which does not. Players and answer maps are static on the
 * screen classes, so tests read and overwrite them directly.
 */
package com.selnodex.mehdi.leitner.Pages;

import static com.selnodex.mehdi.leitner.Pages.LessonFixture.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.graphics.*;
import android.media.*;
import android.net.*;
import android.os.*;
import android.view.*;
import android.widget.*;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieDataSet;
import com.mehdi.selnodex.leitner.Connectivity.R;
import com.selnodex.mehdi.leitner.G;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.*;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.time.Duration;
import java.util.*;

import d7.WordCardBottomSheet;
import data.AudioPlayer;
import data.BookItem;
import me.tankery.lib.circularseekbar.CircularSeekBar;
import com.minibugdev.sheetselection.SheetSelection;

/** Issue 9: the listening exercise, its result, and the reading test. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2400dp")
public class ListeningReadingTest {
    @BeforeClass
    public static void up() throws Exception {
        startServer();
    }

    /**
     * The backend starts once per class, but each test signs in again so imports and preferences
     * begin fresh.
     */
    @Before
    public void reset() throws Exception {
        signIn();
        BaseActivity.currentGameId = BookItem.learnEnglishType;
    }

    static <T extends Activity> T open(Class<T> type, String category) {
        T screen = Robolectric.buildActivity(type, new Intent(G.context, type).putExtra("categoryId", category)).setup().get();
        idle();
        return screen;
    }

    /**
     * The choice number is the radio button's tag inside the group.
     */
    static void choose(Object group, int choice) {
        click(((RadioGroup) group).findViewWithTag(choice));
    }

    static void later(int ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The clip named so under the listening folder is on disk but cannot be opened. */
    static void unreadable(String name) {
        // Makes the media player throw an IOException when given this clip as its source.
        ShadowMediaPlayer.addException(DataSource.toDataSource(G.context, Uri.parse(BaseActivity.downloadsDir + "/listening/" + name)), new IOException(name));
    }

    /**
     * The clip plays from listening/3r1c2 without its extension. Six seconds moves the ring to
     * about 6000 of 20000 ms, and fast forward and back each move 5000 ms. Ending with a question
     * unanswered only toasts. Once it is answered, d-f is saved and the result screen starts with
     * exactly CLEAR_TOP.
     */
    @Test
    public void listeningPlaysItsAudioFromDiskAndNeedsEveryAnswerToEnd() throws Exception {
        fetchMedia("3r1c2");
        LearnEnglishCategoriesActivity.currentCategoryId = "3r1c2";
        ListeningTestActivity screen = open(ListeningTestActivity.class, "3r1c2");
        click(screen.findViewById(R.id.img_play));
        MediaPlayer player = ListeningTestActivity.mediaPlayer;
        assertEquals(Uri.parse(BaseActivity.downloadsDir + "/listening/3r1c2"), shadowOf(player).getSourceUri());
        assertTrue(player.isPlaying());
        later(6000);
        CircularSeekBar ring = screen.findViewById(R.id.ActivityCircularSeekBar);
        assertEquals(20000, ring.getMax(), 0);
        assertEquals(6000, ring.getProgress(), 500);
        click(screen.findViewById(R.id.activityImgFastForward));
        assertEquals(11000, player.getCurrentPosition(), 500);
        click(screen.findViewById(R.id.activityImgFastBackward));
        assertEquals(6000, player.getCurrentPosition(), 500);
        click(screen.findViewById(R.id.img_play));
        assertFalse(player.isPlaying());

        TextView transcript = (TextView) ListeningTestActivity.textViews.get(0);
        click(screen.findViewById(R.id.img_togglePersian));
        assertTrue(transcript.getText().toString().contains("سلام سارا"));
        assertEquals("به گفتگو گوش کنید.", ((TextView) ListeningTestActivity.questionTexts.get(0)).getText().toString());
        ((SeekBar) screen.findViewById(R.id.seekBar_fontSize)).setProgress(80);
        assertEquals(20 * screen.getResources().getDisplayMetrics().scaledDensity, transcript.getTextSize(), 0.1);

        click(screen.findViewById(R.id.btn_endTest));
        assertEquals(G.context.getString(R.string.toast_should_enter_all_choices), ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        choose(ListeningTestActivity.optionGroups.get(0), 1);
        click(screen.findViewById(R.id.btn_endTest));
        assertTrue(states().contains("{\"3r1c2\":\"d-f\"}"));
        Intent result = shadowOf(screen).getNextStartedActivity();
        assertEquals(ListeningTestResultActivity.class.getName(), result.getComponent().getClassName());
        assertEquals("3r1c2", result.getStringExtra("categoryId"));
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, result.getFlags());
        assertTrue(screen.isFinishing());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the cover on disk is decoded for real
    public void resultCountsGradesChartsAndListsTheAnswersOverTheCover() throws Exception {
        fetchMedia("21");
        BaseActivity.currentGameId = BookItem.listeningGameType;
        ListeningTestActivity screen = open(ListeningTestActivity.class, "21");
        choose(ListeningTestActivity.optionGroups.get(0), 2);
        click(screen.findViewById(R.id.btn_endTest));
        ListeningTestResultActivity result = Robolectric.buildActivity(ListeningTestResultActivity.class, shadowOf(screen).getNextStartedActivity()).setup().get();
        idle();
        assertEquals("answered 0 of 1", ((TextView) result.findViewById(R.id.txt_testResultText)).getText().toString());
        assertEquals("F", ((TextView) result.findViewById(R.id.txt_testResultRate)).getText().toString());
        assertEquals("At the cafe", ((TextView) result.findViewById(R.id.txt_testTitle)).getText().toString());
        assertNotNull(((ImageView) result.findViewById(R.id.img_background)).getDrawable());
        PieDataSet slices = (PieDataSet) ((PieChart) result.findViewById(R.id.pie_chart)).data.getDataSets().get(0);
        assertEquals(1, slices.entries.size());
        assertEquals(G.context.getString(R.string.activity_chart_pie_chart_label_wrong), slices.entries.get(0).label);
        assertEquals(1, slices.entries.get(0).value, 0);
        assertEquals(Color.parseColor("#FE2493"), (int) slices.colors.get(0));
        ViewGroup rows = result.adapter.rows.get(0).findViewById(R.id.linear_itemResults);
        assertEquals("1. What does B want?", ((TextView) rows.getChildAt(0)).getText().toString());
        assertEquals(View.VISIBLE, rows.getChildAt(1).findViewById(R.id.img_choiceTrue).getVisibility());
        assertEquals(View.VISIBLE, rows.getChildAt(3).findViewById(R.id.img_choiceFalse).getVisibility());

        String grades = ""; // (c * 20) / t: 9 F, 10 D, 12 C, 14 B, 16 A
        // Each pair is c right out of t: every question's correct answer is 0, the first c are
        // answered 0 and the rest 1. A fresh result screen then adds its letter, so 6 of 10 gives
        // 120 / 10 = 12, a C.
        for (int[] ct : new int[][]{{9, 20}, {5, 10}, {6, 10}, {7, 10}, {4, 5}}) {
            ListeningTestActivity.correctAnswers = new HashMap();
            ListeningTestActivity.selectedAnswers = new HashMap();
            for (int q = 0; q < ct[1]; q++) {
                ListeningTestActivity.correctAnswers.put(q, 0);
                ListeningTestActivity.selectedAnswers.put(q, q < ct[0] ? 0 : 1);
            }
            grades += ((TextView) open(ListeningTestResultActivity.class, "21").findViewById(R.id.txt_testResultRate)).getText();
        }
        assertEquals("FDCBA", grades);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // real text layout: the tapped word is found by position
    public void readingPagesPlayTranslateListMarkAnswersAndEnd() throws Exception {
        fetchMedia("3r2c2");
        LearnEnglishCategoriesActivity.currentCategoryId = "3r2c2";
        ReadingTestActivity screen = open(ReadingTestActivity.class, "3r2c2");
        TextView page = screen.findViewById(R.id.txt_currentReading), content = (TextView) ReadingTestActivity.contentViews.get(0);
        View end = screen.findViewById(R.id.btn_endTest);
        assertEquals(" reading 1 of 2", page.getText().toString());
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.relative_play).getVisibility());
        LearnEnglishTest.tapWord(content, "mother");
        assertTrue(screen.getSupportFragmentManager().findFragmentByTag("addToCartBottomSheet") instanceof WordCardBottomSheet);
        click(screen.findViewById(R.id.img_togglePersian));
        assertTrue(content.getText().toString().contains("مادرم"));

        click(screen.findViewById(R.id.img_showReadingList));
        SheetSelection sheet = (SheetSelection) screen.getSupportFragmentManager().findFragmentByTag("SheetSelection:TAG");
        assertEquals("Our home", ((TextView) sheet.rows.getChildAt(1)).getText().toString());
        click(sheet.rows.getChildAt(1));
        assertEquals(" reading 2 of 2", page.getText().toString());
        click(screen.findViewById(R.id.img_play));
        assertEquals(Uri.parse(BaseActivity.downloadsDir + "/listening/3r2c2b"), shadowOf(ReadingTestActivity.mediaPlayer).getSourceUri());
        later(6000);
        click(screen.findViewById(R.id.activityImgFastForward));
        assertEquals(11000, ReadingTestActivity.mediaPlayer.getCurrentPosition(), 500);
        click(screen.findViewById(R.id.img_play));

        choose(ReadingTestActivity.choiceViews.get(1), 1);
        click(end);
        ViewGroup marks = ((View) ReadingTestActivity.pageContainers.get(1)).findViewById(R.id.linear_questionBoxGroup);
        assertEquals(View.VISIBLE, marks.getChildAt(1).findViewById(R.id.img_choiceTrue).getVisibility());
        click(screen.findViewById(R.id.img_prev));
        choose(ReadingTestActivity.choiceViews.get(0), 2);
        click(end);
        marks = ((View) ReadingTestActivity.pageContainers.get(0)).findViewById(R.id.linear_questionBoxGroup);
        assertEquals(View.VISIBLE, marks.getChildAt(2).findViewById(R.id.img_choiceFalse).getVisibility());
        assertFalse(screen.isFinishing());
        click(screen.findViewById(R.id.img_next));
        assertEquals(G.context.getString(R.string.btn_end_test), ((TextView) end).getText().toString());
        click(end);
        assertTrue(screen.isFinishing());
        assertTrue(states().contains("{\"3r2c2\":\"d-f\"}"));
    }

    @Test
    public void listeningTrackLetsTheOldPlayerGoAndATrackWithoutPlayerNeitherPlaysNorCrashes() throws Exception {
        fetchMedia("3r1c2");
        fetchMedia("21");
        AudioPlayer second = AudioPlayer.itemsByCategory.get("21").get(0);
        second.audioFile = "211"; // named without ".mp3"
        AudioPlayer.itemsByCategory.get("3r1c2").add(second);
        unreadable("211");
        ListeningTestActivity screen = open(ListeningTestActivity.class, "3r1c2");
        View play = screen.findViewById(R.id.img_play);
        click(play);
        MediaPlayer first = ListeningTestActivity.mediaPlayer;
        click(play);
        ListeningTestActivity.playTrack(G.context, 1);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
        click(play);
        assertFalse(ListeningTestActivity.isPlaying);
        click(play);
        open(ListeningTestActivity.class, "21");  // another opening starts afresh
        assertEquals(AudioPlayer.itemsByCategory.get("21").size(), ListeningTestActivity.audioAvailable.size());
        assertEquals(0, ListeningTestActivity.currentIndex);
    }

    @Test
    public void readingPageLetsTheOldPlayerGoAndAPageWithoutPlayerNeitherPlaysNorCrashes() throws Exception {
        fetchMedia("3r2c2");
        fetchMedia("41");
        AudioPlayer.itemsByCategory.get("3r2c2").get(0).audioFile = "411"; // named without ".mp3"
        unreadable("411");
        ReadingTestActivity reading = open(ReadingTestActivity.class, "3r2c2");
        View play = reading.findViewById(R.id.img_play);
        click(reading.findViewById(R.id.img_next));
        click(play);
        MediaPlayer first = ReadingTestActivity.mediaPlayer;
        click(play);
        click(reading.findViewById(R.id.img_prev));
        click(play);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
        assertFalse(ReadingTestActivity.isAudioPlaying);
        click(play);
    }
}
