/*
 * Builds a map from each category id to the word ids of that category and of every category below
 * it, then publishes it to CategoryIdSource.wordsByCategory. The first pass maps each category id
 * to its parentId, and the second walks each related category up that chain.
 */
package com.selnodex.mehdi.leitner.Pages;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import data.CategoryIdSource;

/**
 * Sign-in import, word relations: the word ids of each category ("relations"), listed under the
 * category and under every node above it up to its book, into CategoryIdSource.wordsByCategory.
 */
public final class RelationsTask implements Runnable {
    public final JSONObject response;

    public RelationsTask(JSONObject response) {
        this.response = response;
    }

    @Override
    public final void run() {
        try {
            HashMap<String, String> parents = new HashMap<>();
            JSONArray categories = this.response.getJSONArray("categories");
            for (int i = 0; i < categories.length(); i++)
                parents.put(categories.getJSONObject(i).getString("id"), categories.getJSONObject(i).getString("parentId"));
            JSONObject relations = this.response.getJSONObject("relations");
            HashMap<String, List<Integer>> wordsByCategory = new HashMap<>();
            for (Iterator<String> ids = relations.keys(); ids.hasNext(); ) {
                String categoryId = ids.next();
                JSONArray wordIds = relations.getJSONArray(categoryId);
                // Climbs the parent chain until it reaches "0" or an id absent from categories,
                // where parents.get returns null. For example, relations {"5":[1,2]} with 5→3 and
                // 3→0 adds 1 and 2 under both "5" and "3".
                for (String node = categoryId; node != null && !node.equals("0"); node = parents.get(node)) {
                    if (!wordsByCategory.containsKey(node)) wordsByCategory.put(node, new ArrayList<Integer>());
                    for (int i = 0; i < wordIds.length(); i++) wordsByCategory.get(node).add(wordIds.getInt(i));
                }
            }
            // The map is assigned only after it is fully built, so a JSONException partway through
            // leaves the previous map in place.
            CategoryIdSource.wordsByCategory = wordsByCategory;
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
