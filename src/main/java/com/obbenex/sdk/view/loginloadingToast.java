/*
 * Shows an "account is logging in" dialog at the top of the screen, and the account name is
 * formatted into the message string. Two Runnable paths share one main-looper Handler. After the
 * delay, goOn closes the dialog and reports DkmBaseResult(0, "") to the callback. A tap on the
 * switch button removes goOn, closes the dialog and opens the login menu instead.
 */
package com.obbenex.sdk.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import cc.sylerel.framework.util.ResourcesUtil;

import com.obbenex.sdk.activity.DkmDialogManager;
import com.obbenex.sdk.listener.DkmCallBack;
import com.obbenex.sdk.result.DkmBaseResult;

/**
 * 自动登录提示：“xxx 正在登录…”，2 秒后继续登录；点“切换账号”则改为弹出登录框
 */
public class loginloadingToast {

	/**
	 * Milliseconds before goOn runs (2000 = 2 s).
	 */
	private static final long DELAY = 2000;

	public static void Show(final Context context, String accountName, final DkmCallBack<DkmBaseResult> callBack) {
		final Dialog dialog = new Dialog(context, ResourcesUtil.getStyleId(context, "ActDialog"));
		dialog.setContentView(ResourcesUtil.getLayoutId(context, "dkmnew_toast_account_loginloading"));
		dialog.setCancelable(false);
		dialog.getWindow().setGravity(Gravity.TOP);
		((TextView) dialog.findViewById(ResourcesUtil.getViewID(context, "tvusername"))).setText(
				String.format(ResourcesUtil.getStringFormResouse(context, "dkm_account_login_loading"), accountName));
		// Bound to the main looper, so goOn, which dismisses a dialog, runs on the UI thread
		// whatever thread called Show.
		final Handler handler = new Handler(Looper.getMainLooper());
		final Runnable goOn = new Runnable() {
			@Override
			public void run() {
				dialog.dismiss();
				callBack.onCallback(new DkmBaseResult(0, ""));
			}
		};
		dialog.findViewById(ResourcesUtil.getViewID(context, "btn_dkm_swtich_account")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Removing the pending goOn before the dismiss keeps the callback from also
				// getting code 0 after the user chose to switch.
				handler.removeCallbacks(goOn);
				dialog.dismiss();
				DkmDialogManager.show(context, DkmDialogManager.MenuLogin);
			}
		});
		dialog.show();
		// Posted after show, so the 2 s count starts once the dialog is on screen.
		handler.postDelayed(goOn, DELAY);
	}
}
