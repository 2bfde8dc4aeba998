/*
 * Draws a grid from letters and keeps a drag, from press to release, in startRow, startCol, endRow
 * and endCol. Cell size comes from the width alone, and onMeasure sets the height from the
 * row-to-column ratio so cells are square. onTouchEvent turns touch points into cells, snapEnd
 * straightens the line, and on release checkSelection compares it with words. A match is added to
 * foundWords, which onDraw paints under the letters. setWords clears foundWords, but setLetters
 * does not.
 */
package com.selnodex.mehdi.leitner.Elements;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.HashSet;

import data.PlacedWord;

/**
 * Square letter grid of the word-search game. The player drags a straight line (in one of the
 * eight directions) over the letters; when the line covers a placed word, from either end, the
 * word stays highlighted and the listener is told.
 */
public class WordSearchView extends View {

    public interface OnWordSearchedListener {
        void onWordSearched(String word);
    }

    /**
     * Found word i gets colour i modulo 5, so the sixth word repeats the first colour.
     */
    private static final int[] FOUND_COLORS = {0x662AF598, 0x66FF8400, 0x664FC3F7, 0x66FE2493, 0x66B388FF};

    /**
     * Row-major grid; cols() reads only row 0, so every row is taken to be as long as the first.
     */
    public char[][] letters = new char[0][0];
    public PlacedWord[] words = new PlacedWord[0];
    /**
     * Cleared by setWords only.
     */
    public HashSet<PlacedWord> foundWords = new HashSet<>();
    private OnWordSearchedListener listener;
    private final Paint letterPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int gridTextSize = 40;
    // drag in progress: start and current end cell, -1 when none
    private int startRow = -1, startCol = -1, endRow = -1, endCol = -1;

    public WordSearchView(Context context) {
        super(context);
        init();
    }

    public WordSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        letterPaint.setColor(Color.DKGRAY);
        letterPaint.setTextAlign(Paint.Align.CENTER);
        linePaint.setStrokeCap(Paint.Cap.ROUND);
        linePaint.setStyle(Paint.Style.STROKE);
    }

    public void setGridTextSize(int size) {
        gridTextSize = size;
        invalidate();
    }

    public void setLetters(char[][] letters) {
        this.letters = letters;
        // Layout is requested because the measured height depends on the row count.
        requestLayout();
        invalidate();
    }

    public void setWords(PlacedWord[] words) {
        this.words = words;
        foundWords.clear();
        invalidate();
    }

    public void setOnWordSearchedListener(OnWordSearchedListener listener) {
        this.listener = listener;
    }

    private int rows() {
        return letters.length;
    }

    private int cols() {
        return letters.length == 0 ? 0 : letters[0].length;
    }

    private float cellSize() {
        // 0 before layout or with an empty grid; onDraw and onTouchEvent stop on 0, which also
        // avoids dividing by it.
        return cols() == 0 ? 0 : (float) getWidth() / cols();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Example: width 600 with 12 rows and 10 columns gives height 720. An empty grid is
        // measured square.
        int height = cols() == 0 ? width : width * rows() / cols();
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cell = cellSize();
        if (cell == 0) return;
        // The stroke is 70% of a cell wide, so a line covers most of each letter.
        linePaint.setStrokeWidth(cell * 0.7f);
        int i = 0;
        for (PlacedWord w : words) {
            if (foundWords.contains(w)) {
                // i counts every word, not only found ones, so a word's colour does not change as
                // others are found.
                linePaint.setColor(FOUND_COLORS[i % FOUND_COLORS.length]);
                drawLine(canvas, w.startRow, w.startCol, w.endRow, w.endCol, cell);
            }
            i++;
        }
        // Drawn after the found lines and before the letters, so letters stay on top.
        if (startRow >= 0) {
            linePaint.setColor(0x55888888);
            drawLine(canvas, startRow, startCol, endRow, endCol, cell);
        }
        // The text is capped at 70% of a cell so large sizes still fit the grid.
        letterPaint.setTextSize(Math.min(gridTextSize, cell * 0.7f));
        // ascent is negative, so subtracting this midpoint centres each letter vertically in its
        // cell.
        float baseline = (letterPaint.descent() + letterPaint.ascent()) / 2;
        for (int r = 0; r < rows(); r++)
            for (int c = 0; c < cols(); c++)
                canvas.drawText(String.valueOf(letters[r][c]), (c + 0.5f) * cell, (r + 0.5f) * cell - baseline, letterPaint);
    }

    private void drawLine(Canvas canvas, int r1, int c1, int r2, int c2, float cell) {
        canvas.drawLine((c1 + 0.5f) * cell, (r1 + 0.5f) * cell, (c2 + 0.5f) * cell, (r2 + 0.5f) * cell, linePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float cell = cellSize();
        if (cell == 0) return false;
        // Clamped into the grid, so dragging outside picks the nearest edge cell.
        int row = Math.max(0, Math.min(rows() - 1, (int) (event.getY() / cell)));
        int col = Math.max(0, Math.min(cols() - 1, (int) (event.getX() / cell)));
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startRow = endRow = row;
                startCol = endCol = col;
                // Keeps a parent from taking the gesture, for example to scroll, while a line is
                // dragged.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                snapEnd(row, col);
                break;
            case MotionEvent.ACTION_UP:
                snapEnd(row, col);
                checkSelection();
                // Cleared after checking so no grey line stays drawn.
                startRow = startCol = endRow = endCol = -1;
                break;
            case MotionEvent.ACTION_CANCEL:
                startRow = startCol = endRow = endCol = -1;
                break;
        }
        invalidate();
        // Every event is consumed once there are cells.
        return true;
    }

    // keeps the dragged line straight: horizontal, vertical or a 45 degree diagonal
    private void snapEnd(int row, int col) {
        // Example: dr 5, dc 1 is more than twice as tall, so it becomes vertical (5, 0). dr 3, dc
        // 2 is neither, so it snaps to the diagonal (2, 2). Each step only shrinks a component, so
        // the end stays inside the grid.
        int dr = row - startRow, dc = col - startCol;
        int adr = Math.abs(dr), adc = Math.abs(dc);
        if (adr > 2 * adc) dc = 0;
        else if (adc > 2 * adr) dr = 0;
        else {
            int n = Math.min(adr, adc);
            dr = Integer.signum(dr) * n;
            dc = Integer.signum(dc) * n;
        }
        endRow = startRow + dr;
        endCol = startCol + dc;
    }

    private void checkSelection() {
        for (PlacedWord w : words) {
            if (foundWords.contains(w)) continue;
            // Both directions are accepted, so a word can be dragged from its last letter to its
            // first.
            boolean forward = w.startRow == startRow && w.startCol == startCol && w.endRow == endRow && w.endCol == endCol;
            boolean backward = w.startRow == endRow && w.startCol == endCol && w.endRow == startRow && w.endCol == startCol;
            if (forward || backward) {
                foundWords.add(w);
                if (listener != null) listener.onWordSearched(w.word);
                // At most one word is found per drag, the first unfound match in words order.
                return;
            }
        }
    }
}
