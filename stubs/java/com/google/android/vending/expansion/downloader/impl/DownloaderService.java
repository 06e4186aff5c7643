/*
 * Stand-in for the Play expansion-file downloader service. Downloads start behind a Play licence
 * check whose server is not here: the check always refuses, so nothing is downloaded; the service
 * schedules its retry alarm and stops.
 */
package com.google.android.vending.expansion.downloader.impl;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

public abstract class DownloaderService extends Service {
    private static final String TAG = "DownloaderService";
    private static final long RETRY_MS = 60 * 1000;

    public abstract String getPublicKey();

    public abstract byte[] getSALT();

    public abstract String getAlarmReceiverClassName();

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (!checkLicence(getPublicKey(), getSALT())) {
            Log.w(TAG, "Licence check refused: no expansion file is downloaded.");
            Intent alarmIntent = new Intent();
            alarmIntent.setClassName(this, getAlarmReceiverClassName());
            PendingIntent retry = PendingIntent.getBroadcast(this, 0, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            AlarmManager alarms = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            alarms.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + RETRY_MS, retry);
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    /**
     * The licence server is not here: every check is refused.
     */
    private boolean checkLicence(String publicKey, byte[] salt) {
        Log.d(TAG, "Licence check with a key of " + publicKey.length() + " chars and a salt of " + salt.length + " bytes.");
        return false;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
