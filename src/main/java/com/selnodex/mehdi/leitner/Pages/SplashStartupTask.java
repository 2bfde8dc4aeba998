package com.selnodex.mehdi.leitner.Pages;

import org.json.JSONObject;

/**
 * At start: the books and packages of the content kept from the last sign-in go back into their
 * caches (the splash screen has just emptied them).
 */
public final class SplashStartupTask implements Runnable {

    @Override
    public final void run() {
        JSONObject content = CategoriesTask.storedContent();
        if (content == null) return;
        CategoriesTask.load(content);
        new SimilarsTask(content).run();
    }
}
