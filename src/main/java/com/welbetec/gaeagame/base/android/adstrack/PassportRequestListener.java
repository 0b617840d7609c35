/*
 * Handles the reply to the passport init request. A successful reply whose data is a JSONObject
 * goes to GaeaConfig.setConfigurationParameters, and that call's boolean result decides whether
 * the optional listener hears success or failure. Any other reply is reported as a failure. A
 * thrown exception instead re-runs PassportRequest.init with the same listener, and the attempts
 * are counted in the shared PassportRequest.initFailures counter.
 */
package com.welbetec.gaeagame.base.android.adstrack;

import com.welbetec.gaeagame.base.android.GaeaConfig;
import com.welbetec.gaeagame.base.android.IGaeaInitCallbackListener;
import com.welbetec.gaeagame.base.android.utils.GaeaGameGataUtil;
import com.welbetec.gaeagame.base.android.utils.GaeaGameStringUtil;
import com.welbetec.gaeagame.lib.http.GaeaResponse;
import com.welbetec.gaeagame.lib.http.IResultListener;
import com.welbetec.gaeagame.lib.log.GaeaLog;

import org.json.JSONObject;

final class PassportRequestListener implements IResultListener {
    /**
     * May be null. Every callback below checks it first, so with no listener the outcome is simply
     * not reported.
     */
    final IGaeaInitCallbackListener callbackListener;

    PassportRequestListener(IGaeaInitCallbackListener listener) {
        this.callbackListener = listener;
    }

    @Override
    public void onComplete(GaeaResponse response) {
        if (response.getSuccess()) {
            Object data = response.getData();
            GaeaLog.i("PassportRequest", response.getResponseString());
            // instanceof already rejects null, so a successful reply with missing or non-object
            // data falls to the failure branch with code -1.
            if ((data != null) && ((data instanceof JSONObject))) {
                GaeaLog.i("PassportRequest", response.getData().toString());
                if (GaeaConfig.setConfigurationParameters((JSONObject) response.getData())) {
                    if (this.callbackListener != null) {
                        this.callbackListener.onSuccess("Init Success");
                    }
                } else {
                    if (this.callbackListener != null) {
                        this.callbackListener.onFail(-1, "Init Failure");
                    }
                    GaeaConfig.setConfigurationParameters();
                }
            } else if (this.callbackListener != null) {
                this.callbackListener.onFail(-1, "Init Failure");
            }
        } else if (this.callbackListener != null) {
            // A server-side failure forwards the response's own code and message unchanged.
            this.callbackListener.onFail(response.getCode(), response.getMessageCN());
        }
    }

    @Override
    public void onException(Exception e) {
        // Retry init a few times with the same listener; once the last retry has failed, check the
        // network status, and the listener, if there is one, hears the failure.
        int initTimes = PassportRequest.initFailures.getAndIncrement();
        GaeaLog.d("PassportRequest", "initTimes: " + initTimes);
        // getAndIncrement returns the count before incrementing, so the values 0 through 3 retry.
        // Starting from zero, the first four exceptions retry and the fifth gives up.
        if (initTimes <= 3) {
            PassportRequest.init(this.callbackListener);
        } else {
            GaeaGameGataUtil.checkNetworkStatus();
            if (this.callbackListener != null)
                this.callbackListener.onFail(-1, GaeaGameStringUtil.resIdtoString("network_error"));
        }
    }
}
