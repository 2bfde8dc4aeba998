/*
 * Checks that AppSettingsParser.parse updates the singleton holder with fields present in the
 * JSON, while fields absent from it, such as billingKey, keep their earlier values.
 */
package data;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppSettingsParserTest {

    @Test
    public void refreshesTheHolderKeepingWhatIsAbsent() throws Exception {
        AppSettingsHolder.getInstance().billingKey = "kept";
        AppSettingsParser.parse(new JSONObject("{\"profileState\":1}"));
        assertEquals(1, AppSettingsHolder.getInstance().profileState);
        assertEquals("kept", AppSettingsHolder.getInstance().billingKey);
    }
}
