package com.obbenex.sdk.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cc.sylerel.framework.util.ResourcesUtil;

/**
 * 打开网页（在线客服等），地址由 intent 的 "url" 传入
 */
public class DkmGoWebsiteActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourcesUtil.getLayoutId(this, "dkm_website"));
        WebView webView = findViewById(ResourcesUtil.getViewID(this, "sylerel_webview"));
        // A plain WebViewClient keeps link clicks inside this WebView instead of handing them to a
        // browser.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        // The address comes from the "url" extra of the launching intent.
        webView.loadUrl(getIntent().getStringExtra("url"));
        findViewById(ResourcesUtil.getViewID(this, "iv_close")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The close button finishes the activity; the back key keeps the default Activity
                // behaviour.
                finish();
            }
        });
    }
}
