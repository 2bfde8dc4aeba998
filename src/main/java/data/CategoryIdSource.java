package data;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * Id indexes of the content tree, filled when the content is loaded.
 */
public class CategoryIdSource {

    /** Category id to the id of its root book (a book maps to itself). */
    public static HashMap<String, String> bookIdByCategory = new HashMap<>();
    public static HashSet<String> categoryIds = new HashSet<>();
    /** Category or book id to the ids of its words. */
    public static HashMap<String, List<Integer>> wordsByCategory = new HashMap<>();
    public static HashMap<String, String> titlesById = new HashMap<>();
    public static HashMap<String, String> descriptionsById = new HashMap<>();
    public static HashSet<String> learnedIds = new HashSet<>();

    /** The id and the ids of every node below it. */
    public static Collection<String> getCategoryIds(String parentId) {
        LinkedHashSet<String> result = new LinkedHashSet<>();
        result.add(parentId);
        boolean added = true;
        while (added) {
            added = false;
            for (BookItem item : BookItem.bookList) {
                if (result.contains(item.parentId) && result.add(item.id)) added = true;
            }
        }
        return result;
    }

    /** The root books. */
    public static ArrayList<BookItem> getBooks() {
        ArrayList<BookItem> result = new ArrayList<>();
        for (BookItem item : BookItem.bookList) {
            if (item.parentId.equals("0")) result.add(item);
        }
        return result;
    }

    /** The root book of a category: from bookIdByCategory, else by walking up the tree. */
    public static String bookIdOf(String categoryId) {
        String bookId = bookIdByCategory.get(categoryId);
        if (bookId != null) return bookId;
        BookItem node = BookItem.findById(BookItem.idFromCategory(categoryId));
        while (node != null && !node.parentId.equals("0")) node = BookItem.findById(node.parentId);
        return node == null ? null : node.id;
    }
}
