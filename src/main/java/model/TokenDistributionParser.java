package model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Reads the server's list of tokens given to the user ("tokenDistributionDetails"): each entry has
 * token_amount, description (why they were given, bilingual like other server texts) and date.
 */
public class TokenDistributionParser {

    public static class DistributionItem {
        public int tokenAmount;
        public String description;
        public String date;
    }

    public static ArrayList<DistributionItem> parse(JSONArray array) throws JSONException {
        ArrayList<DistributionItem> items = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject json = array.getJSONObject(i);
            DistributionItem item = new DistributionItem();
            item.tokenAmount = json.getInt("token_amount");
            item.description = json.optString("description");
            item.date = json.optString("date");
            items.add(item);
        }
        return items;
    }
}
