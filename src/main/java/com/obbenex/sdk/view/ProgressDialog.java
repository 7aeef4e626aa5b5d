/*
 * Builds a loading dialog that the back key cannot close, using the "ProgressDialog" style and the
 * "progress_dialog" layout, both looked up by name. setMessage then writes into that layout's text
 * view.
 */
package com.obbenex.sdk.view;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import cc.sylerel.framework.util.ResourcesUtil;

/**
 * 加载中的转圈对话框
 */
public class ProgressDialog extends Dialog {

	public ProgressDialog(Context context, int theme) {
		super(context, theme);
	}

	public static ProgressDialog createDialog(Context context) {
		ProgressDialog dialog = new ProgressDialog(context, ResourcesUtil.getStyleId(context, "ProgressDialog"));
		dialog.setContentView(ResourcesUtil.getLayoutId(context, "progress_dialog"));
		dialog.setCancelable(false);
		return dialog;
	}

	/**
	 * Relies on the content view createDialog sets, since the text view is looked up by id inside
	 * it.
	 */
	public void setMessage(String message) {
		TextView tv = findViewById(ResourcesUtil.getViewID(getContext(), "id_tv_loadingmsg"));
		tv.setText(message);
	}
}
