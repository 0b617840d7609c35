package com.welbetec.gaeagame.gaeapay;

import android.app.Activity;
import android.content.Context;

import com.welbetec.gaeagame.base.android.IGaeaPayCallbackListener;
import com.welbetec.gaeagame.gaeapay.model.GaeaGamePayInfo;
import com.welbetec.gaeagame.lib.http.GaeaResponse;
import com.welbetec.gaeagame.lib.http.IResultListener;
import com.welbetec.gaeagame.lib.log.GaeaLog;

import org.json.JSONObject;

/**
 * The good-info answer of gaeaPay when PAY_CHANNEL names no single channel: the server names the
 * product's pay channel and the purchase starts on it; the only channel module in this build is
 * google. Server and network errors reach the game's listener.
 */
class GaeaGamePay$1 implements IResultListener {
    final GaeaGamePayInfo gameOrderInfo;
    final Context mContext;
    final IGaeaPayCallbackListener payCallbackListener;

    GaeaGamePay$1(GaeaGamePayInfo gameOrderInfo, Context mContext, IGaeaPayCallbackListener payCallbackListener) {
        this.gameOrderInfo = gameOrderInfo;
        this.mContext = mContext;
        this.payCallbackListener = payCallbackListener;
    }

    public void onComplete(GaeaResponse response) {
        GaeaLog.i("GaeaGamePay", "gaeaGetGoodInfo " + response.getResponseString());
        if (response.getCode() != 0) {
            this.payCallbackListener.onError(response.getCode(), response.getMessageCN());
            return;
        }
        try {
            String channel = ((JSONObject) response.getData()).getString("payChannel");
            if (!GaeaGamePayConstant.CHANNEL_GOOGLEPAY_NAME.equals(channel)) {
                this.payCallbackListener.onError(-1, "pay channel not supported: " + channel);
                return;
            }
            this.gameOrderInfo.setPayChannel(channel);
            Class<?> cl = Class.forName("com.welbetec.gaeagame.googlepay.GaeaGoogleInAppPurchaseV3");
            Object obj = cl.getConstructor(new Class[]{Activity.class, String.class}).newInstance(new Object[]{(Activity) this.mContext, channel});
            cl.getMethod("startPurCharse", new Class[]{GaeaGamePayInfo.class}).invoke(obj, new Object[]{this.gameOrderInfo});
        } catch (Exception e) {
            e.printStackTrace();
            this.payCallbackListener.onError(-1, e.getMessage());
        }
    }

    public void onException(Exception e) {
        this.payCallbackListener.onError(-1, e.getMessage());
    }
}
