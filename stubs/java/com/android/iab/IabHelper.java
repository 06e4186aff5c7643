// Stand-in for the in-app billing helper. No store is reached: the device's account
// (owned purchases, store catalog, answer to the next purchase) is kept in static state,
// and a purchase is unpaid unless a test in this package says otherwise.
package com.android.iab;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class IabHelper {
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    public static final int BILLING_RESPONSE_RESULT_ERROR = 6;
    public static final int BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED = 7;
    public static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;

    public static class IabAsyncInProgressException extends Exception {
        public IabAsyncInProgressException(String message) {
            super(message);
        }
    }

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    // The device's account, shared by all helpers.
    private static final Map<String, Purchase> sOwned = new LinkedHashMap<String, Purchase>();
    private static final Map<String, SkuDetails> sCatalog = new LinkedHashMap<String, SkuDetails>();
    private static int sPurchaseResponse = BILLING_RESPONSE_RESULT_USER_CANCELED;
    private static long sOrderCounter = 0;

    private final Context mContext;
    private boolean mAsyncInProgress = false;
    private boolean mDisposed = false;

    /**
     * The public key is ignored and no purchase is ever verified; the helper keeps it to check
     * each purchase's signature.
     */
    public IabHelper(Context context, String base64PublicKey) {
        mContext = context;
    }

    // For tests only: the response every later purchase gets.
    static synchronized void setPurchaseResponse(int response) {
        sPurchaseResponse = response;
    }

    // The store's catalog.
    public static synchronized void addSkuDetails(String sku, String title, String description,
            String price, long priceAmountMicros, String priceCurrencyCode) {
        sCatalog.put(sku, new SkuDetails(sku, title, description, price, priceAmountMicros,
                priceCurrencyCode));
    }

    // Clears owned items and catalog, and makes purchases unpaid again.
    static synchronized void reset() {
        sOwned.clear();
        sCatalog.clear();
        sPurchaseResponse = BILLING_RESPONSE_RESULT_USER_CANCELED;
    }

    /**
     * Setup always succeeds without binding to a billing service, unlike the helper, which reports
     * an error when billing is unavailable.
     */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        post(new Runnable() {
            @Override
            public void run() {
                if (!mDisposed) {
                    listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
                }
            }
        });
    }

    public void disposeWhenFinished() {
        mDisposed = true;
    }

    /**
     * No purchase screen opens and requestCode is ignored: the result goes straight to the
     * listener, where the helper delivers it through handleActivityResult and throws
     * IllegalStateException before setup has finished.
     */
    public void launchPurchaseFlow(Activity act, String sku, int requestCode,
            final OnIabPurchaseFinishedListener listener, String extraData)
            throws IabAsyncInProgressException {
        flagStartAsync();
        final IabResult result;
        final Purchase purchase;
        synchronized (IabHelper.class) {
            int response = sOwned.containsKey(sku)
                    ? BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED : sPurchaseResponse;
            if (response == BILLING_RESPONSE_RESULT_OK) {
                purchase = makePurchase(sku, extraData);
                sOwned.put(sku, purchase);
                result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Success");
            } else {
                purchase = null;
                result = new IabResult(response, "Purchase failed");
            }
        }
        post(new Runnable() {
            @Override
            public void run() {
                mAsyncInProgress = false;
                if (!mDisposed) {
                    listener.onIabPurchaseFinished(result, purchase);
                }
            }
        });
    }

    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener)
            throws IabAsyncInProgressException {
        flagStartAsync();
        final IabResult result;
        synchronized (IabHelper.class) {
            if (sOwned.remove(purchase.getSku()) != null) {
                result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Success");
            } else {
                result = new IabResult(BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED, "Item not owned");
            }
        }
        post(new Runnable() {
            @Override
            public void run() {
                mAsyncInProgress = false;
                if (!mDisposed) {
                    listener.onConsumeFinished(purchase, result);
                }
            }
        });
    }

    public void queryInventoryAsync(QueryInventoryFinishedListener listener)
            throws IabAsyncInProgressException {
        queryInventoryAsync(false, null, null, listener);
    }

    /**
     * moreSubsSkus is ignored and subscriptions are never queried, unlike the helper; details are
     * looked up only for moreItemSkus.
     */
    public void queryInventoryAsync(boolean querySkuDetails, List<String> moreItemSkus,
            List<String> moreSubsSkus, final QueryInventoryFinishedListener listener)
            throws IabAsyncInProgressException {
        flagStartAsync();
        final Inventory inv = new Inventory();
        synchronized (IabHelper.class) {
            for (Purchase owned : sOwned.values()) {
                inv.addPurchase(owned);
            }
            if (querySkuDetails) {
                for (String sku : moreItemSkus) {
                    SkuDetails details = sCatalog.get(sku);
                    if (details != null) {
                        inv.addSkuDetails(details);
                    }
                }
            }
        }
        post(new Runnable() {
            @Override
            public void run() {
                mAsyncInProgress = false;
                if (!mDisposed) {
                    listener.onQueryInventoryFinished(
                            new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), inv);
                }
            }
        });
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // No purchase screen is ever opened, so no activity result belongs to this helper.
        return false;
    }

    private void flagStartAsync() throws IabAsyncInProgressException {
        if (mAsyncInProgress) {
            throw new IabAsyncInProgressException(
                    "Can't start async operation because another async operation is in progress.");
        }
        mAsyncInProgress = true;
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    private Purchase makePurchase(String sku, String developerPayload) {
        sOrderCounter++;
        String orderId = "GPA." + sOrderCounter;
        String json;
        try {
            JSONObject o = new JSONObject();
            o.put("orderId", orderId);
            o.put("packageName", mContext.getPackageName());
            o.put("productId", sku);
            o.put("purchaseTime", System.currentTimeMillis());
            o.put("developerPayload", developerPayload);
            o.put("purchaseToken", UUID.randomUUID().toString());
            json = o.toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        String signature;
        try {
            // The signature is a SHA-256 digest of the JSON, not a Google Play RSA signature, so
            // it would not verify against a public key.
            byte[] digest = MessageDigest.getInstance("SHA-256")
                    .digest(json.getBytes(Charset.forName("UTF-8")));
            signature = Base64.encodeToString(digest, Base64.NO_WRAP);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
        return new Purchase(sku, orderId, json, signature, developerPayload);
    }
}
