/*
 * Result of initialization: a message on success, or a code and message.
 */
package com.welbetec.gaeagame.base.android;

/**
 * 初始化回调
 */
public interface IGaeaInitCallbackListener {
    void onSuccess(String message);

    void onFail(int code, String message);
}
