/*
 * Payment outcome: an order id, a cancel message, or an error code and message.
 */
package com.welbetec.gaeagame.base.android;

/**
 * 支付回调
 */
public interface IGaeaPayCallbackListener {
    void onSuccess(String orderId);

    void onCancel(String message);

    void onError(int code, String message);
}
