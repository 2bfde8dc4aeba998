package model;

/**
 * One choice of an exercise question; isCorrect marks the right one.
 */
public class Choice {
    public int id;
    public String text;
    public boolean isCorrect;

    public Choice(int id, String text, boolean isCorrect) {
        this.id = id;
        this.text = text;
        this.isCorrect = isCorrect;
    }
}
