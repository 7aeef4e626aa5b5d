package com.obbenex.sdk.activity;

import android.app.Dialog;
import android.content.Context;

/**
 * 账号 SDK 各弹框的基类：挂在游戏 Activity 上的 Dialog
 */
public class DkmBaseDialog extends Dialog {

	public DkmBaseDialog(Context context, int themeResId) {
		super(context, themeResId);
		setCanceledOnTouchOutside(false);
	}
}
