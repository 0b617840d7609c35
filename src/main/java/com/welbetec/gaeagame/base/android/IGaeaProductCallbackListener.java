/*
 * Product info arrives as one string; failures give a code and message.
 */
package com.welbetec.gaeagame.base.android;

/**
 * 商品信息回调
 */
public interface IGaeaProductCallbackListener {
    void onSuccess(String products);

    void onError(int code, String message);
}
