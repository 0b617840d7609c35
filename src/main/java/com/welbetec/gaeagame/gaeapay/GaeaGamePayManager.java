/*
 * Builds signed POST requests to the passport server, one to create an order and one to look up a
 * product. Order creation gathers the login token, game id, the purchase fields from
 * GaeaGamePayInfo and the device id. It then turns the asynchronous reply into onSuccess or onFail
 * on the caller's listener. The product lookup hands the raw reply straight to the caller's
 * IResultListener.
 */
package com.welbetec.gaeagame.gaeapay;

import android.content.Context;

import com.welbetec.gaeagame.base.android.GaeaConfig;
import com.welbetec.gaeagame.base.android.GaeaGame;
import com.welbetec.gaeagame.base.android.GaeaGameUtil;
import com.welbetec.gaeagame.base.android.constant.GameURL;
import com.welbetec.gaeagame.base.android.utils.GaeaGameNetUtils;
import com.welbetec.gaeagame.gaeapay.model.GaeaGamePayInfo;
import com.welbetec.gaeagame.lib.http.GaeaResponse;
import com.welbetec.gaeagame.lib.http.IResultListener;
import com.welbetec.gaeagame.lib.log.GaeaLog;

import org.json.JSONObject;

import java.util.Map;
import java.util.TreeMap;

/**
 * 支付的 passport 接口: 创建 Gaea 订单, 查询商品信息
 */
public class GaeaGamePayManager {
    private static final String TAG = "GaeaGamePayManager";

    /**
     * 创建订单的结果: Gaea 订单 id 和订单号, 或失败原因
     */
    public interface GaeaCreateOrderListioner {
        void onSuccess(String gaeaOrderId, String gaeaOrderNo);

        void onFail(String failReason);
    }

    /**
     * 为登录的玩家和商品创建 Gaea 订单, 订单号随后作为渠道的透传参数
     */
    public static void gaeaCreateOrderRequest(Context context, GaeaGamePayInfo payInfo, final GaeaCreateOrderListioner listener) {
        // A TreeMap keeps the keys in sorted order when the map is passed to signParam; a null
        // value from payInfo is stored as it is.
        Map<String, String> params = new TreeMap<String, String>();
        params.put("loginToken", GaeaGame.LOGIN_AUTH_TOKEN);
        params.put("gameId", GaeaConfig.getGameID());
        params.put("serverId", payInfo.getServerId());
        params.put("roleId", payInfo.getRoleId());
        params.put("roleLevel", payInfo.getRoleLevel());
        params.put("gameOrderNo", payInfo.getGameOrderNo());
        params.put("productId", payInfo.getProductId());
        params.put("payExt", payInfo.getPayExt());
        params.put("payChannel", payInfo.getPayChannel());
        params.put("udid", GaeaGameUtil.getLocalDeviceId(context));
        GaeaGameNetUtils.asyncRequest(GameURL.getCreateOrderURL(), GaeaGameNetUtils.signParam(params), "POST", new IResultListener() {
            @Override
            public void onComplete(GaeaResponse response) {
                GaeaLog.i(TAG, "gaeaCreateOrderRequest " + response.getResponseString());
                // Success needs both code 0 and an object in data. A code-0 reply whose data is an
                // array, a plain value or missing still goes to onFail. optString gives an empty
                // string for a missing orderId or orderNo.
                if (response.getCode() == 0 && response.getData() instanceof JSONObject) {
                    JSONObject data = (JSONObject) response.getData();
                    listener.onSuccess(data.optString("orderId"), data.optString("orderNo"));
                } else {
                    // For example, code 1001 with message "x" yields "code:1001,msg:x".
                    listener.onFail("code:" + response.getCode() + ",msg:" + response.getMessageCN());
                }
            }

            @Override
            public void onException(Exception e) {
                // getMessage() may be null, and it is passed on unchanged.
                listener.onFail(e.getMessage());
            }
        });
    }

    /**
     * 查询商品信息 (含服务器为该商品定的支付渠道), 应答交给 listener
     */
    public static void gaeaGetGoodInfo(String gameId, String productId, IResultListener listener) {
        Map<String, String> params = new TreeMap<String, String>();
        params.put("gameId", gameId);
        params.put("productId", productId);
        GaeaGameNetUtils.asyncRequest(GameURL.getGoodInfoURL(), GaeaGameNetUtils.signParam(params), "POST", listener);
    }
}
