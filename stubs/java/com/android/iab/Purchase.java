// Stand-in for the in-app billing helper's record of one owned purchase.
package com.android.iab;

public class Purchase {
    private final String mSku;
    private final String mOrderId;
    private final String mOriginalJson;
    private final String mSignature;
    private final String mDeveloperPayload;

    /**
     * Fields are passed in directly, unlike the helper's Purchase, which parses them from the
     * purchase JSON and also keeps the item type.
     */
    public Purchase(String sku, String orderId, String originalJson, String signature,
            String developerPayload) {
        mSku = sku;
        mOrderId = orderId;
        mOriginalJson = originalJson;
        mSignature = signature;
        mDeveloperPayload = developerPayload;
    }

    public String getSku() {
        return mSku;
    }

    public String getOrderId() {
        return mOrderId;
    }

    public String getOriginalJson() {
        return mOriginalJson;
    }

    public String getSignature() {
        return mSignature;
    }

    public String getDeveloperPayload() {
        return mDeveloperPayload;
    }

    @Override
    public String toString() {
        return "Purchase(" + mSku + ":" + mOrderId + ")";
    }
}
