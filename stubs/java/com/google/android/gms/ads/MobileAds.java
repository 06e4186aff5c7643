// Stand-in for the AdMob MobileAds entry point: keeps the app id and decides how ad loads end.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.ads.reward.RewardedVideoAd;

import java.util.HashMap;
import java.util.Map;

public class MobileAds {
    private static final String TAG = "MobileAds";

    private static String applicationId;
    private static int loadError = 0;
    private static final Map<Context, RewardedVideoAd> rewardedVideoAds = new HashMap<Context, RewardedVideoAd>();

    /**
     * Told by the ad classes how a load ends. Public only because the rewarded video lives in the
     * reward package.
     */
    public interface LoadResult {
        void loaded();

        void failed(int errorCode);
    }

    public static void initialize(Context context, String applicationId) {
        MobileAds.applicationId = applicationId;
        Log.d(TAG, "initialize " + applicationId);
    }

    public static RewardedVideoAd getRewardedVideoAdInstance(Context context) {
        RewardedVideoAd ad = rewardedVideoAds.get(context);
        if (ad == null) {
            ad = new RewardedVideoAd();
            rewardedVideoAds.put(context, ad);
        }
        return ad;
    }

    /** Control: 0 makes later loads succeed, any other code makes them fail with that code. */
    public static void setLoadError(int errorCode) {
        loadError = errorCode;
        Log.d(TAG, "setLoadError " + errorCode);
    }

    /** Runs one load: posts the success or the failure to the main looper. */
    public static void runLoad(final LoadResult result) {
        final int errorCode = loadError;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (errorCode == 0) {
                    result.loaded();
                } else {
                    result.failed(errorCode);
                }
            }
        });
    }
}
