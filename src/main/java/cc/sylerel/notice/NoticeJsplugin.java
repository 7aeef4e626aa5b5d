/*
 * Script bridge registered under ANDROIDJSPLUG; backGame does nothing here, errorBackGame hides
 * the SDK activity's progress bar, and subclasses can override both.
 */
package cc.sylerel.notice;

import android.webkit.JavascriptInterface;

import cc.sylerel.framework.util.ProgressBarUtil;
import cc.sylerel.openapi.AkSDK;

public class NoticeJsplugin {
	private static final String TAG = NoticeJsplugin.class.getSimpleName();

	public static final String ANDROIDJSPLUG = "androidNoticeJSPlug";

	@JavascriptInterface
	public void backGame() {
	}

	@JavascriptInterface
	public void errorBackGame() {
		ProgressBarUtil.hideProgressBar(AkSDK.getInstance().getActivity());
	}
}
