/*
 * Reads the "packages" array into BookPackage objects and publishes three maps: the full list,
 * packages by id, and each package's book id strings. Packages whose "owned" flag is false have
 * their ids added to BookPackage.availablePackages as they are read.
 */
package com.selnodex.mehdi.leitner.Pages;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import data.BookPackage;

/**
 * Sign-in import, store: the packages of books ("packages"), the books each holds, and the ones on
 * sale (not owned by the user) in BookPackage.availablePackages.
 */
public final class SimilarsTask implements Runnable {
    public final JSONObject response;

    public SimilarsTask(JSONObject response) {
        this.response = response;
    }

    @Override
    public final void run() {
        try {
            JSONArray packages = this.response.getJSONArray("packages");
            ArrayList<BookPackage> all = new ArrayList<>();
            HashMap<Integer, BookPackage> byId = new HashMap<>();
            HashMap<Integer, List<String>> books = new HashMap<>();
            for (int i = 0; i < packages.length(); i++) {
                JSONObject json = packages.getJSONObject(i);
                BookPackage bookPackage = new BookPackage(json);
                all.add(bookPackage);
                byId.put(bookPackage.id, bookPackage);
                ArrayList<String> bookIds = new ArrayList<>();
                for (int b = 0; b < json.getJSONArray("books").length(); b++) bookIds.add(json.getJSONArray("books").getString(b));
                books.put(bookPackage.id, bookIds);
                // This adds to the shared collection directly, and that collection is not emptied
                // here, so ids added before a later JSONException stay in it.
                if (!json.getBoolean("owned")) BookPackage.availablePackages.add(bookPackage.id);
            }
            // The three static fields are replaced together only after every package has been
            // parsed, and on a JSONException they keep their old values.
            BookPackage.allPackages = all;
            BookPackage.packagesById = byId;
            BookPackage.categories = books;
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
