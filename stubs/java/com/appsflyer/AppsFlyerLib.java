/*
 * Stand-in for the AppsFlyer attribution SDK: it keeps the dev key and whether tracking started,
 * logs each event with its values, and gives this install one id.
 */
package com.appsflyer;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

import java.util.Map;
import java.util.UUID;

public class AppsFlyerLib {
    private static final String TAG = "AppsFlyerLib";
    private static final AppsFlyerLib instance = new AppsFlyerLib();

    private String devKey;
    private boolean tracking;
    private String uid;

    public static AppsFlyerLib getInstance() {
        return instance;
    }

    /**
     * The conversion listener the app gives is null: none is kept.
     */
    public AppsFlyerLib init(String devKey, Object conversionListener, Context context) {
        this.devKey = devKey;
        return this;
    }

    public void startTracking(Application application) {
        tracking = true;
        Log.i(TAG, "startTracking key=" + devKey);
    }

    public void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
        Log.i(TAG, "trackEvent " + eventName + " " + new JSONObject(eventValues) + (tracking ? "" : " (tracking not started)"));
    }

    public synchronized String getAppsFlyerUID(Context context) {
        if (uid == null) {
            uid = UUID.randomUUID().toString();
        }
        return uid;
    }
}
