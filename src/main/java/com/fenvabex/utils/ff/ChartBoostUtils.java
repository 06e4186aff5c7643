/*
 * Wraps the Chartboost SDK in static methods. start reads the app id and signature from manifest
 * meta-data, then starts the SDK, installs the delegate and sets isInited. Until that happens, the
 * lifecycle forwarders and onBackPressed do nothing. The delegate keeps chartBoostStatus true
 * while an interstitial is cached and reports display, click and close events to native code
 * through WJUtils.call_cpp_back.
 */
package com.fenvabex.utils.ff;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.support.v7.app.AlertDialog;
import android.util.Log;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.chartboost.sdk.Libraries.CBLogging;
import com.chartboost.sdk.Model.CBError;
import com.fenvabex.utils.LogUtils;

import java.util.Random;

import wj.utils.WJUtils;

@SuppressWarnings("WeakerAccess")
public abstract class ChartBoostUtils {
    private static boolean isInited = false;
    /**
     * Set to true when an interstitial is cached, and set back to false when loading fails or an
     * ad closes; dismiss leaves it unchanged.
     */
    private static boolean chartBoostStatus = false;
    /**
     * Stays null until start succeeds.
     */
    public static Random rand;

    private static final int CHARTBOOST_INTERSTITIAL_FILTER = 4;

    private static ChartboostDelegate chartBoostDelegate = new ChartboostDelegate(){
        private static final String TAG = "WJUtils_J";
        
        @Override
        public boolean shouldRequestInterstitial(String location) {
            return true;
        }

        @Override
        public boolean shouldDisplayInterstitial(String location) { return true; }

        @Override
        public void didCacheInterstitial(String location) {
            Log.d(TAG, "chartboost DID CACHE INTERSTITIAL '" + ((location == null) ? "null" : location));

            // Only a successful cache turns the flag on, so chartBoostStatus() means an
            // interstitial is ready to show.
            chartBoostStatus = true;
        }

        @Override
        public void didFailToLoadInterstitial(String location, CBError.CBImpressionError error) {
            Log.d(TAG, "chartboost DID FAIL TO LOAD INTERSTITIAL '" + ((location == null) ? "null" : location) + " Error: " + error.name());
            
            chartBoostStatus = false;
        }

        @Override
        public void didDismissInterstitial(String location) {

        }

        @Override
        public void didCloseInterstitial(String location) {
            Log.d(TAG, "DID CLOSE INTERSTITIAL: " + ((location == null) ? "null" : location));
            
            // A closed interstitial is used up, so the flag stays false until the next
            // didCacheInterstitial.
            chartBoostStatus = false;
            
            // Passes the fixed arguments 0, "" and 120 to the native callback; display below sends
            // 119 and click sends 0, "2", 122.
            WJUtils.call_cpp_back(0, "", 120);
        }

        @Override
        public void didClickInterstitial(String location) {
            Log.d(TAG, "DID CLICK INTERSTITIAL: " + ((location == null) ? "null" : location));
            
            WJUtils.call_cpp_back(0, "2", 122);
        }

        @Override
        public void didDisplayInterstitial(String location) {
            Log.d(TAG, "DID DISPLAY INTERSTITIAL: " + ((location == null) ? "null" : location));
            WJUtils.call_cpp_back(0, "", 119);
        }

        @Override
        public void didFailToRecordClick(String uri, CBError.CBClickError error) { }
    };


    public static boolean isStarted(){
        return isInited;
    }

    /**
     * 初始化Chartboost
     * @param activity 用于初始化的activity
     */
    public static void start(Activity activity) {
        
        // Repeated calls after a successful start return here, so the SDK is started and the
        // delegate is set only once.
        if(isInited) return;
        
        if(activity == null){
            LogUtils.D("init chartboost error current activity is null");
            return;
        }
        
        //---------------获取Chartboost的Id和Signature-----------------------//
        ApplicationInfo appInfo = null;
        try {
            // A lookup failure is ignored; appInfo stays null, which leads to the dialog below.
            appInfo = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) { }

        String ID = null;
        String Signature = null;
        if (appInfo != null && appInfo.metaData != null) {
            ID = appInfo.metaData.getString("CHARTBOOST_APPID");
            Signature = appInfo.metaData.getString("CHARTBOOST_SIGNATURE");
        }
        //-------------------------------------------------------//
        
        if (ID == null || ID.equals("") || Signature == null || Signature.equals("")) {
            new AlertDialog.Builder(activity)
                    .setTitle("Please Confirm Chartboost AppId and Signature.")
                    .setPositiveButton("OK", null)
                    .create()
                    .show();
        } else {
            // The SDK is started before the delegate is set and before onCreate is forwarded.
            Chartboost.startWithAppId(activity, ID, Signature);

            LogUtils.D("init chartboost success");

            //开启广告的日志模式
            Chartboost.setLoggingLevel(CBLogging.Level.ALL);
            
            Chartboost.setDelegate(chartBoostDelegate);

            Chartboost.onCreate(activity);

            rand = new Random();
            // Set last, so every lifecycle forwarder stays a no-op unless all of the steps above
            // have run.
            isInited = true;
        }
    }

    public static void onStart(Activity activity) {
        if(isInited)
            Chartboost.onStart(activity);
    }

    public static void onStop(Activity activity) {
        if(isInited)
            Chartboost.onStop(activity);
    }

    public static void onPause(Activity activity) {
        if(isInited)
            Chartboost.onPause(activity);
    }

    public static void onResume(Activity activity) {
        if(isInited)
            Chartboost.onResume(activity);
    }


    public static void onDestroy(Activity activity) {
        if(isInited)
            Chartboost.onDestroy(activity);
    }

    public static boolean onBackPressed() {
        // Returns false without calling the SDK when it has not been started, so the caller
        // handles the back press itself.
        return isInited && Chartboost.onBackPressed();
    }

    public static boolean chartBoostStatus() {
        return chartBoostStatus;
    }
}
