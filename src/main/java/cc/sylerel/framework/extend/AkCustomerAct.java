package cc.sylerel.framework.extend;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cc.sylerel.framework.util.ResourcesUtil;
import cc.sylerel.framework.util.dkmHttp;

import com.obbenex.sdk.bean.DkmUserInfo;
import com.obbenex.sdk.model.DkmUserModel;

/**
 * 客服中心：网页打开在线客服
 */
public class AkCustomerAct extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourcesUtil.getLayoutId(this, "dkm_website"));
        DkmUserInfo user = DkmUserModel.getLoginUserInfo();
        WebView webView = (WebView) findViewById(ResourcesUtil.getViewID(this, "sylerel_webview"));
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(dkmHttp.SdkOpenUrl(user == null ? "" : user.getUserId(), user == null ? "" : user.getSdkToken(), "kefuonline"));
        findViewById(ResourcesUtil.getViewID(this, "iv_close")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
