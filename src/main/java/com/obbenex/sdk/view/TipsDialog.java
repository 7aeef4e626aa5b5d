/*
 * Shows a two-button prompt that the back key cannot close; the constructor fills the title, the
 * message and both button labels. The buttons do not dismiss the dialog: each only passes this
 * dialog to the listener, which decides whether to close it. The listener is called directly on
 * each click, so a non-null one is expected.
 */
package com.obbenex.sdk.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import cc.sylerel.framework.util.ResourcesUtil;

/**
 * 两个按钮的提示框，按钮回调时自身仍在显示
 */
public class TipsDialog extends Dialog {

	public interface OnDialogOperateListener {
		void onPositiveButtonClick(Dialog dialog);

		void onNegativeButtonClick(Dialog dialog);
	}

	public TipsDialog(Context context, String title, String message, String positiveText, String negativeText,
			final OnDialogOperateListener listener) {
		super(context, ResourcesUtil.getStyleId(context, "ActDialog"));
		setContentView(ResourcesUtil.getLayoutId(context, "dkmpnewe_dialog"));
		// Outside taps and the back key cannot close it, so the buttons are the only way the user
		// answers.
		setCancelable(false);
		((TextView) findViewById(ResourcesUtil.getViewID(context, "dialog_title"))).setText(title);
		((TextView) findViewById(ResourcesUtil.getViewID(context, "dialog_message"))).setText(message);
		TextView positive = findViewById(ResourcesUtil.getViewID(context, "btn_dialog_positive"));
		TextView negative = findViewById(ResourcesUtil.getViewID(context, "btn_dialog_negative"));
		positive.setText(positiveText);
		negative.setText(negativeText);
		// Both handlers capture the constructor's listener; no setter can replace it later.
		positive.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onPositiveButtonClick(TipsDialog.this);
			}
		});
		negative.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onNegativeButtonClick(TipsDialog.this);
			}
		});
	}
}
