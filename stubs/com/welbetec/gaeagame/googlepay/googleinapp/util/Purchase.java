// Stand-in part of the Google Play billing helper (see IabHelper): a purchase, read from the purchase
// JSON (orderId, packageName, productId, purchaseTime, purchaseState, developerPayload, purchaseToken)
// with the store's signature beside it.
package com.welbetec.gaeagame.googlepay.googleinapp.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses the purchase JSON once at construction, throwing JSONException if it is malformed; absent
 * fields become empty strings or zero. Only order id, payload and stored JSON can change later, so
 * getOriginalJson may drift from parsed fields.
 */
public class Purchase {
    private final String mItemType;
    private String mOrderId;
    private final String mPackageName;
    private final String mSku;
    private final long mPurchaseTime;
    private final int mPurchaseState;
    private String mDeveloperPayload;
    private final String mToken;
    private String mOriginalJson;
    private final String mSignature;

    public Purchase(String itemType, String jsonPurchaseInfo, String signature) throws JSONException {
        JSONObject o = new JSONObject(jsonPurchaseInfo);
        mItemType = itemType;
        mOrderId = o.optString("orderId");
        mPackageName = o.optString("packageName");
        mSku = o.optString("productId");
        mPurchaseTime = o.optLong("purchaseTime");
        mPurchaseState = o.optInt("purchaseState");
        mDeveloperPayload = o.optString("developerPayload");
        mToken = o.optString("purchaseToken");
        mOriginalJson = jsonPurchaseInfo;
        mSignature = signature;
    }

    public String getItemType() {
        return mItemType;
    }

    public String getOrderId() {
        return mOrderId;
    }

    public void setOrderId(String orderId) {
        mOrderId = orderId;
    }

    public String getPackageName() {
        return mPackageName;
    }

    public String getSku() {
        return mSku;
    }

    public long getPurchaseTime() {
        return mPurchaseTime;
    }

    public int getPurchaseState() {
        return mPurchaseState;
    }

    public String getDeveloperPayload() {
        return mDeveloperPayload;
    }

    public void setDeveloperPayload(String developerPayload) {
        mDeveloperPayload = developerPayload;
    }

    public String getToken() {
        return mToken;
    }

    public String getOriginalJson() {
        return mOriginalJson;
    }

    public void setOriginalJson(String originalJson) {
        mOriginalJson = originalJson;
    }

    public String getSignature() {
        return mSignature;
    }
}
