// Stand-in for the AppLovin SDK entry point: only records that it was initialized.
package com.applovin.sdk;

import android.content.Context;
import android.util.Log;

public class AppLovinSdk {
    private static boolean initialized = false;

    public static void initializeSdk(Context context) {
        initialized = true;
        Log.d("AppLovinSdk", "initializeSdk");
    }
}
