package model;

import java.util.ArrayList;
import java.util.List;

/**
 * One question of a listening or reading exercise item: its text and its choices.
 */
public class Question {
    public int id;
    public String text;
    public List<Choice> choices = new ArrayList<>();

    public Question(int id, String text, List<Choice> choices) {
        this.id = id;
        this.text = text;
        this.choices = choices;
    }
}
