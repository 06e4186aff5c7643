package com.fenvabex.utils;

import android.content.Context;

/**
 * Holds the application context that the utilities of this package work with.
 */
public class UtilsManager {
    private static Context context;

    public static void init(Context context) {
        UtilsManager.context = context.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
