/*
 * Builds one LessonProgress for each key of the reply's "lessons" object from its id and its JSON,
 * then replaces LessonProgress.progressMap with the result.
 */
package com.selnodex.mehdi.leitner.Pages;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;

import data.LessonProgress;

/**
 * Sign-in import, lessons: the entries and sound clips of each learn-English lesson ("lessons", by
 * lesson id) into LessonProgress.progressMap.
 */
public final class LessonsTask implements Runnable {
    public final JSONObject response;

    public LessonsTask(JSONObject response) {
        this.response = response;
    }

    @Override
    public final void run() {
        try {
            JSONObject lessons = this.response.getJSONObject("lessons");
            HashMap<String, LessonProgress> progressMap = new HashMap<>();
            for (Iterator<String> ids = lessons.keys(); ids.hasNext(); ) {
                String id = ids.next();
                progressMap.put(id, new LessonProgress(id, lessons.getJSONObject(id)));
            }
            // Assigned only after every lesson has parsed; a JSONException keeps the previous map.
            LessonProgress.progressMap = progressMap;
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
