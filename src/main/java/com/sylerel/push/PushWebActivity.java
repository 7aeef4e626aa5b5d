/*
 * Activity that shows a WebView loading the URL in the pushweburl extra; unlike the H5 page it
 * leaves JavaScript off, the WebView default.
 */
package com.sylerel.push;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 推送的公告页：打开 pushweburl
 */
public class PushWebActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        // Keeps clicked links inside this WebView instead of opening an external browser.
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra("pushweburl"));
    }
}
