/*
 * Activity whose only view is a WebView with JavaScript enabled, loading the URL carried in the
 * pushh5weburl intent extra.
 */
package com.sylerel.push;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 推送的 H5 游戏页：全屏打开 pushh5weburl
 */
public class PushH5WebActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps clicked links inside this WebView instead of handing them to
        // a browser.
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra("pushh5weburl"));
    }
}
