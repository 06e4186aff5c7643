/*
 * Connects the game to Google Play in-app billing through IabHelper. registerIab builds the helper
 * when Play services is present, then the class launches purchases, consumes them and caches
 * product details as a plist file. Purchases are consumed at once, or, when serverVerification is
 * true, kept in currentPurchase and sent as a "|||"-joined string to
 * FFUtilsGoogle.requestServerValidation, then consumed only when finishTransaction is called
 * later. All shared state is static, so registerIab must run first: purchaseItem, refreshIabInfo
 * and retryPurchase do nothing while iabHelper is null. Purchase results come back only through
 * onActivityResult, which the host must forward.
 */
package com.fenvabex.utils.ff;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Base64;
import android.util.Log;

import com.android.iab.IabBroadcastReceiver;
import com.android.iab.IabHelper;
import com.android.iab.IabResult;
import com.android.iab.Inventory;
import com.android.iab.Purchase;
import com.android.iab.SkuDetails;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.fenvabex.utils.ff.google.R;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import wj.utils.WJUtils;

/**
 * Implements the broadcast listener so the IabBroadcastReceiver created after a successful setup
 * can call receivedBroadcast on this instance.
 */
public class FFGoogleIabUtils implements IabBroadcastReceiver.IabBroadcastListener {
    private static final String LOG_TAG = "GAME_GP_IAB";

    /**
     * Together with IAP_FILE_NAME this forms the cache path under the app's files directory,
     * giving filesDir + "/store/productInfo.plist".
     */
    private static String IAP_FOLDER_PATH = "store";
    private static String IAP_FILE_NAME = "productInfo.plist";
    /**
     * Selects between the two purchase flows: true defers consumption until finishTransaction,
     * false consumes straight after a successful purchase.
     */
    private static boolean serverVerification = true;
    private static Activity targetActivity = null;
    private static FFUtilsGoogle utils = null;
    /**
     * Holds the purchase awaiting server validation; it is set by the purchase and retry listeners
     * and cleared by the consume listener in server mode.
     */
    private static Purchase currentPurchase = null;

    /**
     * Request code handed to launchPurchaseFlow; IabHelper matches it when onActivityResult
     * forwards the billing activity's result.
     */
    private static final int RC_REQUEST = 10201;

    private static IabHelper iabHelper;

    public static void setServerVerification(boolean serverVerification) {
        FFGoogleIabUtils.serverVerification = serverVerification;
    }

    // Listener that's called when we finish querying the items and subscriptions we own
    public IabHelper.QueryInventoryFinishedListener mInfoSyncListener = new IabHelper.QueryInventoryFinishedListener() {
        // Runs after refreshIabInfo's query. It maps each SKU the inventory reports to its details
        // and rewrites the plist cache from that map.
        public void onQueryInventoryFinished(IabResult result, Inventory inv) {
            Log.d(LOG_TAG, "Query Inventory in IAB Info Sync finished.");

            // The helper is null after unRegisterIab, so a query that completes after disposal is
            // dropped here.
            if (iabHelper == null) return;
            // Is it a failure?
            if (result.isFailure()) {
                Log.e(LOG_TAG, "IAB Failed to query inventory: " + result);
                return;
            }

            List<String> skuList = inv.getAllSku();
            Map<String, SkuDetails> detailMap = new HashMap<String, SkuDetails>();

            for (String sku : skuList) {
                detailMap.put(sku, inv.getSkuDetails(sku));
            }

            // Product info is cached as a plist in the app's files directory
            String iapCacheFile = targetActivity.getFilesDir().getAbsolutePath() + "/" + IAP_FOLDER_PATH + "/" + IAP_FILE_NAME;
            // The boolean result is ignored; a write failure only prints a stack trace and leaves
            // the old cache as it was.
            printIabInfo(iapCacheFile, detailMap);
        }
    };

    // Receives broadcast notifications when purchases change
    IabBroadcastReceiver mBroadcastReceiver;

    public void registerIab(Activity targetActivity, FFUtilsGoogle utils) {
        FFGoogleIabUtils.targetActivity = targetActivity;
        FFGoogleIabUtils.utils = utils;

        if (isGooglePlayServiceAvailable(targetActivity)) {
            // The key is read from manifest meta-data; when it is missing or empty an alert is
            // shown and iabHelper stays null, so every later billing call has no effect.
            String base64PublicKey = WJUtils.getMetaData("GOOGLE_IAB_SIGNATURE_BASE64");
            if (base64PublicKey == null || base64PublicKey.length() == 0) {
                WJUtils.alert("GooglePlay IAB", "Please set GooglePlay IAB Base64 Public Key in AndroidManifext.xml.");
            } else {
                // The helper is assigned before setup completes, so purchase and query calls made
                // in that window reach a helper that is not yet ready.
                iabHelper = new IabHelper(targetActivity, base64PublicKey);
                iabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                    @Override
                    public void onIabSetupFinished(IabResult result) {
                        if (result.isSuccess()) {
                            // Re-checked because unRegisterIab may have disposed the helper while
                            // setup was still pending.
                            if (iabHelper != null) {
                                // Register for broadcast messages about updated purchases once IabHelper is set up.
                                mBroadcastReceiver = new IabBroadcastReceiver(FFGoogleIabUtils.this);
                                IntentFilter broadcastFilter = new IntentFilter(IabBroadcastReceiver.ACTION);
                                // This registration on the activity is undone only in
                                // unRegisterIab.
                                FFGoogleIabUtils.targetActivity.registerReceiver(mBroadcastReceiver, broadcastFilter);

                                Log.d(LOG_TAG, "Google IAB Helper Setup Success.");
                            }
                        } else {
                            Log.d(LOG_TAG, "Google IAB Helper Setup Fails.");
                            // A failed setup disposes the helper, which leaves billing disabled
                            // for the rest of this registration.
                            unRegisterIab();
                        }
                    }
                });
            }
        }
    }

    /**
     * disposeWhenFinished lets any running async operation end before the helper is released.
     * targetActivity is cleared only when a receiver had been registered.
     */
    public void unRegisterIab() {
        if (iabHelper != null) {
            iabHelper.disposeWhenFinished();
            iabHelper = null;
        }

        if (mBroadcastReceiver != null && targetActivity != null) {
            targetActivity.unregisterReceiver(mBroadcastReceiver);
            mBroadcastReceiver = null;
            targetActivity = null;
        }
    }

    public void refreshIabInfo(String param) {
        if (iabHelper != null) {
            // Expects SKUs joined by "||", so "gems||coins" gives [gems, coins]; an empty param
            // gives a single empty SKU.
            String[] skuList = param.split("\\|\\|");
            try {
                ArrayList<String> moreItemList = new ArrayList<String>(Arrays.asList(skuList));
                ArrayList<String> moreSubsSkus = new ArrayList<String>();
                // The true flag asks for SKU details as well as ownership; the subscription list
                // is left empty, so only in-app items are queried.
                iabHelper.queryInventoryAsync(true, moreItemList, moreSubsSkus, mInfoSyncListener);
            } catch (IabHelper.IabAsyncInProgressException e1) {
                e1.printStackTrace();
            } catch (IllegalStateException e) {
            }
        }
    }

    // Called when consumption is complete
    private IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            Log.d(LOG_TAG, "Consumption finished. Purchase: " + purchase + ", result: " + result);

            // In server mode the game is not notified here; currentPurchase is cleared whether
            // consumption succeeded or failed.
            if(serverVerification){
                // Server verification flow: just clear the cached purchase.
                currentPurchase = null;
                return;
            }

            // if we were disposed of in the meantime, quit.
            if (iabHelper == null) return;

            if (result.isSuccess()) {
                Log.d(LOG_TAG, "IAB Success Comsuption. Send Success Result to Game Logic.");
                // Success is reported twice, once through the interface object and once through
                // the static WJUtils entry, both with the SKU only.
                WJUtils.getInstance().getInterface().iapSuccess(purchase.getSku());
                WJUtils.iapSuccess(purchase.getSku());
            } else {
                Log.e(LOG_TAG, "IAB Failed in Comsuption.");
            }
            Log.d(LOG_TAG, "IAB End consumption flow.");
        }
    };

    // Called when purchase flow is complete
    private IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        // Receives the result of launchPurchaseFlow. It either alerts on failure, hands the
        // purchase to the server, or consumes it directly.
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            Log.d(LOG_TAG, "Purchase finished: " + result + ", purchase: " + purchase);

            // if we were disposed of in the meantime, quit.
            if (iabHelper == null) return;

            if (result.isFailure()) {
                Log.d(LOG_TAG, "Google IAB Error Purchasing: " + result);

                // Response 7: the item is already owned, so ask the user to retry
                if (result.getResponse() == IabHelper.BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED) {
                    // For the already-owned response the game can call retryPurchase, which finds
                    // the unconsumed item and runs it through the normal flow.
                    String failTitle = targetActivity.getString(R.string.purchase_fail_title);
                    String failMsg = targetActivity.getString(R.string.purchase_retry_msg);
                    WJUtils.alert(failTitle, failMsg);
                } else {
                    String failTitle = targetActivity.getString(R.string.purchase_fail_title);
                    String failMsg = targetActivity.getString(R.string.purchase_fail_msg);
                    WJUtils.alert(failTitle, failMsg);
                }
                return;
            }

            // verifyDeveloperPayload returns true for every purchase, so the flow always continues
            // past this check.
            if (!verifyDeveloperPayload(purchase)) {
                Log.d(LOG_TAG, "Google IAB Error purchasing. Authenticity verification failed.");
                return;
            }

            Log.d(LOG_TAG, "Google IAB Purchase successful. ");

            if (serverVerification) {
                //-- cached current purchase, send info to game logic
                currentPurchase = purchase;

                // Builds "sku|||orderId|||receipt|||signature|||payload|||0", where receipt is the
                // purchase JSON in single-line Base64 and the final 0 marks a fresh purchase; the
                // retry listener sends 1 instead.
                StringBuffer sb = new StringBuffer();
                sb.append(purchase.getSku()).append("|||");
                sb.append(purchase.getOrderId()).append("|||");
                sb.append(Base64.encodeToString(purchase.getOriginalJson().getBytes(), Base64.NO_WRAP).trim()).append("|||");
                sb.append(purchase.getSignature()).append("|||");
                sb.append(purchase.getDeveloperPayload()).append("|||");
                sb.append("0");
                // The item stays owned and unconsumed until the game calls finishTransaction after
                // its server replies.
                utils.requestServerValidation(sb.toString());

                Log.d(LOG_TAG, "With Server Verfication, Send Purchase Info to Game Logic.");
            } else {
                Log.d(LOG_TAG, "Without Server Verification. Consume the Item Directly.");

                try {
                    // If another async operation is running, the purchase is not consumed here; it
                    // stays owned, and retryPurchase can pick it up later.
                    iabHelper.consumeAsync(purchase, mConsumeFinishedListener);
                } catch (IabHelper.IabAsyncInProgressException e) {
                    Log.d(LOG_TAG, "Google IAB Async Consuming in Progress.");
                }
            }
        }
    };

    /**
     * Returns true only when a helper exists and claims the result; FFUtilsGoogle passes results
     * on to its parent class when this returns false.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        boolean result = false;
        Log.d(LOG_TAG, "IabUtils onActivityResult(" + requestCode + "," + resultCode + "," + data);
        if (iabHelper != null && iabHelper.handleActivityResult(requestCode, resultCode, data)) {
            Log.d(LOG_TAG, "onActivityResult handled by IABHelper.");
            result = true;
        }
        return result;
    }

    public void purchaseItem(String param) {
        if (iabHelper != null) {
            String sku, playload = "";

            if(serverVerification) {
                // In server mode the param must be "sku|||payload", such as "gems100|||u42" giving
                // sku gems100 and payload u42; index 1 is read, so the separator is required.
                String[] paramArray = param.split("\\|\\|\\|");
                sku = paramArray[0];
                playload = paramArray[1];
            } else {
                sku = param;
            }

            // Split never yields null, so this check stops only an empty SKU.
            if(sku == null || sku.length() == 0) return;

            try {

                Log.d(LOG_TAG, "Purchase Request Parameter - SKU : "+sku+", User Playload : " + playload);

                // Outside server mode the developer payload sent is the empty string.
                iabHelper.launchPurchaseFlow(targetActivity, sku, RC_REQUEST, mPurchaseFinishedListener, playload);
            } catch (IabHelper.IabAsyncInProgressException e) {
                Log.d(LOG_TAG, "Error launching purchase flow. Another async operation in progress.");
            }
        }
    }

    // Called when the inventory query for a purchase retry is complete
    private IabHelper.QueryInventoryFinishedListener mPurchaseRetryListener = new IabHelper.QueryInventoryFinishedListener() {
        // Handles retryPurchase's query. Only the first owned SKU is processed per call, so any
        // other owned items wait for further retries.
        public void onQueryInventoryFinished(IabResult result, Inventory inventory)  {
            Log.d(LOG_TAG, "Purchase Retry Query inventory finished.");

            if (null == iabHelper)
                return;
            // Is it a failure?
            if (result.isFailure()) {
                Log.e(LOG_TAG, "IAB Failed to query inventory: " + result);
                return;
            }

            List<String> ownedSkuList = inventory.getAllOwnedSkus();
            if(ownedSkuList.size() > 0) {
                Purchase purchase = inventory.getPurchase(ownedSkuList.get(0));

                if(serverVerification) {
                    //-- cached current purchase, send info to game logic
                    currentPurchase = purchase;

                    StringBuffer sb = new StringBuffer();
                    sb.append(purchase.getSku()).append("|||");
                    sb.append(purchase.getOrderId()).append("|||");
                    sb.append(Base64.encodeToString(purchase.getOriginalJson().getBytes(), Base64.NO_WRAP).trim()).append("|||");
                    sb.append(purchase.getSignature()).append("|||");
                    sb.append(purchase.getDeveloperPayload()).append("|||");
                    // The trailing 1 tells the game this validation request comes from a retry,
                    // not from a fresh purchase.
                    sb.append("1");
                    utils.requestServerValidation(sb.toString());
                    Log.d(LOG_TAG, "Purchase Retry - With Server Verfication, Send Purchase Info to Game Logic.");
                } else {
                    Log.d(LOG_TAG, "Purchase Retry - Without Server Verification. Consume the Item Directly.");
                    try {
                        iabHelper.consumeAsync(purchase, mConsumeFinishedListener);
                    } catch (IabHelper.IabAsyncInProgressException e) {
                        Log.d(LOG_TAG, "Google IAB Async Consuming in Progress.");
                    }
                }
            }
        }
    };


    /**
     * Retries the first owned purchase that has not been consumed yet.
     */
    public void retryPurchase() {
        if (iabHelper != null) {
            try{
                // Queries ownership only, without SKU details, because the retry listener only
                // needs owned purchases.
                iabHelper.queryInventoryAsync(mPurchaseRetryListener);
            } catch (IabHelper.IabAsyncInProgressException e) {
                Log.e(LOG_TAG, "Iab Query Inventory in Progtess.");
            }
        }
    }

    /**
     * Overwrites the cache file (append is false) with a plist array holding one dict per SKU, in
     * HashMap iteration order, which is not fixed.
     */
    private boolean printIabInfo(String iapFile, Map<String, SkuDetails> detailMap) {
        boolean success = false;

        try {
            // The mkdirs result is not checked; if the directory cannot be created, the FileWriter
            // throws an IOException that is caught below.
            new File(iapFile).getParentFile().mkdirs();
            FileWriter fw = new FileWriter(iapFile, false);
            BufferedWriter bw = new BufferedWriter(fw);
            bw.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
            bw.write("<!DOCTYPE plist PUBLIC \"-//Apple//DTD PLIST 1.0//EN\" \"http://www.apple.com/DTDs/PropertyList-1.0.dtd\">\n");
            bw.write("<plist version=\"1.0\">\n");
            bw.write("<array>\n");

            for (String sku : detailMap.keySet()) {
                SkuDetails detail = detailMap.get(sku);

                StringBuilder buffer = new StringBuilder();
                buffer.append("\t<dict>\n");
                buffer.append("\t\t<key>productName</key>\n");
                buffer.append("\t\t<string>").append(escapeXml(detail.getTitle())).append("</string>\n");
                buffer.append("\t\t<key>productID</key>\n");
                buffer.append("\t\t<string>").append(escapeXml(sku)).append("</string>\n");
                buffer.append("\t\t<key>productDescription</key>\n");
                buffer.append("\t\t<string>").append(escapeXml(detail.getDescription())).append("</string>\n");
                buffer.append("\t\t<key>productPrice</key>\n");
                // Converts micros to units as a float, so 990000 micros is written as 0.99.
                buffer.append("\t\t<string>").append((detail.getPriceAmountMicros() / 1000000f)).append("</string>\n");
                buffer.append("\t\t<key>productLocalizedPrice</key>\n");
                buffer.append("\t\t<string>").append(escapeXml(detail.getPrice())).append("</string>\n");
                buffer.append("\t\t<key>productCurrencyCode</key>\n");
                buffer.append("\t\t<string>").append(escapeXml(detail.getPriceCurrencyCode())).append("</string>\n");
                buffer.append("\t</dict>\n");
                bw.write(buffer.toString());
            }

            bw.write("</array>\n");
            bw.write("</plist>");

            // Closing the BufferedWriter flushes the buffered text and closes the underlying
            // FileWriter.
            bw.close();

            success = true;
        } catch (IOException e) {
            e.printStackTrace();
        }

        return success;
    }

    // Escapes XML markup characters so store texts cannot break the plist
    private static String escapeXml(String value) {
        // String.valueOf turns null into the text "null". Ampersands are replaced first so the new
        // entities are not escaped again: "A&B<C>" becomes "A&amp;B&lt;C&gt;".
        return String.valueOf(value).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /**
     * The param is not used; the cached purchase is consumed, and in server mode the consume
     * listener then clears it.
     */
    public void finishTransaction(String param) {
        if(currentPurchase == null) {
            Log.e(LOG_TAG, "Empty Cached Purchase when try to consume current purchase.");
            return;
        }

        try {
            iabHelper.consumeAsync(currentPurchase, mConsumeFinishedListener);
        } catch (IabHelper.IabAsyncInProgressException e) {
            Log.d(LOG_TAG, "Google IaB Async Consuming in Progress");
        }
    }

    /**
     * Only logs the payload and returns true; no comparison against the payload sent in
     * purchaseItem is made.
     */
    private boolean verifyDeveloperPayload(Purchase p) {
        String payload = p.getDeveloperPayload();
        Log.d(LOG_TAG, "User Payload : " + payload);
        return true;
    }

    @Override
    public void receivedBroadcast() {
        // Received a broadcast notification that the inventory of items has changed
        Log.d(LOG_TAG, "Received broadcast notification.");
    }

    /**
     * Returns true only for ConnectionResult.SUCCESS; any other status makes registerIab skip
     * billing setup without an alert.
     */
    public boolean isGooglePlayServiceAvailable(Context context){
        GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = googleApiAvailability.isGooglePlayServicesAvailable(context);
        if (resultCode == ConnectionResult.SUCCESS) {
            return true;
        }
        else {
            return false;
        }
    }

}
