/*
 * Wraps the Google Mobile Ads SDK so native game code can show a banner, interstitials and
 * rewarded videos. start() sets up the SDKs, creates each ad type whose unit id is in the app
 * meta-data, and registers this object with AdUtils so a native request for a Chartboost ad
 * becomes an interstitial. The SDK listeners report opens, closes, clicks and rewards back to
 * native code through WJUtils.call_cpp_back. They also schedule reloads on the shared handler, so
 * a new ad is cached after each close or failed load. Banner placement is decided by showBanner,
 * while onAdLoaded and the visibility flags decide when the banner actually appears.
 */
package com.fenvabex.utils.ff;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.applovin.sdk.AppLovinSdk;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.fenvabex.jni.AdUtils;
import com.fenvabex.jni.ChartboostLevel;
import com.fenvabex.jni.JNIAdHandler;
import com.fenvabex.utils.LogUtils;

import wj.utils.WJUtils;

/**
 * A single shared instance holds the ad objects and their state, so all callers and listeners see
 * the same banner, interstitial and rewarded video.
 */
public class AdsHelper implements JNIAdHandler {
    private static AdsHelper instance = null;

    /**
     * Creates the instance on the first call. Its Handler is also built then and binds to that
     * thread's Looper, so the first call must come from a thread that has one, such as the UI
     * thread.
     */
    public static AdsHelper getInstance() {
        if (instance == null) {
            instance = new AdsHelper();
        }
        return instance;
    }

    // 广告接口
    private final static int AD_POS_Y_TOP = -1;
    /**
     * Codes that callers put in the third comma-separated field of the showBanner config to ask
     * for a top or bottom banner; any other value is passed straight to addRule as a layout verb.
     */
    private final static int AD_POS_Y_BOTTOM = -2;

    /**
     * Minimum gap in milliseconds between interstitials, measured from the last show or close. For
     * example, if an ad closes at 100000 ms, showInterstitial does nothing until 145000 ms.
     */
    private final static long INTERSTITIAL_INTERVAL = 45000L; //Interstitial Ad冷却时间

    // Admob meta-data keys
    private final static String ADMOB_APP_ID_KEY = "com.google.android.gms.ads.APPLICATION_ID";
    private final static String ADMOB_BANNER_KEY = "ADMOB_BANNER_ID";
    private final static String ADMOB_INTERSTITIAL_KEY = "ADMOB_INTERSTITIAL_ID";
    private final static String ADMOB_REWARDED_VIDEO_KEY = "ADMOB_VIDEO_ID";

    /**
     * Stays null when the banner unit id is missing or shorter than 8 characters, and every banner
     * method then does nothing.
     */
    private AdView bannerView = null;
    private RelativeLayout bannerViewContainer = null;
    private String bannerUnitId;

    /**
     * Set once the SDK has loaded a banner; isBannerDisplayed needs it.
     */
    private boolean bannerDisplayed = false;
    /**
     * Set when the caller asks for the banner and cleared when it asks to hide it, so a banner
     * that finishes loading later only appears if it is still wanted.
     */
    private boolean bannerVisible = false;

    //Interstitial
    private InterstitialAd interstitial = null;
    private String interstitialUnitId;
    /**
     * Time of the last show or close in milliseconds; the starting value 0 lets the first
     * interstitial skip the cooldown.
     */
    private long lastInterstitialTime = 0;

    // Rewarded Video
    private RewardedVideoAd rewardedVideo = null;
    private String rewardedVideoUnitId;
    /**
     * Tracks whether the most recent load request succeeded. Only loadRewardedVideo clears it, so
     * it stays true until the next load starts after a close.
     */
    private boolean rewardedVideoLoaded = false;

    // Utils
    private Handler handler = new Handler();

    // Built In Ad Handler
    private AdListener bannerAdListener = new AdListener() {
        @Override
        public void onAdClosed() {

        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
            LogUtils.D("Banner Failed to Load. Error Code : " + errorCode);
        }

        @Override
        public void onAdLeftApplication() {
            LogUtils.D("Banner Leave Application.");
        }

        @Override
        public void onAdOpened() {
            LogUtils.D("Banner Opened.");
        }

        @Override
        public void onAdLoaded() {
            LogUtils.D("Banner Loaded.");
            // If showBanner ran before the ad arrived, this is where the container is revealed and
            // laid out again.
            bannerDisplayed = true;
            if (bannerVisible) {
                bannerViewContainer.setVisibility(View.VISIBLE);
                bannerViewContainer.requestLayout();
            }
        }

        @Override
        public void onAdClicked() {
            LogUtils.D("Banner Clicked.");
            // Clicks on all three ad types send message 122, and the string argument tells them
            // apart: "1" is the banner, "2" the interstitial and "3" the rewarded video.
            WJUtils.call_cpp_back(0, "1", 122);
        }

        @Override
        public void onAdImpression() {
            LogUtils.D("Banner Impression.");
        }
    };

    /**
     * After each close or failed load, this listener schedules a new load so a cached interstitial
     * is normally ready for the next show.
     */
    private AdListener interstitialAdListener = new AdListener() {
        @Override
        public void onAdClosed() {
            LogUtils.D("Interstitial Closed.");
            WJUtils.call_cpp_back(0, "", 120);

            // Restarts the cooldown at close time, so the 45 second gap counts from when the
            // player leaves the ad.
            lastInterstitialTime = System.currentTimeMillis();
            // Waits one second before requesting the next interstitial.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadInterstitial();
                }
            }, 1000);
        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
            LogUtils.D("Interstitial Failed to Load. Error Code : " + errorCode);
            // Retries a failed load after five seconds. It keeps retrying until a load succeeds.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadInterstitial();
                }
            }, 5000);
        }

        @Override
        public void onAdLeftApplication() {
            LogUtils.D("Interstitial Leave Application.");
        }

        @Override
        public void onAdOpened() {
            LogUtils.D("Interstitial Opened.");
            WJUtils.call_cpp_back(0, "", 119);
        }

        @Override
        public void onAdLoaded() {
            LogUtils.D("Interstitial Loaded.");
        }

        @Override
        public void onAdClicked() {
            LogUtils.D("Interstitial Clicked.");
            WJUtils.call_cpp_back(0, "2", 122);
        }

        @Override
        public void onAdImpression() {
            LogUtils.D("Interstitial Impression.");
        }
    };

    /**
     * Mirrors the interstitial listener: after a close or failed load it schedules a reload, and
     * it adds the reward callback.
     */
    private RewardedVideoAdListener rewardedVideoListener = new RewardedVideoAdListener() {
        @Override
        public void onRewardedVideoAdLoaded() {
            // Sets the flag that isRewardedVideoReady reports to native code.
            rewardedVideoLoaded = true;
            LogUtils.D("Rewarded Video Loaded.");
        }

        @Override
        public void onRewardedVideoAdOpened() {
            LogUtils.D("Rewarded Video Opened.");
            WJUtils.call_cpp_back(0, "", 54);
        }

        @Override
        public void onRewardedVideoStarted() {

        }

        @Override
        public void onRewardedVideoAdClosed() {
            LogUtils.D("Rewarded Video Closed.");
            WJUtils.call_cpp_back(0, "", 55);

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadRewardedVideo();
                }
            }, 1000);
        }

        @Override
        public void onRewarded(RewardItem item) {
            LogUtils.D("Rewarded Video Reward User.");
            // This is the only callback in the class whose first argument is 1; it is sent when
            // the SDK grants the reward.
            WJUtils.call_cpp_back(1, "", 53);
        }

        @Override
        public void onRewardedVideoAdLeftApplication() {
            LogUtils.D("Rewarded Video Leave Application.");
            WJUtils.call_cpp_back(0, "3", 122);
        }

        @Override
        public void onRewardedVideoAdFailedToLoad(int errorCode) {
            LogUtils.D("Rewarded Video Failed to Load. Error Code : " + errorCode);
            // Retries a failed rewarded load after five seconds.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadRewardedVideo();
                }
            }, 5000);
        }

        @Override
        public void onRewardedVideoCompleted() {

        }
    };

    // Start
    public void start() {
        // AppLovin and Mobile Ads are initialised before any ad object is created or loaded. The
        // Mobile Ads app id is read from the manifest meta-data.
        AppLovinSdk.initializeSdk(WJUtils.getInstance().getActivity());
        String AdmobAppId = WJUtils.getMetaData(ADMOB_APP_ID_KEY);
        MobileAds.initialize(WJUtils.getInstance().getActivity(), AdmobAppId);

        startAdmobBanner();
        startAdmobInterstitial();
        startAdmobRewardedVideo();

        // Registration comes last, so native ad requests only reach this object after all three ad
        // types have been set up.
        AdUtils.addAdJniListener(this);
    }

    /**
     * Creates and starts loading the banner without attaching it to any layout; showBanner does
     * the attaching. The ad size depends on the screen: LEADERBOARD at 7 inches or more, BANNER
     * below.
     */
    public void startAdmobBanner() {
        bannerUnitId = WJUtils.getMetaData(ADMOB_BANNER_KEY);

        if (bannerUnitId != null && bannerUnitId.length() >= 8) {
            bannerView = new AdView(WJUtils.getInstance().getActivity());
            bannerView.setAdUnitId(bannerUnitId);
            if (isTabletDevice()) {
                bannerView.setAdSize(AdSize.LEADERBOARD);
            } else {
                bannerView.setAdSize(AdSize.BANNER);
            }
            bannerView.setAdListener(bannerAdListener);

            // The banner request sets a PG content rating and child-directed treatment. The
            // interstitial and rewarded requests built further down carry neither.
            Bundle extras = new Bundle();
            extras.putString("max_ad_content_rating", "PG");

            AdRequest request = new AdRequest.Builder()
                    .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                    .tagForChildDirectedTreatment(true)
                    .build();
            bannerView.loadAd(request);

            LogUtils.D("Start Caching Banner. Admob Banner ID : " + bannerUnitId);
        }
    }

    /**
     * Creates the interstitial only when its unit id has at least 8 characters, then starts the
     * first load. The listener then keeps the cache filled.
     */
    public void startAdmobInterstitial() {
        interstitialUnitId = WJUtils.getMetaData(ADMOB_INTERSTITIAL_KEY);
        LogUtils.D("Admob Interstitial ID : " + interstitialUnitId);

        if (interstitialUnitId != null && interstitialUnitId.length() >= 8) {
            interstitial = new InterstitialAd(WJUtils.getInstance().getActivity());
            interstitial.setAdUnitId(interstitialUnitId);
            interstitial.setAdListener(interstitialAdListener);
            loadInterstitial();
        }
    }

    /**
     * Uses the SDK-wide rewarded video instance for the activity and starts the first load once a
     * unit id of at least 8 characters is found.
     */
    public void startAdmobRewardedVideo() {
        rewardedVideoUnitId = WJUtils.getMetaData(ADMOB_REWARDED_VIDEO_KEY);
        LogUtils.D("Admob Rewarded Video Id : " + rewardedVideoUnitId);

        if (rewardedVideoUnitId != null && rewardedVideoUnitId.length() >= 8) {
            rewardedVideo = MobileAds.getRewardedVideoAdInstance(WJUtils.getInstance().getActivity());
            rewardedVideo.setRewardedVideoAdListener(rewardedVideoListener);
            loadRewardedVideo();
        }
    }

    /**
     * Releases the banner and the rewarded video when the activity is destroyed.
     */
    public void onDestroy() {
        if (bannerView != null) {
            bannerView.destroy();
        }
        if (rewardedVideo != null) {
            rewardedVideo.destroy(WJUtils.getInstance().getActivity());
        }
    }

    ////////////////////Banner Ad////////////////////
    // Show Banner
    public void showBanner(String config) {
        if (bannerView != null) {
            LogUtils.D("Show Banner.");
            // Only the third field of the config is read. For the default ",-2,-1,0,0,0,0,0",
            // split gives "", "-2", "-1", ..., so y is -1 and the banner goes to the top.
            String[] values = config.split(",");
            int x = RelativeLayout.CENTER_HORIZONTAL;
            int y = Integer.parseInt(values[2]);

            int w, h;
            // tablet
            if (isTabletDevice()) {
                // The container size in pixels matches the ad size chosen in startAdmobBanner:
                // 728x90 dp on tablets and 320x50 dp on phones.
                w = WJUtils.dip2px(WJUtils.getInstance().getActivity(), 728);
                h = WJUtils.dip2px(WJUtils.getInstance().getActivity(), 90);
            } else {
                w = WJUtils.dip2px(WJUtils.getInstance().getActivity(), 320);
                h = WJUtils.dip2px(WJUtils.getInstance().getActivity(), 50);
            }

            // Turns the top and bottom codes into RelativeLayout rules; the horizontal rule is
            // always CENTER_HORIZONTAL.
            if (y == AD_POS_Y_TOP) {
                y = RelativeLayout.ALIGN_PARENT_TOP;
            } else if (y == AD_POS_Y_BOTTOM) {
                y = RelativeLayout.ALIGN_PARENT_BOTTOM;
            }

            bannerVisible = true;

            // The container is built once and wraps the ad view; later calls reuse it and only
            // update its layout params.
            if (bannerViewContainer == null) {
                bannerViewContainer = new RelativeLayout(WJUtils.getInstance().getActivity());
                RelativeLayout.LayoutParams bannerParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                bannerViewContainer.addView(bannerView, bannerParams);
            }

            // Attaches the container to the game's layout again if it was detached, so repeated
            // calls never add it twice.
            if (bannerViewContainer.getParent() == null) {
                WJUtils.getInstance().getAbsLayout().addView(bannerViewContainer);
            }

            RelativeLayout.LayoutParams containerParams = new RelativeLayout.LayoutParams(w, h);
            containerParams.addRule(x, RelativeLayout.TRUE);
            containerParams.addRule(y);
            bannerViewContainer.setLayoutParams(containerParams);

            // Shows the container even if no ad has loaded yet; isBannerDisplayed still reports
            // false until onAdLoaded runs.
            bannerViewContainer.setVisibility(View.VISIBLE);
        }
    }

    public void showBanner() {
        // Uses the top position (-1 in the third field) with the default centering.
        showBanner(",-2,-1,0,0,0,0,0");
    }

    // Hide Banners
    public void hideBanner() {
        if (bannerView != null) {
            LogUtils.D("Hide Banner");
            bannerVisible = false;
            if (bannerViewContainer != null) {
                // INVISIBLE keeps the container in the layout, so showBanner can reveal it again
                // without re-adding it.
                bannerViewContainer.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Detaches and destroys the banner. Because bannerView becomes null, showBanner does nothing
     * afterwards until startAdmobBanner creates a new one.
     */
    public void removeBanner() {
        LogUtils.E("Remove Banner");
        if (bannerViewContainer != null) {
            hideBanner();
            WJUtils.getInstance().getAbsLayout().removeView(bannerViewContainer);
            if (bannerView != null) {
                bannerView.destroy();
            }

            bannerView = null;
            bannerViewContainer = null;
        }
    }

    public boolean isBannerVisible() {
        return bannerVisible;
    }

    public boolean isBannerDisplayed() {
        // True only when an ad has loaded, the container still exists and it is on screen; after
        // removeBanner the null container makes this false.
        return bannerDisplayed && bannerViewContainer != null && bannerViewContainer.getVisibility() == View.VISIBLE;
    }

    public String getBannerSize() {
        // Converts the screen width from WJUtils through dip2px and returns it with the banner
        // height as "{w,h}".
        int w = WJUtils.dip2px(WJUtils.getInstance().getActivity(), WJUtils.getInstance().getScreenSize().x);
        int h = WJUtils.dip2px(WJUtils.getInstance().getActivity(), isTabletDevice() ? 90 : 50);
        return "{" + w + "," + h + "}";
    }

    ////////////////////Interstitial Ad////////////////////
    protected boolean isInterstitialReady(String placement) {
        // placement is ignored. Without a valid unit id no interstitial exists, so none is ready.
        return interstitial != null && interstitial.isLoaded();
    }

    protected void loadInterstitial() {
        // The request has no extras. Callers reach this only after the interstitial has been
        // created.
        AdRequest request = new AdRequest.Builder().build();
        interstitial.loadAd(request);
    }

    /**
     * The location is ignored. A call during the cooldown is dropped, and a call with no loaded ad
     * triggers a reload 2.5 seconds later instead of waiting.
     */
    protected void showInterstitial(String location) {
        if (interstitial != null) {
            if (System.currentTimeMillis() - lastInterstitialTime >= INTERSTITIAL_INTERVAL) {
                if (interstitial.isLoaded()) {
                    interstitial.show();
                    // Starts the cooldown at show time as well; onAdClosed restarts it later.
                    lastInterstitialTime = System.currentTimeMillis();
                } else {
                    LogUtils.D("Interstitial is not ready.");
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            loadInterstitial();
                        }
                    }, 2500);
                }
            } else {
                LogUtils.D("Interstitial in Cool Down.");
            }
        }
    }

    ////////////////////Rewarded Ad////////////////////
    protected boolean isRewardedVideoReady() {
        return rewardedVideoLoaded;
    }

    protected void loadRewardedVideo() {
        if (rewardedVideo != null) {
            // Clears the ready flag before asking for a new ad, so native code never sees a stale
            // ready state while a load is in flight.
            rewardedVideoLoaded = false;
            AdRequest request = new AdRequest.Builder().build();
            rewardedVideo.loadAd(rewardedVideoUnitId, request);
        }
    }

    protected void playRewardedVideo(String placement) {
        if (rewardedVideo != null) {
            // Checks the SDK's own loaded state instead of rewardedVideoLoaded. The placement is
            // ignored.
            if (rewardedVideo.isLoaded()) {
                rewardedVideo.show();
            } else {
                LogUtils.D("Google Family Rewarded Video is not ready.");
            }
        }
    }

    ////////////////////Utils////////////////////
    public static boolean isTabletDevice() {
        DisplayMetrics metrics = new DisplayMetrics();
        // getRealMetrics is used above Jelly Bean and counts the system bars in the size; older
        // versions fall back to getMetrics.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            WJUtils.getInstance().getActivity().getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        } else {
            WJUtils.getInstance().getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        }
        // Works out the diagonal in inches from pixels and dpi. For example, 1536x2048 at 320 dpi
        // gives 4.8 and 6.4, a diagonal of 8.0, so it counts as a tablet; 1080x1920 at 480 dpi
        // gives about 4.6, so it counts as a phone.
        double x = (double) metrics.widthPixels / metrics.densityDpi;
        double y = (double) metrics.heightPixels / metrics.densityDpi;
        double screenInches = Math.sqrt(x * x + y * y); // inches
        if (screenInches >= 7) {
            return true;
        } else {
            return false;
        }
    }

    ////////////////////JNI////////////////////
    @Override
    public void showChartboost(ChartboostLevel chartboostLevel) {
        // The Chartboost level is ignored; every native request goes to the interstitial with its
        // cooldown.
        showInterstitial("");
    }
}
