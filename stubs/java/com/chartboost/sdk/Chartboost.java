// Stand-in for the Chartboost SDK: caches and shows interstitials per location.
package com.chartboost.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.chartboost.sdk.Libraries.CBLogging;
import com.chartboost.sdk.Model.CBError;

import java.util.HashSet;
import java.util.Set;

public class Chartboost {
    private static final String TAG = "Chartboost";

    private static String appId;
    private static String appSignature;
    private static boolean started = false;
    private static CBLogging.Level loggingLevel = CBLogging.Level.NONE;
    private static ChartboostDelegate delegate;
    private static final Set<String> cached = new HashSet<String>();
    private static String shown;

    public static void startWithAppId(Activity activity, String appId, String appSignature) {
        Chartboost.appId = appId;
        Chartboost.appSignature = appSignature;
        started = true;
        Log.d(TAG, "startWithAppId " + appId);
    }

    public static void setLoggingLevel(CBLogging.Level level) {
        loggingLevel = level;
        Log.d(TAG, "setLoggingLevel " + level);
    }

    public static void setDelegate(ChartboostDelegate chartboostDelegate) {
        delegate = chartboostDelegate;
    }

    /**
     * This and the other lifecycle calls only log, while the real SDK uses them to follow the
     * activity that shows its ads.
     */
    public static void onCreate(Activity activity) {
        Log.d(TAG, "onCreate");
    }

    public static void onStart(Activity activity) {
        Log.d(TAG, "onStart");
    }

    public static void onStop(Activity activity) {
        Log.d(TAG, "onStop");
    }

    public static void onPause(Activity activity) {
        Log.d(TAG, "onPause");
    }

    public static void onResume(Activity activity) {
        Log.d(TAG, "onResume");
    }

    public static void onDestroy(Activity activity) {
        Log.d(TAG, "onDestroy");
    }

    public static boolean onBackPressed() {
        if (shown == null) {
            return false;
        }
        closeInterstitial();
        return true;
    }

    public static void cacheInterstitial(final String location) {
        if (!started) {
            Log.d(TAG, "cacheInterstitial before start: " + location);
            return;
        }
        if (!delegate.shouldRequestInterstitial(location)) {
            Log.d(TAG, "cacheInterstitial refused: " + location);
            return;
        }
        // The location counts as cached at once and success is posted to the main thread, where
        // the real SDK downloads the ad first and may fail.
        cached.add(location);
        Log.d(TAG, "cacheInterstitial " + location);
        post(new Runnable() {
            @Override
            public void run() {
                delegate.didCacheInterstitial(location);
            }
        });
    }

    public static void showInterstitial(final String location) {
        if (!started) {
            Log.d(TAG, "showInterstitial before start: " + location);
            return;
        }
        // An uncached location fails here with NO_AD_FOUND, while the real SDK tries to load it
        // and then show it.
        if (!cached.contains(location)) {
            Log.d(TAG, "showInterstitial not cached: " + location);
            post(new Runnable() {
                @Override
                public void run() {
                    delegate.didFailToLoadInterstitial(location, CBError.CBImpressionError.NO_AD_FOUND);
                }
            });
            return;
        }
        if (!delegate.shouldDisplayInterstitial(location)) {
            Log.d(TAG, "showInterstitial refused: " + location);
            return;
        }
        cached.remove(location);
        shown = location;
        Log.d(TAG, "showInterstitial " + location);
        post(new Runnable() {
            @Override
            public void run() {
                delegate.didDisplayInterstitial(location);
            }
        });
    }

    /** Control: the person clicks the shown interstitial. */
    public static void clickInterstitial() {
        final String location = shown;
        if (location == null) {
            Log.d(TAG, "clickInterstitial: nothing shown");
            return;
        }
        Log.d(TAG, "clickInterstitial " + location);
        post(new Runnable() {
            @Override
            public void run() {
                delegate.didClickInterstitial(location);
            }
        });
    }

    /** Control: the person closes the shown interstitial. */
    public static void closeInterstitial() {
        final String location = shown;
        if (location == null) {
            Log.d(TAG, "closeInterstitial: nothing shown");
            return;
        }
        shown = null;
        Log.d(TAG, "closeInterstitial " + location);
        post(new Runnable() {
            @Override
            public void run() {
                delegate.didDismissInterstitial(location);
                delegate.didCloseInterstitial(location);
            }
        });
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
