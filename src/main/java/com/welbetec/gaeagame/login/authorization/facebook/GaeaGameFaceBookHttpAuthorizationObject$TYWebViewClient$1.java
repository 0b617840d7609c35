package com.welbetec.gaeagame.login.authorization.facebook;

import android.os.Bundle;

import com.welbetec.gaeagame.base.android.GaeaGameUtil;
import com.welbetec.gaeagame.base.android.constant.GaeaGameHttpConstant;
import com.welbetec.gaeagame.base.android.utils.GaeaGameExceptionUtil;
import com.welbetec.gaeagame.base.android.utils.GaeaGameNetUtils;
import com.welbetec.gaeagame.lib.http.IHttpResultListener;
import com.welbetec.gaeagame.login.GaeaGameLogin;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * code 换来的 access token ({"access_token":..}): 关闭授权框, 取用户资料 (id, name), 应答交给 $TYWebViewClient$1$1 登录
 */
class GaeaGameFaceBookHttpAuthorizationObject$TYWebViewClient$1 implements IHttpResultListener {
    final GaeaGameFaceBookHttpAuthorizationObject$TYWebViewClient client;

    GaeaGameFaceBookHttpAuthorizationObject$TYWebViewClient$1(GaeaGameFaceBookHttpAuthorizationObject$TYWebViewClient client) {
        this.client = client;
    }

    public void onComplete(String response) {
        client.authorization.dismiss();
        try {
            Bundle parameters = new Bundle();
            parameters.putString("fields", "id,name");
            parameters.putString("access_token", new JSONObject(response).getString("access_token"));
            GaeaGameNetUtils.asyncRequest(GaeaGameHttpConstant.facebookUserInfoUrl, parameters, "GET",
                    new GaeaGameFaceBookHttpAuthorizationObject$TYWebViewClient$1$1(this));
        } catch (JSONException e) {
            GaeaGameUtil.dismissProgressDialog();
            GaeaGameExceptionUtil.handle(e);
        }
    }

    public void onError(Exception e) {
        client.authorization.dismiss();
        GaeaGameUtil.dismissProgressDialog();
        GaeaGameLogin.getInstance().iGaeaLoginCenterListener.loginPartFail(e.toString());
    }
}
