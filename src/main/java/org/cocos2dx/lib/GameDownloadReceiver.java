/*
 * Starts GameDownloadService through the expansion downloader library whenever this receiver gets
 * a broadcast and a download is still required.
 */
package org.cocos2dx.lib;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;

import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;

public class GameDownloadReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        try{
        	Log.d("Expansion File", "GameDownloadReceiver - onReceive: starting download service");
	        // Throws NameNotFoundException if the package lookup fails; it is caught below so
	        // onReceive never propagates it.
	        DownloaderClientMarshaller.startDownloadServiceIfRequired(context, intent,GameDownloadService.class);
        }catch(PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

}
