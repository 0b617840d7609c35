package com.welbetec.gaeagame.lib.http;

/**
 * 普通 HTTP 请求回调: 应答原文, 或网络异常
 */
public interface IHttpResultListener {
    /**
     * Receives the raw body; callers parse it themselves.
     */
    void onComplete(String response);

    void onError(Exception e);
}
