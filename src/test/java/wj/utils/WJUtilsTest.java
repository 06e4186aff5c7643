/*
 * Checks how WJUtils dispatches the game's messages. send posts work to the main looper, and the
 * current activity's onBeforeHandleMessage can take a message before WJUtils handles it.
 * sendRetString answers at once, asking onBeforeHandleRetStringMessage first and falling back to
 * the built-in answers. Booting also starts the ad, Facebook, AppsFlyer and Chartboost helpers and
 * forwards the activity's pause and resume to Chartboost.
 */
package wj.utils;

import static com.fenvabex.engine.GameEngine.logged;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.Message;

import com.fenvabex.dressupworld.AppActivity;
import com.fenvabex.engine.GameEngine;
import com.fenvabex.engine.NewProcessRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(NewProcessRunner.class)
public class WJUtilsTest {

    /**
     * A game screen whose hooks take message 13 and the string asked with code 79.
     */
    public static class HookedActivity extends AppActivity {
        @Override
        public boolean onBeforeHandleMessage(Message msg) {
            // Returning true for 13 keeps WJUtils from hiding the banner.
            return msg.what == 13;
        }

        @Override
        public String onBeforeHandleRetStringMessage(int what, String msg) {
            // null lets the built-in answer through, as code 112 shows.
            return what == 79 ? "hooked" : null;
        }
    }

    @Test
    public void bootStartsTheHelpersAndForwardsTheLifecycle() throws Exception {
        GameEngine.boot();
        assertTrue(logged("FFUtilsBase", "Start Caching Banner."));
        assertTrue(logged("AppEventsLogger", "activateApp"));
        assertTrue(logged("AppsFlyerLib", "startTracking"));
        assertTrue(logged("Chartboost", "startWithAppId"));
        // Booting also leaves a dialog showing.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        GameEngine.controller().pause();
        assertTrue(logged("Chartboost", "onPause"));
        GameEngine.controller().resume();
        // onResume is logged twice: once when the activity starts and once for the resume after
        // the pause.
        assertEquals(2, countLogged("Chartboost", "onResume"));
    }

    @Test
    public void messagesRunOnTheUiThreadAfterTheActivitysHook() {
        Robolectric.buildActivity(HookedActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();

        // send only posts, so code 36 still answers "N" until the looper runs the show.
        WJUtils.send(12, ",-2,-2,0");
        assertEquals("N", WJUtils.sendRetString(36, ""));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Y", WJUtils.sendRetString(36, ""));

        // The hook takes 13, and 999 has no handler, so the banner stays shown and no "Hide
        // Banner" line appears.
        WJUtils.send(13, "");
        WJUtils.send(999, "no handler");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Y", WJUtils.sendRetString(36, ""));
        assertFalse(logged("FFUtilsBase", "Hide Banner"));
    }

    @Test
    public void stringsComeFromTheHookThenTheUtils() throws Exception {
        GameEngine.boot();
        // Without the hook, 79 answers "0", and both 112 and the unknown 999 answer "". Code 105
        // has an answer once 300 ms have passed.
        assertEquals("0", WJUtils.sendRetString(79, ""));
        assertEquals("", WJUtils.sendRetString(112, ""));
        assertEquals("", WJUtils.sendRetString(999, "unknown"));
        GameEngine.idle(300);
        assertFalse(WJUtils.sendRetString(105, "").isEmpty());

        // The new HookedActivity becomes the one whose hook is asked, so 79 now answers "hooked".
        Robolectric.buildActivity(HookedActivity.class).setup();
        assertEquals("hooked", WJUtils.sendRetString(79, ""));
        assertEquals("", WJUtils.sendRetString(112, ""));
    }

    private static int countLogged(String tag, String text) {
        int count = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            // Only exact matches count, so a longer line that contains the text is not counted.
            count += item.msg.equals(text) ? 1 : 0;
        }
        return count;
    }
}
