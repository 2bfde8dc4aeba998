package data;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppSettingsParserTest {

    @Test
    public void parsesTokenRulesAndRefreshesTheHolderKeepingWhatIsAbsent() throws Exception {
        AppSettingsHolder.getInstance().billingKey = "kept";
        AppSettingsParser settings = AppSettingsParser.parse(new JSONObject(
                "{\"tokenCount\":12,\"tokenLimit\":40,\"minCoinAmount\":20,\"tokenPrice\":500,\"profileState\":1}"));
        assertEquals(12, settings.tokenCount);
        assertEquals(40, settings.tokenLimit);
        assertEquals(20, settings.minCoinAmount);
        assertEquals(500, settings.tokenPrice);
        assertEquals(1, AppSettingsHolder.getInstance().profileState);
        assertEquals("kept", AppSettingsHolder.getInstance().billingKey);
    }
}
