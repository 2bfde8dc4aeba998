package com.selnodex.mehdi.leitner.Pages;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;

import utils.AppConstants;

/**
 * Sign-in import, the user's lesson progress: the lesson states of the last backup
 * ("learnEnglishCategorySave", [{"<lesson id>": "<state>"}]) become the stored ones; a user
 * without a backup keeps the states on the phone.
 */
public final class LessonStatesTask implements Runnable {
    public final JSONObject response;

    public LessonStatesTask(JSONObject response) {
        this.response = response;
    }

    @Override
    public final void run() {
        try {
            String saved = this.response.getString("learnEnglishCategorySave");
            if (saved.equals("")) return;
            JSONArray states = new JSONArray(saved);
            HashMap<String, Object> lessonStates = new HashMap<>();
            for (int i = 0; i < states.length(); i++) {
                JSONObject state = states.getJSONObject(i);
                for (Iterator<String> ids = state.keys(); ids.hasNext(); ) {
                    String id = ids.next();
                    lessonStates.put(id, state.get(id));
                }
            }
            BaseActivity.saveCategoryIsLearnedMap(lessonStates);
            AppConstants.lessonStates = lessonStates;
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
