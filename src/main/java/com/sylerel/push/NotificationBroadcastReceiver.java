/*
 * Handles broadcasts from push notifications and from SDK start-up. For a "notification_clicked"
 * action it first records the click time and reports the click to the server with the message id
 * and type "5". It then branches on the push's type to open a web page or notice page, launch or
 * download a game, or launch the host app. When a download is wanted with a visible notification
 * on mobile data, the work is passed to PushDownLoadTipsActivity so the user can confirm first.
 * The "dkmsdk.action.ON_START" action starts JobPushService.
 */
package com.sylerel.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import cc.sylerel.framework.AkSDKConfig;
import cc.sylerel.framework.floatballplugin.newcenter.TimeDifferenceCls;
import cc.sylerel.framework.updateplugin.Utils;
import cc.sylerel.framework.updateplugin.export.JDownloadManager;
import cc.sylerel.framework.util.AKLogUtil;
import cc.sylerel.framework.util.AppInfo;
import cc.sylerel.framework.util.dkmHttp;
import cc.sylerel.framework.utils.ComUtil;

import com.sylerel.model.PushBean;

import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONObject;

public class NotificationBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// The package manager is used only to build launch intents for an installed game (case 3)
		// or the host app (case 4).
		final PackageManager pm = context.getPackageManager();

		String action = intent.getAction();
		// The bean is read for every action, but only the clicked branch uses it, and that branch
		// dereferences it without a null check, so click intents must carry it.
		PushBean pushbean = (PushBean) intent
				.getSerializableExtra("pushbean");

		// equals is called on the action itself, so every intent delivered here must carry an
		// action.
		if (action.equals("notification_clicked")) {
			// 统计 通知栏点击时间
			TimeDifferenceCls.calcPushMsgNotifyTime(0, ""
					+ pushbean.getMessageID());

			// A TreeMap keeps the parameters sorted by key, so msg_id comes before type whatever
			// order they are put in.
			SortedMap<String, String> sdkParam = new TreeMap<String, String>();
			sdkParam.put("msg_id", "" + pushbean.getMessageID());
			sdkParam.put("type", "5");

			// Only a successful report is logged; the message, failure and completion callbacks
			// are empty, and no callback affects the navigation below.
			dkmHttp.SdkPush(sdkParam, AkSDKConfig.sUid,
					AkSDKConfig.sUserName, null,
					new dkmHttp.HttpCallback() {
						@Override
						public void onSuccess(JSONObject object) {
							AKLogUtil
									.d("notification_clicked dkmHttp.SdkPush");
						}

						@Override
						public void onMessage(String msg) {
						}

						@Override
						public void onFail(JSONObject object) {
						}

						@Override
						public void onComplete() {
						}
					});
			// process corresponding actions according to pushMsg type
			switch (pushbean.getType()) {
			case 1:// open H5 game page, in the browser or in-app
				// An isBrowser value of 1 opens the URL in an external viewer through ACTION_VIEW;
				// any other value opens it in-app in PushH5WebActivity.
				if (pushbean.getIsBrowser() == 1) {
					Intent browserIntent = new Intent(Intent.ACTION_VIEW);
					browserIntent.setData(Uri.parse(pushbean.getH5GameUrl()));
					// A receiver's context is not an activity, so starting an activity from it
					// needs FLAG_ACTIVITY_NEW_TASK.
					browserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(browserIntent);
				} else {
					Intent h5PageIntent = new Intent(context, PushH5WebActivity.class);
					h5PageIntent.putExtra("pushh5weburl", pushbean.getH5GameUrl());
					h5PageIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(h5PageIntent);
				}
				break;
			case 2:// open notice page
				Intent noticeIntent = new Intent(context, PushWebActivity.class);
				noticeIntent.putExtra("pushweburl", pushbean.getH5NoticeUrl());
				// Both URLs and the isBrowser flag are passed on, so the notice page can also
				// reach the game URL in the same way as case 1.
				noticeIntent.putExtra("pushh5weburl", pushbean.getH5GameUrl());
				noticeIntent.putExtra("isBrowser", pushbean.getIsBrowser());
				noticeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(noticeIntent);
				break;
			case 3:// 自主下载
				int gameDownLoadType = pushbean.getGameDownLoadType();// 下载网络类型
				String gameDownLoadUrl = pushbean.getGameDownLoadUrl();// 下载地址
				int gameDownLoadClick = pushbean.getGameDownLoadClick();// 点击下载后操作
				int gameDownLoadShow = pushbean.getGameDownLoadShow();// 通知栏是否显示
				String packageName = pushbean.getPackageName();// 包名
				int size = pushbean.getSize();
				String gameDownLoadTitle = pushbean.getGameDownLoadTitle();// 下载显示名称
				// Click values 1 and 2 run the same steps: launch the game if it is installed,
				// otherwise download it. Any other value does nothing.
				if (gameDownLoadClick == 1) {
					boolean installed = ComUtil.isAppInstalled(context,
							packageName);
					if (installed == true) {// 如果已安装则直接启动游戏
						Intent launchIntent = pm
								.getLaunchIntentForPackage(packageName);
						launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
						// RESET_TASK_IF_NEEDED brings an existing game task to the front instead
						// of stacking a new launch on it.
						launchIntent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
								| Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(launchIntent);
					} else {// 未安装则直接启动下载
						// A show value of 1 turns the download notification on; every other value
						// leaves it off.
						boolean isShowNotification = false;
						if (gameDownLoadShow == 1) {
							isShowNotification = true;
						} else if (gameDownLoadShow == 2) {
							isShowNotification = false;
						}
						// The network type is mapped to the downloader's type code. For example, 1
						// gives 3, 2 gives 1, and any other value gives 0.
						int type = 0;
						if (gameDownLoadType == 1) {
							type = 3;
						} else if (gameDownLoadType == 2) {
							type = 1;
						}
						// Only when show is 1, the type is 2 and the device is on mobile data is
						// the whole bean handed to the tips activity for confirmation; every other
						// case downloads at once.
						if (gameDownLoadShow == 1
								&& gameDownLoadType == 2) {
							int state = Utils.getNetWorkState();
							if (state == Utils.NETWORK_DATA) {
								Intent tipsIntent = new Intent(context,
										PushDownLoadTipsActivity.class);
								tipsIntent.putExtra("pushbean", pushbean);
								tipsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								context.startActivity(tipsIntent);
							} else {
								JDownloadManager.startDownload(gameDownLoadUrl,
										isShowNotification, type, size,
										gameDownLoadTitle, packageName, null);
							}
						} else {
							JDownloadManager.startDownload(gameDownLoadUrl,
									isShowNotification, type, size,
									gameDownLoadTitle, packageName, null);
						}
					}
				} else if (gameDownLoadClick == 2) {
					// Same steps as the click-value-1 branch above.
					boolean installed = ComUtil.isAppInstalled(context,
							packageName);
					if (installed == true) {// 如果已安装则启动游戏，未安装则启动下载
						Intent launchIntent = pm
								.getLaunchIntentForPackage(packageName);
						launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
						launchIntent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
								| Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(launchIntent);
					} else {
						boolean isShowNotification = false;
						if (gameDownLoadShow == 1) {
							isShowNotification = true;
						} else if (gameDownLoadShow == 2) {
							isShowNotification = false;
						}
						int type = 0;
						if (gameDownLoadType == 1) {
							type = 3;
						} else if (gameDownLoadType == 2) {
							type = 1;
						}
						if (gameDownLoadShow == 1
								&& gameDownLoadType == 2) {
							int state = Utils.getNetWorkState();
							if (state == Utils.NETWORK_DATA) {
								Intent tipsIntent = new Intent(context,
										PushDownLoadTipsActivity.class);
								tipsIntent.putExtra("pushbean", pushbean);
								tipsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								context.startActivity(tipsIntent);
							} else {
								JDownloadManager.startDownload(gameDownLoadUrl,
										isShowNotification, type, size,
										gameDownLoadTitle, packageName, null);
							}
						} else {
							JDownloadManager.startDownload(gameDownLoadUrl,
									isShowNotification, type, size,
									gameDownLoadTitle, packageName, null);
						}
					}
				}

				break;
			case 4:// 游戏启动
				// This launches the host app's own package, as given by AppInfo, not the push's
				// packageName.
				Intent gameIntent = pm
						.getLaunchIntentForPackage(AppInfo.getAppPackage());
				gameIntent.addCategory(Intent.CATEGORY_LAUNCHER);
				gameIntent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
						| Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(gameIntent);
				break;
			}
		}
		// A cancelled notification is matched but triggers no work.
		if (action.equals("notification_cancelled")) {

		}
		// These are separate ifs rather than else-ifs, but the action strings differ, so at most
		// one branch runs per broadcast.
		if (action.equals("dkmsdk.action.ON_START")) {// SDK 初始化成功：启动推送轮询服务
			context.startService(new Intent(context, JobPushService.class));
		}
	}

}
