package data;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 * A package of books sold in the store. Packages form a tree (parentId 0 = top level).
 */
public class BookPackage {

    /** Package id to the ids of the books it holds. */
    public static HashMap<Integer, List<String>> categories = new HashMap<>();
    public static HashMap<String, String> filters = new HashMap<>();
    /** Ids of the packages on sale; empty hides the store. */
    public static HashSet<Integer> availablePackages = new HashSet<>();
    public static Collection<BookPackage> allPackages = new ArrayList<>();
    public static Map<Integer, BookPackage> packagesById = new HashMap<>();

    public int id;
    public int parentId;
    /** 0 = top level. */
    public int level;
    /** 1 or 2 (2 is listed first and comes with package 1). */
    public int packageType;

    /** A package as the server sends it: id, parentId, level, packageType. */
    public BookPackage(JSONObject json) {
        id = json.optInt("id");
        parentId = json.optInt("parentId");
        level = json.optInt("level");
        packageType = json.optInt("packageType");
        title = json.optString("title");
        description = json.optString("description");
        price = json.optInt("price");
        productId = json.optString("productId");
    }

    /** Store texts (bilingual, like book titles), the price and the store's product id. */
    public String title, description, productId;
    public int price;
}
