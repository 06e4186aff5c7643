/*
 * Robolectric tests that drive purchase, consume, restore and product-info messages through
 * WJUtils.send and check what reached the game. Each test runs under NewProcessRunner, and most
 * boot through GameEngine with the IAB signature meta-data set first. IabHelper's
 * setPurchaseResponse and addSkuDetails decide what billing answers before a message is sent;
 * results are read from the native calls in NATIVE_CALLS, from log lines through logged, and from
 * the latest dialog.
 */
package com.android.iab;

import static com.fenvabex.engine.GameEngine.NATIVE_CALLS;
import static com.fenvabex.engine.GameEngine.logged;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.util.Base64;
import android.widget.TextView;

import com.fenvabex.dressupworld.AppActivity;
import com.fenvabex.engine.GameEngine;
import com.fenvabex.engine.NewProcessRunner;
import com.fenvabex.utils.ff.FFGoogleIabUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

import wj.utils.WJUtils;

/**
 * Billing behind the purchase check: each test boots with a key of its own.
 */
@RunWith(NewProcessRunner.class)
public class GooglePlayBillingTest {

    private static Activity boot() throws Exception {
        // The key is put in place before boot so the app finds it when it starts.
        GameEngine.setMetaData("GOOGLE_IAB_SIGNATURE_BASE64", "test-only-key");
        return GameEngine.boot();
    }

    private static void send(int what, String param) {
        WJUtils.send(what, param);
        // send only queues the message on the main looper; idling runs it, so the assertions see
        // its result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String lastNative() {
        // Reads the last entry and throws on an empty list, so it is used only where a native call
        // is expected.
        return NATIVE_CALLS.get(NATIVE_CALLS.size() - 1);
    }

    private static String alert() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The title lives under the appcompat alertTitle id because the dialog is a support
        // AlertDialog; the result reads "title | message".
        return ((TextView) dialog.findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText() + " | "
                + ((TextView) dialog.findViewById(android.R.id.message)).getText();
    }

    @Test
    public void paidPurchaseIsValidatedByTheGameThenConsumed() throws Exception {
        boot();
        IabHelper.setPurchaseResponse(0);
        send(400001, "gems|||payload-1");
        // split takes a regex, so the pipes are escaped to split on a literal "|||". parts[0]
        // holds the call, response 0 and the sku, parts[1] the order id, parts[2] the Base64
        // purchase JSON, parts[4] the payload and parts[5] the flag and the message id; parts[3]
        // is not checked.
        String[] parts = lastNative().split("\\|\\|\\|");
        assertEquals("FFUtilsGoogle.iapCppCallback(0, gems", parts[0]);
        assertTrue(parts[1].startsWith("GPA."));
        assertTrue(new String(Base64.decode(parts[2], Base64.NO_WRAP)).contains("\"productId\":\"gems\""));
        assertEquals("payload-1", parts[4]);
        assertEquals("0, 400001)", parts[5]);

        send(400002, "");
        // The consume log line names the order id that the purchase call reported.
        assertTrue(logged("GAME_GP_IAB", "Consumption finished. Purchase: Purchase(gems:" + parts[1] + "), result: IabResult: Success (response: 0)"));
    }

    @Test
    public void failedPurchasesShowTheirAlerts() throws Exception {
        boot();
        // Without setPurchaseResponse the purchase fails: an alert is shown and nothing reaches
        // the game.
        send(400001, "gems|||payload-1");
        assertEquals("Purchase Failed | The purchase could not be completed. Please try again later.", alert());
        assertTrue(NATIVE_CALLS.isEmpty());

        IabHelper.setPurchaseResponse(0);
        send(400001, "gems|||payload-1");
        // A second purchase of the same sku, with the first not yet consumed, gives the "already
        // own" alert.
        send(400001, "gems|||payload-2");
        assertEquals("Purchase Failed | You already own this item. Please try again to restore it.", alert());
    }

    @Test
    public void ownedItemIsRetriedWithItsFlag() throws Exception {
        boot();
        IabHelper.setPurchaseResponse(0);
        send(400001, "gems|||payload-1");
        // Clearing leaves only the restore's own call for lastNative; its flag is 1 where the
        // first purchase reported 0, and it still carries message id 400001.
        NATIVE_CALLS.clear();
        send(400004, "");
        assertTrue(lastNative().startsWith("FFUtilsGoogle.iapCppCallback(0, gems|||GPA."));
        assertTrue(lastNative().endsWith("|||payload-1|||1, 400001)"));
    }

    @Test
    public void refreshWritesTheProductInfo() throws Exception {
        Activity activity = boot();
        IabHelper.addSkuDetails("gems", "Gems <10>", "Ten & shiny", "$0.99", 990000, "USD");
        IabHelper.addSkuDetails("dress", "Dress", "Gala", "$1.99", 1990000, "USD");
        // Here "||" separates the skus, unlike "|||" in purchase params. The asserts show the
        // plist escapes <, > and & as XML entities and writes prices without the currency sign.
        send(400003, "gems||dress");
        String plist = new String(Files.readAllBytes(new File(activity.getFilesDir(), "store/productInfo.plist").toPath()));
        assertTrue(plist.contains("<string>Gems &lt;10&gt;</string>"));
        assertTrue(plist.contains("<string>Ten &amp; shiny</string>"));
        assertTrue(plist.contains("<string>0.99</string>"));
        assertTrue(plist.contains("<string>dress</string>"));
        assertTrue(plist.contains("<string>1.99</string>"));
    }

    @Test
    public void withoutServerVerificationThePurchaseIsConsumedAndTheGameTold() throws Exception {
        boot();
        FFGoogleIabUtils.setServerVerification(false);
        IabHelper.setPurchaseResponse(0);
        send(400001, "gems");
        // With verification off the game gets iapSuccess with the sku instead of the
        // iapCppCallback form.
        assertEquals("WJUtils.iapSuccess(gems)", lastNative());
        // Matches the line that AppActivity.iapSuccess writes through LogUtils.
        assertTrue(logged("FFUtilsBase", "iapSuccess: gems"));
    }

    @Test
    public void withoutPlayServicesNothingRegisters() throws Exception {
        GameEngine.setMetaData("GOOGLE_IAB_SIGNATURE_BASE64", "test-only-key");
        // The activity is built directly instead of through GameEngine.boot; idling 300 gives
        // setup time to run, and the missing success line shows it did not succeed.
        Robolectric.buildActivity(AppActivity.class).setup();
        GameEngine.idle(300);
        assertFalse(logged("GAME_GP_IAB", "Google IAB Helper Setup Success."));
        // Message 105 then answers an empty string.
        assertEquals("", WJUtils.sendRetString(105, ""));
    }
}
