package com.selnodex.mehdi.leitner.Pages;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import data.Word;
import io.realm.Realm;

/**
 * Sign-in import, words: the English words with their meanings, examples and phonetics ("words",
 * those changed since the last sync) into the word store. A stored word keeps the user's Leitner
 * level and review dates.
 */
public final class WordsTask implements Runnable {
    public final JSONObject response;

    public WordsTask(JSONObject response) {
        this.response = response;
    }

    @Override
    public final void run() {
        Realm realm = Realm.getDefaultInstance();
        try {
            JSONArray words = this.response.getJSONArray("words");
            realm.beginTransaction();
            for (int i = 0; i < words.length(); i++) {
                Word word = new Word(words.getJSONObject(i));
                Word stored = realm.where(Word.class).equalTo("id", word.id).findFirst();
                if (stored != null) {
                    word.leitnerLevel = stored.leitnerLevel;
                    word.nextReviewTime = stored.nextReviewTime;
                    word.lastReviewDate = stored.lastReviewDate;
                }
                realm.insertOrUpdate(word);
            }
            realm.commitTransaction();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        realm.close();
    }
}
