package com.selnodex.mehdi.leitner.Pages;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import data.Word;
import io.realm.y;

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
        y realm = y.i();
        try {
            JSONArray words = this.response.getJSONArray("words");
            realm.a();
            for (int i = 0; i < words.length(); i++) {
                Word word = new Word(words.getJSONObject(i));
                Word stored = realm.l().d("id", word.id).g();
                if (stored != null) {
                    word.leitnerLevel = stored.leitnerLevel;
                    word.nextReviewTime = stored.nextReviewTime;
                    word.lastReviewDate = stored.lastReviewDate;
                }
                realm.k(word);
            }
            realm.d();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        realm.close();
    }
}
