/*
 * Keeps the constructor's context for its whole life and hands it to ToastUtil with each message,
 * so every setMessage call raises a new toast.
 */
package com.obbenex.sdk.view;

import android.content.Context;

import cc.sylerel.framework.util.ToastUtil;

/**
 * 短提示：setMessage 即显示
 */
public class DkmTipDailog {
	private Context mContext;

	public DkmTipDailog(Context context) {
		mContext = context;
	}

	public void setMessage(String message) {
		ToastUtil.showToast(mContext, message);
	}
}
