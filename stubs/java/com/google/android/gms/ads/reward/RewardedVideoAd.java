// Stand-in for the AdMob RewardedVideoAd: loads, shows once, rewards when played to its end.
package com.google.android.gms.ads.reward;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;

public class RewardedVideoAd {
    private static final String TAG = "RewardedVideoAd";

    /**
     * Every finished video grants this same reward of type coins and amount 1, whereas AdMob
     * grants the reward type and amount configured for the ad unit.
     */
    private static final RewardItem ITEM = new RewardItem() {
        @Override
        public String getType() {
            return "coins";
        }

        @Override
        public int getAmount() {
            return 1;
        }
    };

    private static RewardedVideoAd shown;

    private RewardedVideoAdListener listener;
    private String adUnitId;
    private boolean loaded = false;
    private boolean finished = false;
    private boolean destroyed = false;

    /** Made by MobileAds.getRewardedVideoAdInstance, one per context. */
    public RewardedVideoAd() {
    }

    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
        this.listener = listener;
    }

    public void loadAd(String adUnitId, AdRequest request) {
        this.adUnitId = adUnitId;
        Log.d(TAG, "loadAd " + adUnitId);
        MobileAds.runLoad(new MobileAds.LoadResult() {
            @Override
            public void loaded() {
                if (destroyed) {
                    return;
                }
                loaded = true;
                listener.onRewardedVideoAdLoaded();
            }

            @Override
            public void failed(int errorCode) {
                if (destroyed) {
                    return;
                }
                listener.onRewardedVideoAdFailedToLoad(errorCode);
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
        finished = false;
        shown = this;
        Log.d(TAG, "show " + adUnitId);
        post(new Runnable() {
            @Override
            public void run() {
                listener.onRewardedVideoAdOpened();
                listener.onRewardedVideoStarted();
            }
        });
    }

    public void destroy(Context context) {
        destroyed = true;
        loaded = false;
        if (shown == this) {
            shown = null;
        }
        Log.d(TAG, "destroy " + adUnitId);
    }

    /** Control: the shown video plays to its end and grants its reward. */
    public static void reward() {
        final RewardedVideoAd ad = shown;
        if (ad == null || ad.finished) {
            Log.d(TAG, "reward: no video playing");
            return;
        }
        ad.finished = true;
        Log.d(TAG, "reward " + ad.adUnitId);
        post(new Runnable() {
            @Override
            public void run() {
                ad.listener.onRewardedVideoCompleted();
                ad.listener.onRewarded(ITEM);
            }
        });
    }

    /** Control: the person closes the shown video. */
    public static void close() {
        final RewardedVideoAd ad = shown;
        if (ad == null) {
            Log.d(TAG, "close: no video shown");
            return;
        }
        shown = null;
        Log.d(TAG, "close " + ad.adUnitId);
        post(new Runnable() {
            @Override
            public void run() {
                ad.listener.onRewardedVideoAdClosed();
            }
        });
    }

    /** Control: the person leaves the app from the shown video. */
    public static void leave() {
        final RewardedVideoAd ad = shown;
        if (ad == null) {
            Log.d(TAG, "leave: no video shown");
            return;
        }
        Log.d(TAG, "leave " + ad.adUnitId);
        post(new Runnable() {
            @Override
            public void run() {
                ad.listener.onRewardedVideoAdLeftApplication();
            }
        });
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
