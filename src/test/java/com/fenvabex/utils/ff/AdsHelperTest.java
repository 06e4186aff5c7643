/*
 * Boots the game through GameEngine and drives the ad helpers the way the game does: WJUtils.send
 * and sendRetString with numeric codes, plus the AdUtils and Chartboost entry points. It then
 * checks the views, log lines and native callbacks that come back. The ad classes' static
 * controls, such as click, close, reward and setLoadError, play the SDK side of each exchange. Ad
 * work runs on the main looper, so each step is followed by idle, or by idleFor where a delayed
 * reload or retry has to come due.
 */
package com.fenvabex.utils.ff;

import static com.fenvabex.engine.GameEngine.NATIVE_CALLS;
import static com.fenvabex.engine.GameEngine.logged;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.appcompat.R;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chartboost.sdk.Chartboost;
import com.fenvabex.engine.GameEngine;
import com.fenvabex.engine.NewProcessRunner;
import com.fenvabex.jni.AdUtils;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardedVideoAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Arrays;

import wj.utils.WJUtils;

@RunWith(NewProcessRunner.class)
public class AdsHelperTest {

    /**
     * Runs only the main-looper tasks that are already due; idleFor also moves the clock forward
     * by whole seconds, running tasks as they come due.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void idleFor(long seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void bannerShowsAtTheBottomHidesAndIsRemoved() throws Exception {
        // The booted activity implements FFUtilsInterface, and its layout is where the banner
        // container is added as the first child.
        RelativeLayout layout = ((FFUtilsInterface) GameEngine.boot()).getLayout();
        // Message 12 with these arguments shows the banner. While it shows, codes 36 and 57 answer
        // "Y" and code 102 gives its size.
        WJUtils.send(12, ",-2,-2,0");
        idle();
        RelativeLayout container = (RelativeLayout) layout.getChildAt(0);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) container.getLayoutParams();
        assertEquals(RelativeLayout.TRUE, params.getRules()[RelativeLayout.ALIGN_PARENT_BOTTOM]);
        assertTrue(container.getChildAt(0) instanceof AdView);
        assertEquals("Y", WJUtils.sendRetString(36, ""));
        assertEquals("Y", WJUtils.sendRetString(57, ""));
        assertEquals("{320,50}", WJUtils.sendRetString(102, ""));

        // A banner click reports 1 with code 122; in the tests below, interstitial clicks report 2
        // and rewarded-video leaves report 3.
        AdView.click();
        idle();
        assertEquals(Arrays.asList("WJUtils.call_cpp_back(0, 1, 122)"), NATIVE_CALLS);

        // Message 13 hides the banner, so both checks turn "N"; message 35 then removes the
        // container from the layout.
        WJUtils.send(13, "");
        idle();
        assertEquals("N", WJUtils.sendRetString(36, ""));
        assertEquals("N", WJUtils.sendRetString(57, ""));
        WJUtils.send(35, "");
        idle();
        assertEquals(0, layout.getChildCount());
    }

    @Test
    public void interstitialOpensCoolsDownAndReloadsWhenClosed() throws Exception {
        GameEngine.boot();
        // Code 118 answers "1" while an interstitial is loaded and "0" once message 31 has shown
        // it. A second 31 during the cool-down only logs.
        assertEquals("1", WJUtils.sendRetString(118, ""));
        WJUtils.send(31, "");
        idle();
        assertEquals("0", WJUtils.sendRetString(118, ""));
        WJUtils.send(31, "");
        idle();
        assertTrue(logged("FFUtilsBase", "Interstitial in Cool Down."));
        InterstitialAd.click();
        InterstitialAd.close();
        idle();
        // Opening reports 119, a click reports 2 with 122, and closing reports 120; one second
        // after the close, a new load makes 118 "1" again.
        assertEquals(Arrays.asList("WJUtils.call_cpp_back(0, , 119)", "WJUtils.call_cpp_back(0, 2, 122)",
                "WJUtils.call_cpp_back(0, , 120)"), NATIVE_CALLS);
        idleFor(1);
        assertEquals("1", WJUtils.sendRetString(118, ""));
    }

    @Test
    public void interstitialWithoutItsIdIsNotReady() throws Exception {
        // With the interstitial id removed from the metadata, none is ever loaded.
        GameEngine.setMetaData("ADMOB_INTERSTITIAL_ID", null);
        GameEngine.boot();
        assertEquals("0", WJUtils.sendRetString(118, ""));
    }

    @Test
    public void theGamesAdRequestShowsAnInterstitial() throws Exception {
        GameEngine.boot();
        // The game's showChartboost request gets the same 119 open callback as message 31.
        AdUtils.showChartboost(1);
        idle();
        assertEquals(Arrays.asList("WJUtils.call_cpp_back(0, , 119)"), NATIVE_CALLS);
    }

    @Test
    public void failedLoadsRetryAfterFiveSeconds() throws Exception {
        GameEngine.boot();
        // Trace: the close at t=0 starts a reload that fails with error 3 within the first second.
        // At t=5 the ad is still not ready, and by t=6 it is, so the retry comes five seconds
        // after the failure, by which time the error has been cleared.
        MobileAds.setLoadError(3);
        WJUtils.send(31, "");
        idle();
        InterstitialAd.close();
        idleFor(1);
        assertTrue(logged("FFUtilsBase", "Interstitial Failed to Load. Error Code : 3"));
        MobileAds.setLoadError(0);
        idleFor(4);
        assertEquals("0", WJUtils.sendRetString(118, ""));
        idleFor(1);
        assertEquals("1", WJUtils.sendRetString(118, ""));
    }

    @Test
    public void rewardedVideoOpensRewardsAndReloadsWhenClosed() throws Exception {
        GameEngine.boot();
        // Code 52 answers "1" while a rewarded video is loaded, and 51 shows it.
        assertEquals("1", WJUtils.sendRetString(52, ""));
        WJUtils.send(51, "");
        idle();
        RewardedVideoAd.reward();
        RewardedVideoAd.leave();
        RewardedVideoAd.close();
        idle();
        // Open reports 54, the reward reports 53 with a first argument of 1, leaving the app
        // reports 3 with 122, and closing reports 55; a new video is loaded one second later.
        assertEquals(Arrays.asList("WJUtils.call_cpp_back(0, , 54)", "WJUtils.call_cpp_back(1, , 53)",
                "WJUtils.call_cpp_back(0, 3, 122)", "WJUtils.call_cpp_back(0, , 55)"), NATIVE_CALLS);
        idleFor(1);
        assertTrue(MobileAds.getRewardedVideoAdInstance(WJUtils.activityObj).isLoaded());
    }

    @Test
    public void chartboostTellsTheGameAndTheBackPressClosesIt() throws Exception {
        Activity activity = GameEngine.boot();
        Chartboost.cacheInterstitial("Default");
        idle();
        // Caching makes chartBoostStatus true; the show, click and close callbacks match the AdMob
        // interstitial's, and status is false after the close.
        assertTrue(ChartBoostUtils.chartBoostStatus());
        Chartboost.showInterstitial("Default");
        idle();
        Chartboost.clickInterstitial();
        Chartboost.closeInterstitial();
        idle();
        assertFalse(ChartBoostUtils.chartBoostStatus());
        assertEquals(Arrays.asList("WJUtils.call_cpp_back(0, , 119)", "WJUtils.call_cpp_back(0, 2, 122)",
                "WJUtils.call_cpp_back(0, , 120)"), NATIVE_CALLS);

        Chartboost.cacheInterstitial("Default");
        idle();
        Chartboost.showInterstitial("Default");
        idle();
        // The back press while the ad shows closes the ad, which reports 120, instead of finishing
        // the activity.
        activity.onBackPressed();
        idle();
        assertFalse(activity.isFinishing());
        assertEquals("WJUtils.call_cpp_back(0, , 120)", NATIVE_CALLS.get(NATIVE_CALLS.size() - 1));
    }

    @Test
    public void chartboostWithoutItsIdAsksForItAndStaysStopped() throws Exception {
        // Without the Chartboost app id, boot shows a dialog asking for it. Chartboost is never
        // started, so pausing does not pass onPause on.
        GameEngine.setMetaData("CHARTBOOST_APPID", null);
        GameEngine.boot();
        TextView title = ShadowDialog.getLatestDialog().findViewById(R.id.alertTitle);
        assertEquals("Please Confirm Chartboost AppId and Signature.", title.getText().toString());
        assertFalse(ChartBoostUtils.isStarted());
        GameEngine.controller().pause();
        assertFalse(logged("Chartboost", "onPause"));
    }
}
