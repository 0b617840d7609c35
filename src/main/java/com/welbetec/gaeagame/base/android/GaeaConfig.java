/*
 * Static values shared across the SDK. The JSON overload fills the values that init delivers, and
 * the no-argument overload resets them all to their starting values. The game id and language are
 * set separately through GaeaGame and the setters here. No instance is ever created; every read
 * goes through the static fields or getters.
 */
package com.welbetec.gaeagame.base.android;

import com.welbetec.gaeagame.base.android.constant.GaeaConstant;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * SDK 配置: 游戏 id 和语言由游戏设置, 其余由 passport 初始化接口 (api/app-init) 下发
 */
public class GaeaConfig {
    /** 平台 (overseas, norravex, douwu), GameURL.initGameURLHost 据此选 passport 地址; 为空时保持 GameURL.PASSPORT_HOST */
    public static String platform_source = "";
    /**
     * Written by GaeaGame.setGameId and read through getGameID, which init also logs.
     */
    public static String game_id = "";
    /**
     * Never null: setLanguage maps null to "", and applyLanguage skips "" entirely.
     */
    private static String language = "";
    /** 支付渠道掩码, 见 GaeaGamePayConstant */
    public static int PAY_CHANNEL = GaeaConstant.CHANNEL_GOOGLEPAY_ID;
    /**
     * Both start at the Google Play channel id, and nothing in this class changes them.
     */
    public static int pay_channel_id = GaeaConstant.CHANNEL_GOOGLEPAY_ID;
    private static String gaeaServer = "";

    // 以下由初始化接口下发; google_play_key 未下发时为 null (谷歌支付据此中止)
    public static String google_play_key = null;
    public static String google_client_id = "";
    public static String onestore_pay_key = "";
    public static String bluepay_key = "";
    public static String AppId_fb = "";
    public static String APPSecret_fb = "";
    public static String callbackurl_fb = "";
    public static String oauthConsumerKey_twitter = "";
    public static String oauthConsumerSecret_twitter = "";
    public static String oauthCallback_twitter = "";
    public static String INS_SHAREACTIVITY_NAME = "";
    public static String developer_product_id = "";
    public static String preRegistrationRewardsID = "";
    private static String cs_email = "";
    /** 登录方式掩码: 1 Google, 2 Facebook, 4 Twitter, 8 游客, 0x10 Gaea 帐号 */
    private static int loginTypeOptions = 0x1F;

    /**
     * 读入初始化接口的 data; 值格式不对时返回 false
     */
    public static boolean setConfigurationParameters(JSONObject data) {
        try {
            // A missing key leaves null here. The optString calls below fall back to "" instead,
            // so any of those keys that is absent overwrites an earlier value with "".
            google_play_key = data.optString(GaeaConstant.GOOGLE_PLAY_KEY, null);
            google_client_id = data.optString(GaeaConstant.GOOGLE_CLIENT_ID);
            onestore_pay_key = data.optString(GaeaConstant.ONESTORE_PAY_KEY);
            bluepay_key = data.optString(GaeaConstant.BLUEPAY_KEY);
            AppId_fb = data.optString(GaeaConstant.APPID_FB);
            APPSecret_fb = data.optString(GaeaConstant.APPSECRET_FB);
            callbackurl_fb = data.optString(GaeaConstant.CALLBACKURL_FB);
            oauthConsumerKey_twitter = data.optString(GaeaConstant.OAUTHCONSUMERKEY_TWITTER);
            oauthConsumerSecret_twitter = data.optString(GaeaConstant.OAUTHCONSUMERSECRET_TWITTER);
            oauthCallback_twitter = data.optString(GaeaConstant.OAUTHCALLBACK_TWITTER);
            INS_SHAREACTIVITY_NAME = data.optString(GaeaConstant.INS_SHARE);
            developer_product_id = data.optString(GaeaConstant.ANDROID_PRODUCT_ID);
            preRegistrationRewardsID = data.optString(GaeaConstant.REWARD_PRODUCT_ID);
            cs_email = data.optString(GaeaConstant.CS_EMAIL);
            // Only getInt can throw here, when the value is not a number such as "abc". The fields
            // above are already updated by then, and the method returns false. If the key is
            // absent, the previous mask is kept rather than reset.
            if (data.has(GaeaConstant.LOGINBTN_EXT)) loginTypeOptions = data.getInt(GaeaConstant.LOGINBTN_EXT);
            return true;
        } catch (JSONException e) {
            return false;
        }
    }

    /**
     * 配置无效时清空下发的值
     */
    public static void setConfigurationParameters() {
        google_play_key = null;
        // Chained assignment: each of these fields gets "".
        google_client_id = onestore_pay_key = bluepay_key = "";
        AppId_fb = APPSecret_fb = callbackurl_fb = "";
        oauthConsumerKey_twitter = oauthConsumerSecret_twitter = oauthCallback_twitter = "";
        INS_SHAREACTIVITY_NAME = developer_product_id = preRegistrationRewardsID = cs_email = "";
        // 0x1F is 1|2|4|8|0x10, so all five login types are enabled again.
        loginTypeOptions = 0x1F;
    }

    public static String getGameID() {
        return game_id;
    }

    public static String getLanguage() {
        return language;
    }

    public static void setLanguage(String lang) {
        language = lang == null ? "" : lang;
    }

    public static int getLoginTypeOptions() {
        return loginTypeOptions;
    }

    public static String getCs_email() {
        return cs_email;
    }

    /** 客服邮箱 (找回密码页显示的固定邮箱) */
    public static String getFixed_mail() {
        // Returns the same cs_email as getCs_email.
        return cs_email;
    }

    /** 测试模式切换的服务器 (GaeaGameLoginRegist 连点 logo) */
    public static String getGaeaServer() {
        return gaeaServer;
    }

    public static void saveGaeaServer(String server) {
        // Stored as given, with no check for null or empty.
        gaeaServer = server;
    }
}
