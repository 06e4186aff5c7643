package com.fenvabex.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * Facts about the installed app, read through the context given to {@link UtilsManager}.
 */
public class AppInfoUtils {
    /**
     * Manifest meta-data key holding the app's channel, e.g. "GOOGLEPLAY".
     */
    private static final String CHANNEL_KEY = "FENVABEX_CHANNEL";

    public static int getVersionCode() {
        Context context = UtilsManager.getContext();
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils.E("getVersionCode error:" + e.getMessage());
            return 0;
        }
    }

    /**
     * The channel from the manifest meta-data, or "" when it has none.
     */
    public static String getFenvabexChannel() {
        Context context = UtilsManager.getContext();
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            String channel = appInfo.metaData == null ? null : appInfo.metaData.getString(CHANNEL_KEY);
            return channel == null ? "" : channel;
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils.E("getFenvabexChannel error:" + e.getMessage());
            return "";
        }
    }
}
