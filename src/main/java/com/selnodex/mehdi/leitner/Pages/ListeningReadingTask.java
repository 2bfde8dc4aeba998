/*
 * Parses the reply's "listenings" array and then its "readings" array into AudioPlayer items,
 * groups them by each item's "categoryId" and also collects them all in one list.
 */
package com.selnodex.mehdi.leitner.Pages;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import data.AudioPlayer;

/**
 * Sign-in import, listening and reading items ("listenings", "readings"): each item under its
 * category in AudioPlayer.itemsByCategory, and all of them in AudioPlayer.mediaList.
 */
public final class ListeningReadingTask implements Runnable {
    public final JSONObject response;

    public ListeningReadingTask(JSONObject response) {
        this.response = response;
    }

    @Override
    public final void run() {
        try {
            HashMap<String, List<AudioPlayer>> byCategory = new HashMap<>();
            ArrayList<AudioPlayer> all = new ArrayList<>();
            // mediaList therefore holds every listening before any reading, each group in reply
            // order.
            for (String key : new String[]{"listenings", "readings"}) {
                JSONArray items = this.response.getJSONArray(key);
                for (int i = 0; i < items.length(); i++) {
                    AudioPlayer item = new AudioPlayer(items.getJSONObject(i));
                    String categoryId = items.getJSONObject(i).getString("categoryId");
                    // A category's list is created with its first item.
                    if (!byCategory.containsKey(categoryId)) byCategory.put(categoryId, new ArrayList<AudioPlayer>());
                    byCategory.get(categoryId).add(item);
                    all.add(item);
                }
            }
            // Both fields change only when both arrays parse; a missing key or a bad item keeps
            // the earlier lists.
            AudioPlayer.itemsByCategory = byCategory;
            AudioPlayer.mediaList = all;
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
