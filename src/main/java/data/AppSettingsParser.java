package data;

import org.json.JSONObject;

/**
 * The server's app settings ("appSettings" of the login and getAllAppSettings replies): the
 * token rules, held in BaseActivity.appSettingsParser. Parsing also refreshes AppSettingsHolder.
 */
public class AppSettingsParser {

    public int tokenCount;
    public int tokenLimit;
    public int minCoinAmount;
    public int referralBonus;
    public int tokenPrice;
    public int tokensPerPrice;
    public int referrerTokenCount;
    public int refereeTokenCount;

    /**
     * Keys: tokenCount, tokenLimit, minCoinAmount, referralBonus, tokenPrice, tokensPerPrice,
     * referrerTokenCount, refereeTokenCount, and for AppSettingsHolder earnMoneyStatus,
     * earnMoneyMode, appVariant, profileState, billingKey.
     */
    public static AppSettingsParser parse(JSONObject json) {
        AppSettingsParser settings = new AppSettingsParser();
        settings.tokenCount = json.optInt("tokenCount");
        settings.tokenLimit = json.optInt("tokenLimit");
        settings.minCoinAmount = json.optInt("minCoinAmount");
        settings.referralBonus = json.optInt("referralBonus");
        settings.tokenPrice = json.optInt("tokenPrice");
        settings.tokensPerPrice = json.optInt("tokensPerPrice");
        settings.referrerTokenCount = json.optInt("referrerTokenCount");
        settings.refereeTokenCount = json.optInt("refereeTokenCount");

        AppSettingsHolder holder = AppSettingsHolder.getInstance();
        holder.earnMoneyStatus = json.optInt("earnMoneyStatus", holder.earnMoneyStatus);
        holder.earnMoneyMode = json.optInt("earnMoneyMode", holder.earnMoneyMode);
        holder.appVariant = json.optInt("appVariant", holder.appVariant);
        holder.profileState = json.optInt("profileState", holder.profileState);
        holder.billingKey = json.optString("billingKey", holder.billingKey);
        return settings;
    }
}
