/*
 * Builds the update dialog around one CustomDialogView kept in a static DialogViewEntity that
 * every call shares. The view is created and filled from the ApkInfo only on the first call. Later
 * calls reuse the view: they point its two click listeners at the new callbacks, detach it from
 * its old parent and wrap it in a new non-cancelable AlertDialog, which is stored back in the same
 * entity.
 */
package cc.sylerel.framework.updateplugin.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.SystemClock;
import android.text.format.Formatter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cc.sylerel.framework.updateplugin.entity.ApkInfo;
import cc.sylerel.framework.updateplugin.entity.DialogViewEntity;
import cc.sylerel.framework.updateplugin.inter.IButtonCallback;
import cc.sylerel.framework.updateplugin.inter.ICloseViewCallback;
import cc.sylerel.framework.updateplugin.view.CustomDialogView;
import cc.sylerel.framework.updateplugin.view.DownloadProgressButton;
import cc.sylerel.framework.util.AKLogUtil;

abstract class DialogManager {

	/**
	 * Never reset, so the content, size and version text stay those of the first ApkInfo, even
	 * when later calls pass different info.
	 */
	private static final DialogViewEntity sDialogViewEntity = new DialogViewEntity();

	/**
	 * 注意：有本地对象
	 *
	 *
	 * @param apkInfo
	 * @param buttonCallback
	 *            下载按钮的回调
	 * @param closeViewCallback
	 *            关闭按钮的回调
	 */
	public static DialogViewEntity getDialogEntity(Activity attachActivity,
			ApkInfo apkInfo, IButtonCallback buttonCallback,
			ICloseViewCallback closeViewCallback) {
		AlertDialog.Builder builder = new AlertDialog.Builder(attachActivity);
		
		CustomDialogView dialogView = sDialogViewEntity.getCustomDialogView();
		
		if (dialogView == null) {
			dialogView = new CustomDialogView(
					attachActivity.getApplicationContext(), attachActivity);
			
			sDialogViewEntity.setCustomDialogView(dialogView);
			TextView tv_content = dialogView.getContentView();
			TextView tv_size = dialogView.getSizeView();
			DownloadProgressButton downloadButton = dialogView
					.getDownloadButton();
			
			tv_content.setText(apkInfo.getContent());
			// Appends to the text already in the size view: its existing prefix, then the
			// formatted APK size, then " ( v", the version and " )".
			tv_size.setText(tv_size.getText()
					+ Formatter.formatFileSize(attachActivity,
							apkInfo.getApkSize())+ " ( v" + apkInfo.getVersion() + " )");
			
			downloadButton.setShowBorder(false);
			downloadButton.setCurrentText("安装");
			downloadButton.setMaxProgress(100);
			downloadButton.setMinProgress(0);
			downloadButton.setProgress(0.0f);
			
		}
		
		DownloadProgressButton downloadButton = dialogView.getDownloadButton();
		View closeView = dialogView.getCloseView();
		
		// Replaced on every call, so taps on the reused view reach the callbacks passed in this
		// time.
		downloadButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				buttonCallback.onClick(v);
				
			}
		});
		
		closeView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				closeViewCallback.onClick(v);
				
			}
		});
		
		// A reused view still sits inside the previous dialog's layout. Clearing that parent lets
		// setView attach it again, since a view that already has a parent cannot be added
		// elsewhere.
		ViewGroup parent = (ViewGroup) dialogView.getParent();
		if (parent != null) {
			parent.removeAllViewsInLayout();
		}

		builder.setView(dialogView);
		// 点击回退传递点击事件，不使用
		builder.setCancelable(false);
		AlertDialog alertDialog = builder.create();
		// Blocks the calling thread for 10 ms before the dialog is stored.
		SystemClock.sleep(10);
		AKLogUtil.e("AkSDK_Update", "DialogManager:初始化完成");
		
		// The same entity object is kept here and returned, so BaseModule and this class share it.
		sDialogViewEntity.setAlertDialog(alertDialog);
		
		
		return sDialogViewEntity;
	}
}
