/*
 * Shows a payment page full screen in a WebView with JavaScript enabled. The plain WebViewClient
 * keeps link navigation inside the view instead of handing it to a browser, and the back key
 * dismisses the dialog through Dialog's default handling.
 */
package com.welbetec.gaeagame.gaeapay;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 网页支付: 全屏对话框里的 WebView 打开支付页, 页内跳转留在对话框里; 返回键关闭
 */
public class GaeaGamePayWebDialog extends Dialog {
    private final String url;

    private GaeaGamePayWebDialog(Context context, String url) {
        super(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        this.url = url;
    }

    /**
     * The only way to build this dialog; the URL is loaded in onCreate, when the dialog is first
     * shown.
     */
    public static GaeaGamePayWebDialog newInstance(Context context, String url) {
        return new GaeaGamePayWebDialog(context, url);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(getContext());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        webView.loadUrl(url);
    }
}
