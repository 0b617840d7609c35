/*
 * Runs Facebook login as a chain of steps inside a full-screen dialog. The WebView loads the
 * authorization page. When the configured callback starts loading, TYWebViewClient stops it, reads
 * the code and requests an access token. TokenExchangeListener then closes the dialog and asks for
 * the user's id and name, and ProfileListener fast-registers a facebook account with them in the
 * login center dialog. Each listener holds the step before it, so the last step can still reach
 * the dialog's context. Failures dismiss the progress dialog and report through the login listener
 * or GaeaGameExceptionUtil.
 */
package com.welbetec.gaeagame.login.authorization.facebook;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.welbetec.gaeagame.base.android.GaeaConfig;
import com.welbetec.gaeagame.base.android.GaeaGame;
import com.welbetec.gaeagame.base.android.GaeaGameUtil;
import com.welbetec.gaeagame.base.android.IGaeaDialogListener;
import com.welbetec.gaeagame.base.android.constant.GaeaGameHttpConstant;
import com.welbetec.gaeagame.base.android.utils.GaeaGameExceptionUtil;
import com.welbetec.gaeagame.base.android.utils.GaeaGameNetUtils;
import com.welbetec.gaeagame.base.android.utils.GaeaGameStringUtil;
import com.welbetec.gaeagame.base.gaeagameaccount.dao.GaeaUserEntityRq;
import com.welbetec.gaeagame.lib.http.IHttpResultListener;
import com.welbetec.gaeagame.lib.log.GaeaLog;
import com.welbetec.gaeagame.login.GaeaGameAccountLoginManager;
import com.welbetec.gaeagame.login.GaeaGameLogin;
import com.welbetec.gaeagame.login.GaeaGameLoginCenter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 名称：Facebook 网页授权。web view 打开 OAuth 对话框, 页面由 TYWebViewClient 处理 (重定向到回调地址时用 code 换
 * token, 再取用户资料登录)。返回键的提示框回调由本类实现。
 */
@SuppressLint("SetJavaScriptEnabled")
public class GaeaGameFaceBookHttpAuthorizationObject extends Dialog implements IGaeaDialogListener {
    /**
     * Shared with TYWebViewClient, which makes the view visible after a page finishes.
     */
    WebView mWebView;
    FrameLayout mContent;
    private String url;
    /**
     * Static, so the last Facebook name is kept across dialogs; ProfileListener sets it before
     * building the login request.
     */
    static String nick_name;

    public GaeaGameFaceBookHttpAuthorizationObject(Activity context, String url) {
        super(context, android.R.style.Theme_Light_NoTitleBar_Fullscreen);
        this.url = url;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.mContent = new FrameLayout(this.getContext());
        mWebView = new WebView(getContext());
        // 不带上次登录的 cookie 和缓存, 每次重新授权
        CookieManager.getInstance().removeAllCookies(null);
        this.mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        this.mWebView.getSettings().setJavaScriptEnabled(true);
        this.mWebView.getSettings().setSavePassword(false);
        this.mWebView.setWebViewClient(new TYWebViewClient(this));
        // Hidden until onPageFinished shows it, so no half-drawn page appears while the progress
        // dialog is up.
        this.mWebView.setVisibility(View.INVISIBLE);
        this.mWebView.loadUrl(this.url);
        this.mContent.addView(mWebView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        this.addContentView(this.mContent, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void onBackPressed() {
        // Back does not close the dialog directly; the tips dialog calls clickPositiveCallback or
        // clickNegativeCallback on this object.
        GaeaGameUtil.getInstance().showTipsDialog(GaeaGame.CONTEXT, GaeaGameStringUtil.resIdtoString(getContext(), "dialog_message_2"), this);
    }

    /** 确认放弃授权 */
    @Override
    public void clickPositiveCallback() {
        dismiss();
        GaeaGameUtil.dismissProgressDialog();
    }

    /**
     * Cancel leaves the authorization page open.
     */
    @Override
    public void clickNegativeCallback() {
    }

    /**
     * Facebook 授权页的 web view client: 重定向到配置的回调地址时停下, 用其中的 code 换 access token
     * (应答交给 TokenExchangeListener); 没有 code (用户拒绝) 时关闭授权框
     */
    static class TYWebViewClient extends WebViewClient {
        final GaeaGameFaceBookHttpAuthorizationObject authorization;

        TYWebViewClient(GaeaGameFaceBookHttpAuthorizationObject authorization) {
            this.authorization = authorization;
        }

        @SuppressWarnings("deprecation")
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning false lets the WebView load every URL itself, so redirects pass through
            // onPageStarted, where the callback is caught.
            return false;
        }

        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Runs on every finished page and hides the progress dialog that onPageStarted showed.
            GaeaGameUtil.dismissProgressDialog();
            authorization.mContent.setBackgroundColor(Color.TRANSPARENT);
            authorization.mWebView.setVisibility(View.VISIBLE);
        }

        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Shown on every page start, the callback included; later steps dismiss it when
            // something fails.
            GaeaGameUtil.showProgressDialog(null);
            // This is a prefix match. callbackurl_fb followed by "?code=abc" yields code "abc". A
            // callback without a code, as when the user declines, yields null and closes the
            // dialog.
            if (url.startsWith(GaeaConfig.callbackurl_fb)) {
                // Stops the WebView from actually loading the callback address.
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
                // The token exchange is a GET carrying the app id, the app secret, the same
                // redirect_uri used for authorization, and the code.
                GaeaGameNetUtils.asyncRequest(GaeaGameHttpConstant.facebookAccessTokenUrl, parameters, "GET",
                        new TokenExchangeListener(this));
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // Any page load error ends the flow and passes the WebView's description to
            // loginPartFail.
            authorization.dismiss();
            GaeaGameUtil.dismissProgressDialog();
            GaeaGameLogin.getInstance().iGaeaLoginCenterListener.loginPartFail(description);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Cancelling refuses the page whenever its certificate fails verification.
            handler.cancel();
        }

        /**
         * code 换来的 access token ({"access_token":..}): 关闭授权框, 取用户资料 (id, name), 应答交给 ProfileListener 登录
         */
        static class TokenExchangeListener implements IHttpResultListener {
            final TYWebViewClient client;

            TokenExchangeListener(TYWebViewClient client) {
                this.client = client;
            }

            public void onComplete(String response) {
                // The dialog is dismissed before parsing, so the WebView is gone whether or not
                // the token is usable; the progress dialog stays up for the profile request.
                client.authorization.dismiss();
                try {
                    Bundle parameters = new Bundle();
                    parameters.putString("fields", "id,name");
                    // getString throws JSONException when access_token is absent, as in an error
                    // reply, and that lands in the catch.
                    parameters.putString("access_token", new JSONObject(response).getString("access_token"));
                    GaeaGameNetUtils.asyncRequest(GaeaGameHttpConstant.facebookUserInfoUrl, parameters, "GET",
                            new ProfileListener(this));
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

        /** 用户资料 ({"id":..,"name":..}): 以 Facebook 帐号快速登录 */
        static class ProfileListener implements IHttpResultListener {
            final TokenExchangeListener tokenExchange;

            ProfileListener(TokenExchangeListener tokenExchange) {
                this.tokenExchange = tokenExchange;
            }

            public void onComplete(String response) {
                GaeaLog.i("GaeaGamefbHttpObject", response);

                try {
                    JSONObject json = new JSONObject(response);
                    String userId = json.getString("id");
                    // getString throws if id or name is missing, and the broad catch hands any
                    // such failure to GaeaGameExceptionUtil.
                    GaeaGameFaceBookHttpAuthorizationObject.nick_name = json.getString("name");
                    GaeaUserEntityRq gaeaEntityRq = new GaeaUserEntityRq();
                    gaeaEntityRq.setType("facebook");
                    gaeaEntityRq.setNick_name(GaeaGameFaceBookHttpAuthorizationObject.nick_name);
                    gaeaEntityRq.setName(userId);
                    // The context comes back through the chain from the dismissed authorization
                    // dialog, while the login itself runs against the login center's dialog.
                    GaeaGameAccountLoginManager.gaeaFastRegist(this.tokenExchange.client.authorization.getContext(), gaeaEntityRq, GaeaGameLoginCenter.dialogLoginCenter);
                } catch (Exception e) {
                    GaeaGameExceptionUtil.handle(e);
                }

            }

            public void onError(Exception e) {
                GaeaGameUtil.dismissProgressDialog();
                // A failed profile request ends the flow the same way a failed token exchange
                // does, with the exception text passed to loginPartFail.
                GaeaGameLogin.getInstance().iGaeaLoginCenterListener.loginPartFail(e.toString());
            }
        }
    }
}
