package com.welbetec.gaeagame.lib.http;

/**
 * Passport 接口回调: 服务器应答, 或网络异常
 */
public interface IResultListener {
    void onComplete(GaeaResponse response);

    /**
     * Non-zero server codes still arrive through onComplete, so check getCode there.
     */
    void onException(Exception e);
}
