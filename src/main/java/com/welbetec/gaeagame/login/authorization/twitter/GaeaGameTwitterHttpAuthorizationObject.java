/*
 * Shows a full-screen dialog that runs a Twitter OAuth login in a WebView and turns the callback
 * into a game account login. The constructor keeps the activity, the authorization URL and a
 * listener, and onCreate builds the WebView, clearing cookies, cache, history and form data before
 * loading that URL. TYWebViewClient watches every page start; when a URL begins with the
 * configured callback it stops loading, reads oauth_token and oauth_verifier, signs an
 * access-token request with the consumer secret and the request-token secret held by
 * GaeaGameTwitterHttpRequest, and sends it asynchronously. The reply's user id and screen name go
 * to gaeaFastRegist. Callback values sit in static fields shared by every instance.
 */
package com.welbetec.gaeagame.login.authorization.twitter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.welbetec.gaeagame.base.android.GaeaConfig;
import com.welbetec.gaeagame.base.android.GaeaGame;
import com.welbetec.gaeagame.base.android.GaeaGameUtil;
import com.welbetec.gaeagame.base.android.IGaeaDialogListener;
import com.welbetec.gaeagame.base.android.IGaeaLoginCenterListener;
import com.welbetec.gaeagame.base.android.adstrack.GaeaGameUnionConfig;
import com.welbetec.gaeagame.base.android.constant.GaeaGameHttpConstant;
import com.welbetec.gaeagame.base.android.utils.GaeaGameNetUtils;
import com.welbetec.gaeagame.base.android.utils.GaeaGameStringUtil;
import com.welbetec.gaeagame.base.gaeagameaccount.dao.GaeaUserEntityRq;
import com.welbetec.gaeagame.lib.http.IHttpResultListener;
import com.welbetec.gaeagame.lib.log.GaeaLog;
import com.welbetec.gaeagame.login.GaeaGameAccountLoginManager;
import com.welbetec.gaeagame.login.GaeaGameLoginCenter;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.URLEncoder;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

/**
 * 名称：一个web view。去访问指定的url
 */
@SuppressLint("SetJavaScriptEnabled")
public class GaeaGameTwitterHttpAuthorizationObject extends Dialog {
    private static final String TAG = "GaeaGameTwitterHttpAuthorizationObject";

    private WebView mWebView;
    private FrameLayout mContent;
    private String url;
    private IGaeaLoginCenterListener iTwitterLoginListener;
    private Activity mContext;
    /**
     * Static, so each callback overwrites the values left by any earlier dialog.
     */
    static Uri uri;
    static String oauthToken;
    static String oauthVerifier;
    static String nick_name;

    /**
     * Layout parameters that make the WebView fill its container in both directions.
     */
    static final FrameLayout.LayoutParams FILL = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

    public GaeaGameTwitterHttpAuthorizationObject(Activity context, String url, IGaeaLoginCenterListener iTwitterLoginListener) {
        // Fullscreen theme without a title bar, so the login page takes the whole screen.
        super(context, android.R.style.Theme_Light_NoTitleBar_Fullscreen);
        this.mContext = context;
        this.url = url;
        this.iTwitterLoginListener = iTwitterLoginListener;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requested before addContentView below, since window features must be set before content
        // is added.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.mContent = new FrameLayout(this.getContext());
        this.setUpWebView();
        this.addContentView(this.mContent, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private void setUpWebView() {
        Context context = getContext();
        LinearLayout webViewContainer = new LinearLayout(context);
        mWebView = new WebView(context);
        this.mWebView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
        this.mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        this.mWebView.destroyDrawingCache();
        // A CookieSyncManager instance is created before CookieManager is used; removing all
        // cookies keeps a session from an earlier login out of this one.
        CookieSyncManager.createInstance(mContext.getApplicationContext());
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookie();
        this.mWebView.clearHistory();
        this.mWebView.clearFormData();
        this.mWebView.clearCache(true);
        this.mWebView.loadUrl(this.url);
        this.mWebView.setVerticalScrollBarEnabled(false);
        this.mWebView.setHorizontalScrollBarEnabled(false);
        this.mWebView.setWebViewClient(new TYWebViewClient());
        this.mWebView.getSettings().setJavaScriptEnabled(true);
        this.mWebView.setLayoutParams(FILL);
        // Kept hidden until onPageFinished makes it visible, so a half-loaded page is not shown
        // while the progress dialog is up.
        this.mWebView.setVisibility(View.INVISIBLE);
        this.mWebView.getSettings().setSavePassword(false);
        this.mWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
        this.mWebView.requestFocus();
        webViewContainer.addView(mWebView);
        this.mContent.addView(webViewContainer);
    }

    @Override
    public void onBackPressed() {
        // Back asks for confirmation; the positive button closes this dialog and the progress
        // dialog, while the negative one leaves the login open.
        GaeaGameUtil.getInstance().showTipsDialog(GaeaGame.CONTEXT, GaeaGameStringUtil.resIdtoString(getContext(), "dialog_message_2"), new IGaeaDialogListener() {
            @Override
            public void clickPositiveCallback() {
                dismiss();
                GaeaGameUtil.dismissProgressDialog();
            }

            @Override
            public void clickNegativeCallback() {
            }
        });
    }

    class TYWebViewClient extends WebViewClient {

        private TYWebViewClient() {
        }

        @SuppressWarnings("deprecation")
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning false lets the WebView load every URL itself, so the callback is caught in
            // onPageStarted rather than here.
            return false;
        }

        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Closes the progress dialog that onPageStarted opens for each page.
            GaeaGameUtil.dismissProgressDialog();
            mContent.setBackgroundColor(Color.TRANSPARENT);
            mWebView.setVisibility(View.VISIBLE);
        }

        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            GaeaGameUtil.showProgressDialog(null);

            // A page starting with the callback prefix is the provider redirecting back; loading
            // stops so that URL never renders.
            if (url.startsWith(GaeaConfig.oauthCallback_twitter)) {
                view.cancelLongPress();
                view.stopLoading();
                uri = Uri.parse(url);
                if (uri != null) {
                    oauthToken = uri.getQueryParameter("oauth_token");
                    oauthVerifier = uri.getQueryParameter("oauth_verifier");

                    // With neither parameter present there is nothing to exchange, so the dialog
                    // just closes without calling the listener.
                    if (oauthToken == null && oauthVerifier == null) {
                        GaeaGameUtil.dismissProgressDialog();
                        dismiss();
                        return;
                    }

                    // A new 32-character nonce and a timestamp in seconds are made for each
                    // exchange, and the same values go into both the signature and the request.
                    String oauthNonce = GaeaGameUtil.RandomString(32);
                    String oauthTimestamp = String.valueOf(System.currentTimeMillis() / 1000L);
                    // 参数部分
                    String callBackParams = URLEncoder.encode("oauth_consumer_key")
                            + "=" + URLEncoder.encode(GaeaConfig.oauthConsumerKey_twitter) + "&"
                            + URLEncoder.encode("oauth_nonce") + "="
                            + URLEncoder.encode(oauthNonce) + "&"
                            + URLEncoder.encode("oauth_signature_method") + "="
                            + URLEncoder.encode(GaeaGameUnionConfig.oauthSignatureMethod) + "&"
                            + URLEncoder.encode("oauth_timestamp") + "="
                            + URLEncoder.encode(oauthTimestamp) + "&"
                            + URLEncoder.encode("oauth_token")
                            + "=" + URLEncoder.encode(oauthToken) + "&"
                            + URLEncoder.encode("oauth_verifier")
                            + "=" + URLEncoder.encode(oauthVerifier) + "&"
                            + URLEncoder.encode("oauth_version") + "="
                            + URLEncoder.encode(GaeaGameUnionConfig.oauthVersion);
                    // 基础串部分
                    String callBackBase = URLEncoder.encode("GET") + "&"
                            + URLEncoder.encode(GaeaGameHttpConstant.twitterAccessTokenUrl) + "&"
                            + URLEncoder.encode(callBackParams);
                    // 签名密钥部分
                    String callBackCompositeKey = GaeaConfig.oauthConsumerSecret_twitter + "&" + GaeaGameTwitterHttpRequest.oauthSecretForRequestToken;
                    String oauthSignature = "";
                    try {
                        // computeHmac may throw any of the three exceptions caught below, each of
                        // which only closes the dialog.
                        oauthSignature = GaeaGameStringUtil.computeHmac(callBackBase, callBackCompositeKey);
                        // The bundle carries the same values that were signed, plus the signature
                        // itself, and is sent as a GET to the access-token URL.
                        Bundle parameters = new Bundle();
                        parameters.putString("oauth_consumer_key", GaeaConfig.oauthConsumerKey_twitter);
                        parameters.putString("oauth_nonce", oauthNonce);
                        parameters.putString("oauth_signature_method", GaeaGameUnionConfig.oauthSignatureMethod);
                        parameters.putString("oauth_timestamp", oauthTimestamp);
                        parameters.putString("oauth_token", oauthToken);
                        parameters.putString("oauth_version", GaeaGameUnionConfig.oauthVersion);
                        parameters.putString("oauth_signature", oauthSignature);
                        parameters.putString("oauth_verifier", oauthVerifier);
                        GaeaGameNetUtils.asyncRequest(GaeaGameHttpConstant.twitterAccessTokenUrl, parameters, "GET", new IHttpResultListener() {
                            @Override
                            public void onComplete(String response) {
                                dismiss();
                                // 把 key=value&key=value 形式的应答转成 JSON
                                response = "{\"" + response + "}";
                                response = response.replaceAll("=", "\":");
                                response = response.replaceAll("&", ",\"");
                                try {
                                    JSONObject accessJson = new JSONObject(response);
                                    // 必需字段，缺失时解析失败
                                    accessJson.getString("oauth_token");
                                    String oauthUserId = accessJson.getString("user_id");
                                    accessJson.getString("oauth_token_secret");
                                    nick_name = accessJson.getString("screen_name");
                                    GaeaLog.d(TAG, "accessTokenUrl oauthUserId:" + oauthUserId);

                                    //登录账号
                                    GaeaUserEntityRq gaeaEntityRq = new GaeaUserEntityRq();
                                    // The user id becomes the account name and the screen name the
                                    // nickname, with type "twitter" marking the source.
                                    gaeaEntityRq.setType("twitter");
                                    gaeaEntityRq.setNick_name(nick_name);
                                    gaeaEntityRq.setName(oauthUserId);
                                    GaeaGameAccountLoginManager.gaeaFastRegist(getContext(), gaeaEntityRq, GaeaGameLoginCenter.dialogLoginCenter);


                                } catch (JSONException e) {
                                    // A reply that cannot be parsed closes both dialogs without
                                    // calling the listener.
                                    GaeaGameUtil.dismissProgressDialog();
                                    dismiss();
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onError(Exception e) {
                                GaeaGameUtil.dismissProgressDialog();
                                dismiss();
                                // Network failure closes both dialogs and passes the exception
                                // text to the listener.
                                iTwitterLoginListener.loginPartFail(e.toString());
                            }
                        });
                    } catch (InvalidKeyException e) {
                        dismiss();
                        e.printStackTrace();
                    } catch (NoSuchAlgorithmException e) {
                        dismiss();
                        e.printStackTrace();
                    } catch (IllegalStateException e) {
                        dismiss();
                        e.printStackTrace();
                    }
                    // Returns here so the closing steps below run only when Uri.parse gives null.
                    return;
                }
                GaeaGameUtil.dismissProgressDialog();
                dismiss();
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // Any page load error closes the dialog and reports the error description to the
            // listener.
            dismiss();
            GaeaGameUtil.dismissProgressDialog();
            iTwitterLoginListener.loginPartFail(description);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {

            // Cancelling stops the load of any page whose certificate check fails.
            handler.cancel();
        }

    }

}
