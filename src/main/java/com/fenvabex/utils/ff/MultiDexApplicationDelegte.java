package com.fenvabex.utils.ff;

import android.content.Context;
import android.support.multidex.MultiDex;

/**
 * Installs multidex for the application, from its attachBaseContext.
 */
public class MultiDexApplicationDelegte {

    public void attachBaseContext(Context base) {
        MultiDex.install(base);
    }
}
