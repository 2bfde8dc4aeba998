/*
 * Persists the sign-in reply to content.json in the app's files, records the new-book ids in
 * BookItem.newBookIds, and rebuilds the book tree and its lookup maps. run writes the file and the
 * id list first, then calls load even when writing or reading the id list fails. storedContent
 * reads the same file back, so its result can be passed to load without a network reply. load
 * builds every map locally and assigns the static fields only after the whole array has parsed, so
 * a parse failure leaves the previous tree and indexes in place.
 */
package com.selnodex.mehdi.leitner.Pages;

import com.selnodex.mehdi.leitner.G;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import data.BookItem;
import data.CategoryIdSource;

/**
 * Sign-in import, books: the content tree ("categories") into BookItem and the id indexes of
 * CategoryIdSource, and the books published since the last sync ("newBookIds"). The reply is kept in
 * the app's files, so the splash screen can load the content again at the next start.
 */
public final class CategoriesTask implements Runnable {
    public final JSONObject response;

    public CategoriesTask(JSONObject response) {
        this.response = response;
    }

    @Override
    public final void run() {
        try {
            FileOutputStream out = new FileOutputStream(contentFile());
            // The whole reply, newBookIds included, is stored as UTF-8; storedContent decodes it
            // with the same charset.
            out.write(this.response.toString().getBytes("UTF-8"));
            out.close();
            // A failed write skips this step, so BookItem.newBookIds keeps its old list while load
            // still runs.
            JSONArray newBooks = this.response.getJSONArray("newBookIds");
            ArrayList<String> ids = new ArrayList<>();
            for (int i = 0; i < newBooks.length(); i++) ids.add(newBooks.getString(i));
            BookItem.newBookIds = ids;
        } catch (IOException | JSONException e) {
            e.printStackTrace();
        }
        // Outside the try, so the tree is loaded even when saving the file or reading newBookIds
        // failed.
        load(this.response);
    }

    public static File contentFile() {
        return new File(G.context.getFilesDir(), "content.json");
    }

    /** The content kept from the last sign-in, or null. */
    public static JSONObject storedContent() {
        try {
            File file = contentFile();
            // Before any sign-in there is no file, which gives null.
            if (!file.isFile()) return null;
            InputStream in = new FileInputStream(file);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // Reads the file in 8192-byte chunks until read returns -1.
            for (int n; (n = in.read(buffer)) != -1; ) bytes.write(buffer, 0, n);
            in.close();
            return new JSONObject(bytes.toString("UTF-8"));
        } catch (IOException | JSONException e) {
            e.printStackTrace();
            // An unreadable or malformed file gives null, the same as a missing one.
            return null;
        }
    }

    /** Replaces the tree and its indexes with the reply's. */
    public static void load(JSONObject response) {
        try {
            JSONArray categories = response.getJSONArray("categories");
            HashMap<String, BookItem> books = new HashMap<>();
            ArrayList<BookItem> bookList = new ArrayList<>();
            HashSet<String> categoryIds = new HashSet<>();
            HashMap<String, String> titles = new HashMap<>(), descriptions = new HashMap<>(), bookIds = new HashMap<>();
            for (int i = 0; i < categories.length(); i++) {
                BookItem item = new BookItem(categories.getJSONObject(i));
                books.put(item.id, item);
                bookList.add(item);
                categoryIds.add(item.id);
                titles.put(item.id, item.title);
                descriptions.put(item.id, item.description);
            }
            // A second pass, because a parent may come after its child in the array.
            for (BookItem item : bookList) {
                // Follows parentId links up to a node whose parent is "0" or is absent from this
                // reply; that node's id is the book id. For example, C→B→A with A's parent "0"
                // maps C, B and A all to A.
                BookItem root = item;
                while (!root.parentId.equals("0") && books.get(root.parentId) != null) root = books.get(root.parentId);
                bookIds.put(item.id, root.id);
            }
            // Published only after both passes succeed; a JSONException earlier keeps the prior
            // tree.
            BookItem.books = books;
            BookItem.bookList = bookList;
            CategoryIdSource.categoryIds = categoryIds;
            CategoryIdSource.titlesById = titles;
            CategoryIdSource.descriptionsById = descriptions;
            CategoryIdSource.bookIdByCategory = bookIds;
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
