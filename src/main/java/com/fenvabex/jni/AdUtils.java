package com.fenvabex.jni;

import android.os.Handler;
import android.os.Looper;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The game's ad requests: each registered handler is told on the UI thread.
 */
public class AdUtils {
    private static final Set<JNIAdHandler> handlers = new LinkedHashSet<>();

    public static void addAdJniListener(JNIAdHandler handler) {
        handlers.add(handler);
    }

    /**
     * Called by the game through JNI.
     */
    public static void showChartboost(final int level) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (JNIAdHandler handler : handlers) {
                    handler.showChartboost(new ChartboostLevel(level));
                }
            }
        });
    }
}
