/*
 * Resets the static login fields to empty strings, not null, and asks CookieManager to drop all
 * cookies. The null callback means removal runs with no notice when it finishes.
 */
package com.welbetec.gaeagame.login;

import android.content.Context;
import android.webkit.CookieManager;

import com.welbetec.gaeagame.base.android.GaeaGame;
import com.welbetec.gaeagame.lib.log.GaeaLog;

/**
 * 注销: 清空登录状态 (用户 id, token, 登录数据) 和第三方网页授权留下的 cookie; 本机保存的帐号保留, 下次登录中心打开二次登录面板
 */
public class GaeaGameLogout {
    private static final String TAG = "GaeaGameLogout";

    public static void logout(Context context) {
        GaeaLog.i(TAG, "logout " + GaeaGame.LOGIN_AUTH_USERID);
        GaeaGame.LOGIN_AUTH_USERID = "";
        GaeaGame.LOGIN_AUTH_TOKEN = "";
        GaeaGame.LOGIN_AUTH_DATA = "";
        CookieManager.getInstance().removeAllCookies(null);
    }
}
