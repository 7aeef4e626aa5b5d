/*
 * Dialog that shows a payment web page full screen and routes the page's navigations. Callers set
 * the URL and register the order before the first show(), because onCreate loads mWebUrl once.
 * Links starting with "http" stay inside the WebView. Any other scheme closes the dialog and is
 * then either handed to an external app or, for a dkmweb link with host successBack, starts order
 * status checks through NativePayDialoger.
 */
package cc.sylerel.framework.recharge.wap;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cc.sylerel.framework.bean.AkPayParam;
import cc.sylerel.framework.dialog.BaseDialog;
import cc.sylerel.framework.dialog.NativePayDialoger;
import cc.sylerel.framework.util.AKLogUtil;
import cc.sylerel.framework.util.ResourcesUtil;
import cc.sylerel.framework.util.ToastUtil;
import cc.sylerel.framework.util.checkOrderId;
import cc.sylerel.openapi.AkSDK;

/**
 * H5 支付页（对话框）：加载 SdkPay 地址；微信、支付宝等支付链接交给支付应用，
 * 回到游戏时（AkSDK.onResume）查询订单
 */
public class wapPaymentActivity extends BaseDialog {
	private Activity mActivity;
	private String mWebUrl = "";

	public wapPaymentActivity(Activity activity) {
		super(activity);
		mActivity = activity;
	}

	public void setAkPayParam(AkPayParam payParam) {
		checkOrderId.addOrderId(mActivity, payParam.getOrderID(), payParam); // 登记待查询的订单
	}

	public void setWebUrl(String url) {
		mWebUrl = url;
	}

	@Override
	@SuppressLint("SetJavaScriptEnabled")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourcesUtil.getLayoutId(mActivity, "sylerel_pay_website"));
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		WebView webView = findViewById(ResourcesUtil.getViewID(mActivity, "sylerel_pay_webview"));
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDomStorageEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				AKLogUtil.d("wapPaymentActivity", url);
				// The "http" prefix also matches https, so both kinds load in place because this
				// returns false.
				if (url.startsWith("http")) {
					return false;
				}
				// The dialog closes before the scheme is handled, so it is already gone even when
				// launching the external app fails.
				dismiss();
				if (!url.startsWith("dkmweb")) {// weixin:// alipays:// upwrp:// 打开支付应用
					try {
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						mActivity.startActivity(intent);
					} catch (Exception e) {// 支付应用未安装：提示并通知游戏支付失败，不再查询此单
						e.printStackTrace();
						ToastUtil.showToast(mActivity, "未安装支付应用，支付失败");
						// Clears the current pay type and reports code 11 with a null JSONObject,
						// so the game's callback must accept null data.
						NativePayDialoger.sNowPayType = "";
						AkSDK.getInstance().getResultCallback().onResult(11, null);
					}
				} else if ("successBack".equals(Uri.parse(url).getHost())) {// 页面内支付完成，查询订单
					NativePayDialoger.getInstance().checkStateForWeiXin();
					NativePayDialoger.getInstance().checkStateForAlipay();
					NativePayDialoger.getInstance().checkStateForUnpay();
				}
				return true;
			}
		});
		webView.loadUrl(mWebUrl);
	}

	@Override
	public void onBackPressed() {// 返回充值中心
		dismiss();
	}
}
