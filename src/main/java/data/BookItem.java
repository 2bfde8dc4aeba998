package data;

import com.selnodex.mehdi.leitner.G;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import io.realm.Realm;
import utils.AppConstants;

/**
 * A node of the content tree: a book, a category/level, a unit or a lesson. Root nodes have
 * parentId "0". title and description may hold both languages ("English|Persian").
 */
public class BookItem {

    // gameType values (BaseActivity.currentGameType holds the one of the list being browsed).
    /** Word books, as opened from the home screen (currentGameType 0). */
    public static final int BOOK = 0;
    /** Listening list. */
    public static final int listeningType = 1;
    public static final int listeningGameType = 1;
    /** Learn English (also the home screen's category code 100). */
    public static final int learnEnglishType = 100;
    public static final int learnEnglishGameType = 100;
    /** Games started from a learn-English unit: untimed, unscored, on the words the user has reviewed. */
    public static final int UNTIMED_GAME_TYPE = 100;
    /** Games started from the games screen (Leitner-words or champion mode): timed and scored. */
    public static final int TIMED_GAME_TYPE = 2;
    /** Games that keep no high score. */
    public static final int noHighScoreGameId = 100;
    /** Sub-category lists shown with the flat card layout: listening, reading and grammar (the home groups 1-3). */
    public static final int firstSubcategoryGameType = 1;
    public static final int secondSubcategoryGameType = 2;
    public static final int thirdSubcategoryGameType = 3;
    /** Words per row of a generated learn-English lesson tree. */
    public static int wordsPerRow = 10;

    /** Every node by id. */
    public static HashMap<String, BookItem> books = new HashMap<>();
    public static HashMap<Integer, String> bookTypes = new HashMap<>();
    /** Every node, in server order. */
    public static ArrayList<BookItem> bookList = new ArrayList<>();
    /** Ids of books published since the last sync. */
    public static List<String> newBookIds = new ArrayList<>();
    /** A book left out of the book lists, a node left out of the lesson tree, the book of the word on the word card. */
    public static BookItem excludedBook, placeholder, current;

    public String id;
    public int order;
    public String parentId = "0";
    /** Home screen group: 0 books, 1 listening, 2 reading, 3 grammar, 100 learn English. */
    public int category;
    public String title = "";
    public String description = "";
    /** 1 list type 1, 2 list type 2, 3 word list. */
    public int layoutType;
    public String imageName = "";
    public int typeId;
    public int gameType;
    public int sortMode;
    public int viewMode;
    /** 1 when the vocabulary (and Leitner) of this book is open to the user. */
    public int readingsPermission;
    /** 1 when the sentence exercises of this book are open to the user. */
    public int exercisesPermission;
    /** Children set by the code that builds a tree itself; otherwise they come from bookList. */
    public ArrayList<BookItem> children;

    public BookItem(String id, int order, String parentId, int category, String title, String description,
                    int layoutType, String imageName, int typeId, int gameType, int sortMode, int viewMode) {
        this.id = id;
        this.order = order;
        this.parentId = parentId;
        this.category = category;
        this.title = title;
        this.description = description;
        this.layoutType = layoutType;
        this.imageName = imageName;
        this.typeId = typeId;
        this.gameType = gameType;
        this.sortMode = sortMode;
        this.viewMode = viewMode;
    }

    /**
     * A node as the server sends it: id, order, parentId, category, title, description, layoutType,
     * imageName, typeId, gameType, sortMode, viewMode, readingsPermission, exercisesPermission.
     */
    public BookItem(JSONObject json) {
        this(json.optString("id"), json.optInt("order"), json.optString("parentId", "0"), json.optInt("category"),
                json.optString("title"), json.optString("description"), json.optInt("layoutType"),
                json.optString("imageName"), json.optInt("typeId"), json.optInt("gameType"),
                json.optInt("sortMode"), json.optInt("viewMode"));
        readingsPermission = json.optInt("readingsPermission");
        exercisesPermission = json.optInt("exercisesPermission");
    }

    public List<BookItem> getChildren() {
        if (children != null) return children;
        ArrayList<BookItem> result = new ArrayList<>();
        for (BookItem item : bookList) {
            if (id.equals(item.parentId)) result.add(item);
        }
        Collections.sort(result, new Comparator<BookItem>() {
            public int compare(BookItem a, BookItem b) {
                return a.order - b.order;
            }
        });
        return result;
    }

    public static BookItem findById(String id) {
        if (id == null) return null;
        BookItem item = books.get(id);
        if (item != null) return item;
        for (BookItem candidate : bookList) {
            if (id.equals(candidate.id)) return candidate;
        }
        return null;
    }

    /** The nodes of one game type under one parent. */
    public static ArrayList<BookItem> getCategories(int gameType, String parentId) {
        ArrayList<BookItem> result = new ArrayList<>();
        for (BookItem item : bookList) {
            if (item.gameType == gameType && item.parentId.equals(parentId)) result.add(item);
        }
        return result;
    }

    /** "Book > Level > Category" in the app language. */
    public static String getCategoryTree(BookItem item) {
        String tree = "";
        for (BookItem node = item; node != null; node = node.parentId.equals("0") ? null : findById(node.parentId)) {
            String title = G.formatText(node.title);
            tree = tree.equals("") ? title : title + " > " + tree;
        }
        return tree;
    }

    /** The reviewed books, most recent first, at most limit of them (0 = all); unknown ids give null. */
    public static ArrayList<BookItem> getReviewedBooks(int limit) {
        ArrayList<BookItem> result = new ArrayList<>();
        String[] ids = AppConstants.reviewedBooks.split(",");
        for (int i = ids.length - 1; i >= 0; i--) {
            if (limit > 0 && result.size() >= limit) break;
            result.add(findById(ids[i]));
        }
        return result;
    }

    /** Ids of the book's words. */
    public static ArrayList<String> getWords(BookItem book) {
        return wordIds(book, -2, 9);
    }

    /** Ids of the book's words that are in Leitner or learned. */
    public static ArrayList<String> getReviewedWords(BookItem book) {
        return wordIds(book, -1, 9);
    }

    /** Ids of the book's learned words. */
    public static ArrayList<String> getLearnedWords(BookItem book) {
        return wordIds(book, 7, 9);
    }

    private static ArrayList<String> wordIds(BookItem book, int levelAbove, int levelBelow) {
        Realm realm = Realm.getDefaultInstance();
        ArrayList<String> result = new ArrayList<>();
        for (Word word : WordStore.getUnitWords(realm, book.id).where().greaterThan("leitnerLevel", levelAbove).lessThan("leitnerLevel", levelBelow).findAll())
            result.add("" + word.id);
        realm.close();
        return result;
    }

    /** The category a generated lesson id ("<category>r<row>c<n>") belongs to; other ids are their own. */
    public static String idFromCategory(String categoryId) {
        if (categoryId != null && categoryId.matches("^[^r]+r\\d+[cg]\\d+$"))
            return categoryId.substring(0, categoryId.indexOf('r'));
        return categoryId;
    }
}
