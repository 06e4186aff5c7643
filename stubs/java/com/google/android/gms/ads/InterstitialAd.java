// Stand-in for the AdMob InterstitialAd: loads, shows once, then waits for close or click.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class InterstitialAd {
    private static final String TAG = "InterstitialAd";

    private static InterstitialAd shown;

    private String adUnitId;
    private AdListener adListener;
    private boolean loaded = false;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * There is no check for an unset ad unit id here, whereas AdMob throws IllegalStateException
     * when loadAd is called before the ad unit id is set.
     */
    public void loadAd(AdRequest request) {
        Log.d(TAG, "loadAd " + adUnitId);
        MobileAds.runLoad(new MobileAds.LoadResult() {
            @Override
            public void loaded() {
                loaded = true;
                adListener.onAdLoaded();
            }

            @Override
            public void failed(int errorCode) {
                adListener.onAdFailedToLoad(errorCode);
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        if (!loaded) {
            Log.d(TAG, "show: not loaded");
            return;
        }
        loaded = false;
        shown = this;
        Log.d(TAG, "show " + adUnitId);
        post(new Runnable() {
            @Override
            public void run() {
                adListener.onAdOpened();
            }
        });
    }

    /** Control: the shown interstitial is closed. */
    public static void close() {
        final InterstitialAd ad = shown;
        if (ad == null) {
            Log.d(TAG, "close: no interstitial shown");
            return;
        }
        shown = null;
        Log.d(TAG, "close " + ad.adUnitId);
        post(new Runnable() {
            @Override
            public void run() {
                ad.adListener.onAdClosed();
            }
        });
    }

    /** Control: the shown interstitial is clicked. */
    public static void click() {
        final InterstitialAd ad = shown;
        if (ad == null) {
            Log.d(TAG, "click: no interstitial shown");
            return;
        }
        Log.d(TAG, "click " + ad.adUnitId);
        post(new Runnable() {
            @Override
            public void run() {
                ad.adListener.onAdClicked();
                ad.adListener.onAdLeftApplication();
            }
        });
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
