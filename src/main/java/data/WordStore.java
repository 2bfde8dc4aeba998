package data;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import io.realm.RealmResults;
import io.realm.Realm;

/**
 * The word repository: the Leitner word set, the level cache and the word queries of the screens.
 */
public class WordStore {

    /** A generated learn-English lesson id: root, "r", row, then "c" lesson or "g" game, e.g. "12r2c1". */
    private static final Pattern LESSON_ID = Pattern.compile("^([^r]+)r(\\d+)[cg]\\d+$");

    /** Realm files of older versions, deleted on every start of the language screen. */
    public static final List<String> databaseNames = Arrays.asList("en.realm", "fa.realm");

    /** A Realm kept open for the app's life, so results made on this thread stay usable. */
    public static Realm realm;
    /** The Leitner words (-1 < leitnerLevel < 8), a live result. */
    public static RealmResults<Word> words = Realm.getDefaultInstance().where(Word.class).greaterThan("leitnerLevel", -1).lessThan("leitnerLevel", 8).findAll();
    /** Word id to Leitner level, for every stored word. */
    public static HashMap<Integer, Integer> wordLevels = new HashMap<>();
    /** Word shown in the word-card sheet. */
    public static int selectedWordId;
    /** Word shown on the review screen. */
    public static int currentWordId;
    public static HashMap<String, Object> cache = new HashMap<>();
    public static HashSet<Integer> pendingWordIds = new HashSet<>();
    public static int counter;

    public static void setRealm(Realm realmInstance) {
        realm = realmInstance;
    }

    /**
     * Whether the word may go into Leitner: its book grants it (readingsPermission 1). Leaves that
     * book in BookItem.current for the purchase dialog.
     */
    public static boolean isWordAvailable(int wordId) {
        Realm realm = Realm.getDefaultInstance();
        Word word = realm.where(Word.class).equalTo("id", wordId).findFirst();
        realm.close();
        BookItem.current = word == null ? null : BookItem.findById(CategoryIdSource.bookIdOf(word.categoryId));
        return BookItem.current != null && BookItem.current.readingsPermission == 1;
    }

    /**
     * The words of one category. A generated lesson id ("<root>r<row>c<n>" or "...g<n>") that holds
     * no words of its own gives the row's words: the root's words cut in rows of BookItem.wordsPerRow.
     */
    public static List<Word> getWordsByCategory(String categoryId) {
        Realm realm = Realm.getDefaultInstance();
        ArrayList<Word> result = new ArrayList<>(realm.where(Word.class).in("categoryId", new Object[]{categoryId}).findAll());
        Matcher lesson = categoryId == null ? null : LESSON_ID.matcher(categoryId);
        if (result.isEmpty() && lesson != null && lesson.matches()) {
            List<Word> unitWords = getUnitWords(realm, lesson.group(1));
            int row = Integer.parseInt(lesson.group(2));
            int from = Math.min((row - 1) * BookItem.wordsPerRow, unitWords.size());
            int to = Math.min(row * BookItem.wordsPerRow, unitWords.size());
            result = new ArrayList<>(unitWords.subList(from, to));
        }
        realm.close();
        return result;
    }

    /** The words of a book or unit and all its categories. */
    public static RealmResults<Word> getUnitWords(Realm realm, String unitId) {
        return realm.where(Word.class).in("categoryId", CategoryIdSource.getCategoryIds(unitId).toArray()).findAll();
    }

    /** The words of a whole book, the root of a generated lesson tree. */
    public static List<Word> getWordsByRoot(String rootId) {
        Realm realm = Realm.getDefaultInstance();
        ArrayList<Word> result = new ArrayList<>(getUnitWords(realm, rootId));
        realm.close();
        return result;
    }

    /** The category ids holding the words of a lesson or game row. */
    public static Collection<String> categoryIdsOf(String categoryId) {
        return Collections.singletonList(categoryId);
    }

    /** All words of the given categories (lesson ids included). */
    public static RealmResults<Word> categoryWords(Realm realm, Collection<String> categoryIds) {
        ArrayList<Object> ids = new ArrayList<>();
        for (String categoryId : categoryIds) {
            for (Word word : getWordsByCategory(categoryId))
                ids.add(word.id);
        }
        return realm.where(Word.class).in("id", ids.toArray()).findAll();
    }

    /** The reviewed words (leitnerLevel > -1) of the given categories: the untimed games' words. */
    public static RealmResults<Word> findWordsForUntimedGame(Realm realm, Collection<String> categoryIds) {
        return categoryWords(realm, categoryIds).where().greaterThan("leitnerLevel", -1).findAll();
    }

    /** The login reply's userWords: [{"a": id, "b": level, "c": next review, "d": last review}]. */
    public static ArrayList<Word> parseUserWords(JSONArray userWords) throws JSONException {
        ArrayList<Word> result = new ArrayList<>();
        for (int i = 0; i < userWords.length(); i++) {
            JSONObject item = userWords.getJSONObject(i);
            Word word = new Word();
            word.id = Integer.parseInt(item.getString("a"));
            word.leitnerLevel = Integer.parseInt(item.getString("b"));
            word.nextReviewTime = Long.parseLong(item.getString("c"));
            word.lastReviewDate = Long.parseLong(item.getString("d"));
            result.add(word);
        }
        return result;
    }

    /** Stores the user's Leitner levels and dates; a word not stored yet gets its text later. */
    public static void saveUserWords(Realm realm, ArrayList<Word> userWords) {
        realm.beginTransaction();
        for (Word userWord : userWords) {
            Word stored = realm.where(Word.class).equalTo("id", userWord.id).findFirst();
            if (stored == null) {
                realm.insertOrUpdate(userWord);
            } else {
                stored.leitnerLevel = userWord.leitnerLevel;
                stored.nextReviewTime = userWord.nextReviewTime;
                stored.lastReviewDate = userWord.lastReviewDate;
            }
            wordLevels.put(userWord.id, userWord.leitnerLevel);
        }
        realm.commitTransaction();
    }

    /** After the login import: rebuilds the level of every stored word. */
    public static void setWordsCount(JSONObject response) {
        Realm realm = Realm.getDefaultInstance();
        HashMap<Integer, Integer> levels = new HashMap<>();
        for (Word word : realm.where(Word.class).findAll())
            levels.put(word.id, word.leitnerLevel);
        realm.close();
        wordLevels = levels;
    }

    /** Logout: deletes every stored word. */
    public static void clearAll(Realm realm) {
        realm.beginTransaction();
        realm.deleteAll();
        realm.commitTransaction();
        wordLevels = new HashMap<>();
    }
}
