package com.selnodex.mehdi.leitner.Pages;

import org.json.JSONObject;

/**
 * At start: the lessons, word relations and listening and reading items of the content kept from
 * the last sign-in go back into their caches.
 */
public final class SplashBackgroundTask implements Runnable {

    @Override
    public final void run() {
        JSONObject content = CategoriesTask.storedContent();
        if (content == null) return;
        new LessonsTask(content).run();
        new RelationsTask(content).run();
        new ListeningReadingTask(content).run();
    }
}
