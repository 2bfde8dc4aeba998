package wordsearch;

import java.util.ArrayList;
import java.util.Random;

import data.PlacedWord;

/**
 * Word-search settings, shared by the games: WordSearchActivity sets rows and cols (6 to 10) for
 * each puzzle; Hangman and Spelling Bee read them as the longest word length of a timed game, so
 * they start at 10.
 */
public class GridConfig {
    public static int rows = 10;
    public static int cols = 10;
    public static int maxWords = 20;
    public static int cellCount = rows * cols;
    public static String secretWord = "";
    public static Random random = new Random();
    // {column step, row step}: right, left, down, up and the four diagonals
    public static int[][] directions = {{1, 0}, {-1, 0}, {0, 1}, {0, -1}, {1, 1}, {-1, -1}, {1, -1}, {-1, 1}};

    /**
     * One attempt at a puzzle: letters[row][col] (0 = free cell) and the words placed so far.
     */
    public static class PuzzleGrid {
        public char[][] letters = new char[rows][cols];
        public ArrayList<PlacedWord> placedWords = new ArrayList<>();
    }
}
