/*
 * Fixed OAuth 1.0 values; the method matches GaeaGameStringUtil.computeHmac.
 */
package com.welbetec.gaeagame.base.android.adstrack;

/**
 * 第三方 OAuth 1.0 (Twitter) 的固定参数
 */
public class GaeaGameUnionConfig {
    public static final String oauthSignatureMethod = "HMAC-SHA1";
    public static final String oauthVersion = "1.0";
}
