/* Stand-in for the Facebook SDK's AppEventsLogger: records app events and purchases for Facebook analytics. */
package com.facebook.appevents;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.facebook.FacebookSdk;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Currency;
import java.util.List;

public class AppEventsLogger {
    private static final String TAG = "AppEventsLogger";

    private AppEventsLogger() {
    }

    public static void activateApp(Application application) {
        FacebookSdk.markInitialized();
        Log.i(TAG, "activateApp " + application.getPackageName());
    }

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    /**
     * Events and purchases are only written to the log, with keys sorted, and nothing is sent to
     * Facebook as the real logger does.
     */
    public void logEvent(String eventName) {
        Log.i(TAG, "event " + eventName + " {}");
    }

    public void logEvent(String eventName, Bundle parameters) {
        List<String> keys = new ArrayList<String>(parameters.keySet());
        Collections.sort(keys);
        StringBuilder params = new StringBuilder("{");
        for (int i = 0; i < keys.size(); i++) {
            if (i > 0) {
                params.append(", ");
            }
            params.append(keys.get(i)).append("=").append(parameters.get(keys.get(i)));
        }
        params.append("}");
        Log.i(TAG, "event " + eventName + " " + params);
    }

    public void logPurchase(BigDecimal purchaseAmount, Currency currency) {
        Log.i(TAG, "purchase " + purchaseAmount.toPlainString() + " " + currency.getCurrencyCode());
    }
}
