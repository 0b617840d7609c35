/*
 * Builds an AppsFlyer event map for login, registration, purchase and custom game events. Each
 * method sends its map through the one private track method, which logs the event and then calls
 * trackEvent with the given context.
 */
package com.welbetec.gaeagame.base.android.utils;

import android.content.Context;

import com.appsflyer.AppsFlyerLib;
import com.welbetec.gaeagame.lib.log.GaeaLog;

import java.util.HashMap;
import java.util.Map;

/**
 * 广告归因事件 (登录, 注册, 购买, 游戏内事件) 发给 AppsFlyer
 */
public class GaeaGameADUtil {
    private static final String TAG = "GaeaGameADUtil";

    public static void setLoginEvent(Context context, String loginType) {
        Map<String, Object> values = new HashMap<String, Object>();
        values.put("af_login_method", loginType);
        track(context, "af_login", values);
    }

    public static void setRegistEvent(Context context, String registType) {
        Map<String, Object> values = new HashMap<String, Object>();
        values.put("af_registration_method", registType);
        track(context, "af_complete_registration", values);
    }

    public static void setPurcharseEvent(Context context, String payChannel, String productId, String orderNo, String amount, String currency) {
        Map<String, Object> values = new HashMap<String, Object>();
        values.put("af_pay_channel", payChannel);
        values.put("af_content_id", productId);
        values.put("af_order_id", orderNo);
        // Revenue is passed on as the string received; nothing here parses or checks it.
        values.put("af_revenue", amount);
        values.put("af_currency", currency);
        track(context, "af_purchase", values);
    }

    /**
     * 游戏自定义事件, 带上区服, 角色和等级
     */
    public static void setPlayGameEvent(Context context, String eventName, String serverId, String roleId, String level) {
        Map<String, Object> values = new HashMap<String, Object>();
        values.put("serverId", serverId);
        values.put("roleId", roleId);
        values.put("level", level);
        // eventName goes through unchanged, so the game chooses it; null values are put into the
        // map as they are.
        track(context, eventName, values);
    }

    private static void track(Context context, String eventName, Map<String, Object> values) {
        // The log line comes first, so the event and its values appear in the log before AppsFlyer
        // is called.
        GaeaLog.d(TAG, eventName + " " + values);
        AppsFlyerLib.getInstance().trackEvent(context, eventName, values);
    }
}
