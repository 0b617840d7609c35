/*
 * Builds a Facebook OAuth authorization URL from the configured app id and callback, then shows it
 * in GaeaGameFaceBookHttpAuthorizationObject.
 */
package com.welbetec.gaeagame.login.authorization.GaeaBtn;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.welbetec.gaeagame.base.android.GaeaConfig;
import com.welbetec.gaeagame.base.android.constant.GaeaGameHttpConstant;
import com.welbetec.gaeagame.lib.http.GaeaHttpUtil;
import com.welbetec.gaeagame.login.authorization.facebook.GaeaGameFaceBookHttpAuthorizationObject;

/**
 * Facebook 登录: 在网页授权对话框里打开 OAuth 对话框, 授权后重定向到配置的回调地址, 带上 code
 */
public class GaeaGameBtnFacebook {

    /**
     * @param context 游戏的 Activity
     */
    public static void GaeaGameGaeabtnfacebook(Context context) {
        Bundle parameters = new Bundle();
        parameters.putString("client_id", GaeaConfig.AppId_fb);
        parameters.putString("redirect_uri", GaeaConfig.callbackurl_fb);
        parameters.putString("response_type", "code");
        parameters.putString("scope", "public_profile");
        // This yields facebookAuthorizeUrl + "?client_id=...&redirect_uri=..." with each value
        // URL-encoded. response_type=code makes the callback redirect carry a code query
        // parameter.
        String url = GaeaGameHttpConstant.facebookAuthorizeUrl + "?" + GaeaHttpUtil.encodeUrl(parameters);
        // The cast needs an Activity; any other Context throws ClassCastException.
        new GaeaGameFaceBookHttpAuthorizationObject((Activity) context, url).show();
    }
}
