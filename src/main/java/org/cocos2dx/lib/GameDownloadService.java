package org.cocos2dx.lib;

import com.google.android.vending.expansion.downloader.impl.DownloaderService;

public class GameDownloadService extends DownloaderService {

    // You must use the public key belonging to your publisher account
	private static final String BASE64_PUBLIC_KEY_GAME = "YOUR_BASE64_PUBLIC_KEY";
    // You should also modify this salt
    public static final byte[] SALT = new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    

    /**
     * The downloader library checks Play licensing responses against this key.
     */
    @Override
    public String getPublicKey() {
        return BASE64_PUBLIC_KEY_GAME;
    }

    @Override
    public byte[] getSALT() {
        return SALT;
    }

    /**
     * Library alarms target this class name, so they reach GameDownloadReceiver, which starts this
     * service again.
     */
    @Override
    public String getAlarmReceiverClassName() {
        return GameDownloadReceiver.class.getName();
    }
}
