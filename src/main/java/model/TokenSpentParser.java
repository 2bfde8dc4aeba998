package model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Reads the server's list of the user's token cash-outs ("allTokenSpentDetail"): each entry has
 * token_amount, sheba_number, date and is_paid (1 once the money was sent).
 */
public class TokenSpentParser {

    public static class SpentItem {
        public int tokenAmount;
        public String shebaNumber;
        public String date;
        public boolean paid;
    }

    public static ArrayList<SpentItem> parse(JSONArray array) throws JSONException {
        ArrayList<SpentItem> items = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject json = array.getJSONObject(i);
            SpentItem item = new SpentItem();
            item.tokenAmount = json.getInt("token_amount");
            item.shebaNumber = json.optString("sheba_number");
            item.date = json.optString("date");
            item.paid = json.optInt("is_paid") == 1;
            items.add(item);
        }
        return items;
    }
}
