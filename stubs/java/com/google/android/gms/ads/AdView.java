// Stand-in for the AdMob banner AdView: a solid-colour placeholder of the ad size.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;

public class AdView extends View {
    private static final String TAG = "AdView";
    private static final int LOADED_COLOR = 0xFF2E7D32;

    private static AdView lastLoaded;

    private String adUnitId;
    private AdSize adSize;
    private AdListener adListener;
    private int widthPx;
    private int heightPx;
    private boolean destroyed = false;

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /**
     * This stub lets the size be set again, whereas AdMob's AdView throws IllegalStateException
     * when the ad size is set a second time.
     */
    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
        float density = getResources().getDisplayMetrics().density;
        widthPx = Math.round(adSize.getWidth() * density);
        heightPx = Math.round(adSize.getHeight() * density);
        setMinimumWidth(widthPx);
        setMinimumHeight(heightPx);
        requestLayout();
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * No network request is made, and neither the ad size nor the ad unit id is checked here,
     * whereas AdMob throws IllegalStateException when either is unset before loadAd.
     */
    public void loadAd(AdRequest request) {
        Log.d(TAG, "loadAd " + adUnitId);
        MobileAds.runLoad(new MobileAds.LoadResult() {
            @Override
            public void loaded() {
                if (destroyed) {
                    return;
                }
                setBackgroundColor(LOADED_COLOR);
                lastLoaded = AdView.this;
                adListener.onAdLoaded();
            }

            @Override
            public void failed(int errorCode) {
                if (destroyed) {
                    return;
                }
                adListener.onAdFailedToLoad(errorCode);
            }
        });
    }

    public void destroy() {
        destroyed = true;
        if (lastLoaded == this) {
            lastLoaded = null;
        }
        Log.d(TAG, "destroy " + adUnitId);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(resolveSize(widthPx, widthMeasureSpec), resolveSize(heightPx, heightMeasureSpec));
    }

    /** Control: the person taps the most recently loaded banner that is not destroyed. */
    public static void click() {
        final AdView view = lastLoaded;
        if (view == null) {
            Log.d(TAG, "click: no loaded banner");
            return;
        }
        Log.d(TAG, "click " + view.adUnitId);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                view.adListener.onAdClicked();
                view.adListener.onAdOpened();
                view.adListener.onAdLeftApplication();
            }
        });
    }
}
