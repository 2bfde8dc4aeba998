package data;

/**
 * A word placed in the word-search grid: its text and the cells of its first and last letter
 * (row and column, zero-based). The letters between them lie on one straight line.
 */
public class PlacedWord {
    public String word;
    public int startRow, startCol, endRow, endCol;

    public PlacedWord(String word, int startRow, int startCol, int endRow, int endCol) {
        this.word = word;
        this.startRow = startRow;
        this.startCol = startCol;
        this.endRow = endRow;
        this.endCol = endCol;
    }
}
