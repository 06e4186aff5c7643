/*
 * Stand-in for the OAID SDK's entry: prepares the SDK for the app.
 */
package com.bun.miitmdid.core;

import android.content.Context;
import android.util.Log;

public class JLibrary {
    static boolean initialized;

    public static void InitEntry(Context context) {
        initialized = true;
        Log.d("JLibrary", "InitEntry " + context.getPackageName());
    }
}
