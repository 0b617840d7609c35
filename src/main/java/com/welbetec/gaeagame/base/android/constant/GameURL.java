/*
 * Builds each passport and payment endpoint by appending a fixed path to PASSPORT_HOST, which the
 * getters read at call time. initGameURLHost sets that host from GaeaConfig.platform_source, so it
 * has to run before URLs are fetched. A URL taken earlier keeps the default host.
 */
package com.welbetec.gaeagame.base.android.constant;

import com.welbetec.gaeagame.base.android.GaeaConfig;

public class GameURL {
    private static final boolean IS_TEST_ENVIRONMENT = false;
    private static final String PASSPORT_APP_CONFIG_URL_QUERY = "api/app-config";
    /**
     * Public and mutable, and its default equals the norravex host, so that host stays in effect
     * unless initGameURLHost matches another platform.
     */
    public static String PASSPORT_HOST = "https://account.studio-one.example/";
    private static final String PASSPORT_HOST_NORRAVEX = "https://account.studio-one.example/";
    /**
     * This host carries an explicit port, 31098, and every URL built from it keeps that port.
     */
    private static final String PASSPORT_HOST_DOUWU = "https://account2.studio-two.example:31098/";
    private static final String PASSPORT_HOST_OVERSEAS = "https://passport.studio-three.example/";
    private static final String PASSPORT_HOST_TEST_NORRAVEX = "https://account5.studio-one.example/";
    private static final String PASSPORT_HOST_TEST_DOUWU = "https://account2.studio-two.example:31098/";
    private static final String PASSPORT_HOST_TEST_OVERSEAS = "https://passport5.studio-three.example/";
    private static final String PASSPORT_INIT_URL_QUERY = "api/app-init";
    private static final String PASSPORT_LOGIN_URL_QUERY = "api/login";
    private static final String PASSPORT_REGISTER_URL_QUERY = "api/register";
    private static final String PASSPORT_RESET_PW_URL_QUERY = "api/reset-password-apply";
    private static final String PASSPORT_SOCIAL_LOGIN_URL_QUERY = "api/quick";
    private static final String PASSPORT_USERCENTER_URL_QUERY = "ucenter/index";

    /**
     * The payment paths are joined to the same PASSPORT_HOST as the account paths, so there is no
     * separate payment host.
     */
    private static final String PAY_CREATE_ORDER_URL_QUERY = "api/create-order";
    private static final String PAY_GOODINFO_URL_QUERY = "api/get-good-info";
    private static final String PAY_GOOLGLE_PAYMNET_URL_QUERY = "api/google-payment";
    private static final String PAY_GOOLGLE_WELFARE_URL_QUERY = "api/google-welfare-payment";
    private static final String PAY_MYCRARD_CREATE_ORDER_URL_QUERY = "api/mycard-auth-code";
    private static final String PAY_MYCRARD_PAYMNET_URL_QUERY = "api/mycard-payment";
    private static final String PAY_ONESTORE_PAYMNET_URL_QUERY = "api/one-store-payment";
    private static final String PAY_TWDGD_PAYMNET_URL_QUERY = "api/taiwan-mobile-payment";
    private static final String PAY_WEB_URL_QUERY = "pay-web/index";

    /**
     * Each host ends with a slash and each path has none in front, so joining them gives exactly
     * one slash between host and path.
     */
    public static String getGoodInfoURL() {
        return PASSPORT_HOST + "api/get-good-info";
    }

    public static String getAppConfigURL() {
        return PASSPORT_HOST + "api/app-config";
    }

    /**
     * These ucenter paths end in a slash, so the returned URL ends in '/' as well; the same holds
     * for the help, modify-password, order-list and verify-email pages.
     */
    public static String getBindEmailURL() {
        return PASSPORT_HOST + "ucenter/bind-email/";
    }

    public static String getCallCenterURL() {
        return PASSPORT_HOST + "ucenter/help/";
    }

    public static String getCreateOrderURL() {
        return PASSPORT_HOST + "api/create-order";
    }

    public static String getGooglePaymentURL() {
        return PASSPORT_HOST + "api/google-payment";
    }

    public static String getGoogleWelfareURL() {
        return PASSPORT_HOST + "api/google-welfare-payment";
    }

    public static String getInitURL() {
        return PASSPORT_HOST + "api/app-init";
    }

    public static String getLoginURL() {
        return PASSPORT_HOST + "api/login";
    }

    public static String getModifyPasswordURL() {
        return PASSPORT_HOST + "ucenter/modify-password/";
    }

    public static String getMyCardCreateOrderURL() {
        return PASSPORT_HOST + "api/mycard-auth-code";
    }

    public static String getMyCardPaymentURL() {
        return PASSPORT_HOST + "api/mycard-payment";
    }

    public static String getOneStorePaymentURL() {
        return PASSPORT_HOST + "api/one-store-payment";
    }

    public static String getOrderCenterURL() {
        return PASSPORT_HOST + "ucenter/order-list/";
    }

    public static String getRegisterURL() {
        return PASSPORT_HOST + "api/register";
    }

    public static String getResetPasswordURL() {
        return PASSPORT_HOST + "api/reset-password-apply";
    }

    public static String getSocialLoginURL() {
        return PASSPORT_HOST + "api/quick";
    }

    public static String getTwDgdPaymentURL() {
        return PASSPORT_HOST + "api/taiwan-mobile-payment";
    }

    /**
     * ucenter/index has no trailing slash, unlike the other ucenter pages.
     */
    public static String getUserCenterURL() {
        return PASSPORT_HOST + "ucenter/index";
    }

    public static String getVerifyEmailURL() {
        return PASSPORT_HOST + "ucenter/verify-email/";
    }

    public static String getWebPayURL() {
        return PASSPORT_HOST + "pay-web/index";
    }

    /**
     * platform_source must be non-null, because equals is called on it. The comparison is
     * case-sensitive, and a value matching none of the three names leaves PASSPORT_HOST as it was.
     */
    public static void initGameURLHost() {
        if(GaeaConfig.platform_source.equals("overseas")) {
            PASSPORT_HOST = "https://passport.studio-three.example/";
        } else if(GaeaConfig.platform_source.equals("norravex")) {
            PASSPORT_HOST = "https://account.studio-one.example/";
        } else if(GaeaConfig.platform_source.equals("douwu")) {
            PASSPORT_HOST = "https://account2.studio-two.example:31098/";
        }

    }
}
