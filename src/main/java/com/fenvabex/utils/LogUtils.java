package com.fenvabex.utils;

import android.util.Log;

/**
 * Log helper: every line goes through android.util.Log under the tag set in {@link Config}.
 */
public class LogUtils {
    private static final Config CONFIG = new Config();

    public static Config getCONFIG() {
        return CONFIG;
    }

    public static void D(String message) {
        Log.d(CONFIG.logTag, message);
    }

    public static void E(String message) {
        Log.e(CONFIG.logTag, message);
    }

    public static class Config {
        private String logTag = "LogUtils";

        public Config setLogTag(String logTag) {
            this.logTag = logTag;
            return this;
        }
    }
}
