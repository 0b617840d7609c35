/*
 * Share outcome: success and cancel carry a message, and errors add a code.
 */
package com.welbetec.gaeagame.base.android;

/**
 * 分享回调
 */
public interface IGaeaShareCallbackListener {
    void onSuccess(String message);

    void onCancel(String message);

    void onError(int code, String message);
}
