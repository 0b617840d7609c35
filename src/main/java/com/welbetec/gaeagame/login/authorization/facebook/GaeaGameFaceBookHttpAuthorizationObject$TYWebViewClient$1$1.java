package com.welbetec.gaeagame.login.authorization.facebook;

import com.welbetec.gaeagame.base.android.GaeaGameUtil;
import com.welbetec.gaeagame.base.android.utils.GaeaGameExceptionUtil;
import com.welbetec.gaeagame.base.gaeagameaccount.dao.GaeaUserEntityRq;
import com.welbetec.gaeagame.lib.http.IHttpResultListener;
import com.welbetec.gaeagame.lib.log.GaeaLog;
import com.welbetec.gaeagame.login.GaeaGameAccountLoginManager;
import com.welbetec.gaeagame.login.GaeaGameLogin;
import com.welbetec.gaeagame.login.GaeaGameLoginCenter;

import org.json.JSONObject;

class GaeaGameFaceBookHttpAuthorizationObject$TYWebViewClient$1$1 implements IHttpResultListener {
    final GaeaGameFaceBookHttpAuthorizationObject$TYWebViewClient$1 owner;

    GaeaGameFaceBookHttpAuthorizationObject$TYWebViewClient$1$1(GaeaGameFaceBookHttpAuthorizationObject$TYWebViewClient$1 owner) {
        this.owner = owner;
    }

    public void onComplete(String response) {
        GaeaLog.i("GaeaGamefbHttpObject", response);

        try {
            JSONObject json = new JSONObject(response);
            String userId = json.getString("id");
            GaeaGameFaceBookHttpAuthorizationObject.nick_name = json.getString("name");
            GaeaUserEntityRq gaeaEntityRq = new GaeaUserEntityRq();
            gaeaEntityRq.setType("facebook");
            gaeaEntityRq.setNick_name(GaeaGameFaceBookHttpAuthorizationObject.nick_name);
            gaeaEntityRq.setName(userId);
            GaeaGameAccountLoginManager.gaeaFastRegist(this.owner.client.authorization.getContext(), gaeaEntityRq, GaeaGameLoginCenter.dialogLoginCenter);
        } catch (Exception e) {
            GaeaGameExceptionUtil.handle(e);
        }

    }

    public void onError(Exception e) {
        GaeaGameUtil.dismissProgressDialog();
        GaeaGameLogin.getInstance().iGaeaLoginCenterListener.loginPartFail(e.toString());
    }
}
