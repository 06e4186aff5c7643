package com.fenvabex.statistics.service;

import android.content.Context;

import com.fenvabex.utils.LogUtils;

/**
 * Game event statistics. The app starts it once, from BaseApplication.
 */
public class GameEventStatistics {

    public static void init(Context context) {
        LogUtils.D("GameEventStatistics initialized for " + context.getPackageName());
    }
}
