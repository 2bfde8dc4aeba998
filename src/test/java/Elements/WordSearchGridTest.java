package Elements;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.selnodex.mehdi.leitner.Elements.WordSearchView;
import com.selnodex.mehdi.leitner.Pages.WordSearchActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Random;

import data.PlacedWord;
import wordsearch.GridConfig;

@RunWith(RobolectricTestRunner.class)
public class WordSearchGridTest {
    @After
    public void restoreGridSize() {
        GridConfig.rows = GridConfig.cols = 10;
        GridConfig.cellCount = 100;
    }

    /** A 3 x 3 grid of 'x' whose top row holds the given letters (0 = free). */
    static GridConfig.PuzzleGrid topRowFree(String row) {
        GridConfig.rows = GridConfig.cols = 3;
        GridConfig.cellCount = 9;
        GridConfig.PuzzleGrid grid = new GridConfig.PuzzleGrid();
        for (int r = 0; r < 3; r++)
            for (int c = 0; c < 3; c++) grid.letters[r][c] = r == 0 ? row.charAt(c) : 'x';
        return grid;
    }

    static int place(GridConfig.PuzzleGrid grid, String word, long seed) throws Exception {
        Method place = WordSearchActivity.class.getDeclaredMethod("placeWord", GridConfig.PuzzleGrid.class, int.class, String.class, Random.class);
        place.setAccessible(true);
        return (int) place.invoke(null, grid, 0, word, new Random(seed));
    }

    @Test
    public void placementTriesEveryDirectionAndCellAndCrossesOnlyEqualLetters() throws Exception {
        // the one place that fits (rightwards from the corner 'a') is found from any random
        // first direction and cell
        for (long seed = 0; seed < 40; seed++) {
            GridConfig.PuzzleGrid grid = topRowFree("a\0\0");
            assertEquals(2, place(grid, "abc", seed));
            PlacedWord w = grid.placedWords.get(0);
            assertEquals("0 0 0 2", w.startRow + " " + w.startCol + " " + w.endRow + " " + w.endCol);
            assertEquals("abc", new String(grid.letters[0]));
        }
        for (String blocked : new String[]{"q\0\0", "A\0\0", "abc"}) {
            GridConfig.PuzzleGrid grid = topRowFree(blocked);
            assertEquals(0, place(grid, "abc", 1));
            assertTrue(grid.placedWords.isEmpty());
        }
    }

    public static void drag(WordSearchView view, int r1, int c1, int r2, int c2) {
        int[][] points = {{MotionEvent.ACTION_DOWN, r1, c1}, {MotionEvent.ACTION_MOVE, r2, c2}, {MotionEvent.ACTION_UP, r2, c2}};
        for (int[] p : points)
            view.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), p[0], p[2] * 100 + 50, p[1] * 100 + 50, 0));
    }

    @Test
    public void dragAlongAPlacedWordFromEitherEndMarksIt() {
        WordSearchView view = new WordSearchView(RuntimeEnvironment.getApplication());
        new android.widget.FrameLayout(RuntimeEnvironment.getApplication()).addView(view);
        char[][] letters = new char[6][6];
        for (char[] row : letters) java.util.Arrays.fill(row, 'x');
        view.setLetters(letters);
        PlacedWord cat = new PlacedWord("cat", 0, 0, 0, 2), dog = new PlacedWord("dog", 5, 0, 3, 2);
        view.setWords(new PlacedWord[]{cat, dog});
        ArrayList<String> found = new ArrayList<>();
        view.setOnWordSearchedListener(found::add);
        view.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 600, 600);

        drag(view, 1, 0, 1, 2);
        drag(view, 0, 0, 0, 1);
        assertTrue(found.isEmpty());
        drag(view, 0, 2, 0, 0);
        drag(view, 5, 0, 3, 3);  // a little off the diagonal: the line snaps to it
        drag(view, 0, 0, 0, 2);
        assertEquals("[cat, dog]", found.toString());
        assertEquals(2, view.foundWords.size());
    }
}
