package data;

import org.json.JSONObject;

/**
 * One stored word (a Realm object). Text fields hold the text "null" when the server has no value.
 * leitnerLevel: -1 not in Leitner, 0..7 Leitner box, 8 learned. nextReviewTime: ms, 0 = due now,
 * 999999999999999 = never.
 */
public class Word {

    public int id;
    public String word = "";
    public int wordLength;
    public int leitnerLevel = -1;
    public long nextReviewTime;
    public long lastReviewDate;
    public String meaning = "null";
    public String description = "null";
    public String phonetic = "null";
    public String example = "null";
    public String exampleTranslation = "null";
    public String synonyms = "null";
    public String categoryId = "null";
    public String image = "null";
    public String arrangement = "null";

    public Word() {
    }

    /** A word as the server sends it; a new word is not in Leitner. */
    public Word(JSONObject json) {
        id = json.optInt("id");
        word = json.optString("word", "");
        wordLength = word.length();
        meaning = json.optString("meaning", "null");
        description = json.optString("description", "null");
        phonetic = json.optString("phonetic", "null");
        example = json.optString("example", "null");
        exampleTranslation = json.optString("exampleTranslation", "null");
        synonyms = json.optString("synonyms", "null");
        categoryId = json.optString("categoryId", "null");
        image = json.optString("image", "null");
        arrangement = json.optString("arrangement", "null");
    }

    public int getId() {
        return id;
    }

    public String getWord() {
        return word;
    }

    public int getLevel() {
        return leitnerLevel;
    }

    public void setLeitnerLevel(int leitnerLevel) {
        this.leitnerLevel = leitnerLevel;
    }

    public long getNextReviewDate() {
        return nextReviewTime;
    }

    public long getLastReviewDate() {
        return lastReviewDate;
    }

    /** Persian meaning. */
    public String getMeaning() {
        return meaning;
    }

    /** English definition (HTML). */
    public String getDescription() {
        return description;
    }

    public String getPhonetic() {
        return phonetic;
    }

    /** English example sentence(s) (HTML). */
    public String getExample() {
        return example;
    }

    /** Persian translation of the example. */
    public String getExampleTranslation() {
        return exampleTranslation;
    }

    public String getSynonyms() {
        return synonyms;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public String getImage() {
        return image;
    }

    public String getArrangement() {
        return arrangement;
    }
}
