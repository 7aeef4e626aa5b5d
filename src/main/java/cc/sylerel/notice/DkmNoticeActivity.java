/*
 * Shows a notice page in a WebView inside a window that can be shown and dismissed, and reacts to
 * what the page asks for. setWebUrl must be called before onCreate runs, since that is when
 * noticeUrl is loaded. MyWebViewClient routes link loads: non-web schemes go to the system, dkmweb
 * links go to openScheme, and .apk links open outside. openScheme can open a second instance, kept
 * in noticeDlg, and can later close it. The page's script bridge closes this window and that child
 * in the same way.
 */
package cc.sylerel.notice;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.JavascriptInterface;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cc.sylerel.framework.util.AKLogUtil;
import cc.sylerel.framework.util.ProgressBarUtil;
import cc.sylerel.framework.util.ResourcesUtil;
import cc.sylerel.openapi.AkSDK;

@SuppressLint("NewApi")
public class DkmNoticeActivity extends AkBaseActivity {
	private WebView mWebView;
	private String noticeUrl = "";

	/**
	 * Child window opened by an openwin link; the close actions dismiss it and reset it to null.
	 */
	DkmNoticeActivity noticeDlg = null;

	public DkmNoticeActivity(Context context) {
		super(context);
	}

	public DkmNoticeActivity(Context context, int style) {
		super(context,style);
	}

	@Override
	@SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(ResourcesUtil.getLayoutId(mContext, "dkmnew_notice_h5"));
		// The layout and the view are looked up by name, so renaming either resource breaks this
		// lookup.
		mWebView = findViewById(ResourcesUtil.getViewID(mContext, "sylerel_notice_webview"));
		WebSettings settings = mWebView.getSettings();
		settings.setSupportMultipleWindows(true);


		// 是否启动javascript
		settings.setJavaScriptEnabled(true);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		settings.setAllowFileAccess(false);

		// 是否启用缓存
		settings.setAppCacheEnabled(true);
		settings.setCacheMode(WebSettings.LOAD_DEFAULT);
		settings.setDomStorageEnabled(true);
		settings.setDatabaseEnabled(true);
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);

		settings.setRenderPriority(WebSettings.RenderPriority.HIGH);

		settings.setBuiltInZoomControls(true);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			settings.setAllowContentAccess(true);
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			settings.setAllowFileAccessFromFileURLs(false);
		}

		mWebView.getSettings().setAppCacheEnabled(true);


		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			settings.setLoadsImagesAutomatically(true);
		} else {
			settings.setLoadsImagesAutomatically(false);
		}

		mWebView.setWebViewClient(new MyWebViewClient());

		// The transparent background lets the window behind show through the page's transparent
		// areas.
		mWebView.setBackgroundColor(Color.TRANSPARENT);

		// Page script calls both bridge methods under the ANDROIDJSPLUG name. Each closes this
		// window and any child; errorBackGame first hides the SDK activity's progress bar.
		mWebView.addJavascriptInterface(new NoticeJsplugin() {

			@Override
			@JavascriptInterface
			public void backGame() {
				dismiss();
				if(noticeDlg != null) {
					noticeDlg.dismiss();
				}

				noticeDlg = null;
			}

			@Override
			@JavascriptInterface
			public void errorBackGame() {
				ProgressBarUtil.hideProgressBar(AkSDK.getInstance().getActivity());
				dismiss();
				if(noticeDlg != null) {
					noticeDlg.dismiss();
				}

				noticeDlg = null;
			}

		}, NoticeJsplugin.ANDROIDJSPLUG);

		mWebView.setWebChromeClient(new WebChromeClient());

		// noticeUrl is read only here, so a later setWebUrl call does not reload the page.
		showLoadingDialog();
		mWebView.loadUrl(noticeUrl);
	}

	public void setWebUrl(String url) {
		noticeUrl = url;
	}

	public String getWebUrl() {
		return noticeUrl;
	}

	public void openScheme(WebView web, String urlstr) {
		// url: dkmweb://<action>?url=...
		Uri uri = Uri.parse(urlstr);

		if (null != uri) {
			String TAG = "wapPaymentActivity";
			String url = uri.toString();
			Log.e(TAG, "url: " + url);

			String scheme = uri.getScheme();
			Log.e(TAG, "scheme: " + scheme);
			String host = uri.getHost();
			Log.e(TAG, "host: " + host);
			
			switch (host){
				case "openwin":
					{
						noticeDlg = new DkmNoticeActivity(mContext);

						String opeurl = uri.getQueryParameter("url");
						noticeDlg.setWebUrl(opeurl);
						noticeDlg.show();
					}

					break;

				// closewin dismisses only the child and keeps this window open.
				case "closewin":
					{
						if(noticeDlg != null){
							noticeDlg.dismiss();
						}

						noticeDlg = null;
					}

					break;
				case "successBack":
					{
						dismiss();
						// 关闭当前的打开的窗口
						if(noticeDlg != null) {
							noticeDlg.dismiss();
						}
						noticeDlg = null;
					}

					break;
				case "cancelBack":
					{
						dismiss();
						// 关闭当前的打开的窗口
						if(noticeDlg != null) {
							noticeDlg.dismiss();
						}
						noticeDlg = null;
					}

					break;
				// redo closes only this window and leaves noticeDlg as it is.
				case "redo":
					{
						dismiss();
					}

					break;
				case "errorBack":
					{
						dismiss();
						// 关闭当前的打开的窗口
						if(noticeDlg != null){
							noticeDlg.dismiss();
						}
						noticeDlg = null;
					}

					break;
				case "back":
					{
						dismiss();
						// 关闭当前的打开的窗口
						if(noticeDlg != null) {
							noticeDlg.dismiss();
						}
						noticeDlg = null;
					}

					break;
			}

		}
	}

	class MyWebChromeClient extends WebChromeClient {
		@Override
		public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
			// 辅助游戏CPer通过WebView的onJsAlert()来处理页面中的alert提示框
			AKLogUtil.d("onJsAlert message = " + message);
			return super.onJsAlert(view, url, message, result);
		}

		@Override
		public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
			AKLogUtil.d("onJsConfirm message = " + message);
			return super.onJsConfirm(view, url, message, result);
		}

		@Override
		public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, final JsPromptResult result) {
			AKLogUtil.d("onJsPrompt message = " + message);
			return super.onJsPrompt(view, url, message, defaultValue, result);
		}
	}

	final class MyWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			AKLogUtil.d("shouldOverrideUrlLoading : " + url);
			// Schemes other than http, https or dkmweb go to whichever app handles them; if none
			// can, the exception is printed and the link still counts as handled.
			if (!url.startsWith("http") && !url.startsWith("https") && !url.startsWith("dkmweb")) {
				try {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					view.getContext().startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (url.startsWith("dkmweb")) {
				openScheme(view, url);
			} else if (url.endsWith(".apk")) {

				// Only http or https links ending in .apk reach here, since dkmweb is checked
				// first; the download is handed to the system viewer.
				closeLoadingDialog();

				Uri uri = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				view.getContext().startActivity(intent);
			} else {
				// Other web links fall back to the default, so the WebView loads them itself.
				return super.shouldOverrideUrlLoading(view, url);
			}

			// Returning true tells the WebView the link was handled here, so it does not load it.
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);

			closeLoadingDialog();
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}
	}

	private void showLoadingDialog() {

	}

	private void closeLoadingDialog() {

	}

	@Override
	public void onBackPressed() {
		closeLoadingDialog();
		dismiss();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean res = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back closes the window and reports the key as consumed; other keys get the default
			// handling.
			onBackPressed();
			break;

		default:
			res = super.onKeyDown(keyCode, event);
			break;
		}
		return res;
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
}
