/*
 * OAuth endpoints for Twitter and Facebook login. The fields are public, static and not final, so
 * they can be reassigned at run time before a request reads them.
 */
package com.welbetec.gaeagame.base.android.constant;

/**
 * Twitter 和 Facebook OAuth 接口地址; 可改, 测试和示例运行时指向本机的替身服务器
 */
public class GaeaGameHttpConstant {
    /**
     * OAuth 1.0 order: get a request token, send the user to authorize, then exchange for an
     * access token.
     */
    public static String twitterRequestForTokenUrl = "https://api.twitter.com/oauth/request_token";
    public static String twitterAuthorizeUrl = "https://api.twitter.com/oauth/authorize";
    public static String twitterAccessTokenUrl = "https://api.twitter.com/oauth/access_token";
    public static String facebookAuthorizeUrl = "https://www.facebook.com/dialog/oauth";
    public static String facebookAccessTokenUrl = "https://graph.facebook.com/oauth/access_token";
    public static String facebookUserInfoUrl = "https://graph.facebook.com/me";
}
