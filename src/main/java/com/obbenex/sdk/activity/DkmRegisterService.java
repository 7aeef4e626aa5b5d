/*
 * Shows the service-agreement page in a WebView inside a single-instance dialog. The caller sets
 * url before the dialog is first created. initView, run from onCreate, configures the WebView and
 * loads url if it is not empty. It also opens a secondary progress dialog, which the WebViewClient
 * closes when the page finishes or fails. Both the back icon and the back key show the register
 * dialog, dismiss this one, destroy the WebView and clear the static instance, so the next
 * getInstance builds a new dialog and WebView.
 */
package com.obbenex.sdk.activity;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import cc.sylerel.framework.recharge.AppProgressDialog;
import cc.sylerel.framework.util.ResourcesUtil;
import cc.sylerel.framework.util.StringUtil;
import cc.sylerel.framework.util.ToastUtil;

/**
 * 描述：服务协议
 */

public class DkmRegisterService extends DkmBaseDialogAct {

    private static DkmRegisterService sDialog = null;

    private WebView sylerel_register_service_webview;

    private ImageView iv_callback;

    /**
     * Read only once, in initView. Changing it after onCreate has run does not reload the page.
     */
    private String url;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public DkmRegisterService(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourcesUtil.getLayoutId(mContext, "dkmnew_register_service"));
        initView();
    }

    /**
     * Same lazy single-instance pattern as the other dialogs, locked on DkmBaseDialog.class. It
     * returns null when no instance exists and context is null.
     */
    public static DkmRegisterService getInstance(Context context) {
        if (sDialog == null && context != null) {
            synchronized (DkmBaseDialog.class) {
                if (sDialog == null) {
                    sDialog = new DkmRegisterService(context);
                }
            }
        }

        return sDialog;
    }

    public static void DismissInstance() {
        if (sDialog != null) {
            sDialog.dismiss();
        }
    }

    public static void DestoryInstance() {
        if (sDialog != null) {
            sDialog.dismiss();
            sDialog = null;
        }
    }

    private void initView() {
        iv_callback = findViewById(ResourcesUtil.getViewID(mContext, "iv_callback"));
        sylerel_register_service_webview = findViewById(ResourcesUtil.getViewID(mContext, "sylerel_register_service_webview"));
        sylerel_register_service_webview.getSettings().setJavaScriptEnabled(true); // 设置是否允许JS执行
        sylerel_register_service_webview = findViewById(ResourcesUtil.getViewID(mContext, "sylerel_register_service_webview"));
        WebSettings settings = sylerel_register_service_webview.getSettings();
        settings.setSupportMultipleWindows(true);
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setAllowFileAccess(true);
        settings.setAppCacheEnabled(true);
        // LOAD_CACHE_ELSE_NETWORK serves a cached copy whenever one exists, even an expired one,
        // and goes to the network only when nothing is cached.
        settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setUseWideViewPort(true);//将图片调整到适合webview的大小
        settings.setLoadWithOverviewMode(true);// 缩放至屏幕的大小
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        settings.setBuiltInZoomControls(true); // 设置显示缩放按钮（生效）
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            settings.setAllowContentAccess(true);
        }
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
            settings.setAllowFileAccessFromFileURLs(true);
        }
        settings.setAppCacheEnabled(true);
        // Images load automatically only from KitKat upward; on older versions automatic image
        // loading is turned off.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            settings.setLoadsImagesAutomatically(true);
        } else {
            settings.setLoadsImagesAutomatically(false);
        }
        sylerel_register_service_webview.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Closes the progress dialog opened by showSecDialog after loadUrl.
                // onReceivedError closes it too, so a failed load does not leave it on screen.
                AppProgressDialog.closeSecDialog();
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                AppProgressDialog.closeSecDialog();
                ToastUtil.showToast(mContext, ResourcesUtil.getStringFormResouse(mContext, "dkm_neterror"));
            }
        });

        // With an empty url nothing is loaded and no progress dialog is opened, so the WebView
        // stays blank.
        if (!StringUtil.isEmpty(url)) {
            sylerel_register_service_webview.loadUrl(url);
            AppProgressDialog.showSecDialog(mContext);
        }

        setListener();
    }

    protected void setListener() {
        iv_callback.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The register dialog is shown before this one is dismissed. After destroy() the
                // WebView must not be used again, which is why DestoryInstance drops the instance
                // so the next getInstance creates a new one.
                DkmDialogManager.show(mContext, DkmDialogManager.MenuRegistert);
                DkmDialogManager.dismiss(DkmDialogManager.MenuRegisterService);
                sylerel_register_service_webview.removeAllViews();
                sylerel_register_service_webview.destroy();
                DestoryInstance();
            }
        });
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            DkmDialogManager.show(mContext, DkmDialogManager.MenuRegistert);
            DkmDialogManager.dismiss(DkmDialogManager.MenuRegisterService);
            sylerel_register_service_webview.removeAllViews();
            sylerel_register_service_webview.destroy();
            DestoryInstance();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
