/*
 * Tests WordStore against the default Realm under Robolectric: merging a user's backed-up progress
 * into stored words, and collecting words through the book hierarchy and by category. Helpers
 * build Word rows and insert them in one transaction, and after each test the store and the static
 * book list are cleared so tests do not share state.
 */
package data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import io.realm.Realm;

@RunWith(RobolectricTestRunner.class)
public class WordStoreTest {

    static Word word(int id, String text, String categoryId, int level) {
        Word word = new Word();
        word.id = id;
        word.word = text;
        word.categoryId = categoryId;
        word.leitnerLevel = level;
        return word;
    }

    static void store(Word... words) {
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        for (Word word : words) realm.insertOrUpdate(word);
        realm.commitTransaction();
        realm.close();
    }

    static HashSet<Integer> ids(List<Word> words) {
        HashSet<Integer> ids = new HashSet<>();
        for (Word word : words) ids.add(word.id);
        return ids;
    }

    @After
    public void clear() {
        WordStore.clearAll(Realm.getDefaultInstance());
        // bookList is static, so books added by one test would otherwise stay in place for the
        // next.
        BookItem.bookList.clear();
    }

    @Test
    public void loginWordsKeepTheStoredTextAndTakeLevelAndDates() throws Exception {
        Word stored = word(7, "river", "5", -1);
        stored.meaning = "رود";
        store(stored);
        ArrayList<Word> userWords = WordStore.parseUserWords(new JSONArray(
                "[{\"a\":\"7\",\"b\":\"3\",\"c\":\"1000\",\"d\":\"900\"},{\"a\":\"8\",\"b\":\"0\",\"c\":\"5\",\"d\":\"4\"}]"));
        WordStore.saveUserWords(Realm.getDefaultInstance(), userWords);

        Realm realm = Realm.getDefaultInstance();
        Word river = realm.where(Word.class).equalTo("id", 7).findFirst();
        // The stored word text and meaning survive the merge; only level and the two review times
        // come from the backup.
        assertEquals("river", river.word);
        assertEquals("رود", river.meaning);
        assertEquals(3, river.leitnerLevel);
        assertEquals(1000L, river.nextReviewTime);
        assertEquals(900L, river.lastReviewDate);
        // A backup entry for a word not yet stored still ends up saved, here with level 0.
        assertEquals(0, realm.where(Word.class).equalTo("id", 8).findFirst().leitnerLevel);
        realm.close();
        // wordLevels keeps each merged word's level by id.
        assertEquals(Integer.valueOf(3), WordStore.wordLevels.get(7));
    }

    @Test
    public void unitWordsTakeEveryCategoryUnderTheBookAndUntimedGamesOnlyReviewedOnes() {
        // The third argument links each item to the one before, so lesson 12 sits under unit 11,
        // which sits under book 10.
        BookItem.bookList.add(new BookItem("10", 1, "0", 0, "Book", "", 0, "", 0, 0, 0, 0));
        BookItem.bookList.add(new BookItem("11", 1, "10", 0, "Unit", "", 0, "", 0, 0, 0, 0));
        BookItem.bookList.add(new BookItem("12", 1, "11", 0, "Lesson", "", 0, "", 0, 0, 0, 0));
        // Word 1 is unreviewed (level -1) in book 10, word 2 is at level 2 in lesson 12, and word
        // 3 is in category 99, outside the tree.
        store(word(1, "one", "10", -1), word(2, "two", "12", 2), word(3, "three", "99", 2));

        Realm realm = Realm.getDefaultInstance();
        // Unit words gather every category below the book, so word 3 is left out; the untimed game
        // also leaves out word 1 because its level is -1.
        assertEquals(new HashSet<>(Arrays.asList(1, 2)), ids(WordStore.getUnitWords(realm, "10")));
        assertEquals(new HashSet<>(Arrays.asList(2)),
                ids(WordStore.findWordsForUntimedGame(realm, Arrays.asList("10", "12"))));
        realm.close();
        assertFalse(ids(WordStore.getWordsByCategory("12")).contains(1));
        assertTrue(ids(WordStore.getWordsByCategory("12")).contains(2));
        // lessons the content holds keep their own words, though shaped like generated ids
        store(word(4, "window", "3r1c1", -1), word(5, "cloud", "3r2c1", -1));
        // Each of these lesson ids returns only its own word.
        assertEquals(new HashSet<>(Arrays.asList(4)), ids(WordStore.getWordsByCategory("3r1c1")));
        assertEquals(new HashSet<>(Arrays.asList(5)), ids(WordStore.getWordsByCategory("3r2c1")));
    }
}
