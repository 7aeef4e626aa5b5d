/*
 * Shows a confirmation dialog before downloading the game described by the PushBean extra over
 * mobile data. Confirming starts the download with a notification and finishes the activity, and
 * cancelling only finishes it. If the extra is absent, no dialog is shown.
 */
package com.sylerel.push;

import android.app.Activity;
import android.os.Bundle;

import cc.sylerel.framework.updateplugin.export.JDownloadManager;

import com.sylerel.model.PushBean;

import java.text.DecimalFormat;

public class PushDownLoadTipsActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final PushBean pushbean = (PushBean) getIntent().getSerializableExtra("pushbean");
		if (pushbean != null) {
			int gameDownLoadType = pushbean.getGameDownLoadType();// 下载网络类型
			final String gameDownLoadUrl = pushbean.getGameDownLoadUrl();// 下载地址
			int gameDownLoadClick = pushbean.getGameDownLoadClick();// 点击下载后操作
			int gameDownLoadShow = pushbean.getGameDownLoadShow();// 通知栏是否显示
			final String packageName = pushbean.getPackageName();// 包名
			final int size = pushbean.getSize();
			final String gameDownLoadTitle = pushbean
					.getGameDownLoadTitle();// 下载显示名称
			DkmpsdkAlertDailog gameDialog = new DkmpsdkAlertDailog(
					PushDownLoadTipsActivity.this);
			gameDialog.replaceResource("温馨提示", "", "使用4G下载", "取消");
			// size is taken as bytes and shown in megabytes with up to two decimals. For example,
			// 1572864 / 1024 / 1024 shows as "1.5".
			gameDialog.setMessage("当前为非wifi环境，是否使用流量下载" + new DecimalFormat("0.##").format(size
					/ 1024d / 1024) + "M的游戏");
			gameDialog
					.setDialogListener(new DkmpsdkAlertDailog.GameDialogListener() {
						@Override
						public void onclick() {
							// user accepted mobile data: download with notification
							final boolean isShowNotification = true;
							// The downloader type is fixed at 3 here, whatever gameDownLoadType
							// the bean holds.
							int type = 3;
							JDownloadManager.startDownload(gameDownLoadUrl,
									isShowNotification, type, size,
									gameDownLoadTitle, packageName, null);
							finish();
						}

						@Override
						public void onCencel() {
							finish();
						}
					});
			gameDialog.setCancelButtonShow(true);
			// With the dialog not cancelable, back and outside touches do not dismiss it, so the
			// activity ends only through one of the two buttons.
			gameDialog.setCancelable(false);
			gameDialog.show();
		}
	}
}
