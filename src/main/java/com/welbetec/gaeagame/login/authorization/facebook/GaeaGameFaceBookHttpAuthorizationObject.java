package com.welbetec.gaeagame.login.authorization.facebook;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.welbetec.gaeagame.base.android.GaeaGame;
import com.welbetec.gaeagame.base.android.GaeaGameUtil;
import com.welbetec.gaeagame.base.android.IGaeaDialogListener;
import com.welbetec.gaeagame.base.android.utils.GaeaGameStringUtil;

/**
 * 名称：Facebook 网页授权。web view 打开 OAuth 对话框, 页面由 $TYWebViewClient 处理 (重定向到回调地址时用 code 换
 * token, 再取用户资料登录)。没有内部类: 它们的二进制名会和同名的顶层类冲突, 返回键的提示框回调由本类实现。
 */
@SuppressLint("SetJavaScriptEnabled")
public class GaeaGameFaceBookHttpAuthorizationObject extends Dialog implements IGaeaDialogListener {
    WebView mWebView;
    FrameLayout mContent;
    private String url;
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
        this.mWebView.setWebViewClient(new GaeaGameFaceBookHttpAuthorizationObject$TYWebViewClient(this));
        this.mWebView.setVisibility(View.INVISIBLE);
        this.mWebView.loadUrl(this.url);
        this.mContent.addView(mWebView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        this.addContentView(this.mContent, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void onBackPressed() {
        GaeaGameUtil.getInstance().showTipsDialog(GaeaGame.CONTEXT, GaeaGameStringUtil.resIdtoString(getContext(), "dialog_message_2"), this);
    }

    /** 确认放弃授权 */
    @Override
    public void clickPositiveCallback() {
        dismiss();
        GaeaGameUtil.dismissProgressDialog();
    }

    @Override
    public void clickNegativeCallback() {
    }
}
