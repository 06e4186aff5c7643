/*
 * Checks that AppsFlyerHelper turns the game's event strings into AppsFlyerLib calls, read back
 * from the lines AppsFlyerLib logs. An event string is "name:" followed by ";"-separated key:value
 * pairs. The value's prefix sets its type: d_ for a decimal, s_ for text, i_ for an integer. Names
 * starting with AFEvent map to af_ names, and any other name passes through unchanged.
 */
package com.fenvabex.utils.ff;

import static com.fenvabex.engine.GameEngine.logged;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fenvabex.engine.GameEngine;
import com.fenvabex.engine.NewProcessRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(NewProcessRunner.class)
public class AppsFlyerHelperTest {

    @Test
    public void eventsReachAppsFlyerWithMappedNamesAndTypedValues() throws Exception {
        GameEngine.boot();
        assertTrue(logged("AppsFlyerLib", "startTracking key=appsflyer-dev-key-placeholder"));

        AppsFlyerHelper.trackAppsFlyerEvent("name:AFEventPurchase;AFEventParamRevenue:d_1.99;AFEventParamCurrency:s_USD;AFEventParamQuantity:i_2");
        assertTrue(logged("AppsFlyerLib", "trackEvent af_purchase "));
        assertTrue(logged("AppsFlyerLib", "\"af_revenue\":1.99"));
        assertTrue(logged("AppsFlyerLib", "\"af_currency\":\"USD\""));
        assertTrue(logged("AppsFlyerLib", "\"af_quantity\":2"));

        AppsFlyerHelper.trackAppsFlyerEvent("name:BoughtDress;Color:s_red");
        assertTrue(logged("AppsFlyerLib", "trackEvent BoughtDress {\"Color\":\"red\"}"));

        try {
            // An i_ value that is not an integer throws NumberFormatException, and nothing is
            // logged for it.
            AppsFlyerHelper.trackAppsFlyerEvent("name:AFEventPurchase;AFEventParamQuantity:i_two");
            throw new AssertionError("a bad number must not be tracked");
        } catch (NumberFormatException expected) {
            assertFalse(logged("AppsFlyerLib", "af_quantity\":\"two"));
        }

        // The unique id is non-empty and the same on repeated calls.
        String id = AppsFlyerHelper.getAppsFlyerUniqueID();
        assertFalse(id.isEmpty());
        assertEquals(id, AppsFlyerHelper.getAppsFlyerUniqueID());
    }
}
