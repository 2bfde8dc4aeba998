package data;

import android.content.Intent;

import com.selnodex.mehdi.leitner.G;
import com.selnodex.mehdi.leitner.Pages.MainActivity;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The app-wide settings the server sends (filled by AppSettingsParser.parse) and the list of the
 * publisher's other apps.
 */
public class AppSettingsHolder {

    private static AppSettingsHolder instance;

    /** The publisher's other apps (checkVersion's ourProducts); empty hides "other products" and "share". */
    public static ArrayList<JSONObject> otherApps = new ArrayList<>();

    /** 0 hides the earn-money parts. */
    public int earnMoneyStatus;
    public int earnMoneyMode;
    public int appVariant;
    /** 0 hides the profile. */
    public int profileState = 1;
    /** The store's public key for checking purchases. */
    public String billingKey = "";

    public static AppSettingsHolder getInstance() {
        if (instance == null) instance = new AppSettingsHolder();
        return instance;
    }

    public static ArrayList<JSONObject> parseProducts(JSONArray products) {
        ArrayList<JSONObject> result = new ArrayList<>();
        for (int i = 0; i < products.length(); i++) {
            JSONObject product = products.optJSONObject(i);
            if (product != null) result.add(product);
        }
        return result;
    }

    /** The first screen after login. */
    public Intent getStartIntent() {
        return new Intent(G.context, MainActivity.class);
    }
}
