// Stand-in part of the Google Play billing helper (see IabHelper): a product's details, read from
// its JSON (productId, type, price, price_amount_micros, price_currency_code, title, description).
package com.welbetec.gaeagame.googlepay.googleinapp.util;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails {
    private final String mJson;
    private final String mSku;
    private final String mType;
    private final String mPrice;
    private final long mPriceAmountMicros;
    private final String mCurrency;
    private final String mTitle;
    private final String mDescription;

    SkuDetails(String json) throws JSONException {
        JSONObject o = new JSONObject(json);
        mJson = json;
        mSku = o.optString("productId");
        mType = o.optString("type");
        mPrice = o.optString("price");
        mPriceAmountMicros = o.optLong("price_amount_micros");
        mCurrency = o.optString("price_currency_code");
        mTitle = o.optString("title");
        mDescription = o.optString("description");
    }

    public String getJson() {
        return mJson;
    }

    public String getSku() {
        return mSku;
    }

    public String getType() {
        return mType;
    }

    public String getPrice() {
        return mPrice;
    }

    /** The price as an amount of the currency, e.g. 0.99. */
    public double getPriceAmount() {
        return mPriceAmountMicros / 1000000.0;
    }

    public String getCurrency() {
        return mCurrency;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getDescription() {
        return mDescription;
    }
}
