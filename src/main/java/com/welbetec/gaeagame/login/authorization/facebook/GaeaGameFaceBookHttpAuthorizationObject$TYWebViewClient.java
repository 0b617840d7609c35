package com.welbetec.gaeagame.login.authorization.facebook;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.welbetec.gaeagame.base.android.GaeaConfig;
import com.welbetec.gaeagame.base.android.GaeaGameUtil;
import com.welbetec.gaeagame.base.android.constant.GaeaGameHttpConstant;
import com.welbetec.gaeagame.base.android.utils.GaeaGameNetUtils;
import com.welbetec.gaeagame.login.GaeaGameLogin;

/**
 * Facebook 授权页的 web view client: 重定向到配置的回调地址时停下, 用其中的 code 换 access token
 * (应答交给 $TYWebViewClient$1); 没有 code (用户拒绝) 时关闭授权框
 */
class GaeaGameFaceBookHttpAuthorizationObject$TYWebViewClient extends WebViewClient {
    final GaeaGameFaceBookHttpAuthorizationObject authorization;

    GaeaGameFaceBookHttpAuthorizationObject$TYWebViewClient(GaeaGameFaceBookHttpAuthorizationObject authorization) {
        this.authorization = authorization;
    }

    @SuppressWarnings("deprecation")
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return false;
    }

    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        GaeaGameUtil.dismissProgressDialog();
        authorization.mContent.setBackgroundColor(Color.TRANSPARENT);
        authorization.mWebView.setVisibility(View.VISIBLE);
    }

    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        GaeaGameUtil.showProgressDialog(null);
        if (url.startsWith(GaeaConfig.callbackurl_fb)) {
            view.stopLoading();
            String code = Uri.parse(url).getQueryParameter("code");
            if (code == null) {
                GaeaGameUtil.dismissProgressDialog();
                authorization.dismiss();
                return;
            }
            Bundle parameters = new Bundle();
            parameters.putString("client_id", GaeaConfig.AppId_fb);
            parameters.putString("client_secret", GaeaConfig.APPSecret_fb);
            parameters.putString("redirect_uri", GaeaConfig.callbackurl_fb);
            parameters.putString("code", code);
            GaeaGameNetUtils.asyncRequest(GaeaGameHttpConstant.facebookAccessTokenUrl, parameters, "GET",
                    new GaeaGameFaceBookHttpAuthorizationObject$TYWebViewClient$1(this));
        }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        authorization.dismiss();
        GaeaGameUtil.dismissProgressDialog();
        GaeaGameLogin.getInstance().iGaeaLoginCenterListener.loginPartFail(description);
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        handler.cancel();
    }
}
