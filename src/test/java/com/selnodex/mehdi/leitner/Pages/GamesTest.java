/*
 * Robolectric tests for the games hub, three games (hangman, spelling bee, word search), score
 * submission and the high-score list, run against a local BackendServer. Each test seeds words
 * through store, sets BaseActivity statics, starts activities and clicks views. It advances the
 * main looper with later() or polls with Wait.until. Results are read from static game fields,
 * dialogs, toasts or the server's scores list. The helpers start, next, startNext, later, text,
 * find, withText, prefs and counts come from the static import of QuizzesTest. Shared statics
 * persist between tests, so setUp resets them first.
 */
package com.selnodex.mehdi.leitner.Pages;

import static com.selnodex.mehdi.leitner.Pages.QuizzesTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.speech.tts.TextToSpeech;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.selnodex.mehdi.leitner.Pages.HangmanGameActivity.WordResult;

import com.mehdi.selnodex.leitner.Connectivity.R;
import com.selnodex.mehdi.leitner.Elements.WordSearchView;
import com.selnodex.mehdi.leitner.G;

import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Random;

import d7.CountdownTask;
import d7.TimerTickTask;
import data.BookItem;
import data.PlacedWord;
import data.Word;
import data.WordStore;
import io.realm.Realm;
import server.BackendServer;
import testutil.Wait;
import wordsearch.GridConfig;

@RunWith(RobolectricTestRunner.class)
public class GamesTest {
    /**
     * Started once per class; its users and scores are emptied before every test, so each test
     * sees only the users and scores it adds itself.
     */
    static BackendServer server;
    /**
     * The signed-in user: its token is stored in preferences, its id 7 appears in submitted
     * scores, and its name is checked after renames.
     */
    BackendServer.User me;

    @BeforeClass
    public static void startServer() {
        server = testutil.Backend.server();
    }

    @Before
    public void setUp() throws Exception {
        // animations off, as on a test device: the hub's endless pulses would keep the looper busy
        animatorScale(0f);
        // Words and books live in Realm and static lists that outlive a test, so both are emptied
        // before each one.
        WordStore.clearAll(Realm.getDefaultInstance());
        BookItem.bookList.clear();
        server.users.clear();
        server.scores.clear();
        // Storing this user's token signs it in; the champion test shows that an empty token makes
        // requests fail and this one makes them carry user id 7.
        me = user(7, "ali", "tok-ali");
        token("tok-ali");
        // these URLs are fixed when the classes load, maybe in an earlier test with another server
        BaseActivity.submitScoreUrl = G.serverUrl + "/submitScore";
        HighScoresActivity.highScoresUrl = G.serverUrl + "/getHighScores";
        BaseActivity.userName = "ali";
        // Defaults shared by the games: timed game type, Leitner mode (1) and game 1; tests
        // override them where needed.
        BaseActivity.currentGameId = BookItem.TIMED_GAME_TYPE;
        BaseActivity.gameMode = 1;
        BaseActivity.selectedGame = 1;
    }

    @After
    public void tearDown() throws Exception {
        // Restores normal animation speed so later test classes are not affected by the zero
        // scale.
        animatorScale(1f);
        BookItem.bookList.clear();
    }

    static void animatorScale(float scale) throws Exception {
        // setDurationScale is a static ValueAnimator method reached through reflection, hence the
        // null receiver; scale 0 makes every animator end at once.
        ValueAnimator.class.getMethod("setDurationScale", float.class).invoke(null, scale);
    }

    static BackendServer.User user(int id, String name, String token) {
        BackendServer.User u = new BackendServer.User();
        u.id = id;
        // The mobile number is built from the id, e.g. id 7 gives "09120000007"; it is the map
        // key, so a second user with the same id replaces the first.
        u.mobile = "0912000000" + id;
        u.name = name;
        u.token = token;
        server.users.put(u.mobile, u);
        return u;
    }

    static void store(String... words) {
        Word[] stored = new Word[words.length];
        // Ids are 1-based positions and every word goes in category "5", the id the champion test
        // gives its book; the second field is the prefix plus the word, the text the word-search
        // pills later show.
        for (int i = 0; i < words.length; i++)
            (stored[i] = QuizzesTest.w(i + 1, words[i], "معنی " + words[i], "null", "null", 1)).categoryId = "5";
        QuizzesTest.store(stored);
    }

    static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    static String shown(Dialog dialog) {
        // The same view holds the score or message in both the result dialog and the time-up
        // dialog.
        return ((TextView) dialog.findViewById(R.id.txt_newHighScore)).getText().toString();
    }

    static void token(String token) {
        // commit writes synchronously, so the very next request already sees the new token.
        prefs().edit().putString("RefLoginToken", token).commit();
    }

    static void rename(ChooseGamesActivity hub, String name) {
        hub.findViewById(R.id.img_changeUserName).performClick();
        AlertDialog rename = (AlertDialog) dialog();
        // The dialog's only EditText is found by walking its decor view.
        EditText input = find(rename.getWindow().getDecorView(), EditText.class, new ArrayList<>()).get(0);
        input.setText("abcdefghijklmnopqrstuvwxyz");
        // Typing 26 letters leaves 20, so the field caps names at 20 characters.
        assertEquals(20, input.getText().length());
        input.setText(name);
        rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void hubWelcomesRenamesAndOpensHighScores() {
        // A second user whose name differs from the later rename only in case; the test still
        // expects the "already exists" toast.
        user(8, "reza", "tok-reza");
        ChooseGamesActivity hub = start(ChooseGamesActivity.class);
        assertEquals(text(R.string.games_activity_welcome_text) + " ali", hub.userNameText.getText().toString());

        rename(hub, "Sara");
        // The rename goes through the server asynchronously, so the label is polled rather than
        // read at once.
        Wait.until(() -> hub.userNameText.getText().toString().endsWith(" Sara"));
        assertEquals("Sara", me.name);

        rename(hub, "Reza");
        Wait.until(() -> text(R.string.toast_user_name_already_exists).equals(ShadowToast.getTextOfLatestToast()));
        // The refused rename leaves the server-side name unchanged.
        assertEquals("Sara", me.name);

        // img_speak is the control that opens the high-score page.
        hub.findViewById(R.id.img_speak).performClick();
        assertEquals(HighScoresActivity.class.getName(), next(hub));
    }

    @Test
    public void modeDialogsGreyOutLeitnerModeWithoutWordsAndOpenTheGame() {
        // With these two words, choosing hangman greys the Leitner option (LTGRAY) and refuses it
        // with a toast.
        store("don't", "put up with it");
        ChooseGamesActivity hub = start(ChooseGamesActivity.class);
        hub.hangmanImage.performClick();
        Dialog mode = dialog();
        assertEquals(Color.LTGRAY, ((ColorDrawable) mode.findViewById(R.id.linear_chooseLeitnerMode).getBackground()).getColor());
        mode.findViewById(R.id.card_chooseLeitnerMode).performClick();
        assertEquals(text(R.string.toast_games_no_leitner_words), ShadowToast.getTextOfLatestToast());
        // No activity starts when Leitner mode is refused.
        assertEquals(null, next(hub));
        mode.findViewById(R.id.card_chooseHighScoreMode).performClick();
        assertEquals(StatisticBooksActivity.class.getName(), next(hub));
        // High-score mode routes through the book list and sets gameMode 2; Leitner mode sets 1,
        // as checked below.
        assertEquals(2, BaseActivity.gameMode);

        WordStore.clearAll(Realm.getDefaultInstance());
        store("look up to");
        hub = start(ChooseGamesActivity.class);
        hub.wordSearchImage.performClick();
        // Word search first asks for a pill mode; the PTOE option sets 2 and then the mode dialog
        // opens.
        dialog().findViewById(R.id.linear_choosePTOE).performClick();
        assertEquals(2, BaseActivity.wordSearchPillMode);
        mode = dialog();
        assertEquals(Color.WHITE, ((ColorDrawable) mode.findViewById(R.id.linear_chooseLeitnerMode).getBackground()).getColor());
        mode.findViewById(R.id.card_chooseLeitnerMode).performClick();
        assertEquals(WordSearchActivity.class.getName(), next(hub));
        assertEquals(1, BaseActivity.gameMode);
    }

    /** The hangman page of the current word (its boxes are as many as the word's characters). */
    static View hangmanPage(HangmanGameActivity h) {
        // The pager can hold neighbouring pages too, so the current one is told apart by its box
        // count; words of equal length would be ambiguous, hence "cat" and "tree".
        int length = h.words.get(h.currentIndex).word.length();
        for (int i = 0; i < h.viewPager.getChildCount(); i++) {
            View page = h.viewPager.getChildAt(i);
            if (((ViewGroup) page.findViewById(R.id.flowLayout_letters)).getChildCount() == length) return page;
        }
        return null;
    }

    static void press(HangmanGameActivity h, String letters) {
        ViewGroup keys = hangmanPage(h).findViewById(R.id.flowLayout_keys);
        for (char c : letters.toCharArray()) withText(keys, "" + c).performClick();
    }

    static String boxes(HangmanGameActivity h) {
        StringBuilder s = new StringBuilder();
        for (TextView box : find(hangmanPage(h).findViewById(R.id.flowLayout_letters), TextView.class, new ArrayList<>()))
            s.append(box.getText());
        return s.toString();
    }

    static HangmanGameActivity hangman() {
        HangmanGameActivity h = start(HangmanGameActivity.class);
        // The real timer is cancelled so no tick happens on its own; tests drive the clock by
        // hand.
        h.timer.cancel();
        return h;
    }

    @Test
    public void hangmanInLeitnerModeRevealsScoresSkipsAndEndsWithTheChart() {
        store("cat", "tree");
        ChooseGamesActivity hub = start(ChooseGamesActivity.class);
        hub.hangmanImage.performClick();
        dialog().findViewById(R.id.card_chooseLeitnerMode).performClick();
        HangmanGameActivity h = startNext(hub, HangmanGameActivity.class);
        h.timer.cancel();
        later(10);
        assertEquals(20, HangmanGameActivity.pointsPerWord);
        assertEquals(WordResult.Incomplete, HangmanGameActivity.wordResults.get(0));
        String word = h.words.get(0).word;
        press(h, "z");
        // A letter in neither word costs 5: the starting 350 drops to 345.
        assertEquals(345, HangmanGameActivity.score);
        press(h, word.substring(0, 1));
        assertTrue(boxes(h).startsWith(word.substring(0, 1)));
        press(h, word);
        assertEquals(word, boxes(h));
        assertEquals(WordResult.Correct, HangmanGameActivity.wordResults.get(0));
        // Right letters cost nothing; completing the word adds pointsPerWord, 345 + 20 = 365.
        assertEquals(365, HangmanGameActivity.score);
        // skipLayout is static, shown once the word is decided.
        assertEquals(View.VISIBLE, HangmanGameActivity.skipLayout.getVisibility());

        HangmanGameActivity.skipLayout.performClick();
        later(1500);
        assertEquals(1, h.currentIndex);
        HangmanGameActivity.skipLayout.performClick();
        // Skipping the second, unsolved word lowers the score from 365 to 325, and it ends the
        // game.
        assertEquals(325, HangmanGameActivity.score);
        later(300);
        assertEquals(PieChartActivity.class.getName(), next(h));
        assertEquals(counts(1, 1, R.string.activity_chart_pie_chart_label_incomplete), chartLabels());
    }

    static boolean onScreen(View v) {
        android.graphics.Rect shown = new android.graphics.Rect();
        // Fully on screen means the visible rect is exactly as tall as the view, so a clipped
        // keyboard row or hint button fails on the 360x640 screen.
        return v.getHeight() > 0 && v.getGlobalVisibleRect(shown) && shown.height() == v.getHeight();
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void hangmanHintsMissesTimeAndZeroScoreCostAsTheCodeHasIt() {
        store("cat", "tree");
        HangmanGameActivity h = hangman();
        later(10);
        assertTrue(onScreen(withText(hangmanPage(h).findViewById(R.id.flowLayout_keys), "z")));
        assertTrue(onScreen(hangmanPage(h).findViewById(R.id.btn_hint)));
        hangmanPage(h).findViewById(R.id.btn_hint).performClick();
        // One hint costs 10 (350 → 340), leaves 2 hints and reveals at least one box.
        assertEquals(340, HangmanGameActivity.score);
        assertEquals(2, HangmanGameActivity.hintsLeft);
        assertFalse(boxes(h).matches("_+"));
        // Six letters in neither word: 6 × 5 takes 340 to 310, and the sixth miss marks the word
        // Wrong.
        press(h, "qxzjkv");
        assertEquals(310, HangmanGameActivity.score);
        assertEquals(WordResult.Wrong, HangmanGameActivity.wordResults.get(0));
        HangmanGameActivity.skipLayout.performClick();
        later(1500);

        // The last second with progress 99: one manual tick runs out the time for word 2, marking
        // it Wrong and costing 20 (310 → 290).
        HangmanGameActivity.timerSeconds = 1;
        HangmanGameActivity.timerProgress = 99;
        new CountdownTask(h).tick();
        assertEquals(WordResult.Wrong, HangmanGameActivity.wordResults.get(1));
        assertEquals(290, HangmanGameActivity.score);

        h = hangman();
        later(10);
        // A miss at score 3 is expected to leave 0, not a negative score, and to end the game with
        // the game-over dialog.
        HangmanGameActivity.score = 3;
        press(h, "q");
        assertEquals(0, HangmanGameActivity.score);
        assertEquals(text(R.string.game_over_txt), shown(dialog()));
    }

    static void type(SpellingBeeGameActivity sb, String letters) {
        // Keys are found by a tag equal to their letter.
        for (char c : letters.toCharArray()) sb.keyPressed(sb.keyboardLayout.findViewWithTag("" + c));
    }

    @Test
    public void spellingBeeSpeaksTheWordAndScoresTypedLetters() {
        store("cat", "well-known");  // no key types the hyphen: its box is skipped
        BaseActivity.selectedGame = 3;
        SpellingBeeGameActivity sb = start(SpellingBeeGameActivity.class);
        sb.gameTimer.cancel();
        // The speech engine only speaks after a successful init, fired here by hand through the
        // shadow.
        shadowOf(BaseActivity.dataManager.speaker).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        later(800);
        String word = sb.words.get(0).word, letters = word.replace("-", "");
        assertEquals(word, shadowOf(BaseActivity.dataManager.speaker).getLastSpokenText());
        // The chosen key is never the word's first letter ('d' for "cat", 'c' for "well-known"),
        // so it is a wrong press that leaves 190.
        type(sb, word.equals("cat") ? "d" : "c");
        assertEquals(190, sb.score);
        type(sb, word.substring(0, 2));
        assertEquals(word.substring(0, 1), SpellingBeeGameActivity.letterBoxes.get(0).get(0).getText().toString());
        assertEquals(12, sb.secondsLeft);
        type(sb, letters.substring(2));
        // Each typed letter adds 2 and finishing adds 20; for "cat": 190 + 6 + 20 = 216.
        assertEquals(190 + 2 * letters.length() + 20, sb.score);
        later(1100);
        assertEquals(1, sb.currentIndex);
        type(sb, sb.words.get(1).word.replace("-", ""));
        later(1100);
        // Both words: 190 + 2 × (3 + 9 letters) + 2 × 20 = 254, shown when the game ends.
        assertEquals("Score: 254", shown(dialog()));
    }

    @Test
    public void spellingBeeClockFadesUnneededKeysAndEndsTheGame() {
        store("cat");
        SpellingBeeGameActivity sb = start(SpellingBeeGameActivity.class);
        sb.gameTimer.cancel();
        TimerTickTask clock = new TimerTickTask(sb);
        // A hundred manual ticks bring secondsLeft to 11 and hide two keys whose letters the word
        // lacks.
        for (int i = 0; i < 100; i++) clock.tick();
        assertEquals(11, sb.secondsLeft);
        assertEquals(2, sb.hiddenKeys.size());
        char faded = sb.hiddenKeys.iterator().next();
        assertFalse("cat".contains("" + faded));
        View key = sb.keyboardLayout.findViewWithTag("" + faded);
        sb.keyPressed(key);
        // Pressing a hidden key leaves it invisible.
        assertEquals(View.INVISIBLE, key.getVisibility());

        // In high-score mode the end of time submits the score, which arrives at the server
        // asynchronously.
        BaseActivity.gameMode = 2;
        sb.secondsLeft = 1;
        sb.timerProgress = 99;
        clock.tick();
        Wait.until(() -> server.scores.size() == 1);
        // The spelling bee submits under game id "3" even though setUp left selectedGame at 1.
        assertEquals("3", server.scores.get(0).optString("game_id"));
        assertEquals(sb.score, server.scores.get(0).optInt("score"));
    }

    static String read(char[][] letters, PlacedWord w) {
        // Length is the larger of the row and column spans plus one, which covers straight and
        // diagonal words: (0,0) to (0,2) gives 3.
        int n = Math.max(Math.abs(w.endRow - w.startRow), Math.abs(w.endCol - w.startCol)) + 1;
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < n; i++)
            s.append(letters[w.startRow + i * Integer.signum(w.endRow - w.startRow)][w.startCol + i * Integer.signum(w.endCol - w.startCol)]);
        return s.toString();
    }

    static void drag(WordSearchView view, int r1, int c1, int r2, int c2) {
        int[][] points = {{MotionEvent.ACTION_DOWN, r1, c1}, {MotionEvent.ACTION_MOVE, r2, c2}, {MotionEvent.ACTION_UP, r2, c2}};
        for (int[] p : points)
            view.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), p[0], p[2] * 100 + 50, p[1] * 100 + 50, 0));
    }

    /** A 3 x 3 grid of 'x' whose top row holds the given letters (0 = free). */
    static GridConfig.PuzzleGrid topRowFree(String row) {
        // Grid size statics are set first; the loop below fills a 3 x 3 letters array.
        GridConfig.rows = GridConfig.cols = 3;
        GridConfig.cellCount = 9;
        GridConfig.PuzzleGrid grid = new GridConfig.PuzzleGrid();
        for (int r = 0; r < 3; r++)
            for (int c = 0; c < 3; c++) grid.letters[r][c] = r == 0 ? row.charAt(c) : 'x';
        return grid;
    }

    @Test
    public void wordSearchPlacementTriesEveryDirectionAndCellAndCrossesOnlyEqualLetters() {
        // the one place that fits (rightwards from the corner 'a') is found from any random
        // first direction and cell
        for (long seed = 0; seed < 40; seed++) {
            GridConfig.PuzzleGrid grid = topRowFree("a\0\0");
            // 2 is expected on success and 0 when no place fits; the 40 seeds vary the random
            // first direction and cell.
            assertEquals(2, WordSearchActivity.placeWord(grid, 0, "abc", new Random(seed)));
            PlacedWord w = grid.placedWords.get(0);
            assertEquals("0 0 0 2", w.startRow + " " + w.startCol + " " + w.endRow + " " + w.endCol);
            assertEquals("abc", new String(grid.letters[0]));
        }
        // A clashing letter, a letter that differs only in case, and a row already spelling the
        // word all block placement.
        for (String blocked : new String[]{"q\0\0", "A\0\0", "abc"}) {
            GridConfig.PuzzleGrid grid = topRowFree(blocked);
            assertEquals(0, WordSearchActivity.placeWord(grid, 0, "abc", new Random(1)));
            assertTrue(grid.placedWords.isEmpty());
        }
    }

    @Test
    public void wordSearchPlacesWordsInAFilledGridAndMarksDraggedOnes() {
        store("cat", "dog", "sun", "tree", "bird", "fish");
        BaseActivity.wordSearchPillMode = 2;
        WordSearchActivity ws = start(WordSearchActivity.class);
        WordSearchView grid = ws.findViewById(R.id.wordsGrid);
        // The puzzle is built off the main thread, so the test waits for placed words.
        Wait.until(() -> grid.words.length > 0);
        WordSearchActivity.timer.cancel();
        int side = GridConfig.rows;
        assertTrue(side >= 6 && side <= 10 && GridConfig.cols == side);
        // Score base grows 40 per side above 6; for side 8: base 280, score (int)(280 + 336) =
        // 616.
        int base = 200 + (side - 6) * 40;
        assertEquals((int) (base + 1.2f * base), WordSearchActivity.score);
        // Integer division: side 8 gives 20 + 25 = 45 seconds, side 7 gives 17 + 25 = 42.
        assertEquals(side * 5 / 2 + 25, ws.secondsLeft);
        // Every cell ends up holding a lowercase letter.
        for (char[] row : grid.letters) assertTrue(new String(row).matches("[a-z]{" + side + "}"));
        assertEquals(grid.words.length, ws.wordsContainer.getChildCount());
        for (PlacedWord w : grid.words) assertEquals(w.word, read(grid.letters, w));

        grid.layout(0, 0, side * 100, side * 100);
        PlacedWord first = grid.words[0];
        TextView pill = (TextView) WordSearchActivity.wordViews.get(first.word);
        assertEquals("معنی " + first.word, pill.getText().toString());
        // Dragging from end to start still counts as finding the word.
        drag(grid, first.endRow, first.endCol, first.startRow, first.startCol);
        assertTrue(grid.foundWords.contains(first));
        assertEquals("معنی " + first.word + " : " + first.word, pill.getText().toString());
        for (PlacedWord w : grid.words) drag(grid, w.startRow, w.startCol, w.endRow, w.endCol);
        assertEquals(grid.words.length, grid.foundWords.size());
        // Finding every word reveals the secret word and the congratulations panel.
        assertEquals(GridConfig.secretWord, ((TextView) ws.findViewById(R.id.txt_secret)).getText().toString());
        assertEquals(View.VISIBLE, ws.findViewById(R.id.linear_congratulations).getVisibility());

        pill.performClick();
        later(10);
        assertTrue(ws.getSupportFragmentManager().findFragmentByTag("wordSearchBottomSheet") != null);
        // Tapping a pill opens the bottom sheet and sets challenge mode.
        assertTrue(WordSearchActivity.isChallengeMode);
    }

    @Test
    public void gamesWithNothingToPlayCloseAndAWordSearchLeftWhileBuildingStaysQuiet() throws Exception {
        assertTrue(start(HangmanGameActivity.class).isFinishing());  // no word at all
        assertTrue(start(SpellingBeeGameActivity.class).isFinishing());
        store("international", "understanding");  // longer than any grid side
        // The grid is built asynchronously, so the page finishes only after building fails.
        Wait.until(start(WordSearchActivity.class)::isFinishing);
        WordStore.clearAll(Realm.getDefaultInstance());
        store("ice cream", "don't");  // no word of letters only
        Wait.until(start(WordSearchActivity.class)::isFinishing);

        store("cat", "dog");
        // Destroyed right after create; the build still finishes, and the sleep and later() let
        // anything it posts run inside this test, which passes if nothing throws.
        Robolectric.buildActivity(WordSearchActivity.class).create().destroy();
        Wait.until(() -> WordSearchActivity.puzzle != null);  // the built puzzle reaches the destroyed page
        Thread.sleep(100);
        later(10);
    }

    @Test
    public void championScoreGoesToTheServerAndCanBeResentAfterAFailure() {
        // Book "5" matches the category that store gives every word.
        BookItem.bookList.add(new BookItem("5", 1, "0", 0, "Book", "", 1, "b.jpg", 0, 0, 0, 0));
        store("tree");
        // An empty token makes the first submission fail.
        token("");
        ChooseGamesActivity hub = start(ChooseGamesActivity.class);
        hub.hangmanImage.performClick();
        dialog().findViewById(R.id.card_chooseHighScoreMode).performClick();
        StatisticBooksActivity books = startNext(hub, StatisticBooksActivity.class);
        later(10);
        books.recyclerView.getChildAt(0).performClick();
        HangmanGameActivity h = startNext(books, HangmanGameActivity.class);
        h.timer.cancel();
        later(10);
        // Skipping the only word ends the game at 350 − 40 = 310 and submits it.
        HangmanGameActivity.skipLayout.performClick();
        later(300);
        Dialog scoreDialog = dialog();
        Wait.until(() -> shown(scoreDialog).equals(text(R.string.toast_something_went_wrong)));
        // After the failure, the dialog shows the error and offers a resend.
        assertEquals(View.VISIBLE, scoreDialog.findViewById(R.id.relative_resendScore).getVisibility());
        assertTrue(server.scores.isEmpty());

        token("tok-ali");
        // The resend with a valid token succeeds; the dialog then shows the score.
        scoreDialog.findViewById(R.id.img_resendScore).performClick();
        Wait.until(() -> shown(scoreDialog).equals("310"));
        JSONObject sent = server.scores.get(0);
        assertEquals("1", sent.optString("game_id"));
        assertEquals("5", sent.optString("book_id"));
        assertEquals(310, sent.optInt("score"));
        assertEquals(7, sent.optInt("user_id"));
        scoreDialog.findViewById(R.id.img_goToHighScores).performClick();
        assertEquals(HighScoresActivity.class.getName(), next(h));
        // Going to high scores also finishes the game page.
        assertTrue(h.isFinishing());
    }

    @Test
    public void timeUpDialogShowsTheScoreAndLeadsToHighScores() {
        store("cat");
        HangmanGameActivity h = hangman();
        BaseActivity.showTimesUpDialog("Score: 120");
        Dialog timeUp = dialog();
        assertEquals("Score: 120", shown(timeUp));
        timeUp.findViewById(R.id.img_goToHighScores).performClick();
        assertEquals(HighScoresActivity.class.getName(), next(h));

        h = hangman();
        // With this game id, the time-up dialog hides its high-score link.
        BaseActivity.currentGameId = BookItem.noHighScoreGameId;
        BaseActivity.showTimesUpDialog("Score: 0");
        timeUp = dialog();
        assertEquals(View.GONE, timeUp.findViewById(R.id.relative_seeHighScores).getVisibility());
        timeUp.findViewById(R.id.linear_closeButton).performClick();
        later(10);
        assertTrue(h.isFinishing());
    }

    @Test
    public void highScoresListTheGamesBestWithTheUsersOwnRow() throws Exception {
        user(8, "reza", "tok-reza");
        // Each triple is user, game and score: game 1 holds 300 and 120 for user 7 and 500 for
        // user 8.
        for (int[] s : new int[][]{{7, 1, 300}, {8, 1, 500}, {7, 1, 120}, {8, 2, 90}})
            server.scores.add(new JSONObject().put("user_id", s[0]).put("game_id", "" + s[1]).put("book_id", "5").put("score", s[2]));
        HighScoresActivity hs = start(HighScoresActivity.class);
        Wait.until(() -> hs.rows.size() == 2);
        // Only each user's best score is listed, highest first, so 120 is dropped; rows read
        // "rank.  name   score".
        assertEquals("1.  reza   500", hs.rows.get(0));
        assertEquals("2.  ali   300", hs.rows.get(1));
        // myRow is the signed-in user's index, or -1 when that user has no score in the game.
        assertEquals(1, hs.myRow);
        hs.findViewById(R.id.btn_wordSearchScores).performClick();
        Wait.until(() -> hs.rows.size() == 1);
        assertEquals("1.  reza   90", hs.rows.get(0));
        assertEquals(-1, hs.myRow);

        // Without a token the request fails: a toast shows and the rows are cleared.
        token("");
        hs.findViewById(R.id.btn_hangmanScores).performClick();
        Wait.until(() -> text(R.string.dialog_something_went_wrong_desc).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(hs.rows.isEmpty());
    }
}
