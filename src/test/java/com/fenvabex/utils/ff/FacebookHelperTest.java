/*
 * Drives FacebookHelper through WJUtils message codes in the 700001 to 700005 range and checks the
 * facebookCppCallback calls it sends to the game, and the lines that AppEventsLogger and
 * CallbackManager log. LoginManager.setAccount and cancelNextLogin decide what a login returns.
 * The send helper idles the main looper after each message, so its callbacks are recorded before
 * the next message goes out.
 */
package com.fenvabex.utils.ff;

import static com.fenvabex.engine.GameEngine.NATIVE_CALLS;
import static com.fenvabex.engine.GameEngine.logged;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.facebook.login.LoginManager;
import com.fenvabex.engine.GameEngine;
import com.fenvabex.engine.NewProcessRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.Arrays;

import wj.utils.WJUtils;

@RunWith(NewProcessRunner.class)
public class FacebookHelperTest {
    /**
     * A logged-in user's data: id, name and email joined by ";", with code 700101.
     */
    private static final String ANN = "FacebookHelper.facebookCppCallback(0, id:1001;name:Ann;email:ann@example.com, 700101)";

    private static void send(int what) {
        WJUtils.send(what, "");
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void loginTellsTheGameItsResult() throws Exception {
        GameEngine.boot();
        send(700001);
        LoginManager.setAccount("1001", "Ann", "ann@example.com", "");
        send(700001);
        LoginManager.cancelNextLogin();
        send(700001);
        send(700002);
        send(700003);
        send(700002);
        // The list must match exactly. The login before any account is set ends in an empty
        // 700102, and the run ends with an empty 700103.
        assertEquals(Arrays.asList("FacebookHelper.facebookCppCallback(0, , 700102)", ANN, ANN, ANN,
                "FacebookHelper.facebookCppCallback(0, , 700103)"), NATIVE_CALLS);
    }

    @Test
    public void friendListGoesToTheGameOnceAllPagesAreRead() throws Exception {
        GameEngine.boot();
        send(700005);
        // The seven friends are read page by page; only after a login does 700005 report them,
        // once, joined by commas under 700104.
        LoginManager.setAccount("1001", "Ann", null, "f1,f2,f3,f4,f5,f6,f7");
        send(700001);
        NATIVE_CALLS.clear();
        send(700005);
        assertEquals(Arrays.asList("FacebookHelper.facebookCppCallback(0, f1,f2,f3,f4,f5,f6,f7, 700104)"), NATIVE_CALLS);
        NATIVE_CALLS.clear();
        // This 700005 is only queued, not idled, so it and the 700003 run in the same idle. Both
        // friend requests then report an empty 700104.
        WJUtils.send(700005, "");
        send(700003);
        send(700005);
        assertEquals(Arrays.asList("FacebookHelper.facebookCppCallback(0, , 700104)",
                "FacebookHelper.facebookCppCallback(0, , 700104)"), NATIVE_CALLS);
    }

    @Test
    public void eventsInvitesAndActivityResultsReachFacebook() throws Exception {
        Activity activity = GameEngine.boot();
        // Parameters alternate key and value, separated by "||". Price and Currency on Purchase
        // become a purchase log, an empty string gives no parameters, and a key with nothing after
        // it gets an empty value.
        FacebookHelper.logFacebookEvent("Purchase", "Price||0.99||Currency||EUR");
        FacebookHelper.logFacebookEvent("LevelUp", "");
        FacebookHelper.logFacebookEvent("Dress", "color||red||style||gala");
        FacebookHelper.logFacebookEvent("Hair", "color||");
        assertTrue(logged("AppEventsLogger", "purchase 0.99 EUR"));
        assertTrue(logged("AppEventsLogger", "event LevelUp {}"));
        assertTrue(logged("AppEventsLogger", "event Dress {color=red, style=gala}"));
        assertTrue(logged("AppEventsLogger", "event Hair {color=}"));

        LoginManager.setAccount("1001", "Ann", null, "");
        send(700001);
        // Message 700004 after a login logs a successful game request.
        send(700004);
        assertTrue(logged("FFUtilsBase", "Facebook Game Request Success. Request Id : "));

        Intent login = new Intent("facebook.login");
        // The result for request code 64206 is passed on to CallbackManager with the RESULT_OK
        // value of -1.
        activity.startActivityForResult(login, 64206);
        shadowOf(activity).receiveResult(login, Activity.RESULT_OK, null);
        assertTrue(logged("CallbackManager", "onActivityResult 64206 -1"));
    }
}
