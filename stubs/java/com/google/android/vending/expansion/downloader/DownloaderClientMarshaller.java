/*
 * Stand-in for the Play expansion-file downloader library's client entry: starts the app's
 * download service when the main expansion file of this version is missing.
 */
package com.google.android.vending.expansion.downloader;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.io.File;

public class DownloaderClientMarshaller {

    /**
     * @return whether a download is required, in which case the service has been started
     */
    public static boolean startDownloadServiceIfRequired(Context context, Intent intent, Class<?> serviceClass)
            throws PackageManager.NameNotFoundException {
        PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        File mainFile = new File(context.getObbDir(), "main." + info.versionCode + "." + info.packageName + ".obb");
        if (mainFile.exists()) {
            return false;
        }
        context.startService(new Intent(context, serviceClass));
        return true;
    }
}
