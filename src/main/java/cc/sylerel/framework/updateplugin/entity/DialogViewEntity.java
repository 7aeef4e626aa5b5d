/*
 * Mutable pair that keeps an AlertDialog together with its CustomDialogView. Both stay null until
 * their setters are called, and no checks tie the two together.
 */
package cc.sylerel.framework.updateplugin.entity;

import android.app.AlertDialog;

import cc.sylerel.framework.updateplugin.view.CustomDialogView;

/**
 * 更新对话框及其视图
 */
public class DialogViewEntity {
	private CustomDialogView customDialogView;
	private AlertDialog alertDialog;

	public CustomDialogView getCustomDialogView() {
		return customDialogView;
	}

	public void setCustomDialogView(CustomDialogView customDialogView) {
		this.customDialogView = customDialogView;
	}

	public AlertDialog getAlertDialog() {
		return alertDialog;
	}

	public void setAlertDialog(AlertDialog alertDialog) {
		this.alertDialog = alertDialog;
	}
}
