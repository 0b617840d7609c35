// Stand-in for the Google Play billing client (no billing service is rebuilt). It answers unpaid: the
// store knows no products and the player owns no purchases, and a launched purchase comes back
// unpaid, unless a test's own call changes that. The store is shared by every helper, as Play is.
// Asynchronous calls deliver their listener on the main looper.
// The purchase flow: launchPurchaseFlow records the pending purchase (product and developer payload)
// and starts an Intent with the action "com.welbetec.gaeagame.googlepay.googleinapp.util.BUY" (extra
// "productId"; no Activity answers it) for result with the caller's request code. The host delivers
// the result to the caller, which hands it to handleActivityResult: a result other than RESULT_OK is
// the user's cancel (-1005); RESULT_OK gives the purchase if it was paid, else an unpaid failure (6).
// A product not sold is refused (4), one owned and not consumed too (7); consuming what the player
// does not own fails (8). Purchases carry an empty signature: the stand-in signs nothing.
// Test-only entry points (never called from main code, GameHost or settings):
//   addProduct(sku, title, description, price, currency)  the store sells the product ("0.99", "USD")
//   own(purchase)   the player owns this purchase (not yet consumed)
//   payPending()    pays the pending purchase: the player owns it; returns the result data the buy
//                   screen gives back (INAPP_PURCHASE_DATA, INAPP_DATA_SIGNATURE, RESPONSE_CODE)
//   reset()         empties the store: no products, no owned or pending purchase
package com.welbetec.gaeagame.googlepay.googleinapp.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class IabHelper {
    private static final String TAG = "IabHelper";
    static final int BILLING_RESPONSE_RESULT_OK = 0;
    static final int BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE = 4;
    static final int BILLING_RESPONSE_RESULT_ERROR = 6;
    static final int BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED = 7;
    static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;
    static final int IABHELPER_USER_CANCELLED = -1005;
    static final String ITEM_TYPE_INAPP = "inapp";

    // The store: products by id, owned purchases by product id, and the purchase waiting for payment
    private static final Map<String, SkuDetails> sProducts = new LinkedHashMap<>();
    private static final Map<String, Purchase> sOwned = new LinkedHashMap<>();
    private static String sPendingSku;
    private static String sPendingPayload;
    private static String sPendingPackage;
    private static Purchase sPaid;
    private static int sOrders;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private boolean mDebugLog;
    private boolean mDisposed;
    private String mAsyncOperation;
    private int mRequestCode;
    private OnIabPurchaseFinishedListener mPurchaseListener;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    /**
     * The context and public key are ignored; Google's helper keeps the key to verify purchase
     * signatures.
     */
    public IabHelper(Context context, String base64PublicKey) {
    }

    public void enableDebugLogging(boolean enable) {
        mDebugLog = enable;
    }

    public void startSetup(final OnIabSetupFinishedListener listener) {
        logDebug("startSetup");
        deliver(() -> listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful.")));
    }

    /** The ids of the products the store sells. */
    public List<String> getItemsList() {
        return new ArrayList<>(sProducts.keySet());
    }

    public void flagEndAsync() {
        mAsyncOperation = null;
    }

    public void launchPurchaseFlow(Activity act, String sku, int requestCode,
                                   final OnIabPurchaseFinishedListener listener, String extraData) {
        flagStartAsync("launchPurchaseFlow");
        logDebug("launchPurchaseFlow " + sku + ", payload " + extraData);
        final IabResult refused = !sProducts.containsKey(sku)
                ? new IabResult(BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE, "Item unavailable: " + sku)
                : sOwned.containsKey(sku) ? new IabResult(BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED, "Item already owned: " + sku) : null;
        if (refused != null) {
            flagEndAsync();
            deliver(() -> listener.onIabPurchaseFinished(refused, null));
            return;
        }
        sPendingSku = sku;
        sPendingPayload = extraData;
        sPendingPackage = act.getPackageName();
        sPaid = null;
        mRequestCode = requestCode;
        mPurchaseListener = listener;
        act.startActivityForResult(new Intent("com.welbetec.gaeagame.googlepay.googleinapp.util.BUY")
                .putExtra("productId", sku), requestCode);
    }

    /** Ends the purchase flow this helper launched; false if the result is not its own. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != mRequestCode || mPurchaseListener == null) return false;
        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        mPurchaseListener = null;
        Purchase paid = sPaid;
        sPendingSku = null;
        sPaid = null;
        flagEndAsync();
        logDebug("handleActivityResult " + resultCode + ", paid " + (paid != null));
        // The result Intent goes unread, and every code but RESULT_OK counts as a cancel. Google's
        // helper reads the purchase from the Intent and gives a missing Intent or an unknown code
        // an error of its own.
        if (resultCode != Activity.RESULT_OK) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED, "User cancelled."), null);
        } else if (paid == null) {
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_ERROR, "Purchase not paid."), null);
        } else {
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), paid);
        }
        return true;
    }

    public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreSkus,
                                    final QueryInventoryFinishedListener listener) {
        flagStartAsync("queryInventory");
        logDebug("queryInventory " + moreSkus);
        deliver(() -> {
            flagEndAsync();
            Inventory inv = new Inventory();
            inv.mPurchaseMap.putAll(sOwned);
            // Details come only for moreSkus; Google's helper also fetches them for every owned
            // product.
            if (querySkuDetails && moreSkus != null) {
                for (String sku : moreSkus) {
                    if (sProducts.containsKey(sku)) inv.mSkuMap.put(sku, sProducts.get(sku));
                }
            }
            listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), inv);
        });
    }

    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
        flagStartAsync("consume");
        logDebug("consume " + purchase.getSku());
        deliver(() -> {
            flagEndAsync();
            Purchase owned = sOwned.get(purchase.getSku());
            if (owned != null && owned.getToken().equals(purchase.getToken())) {
                sOwned.remove(purchase.getSku());
                listener.onConsumeFinished(purchase, new IabResult(BILLING_RESPONSE_RESULT_OK, "Consumed " + purchase.getSku()));
            } else {
                listener.onConsumeFinished(purchase, new IabResult(BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED, "Item not owned: " + purchase.getSku()));
            }
        });
    }

    public void dispose() {
        logDebug("dispose");
        mDisposed = true;
        mPurchaseListener = null;
    }

    // Test-only: the store sells this product at this price (an amount such as "0.99") and currency.
    public static void addProduct(String sku, String title, String description, String price, String currency) {
        try {
            JSONObject o = new JSONObject().put("productId", sku).put("type", ITEM_TYPE_INAPP)
                    .put("price", currency + " " + price)
                    .put("price_amount_micros", new BigDecimal(price).movePointRight(6).longValueExact())
                    .put("price_currency_code", currency).put("title", title).put("description", description);
            sProducts.put(sku, new SkuDetails(o.toString()));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    // Test-only: the player owns this purchase, not yet consumed.
    public static void own(Purchase purchase) {
        sOwned.put(purchase.getSku(), purchase);
    }

    // Test-only: pays the pending purchase; the player owns it. Returns the buy screen's result data.
    public static Intent payPending() {
        if (sPendingSku == null) throw new IllegalStateException("No purchase is pending");
        try {
            String json = new JSONObject().put("orderId", "GPA.STANDIN-" + (++sOrders))
                    .put("packageName", sPendingPackage).put("productId", sPendingSku)
                    .put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0)
                    .put("developerPayload", sPendingPayload)
                    .put("purchaseToken", UUID.randomUUID().toString()).toString();
            sPaid = new Purchase(ITEM_TYPE_INAPP, json, "");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        own(sPaid);
        return new Intent().putExtra("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK)
                .putExtra("INAPP_PURCHASE_DATA", sPaid.getOriginalJson())
                .putExtra("INAPP_DATA_SIGNATURE", sPaid.getSignature());
    }

    // Test-only: empties the store.
    public static void reset() {
        sProducts.clear();
        sOwned.clear();
        sPendingSku = null;
        sPaid = null;
    }

    private void flagStartAsync(String operation) {
        if (mAsyncOperation != null) {
            throw new IllegalStateException(operation + " started while " + mAsyncOperation + " is running");
        }
        mAsyncOperation = operation;
    }

    /** Posts a listener call to the main looper; a disposed helper calls no listener. */
    private void deliver(final Runnable call) {
        mHandler.post(() -> {
            // After dispose, listeners are dropped silently; Google's helper throws
            // IllegalStateException instead.
            if (!mDisposed) call.run();
        });
    }

    private void logDebug(String msg) {
        if (mDebugLog) Log.d(TAG, msg);
    }
}
