/*
 * Downloads pushed APK updates on background threads, starting or holding each one according to
 * the current network type. prepare decides whether a PushMessageEntity may start now or must
 * wait; waiting is a 3-second poll posted to the main looper. downloadFile builds a
 * NetworkManager, relays its progress through the base class's sendBroadcast, and waits for a
 * usable network before starting again after a failure. On success it notifies JDownloadManager
 * and installs the file. The entity's start flag is the state shared by these paths: progress is
 * broadcast only while it is set. The abstract single-download methods are stubs that return
 * defaults.
 */
package cc.sylerel.framework.updateplugin.export;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import cc.sylerel.framework.updateplugin.Utils;
import cc.sylerel.framework.updateplugin.core.NetworkManager;
import cc.sylerel.framework.updateplugin.entity.ApkInfo;
import cc.sylerel.framework.updateplugin.entity.PushMessageEntity;
import cc.sylerel.framework.updateplugin.inter.AbsServiceImplement;
import cc.sylerel.framework.updateplugin.inter.StringConstant;
import cc.sylerel.framework.util.AKLogUtil;
import cc.sylerel.framework.utils.x;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedList;

public class JServiceImplement extends AbsServiceImplement {
	private static final long serialVersionUID = 1L;
	/**
	 * Created eagerly when the class loads; with the private constructor, getInstance is the only
	 * way to reach it.
	 */
	private static final JServiceImplement INSTANCE = new JServiceImplement();
	/**
	 * Used only by _prepare, which adds and removes at the head, so the most recently queued
	 * entity is started first.
	 */
	LinkedList<PushMessageEntity> queue = new LinkedList<PushMessageEntity>();

	private JServiceImplement() {
	}

	public static JServiceImplement getInstance() {
		return INSTANCE;
	}

	@Override
	public int getState() {
		// Always 0, which the base class documents as "no download task".
		return 0;
	}

	@Override
	public void startDownload() {

	}

	@Override
	public void pauseDownload() {
	}

	@Override
	public void restartDownload() {

	}


	@Override
	public boolean checkTargetFile() {
		return false;
	}


	@Override
	public ApkInfo getApkInfo() {
		return null;
	}


	@Override
	public void setApkInfo(ApkInfo apkInfo) {

	}


	@Override
	public void downloadFile() {

	}


	@Deprecated
	public void _prepare(final PushMessageEntity pme){
		queue.addFirst(pme);
		// When there is no network, the entity stays queued and a main-looper runnable checks
		// again every 3000 ms; once any network is up it drains the whole queue into prepare.
		if(Utils.getNetWorkState()==Utils.NETWORK_CLOSE){
			final Handler handler=new Handler(Looper.getMainLooper());
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (Utils.getNetWorkState()!=Utils.NETWORK_CLOSE){
						while (queue.size()!=0){
							prepare(queue.removeFirst());
						}
					}else {
						// Re-posts this same runnable, so the check repeats until the network is
						// no longer closed.
						handler.postDelayed(this, 3000);
					}
				}
			},3000);
		}else {
			// A network is up, so the entity just added at the head is removed and started at
			// once.
			prepare(queue.removeFirst());
		}

	}

	/**
	 * On mobile data, the download starts only if the entity's download type has the TYPE_DATA
	 * bit; otherwise it waits for another network type. On any other network state it starts
	 * directly, but the start flag is set only when the network is not closed.
	 */
	public void prepare(final PushMessageEntity pme) {
		if (Utils.getNetWorkState() == Utils.NETWORK_DATA) {
			// The AND keeps only the TYPE_DATA bit, so the test passes whenever that bit is set,
			// whatever other bits the type carries.
			int flag = pme.getDownloadType() & PushMessageEntity.TYPE_DATA;
			if (flag == PushMessageEntity.TYPE_DATA) {
				pme.setStart(true);
				downloadFile(pme);
			} else {
				// This thread only posts to the main looper, so the polling and notification work
				// below run on the main thread.
				new Thread() {
					PushMessageEntity en = pme;

					@Override
					public void run() {
						final Handler handler = new Handler(Looper.getMainLooper());
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								// While there is no network or only mobile data, the "waiting"
								// notification is re-posted under the same download id, which
								// replaces the previous one rather than adding another.
								if (Utils.getNetWorkState() == Utils.NETWORK_CLOSE || Utils.getNetWorkState() == Utils.NETWORK_DATA) {
									if (en.isShowNotification()) {
										Notification nf = new Notification.Builder(x.app())
												.setContentTitle(StringConstant.sDownloadConnectingExport)
												.setContentText("")
												.setSmallIcon(iconId)
												.setLargeIcon(appBitmap)
												.setAutoCancel(true)
												.setPriority(en.getNitificationEntity().getPriority())
												.build();
										NotificationManager nm = (NotificationManager) x.app().getSystemService(Context.NOTIFICATION_SERVICE);
										nm.notify(en.getNitificationEntity().getDownloadId(), nf);
									}
									AKLogUtil.e(StringConstant.TAG, "当前网络状态是4G或者网络关闭。3秒后重连;");
									handler.postDelayed(this, 3000);
								} else {
									// Reached only when the network is neither closed nor mobile
									// data.
									downloadFile(en);
								}

							}
						}, 3000);
					}
				}.start();
			}
		} else {
			// With no network, downloadFile still runs, but the start flag stays false, so its
			// progress callbacks do not broadcast.
			if (Utils.getNetWorkState() != Utils.NETWORK_CLOSE) {
				pme.setStart(true);
			}
			downloadFile(pme);
		}
	}

	/**
	 * Each call starts a new thread with a new NetworkManager. That manager is given the base
	 * class's shared handler-thread looper, and the entity's break-point file as its temp file.
	 */
	public void downloadFile(final PushMessageEntity pme) {
		new Thread() {
			PushMessageEntity en = pme;
			NetworkManager mNetworkManager = null;

			@Override
			public void run() {
				mNetworkManager = new NetworkManager(en.getApkUrl(), en.getSaveTargetFile(), en.getFileSize());
				mNetworkManager.setState(NetworkManager.STATE_START);
				mNetworkManager.setTempFile(en.getBreakPointFile());
				mNetworkManager.setLooper(getLooper());
				mNetworkManager.setSendTime(1000);
				mNetworkManager.setOnDownloadListener(new NetworkManager.DownloadListener() {
					float percent = 0;

					@Override
					public void onDownloadListener(long total, long current) {
						// Example: total 2000 and current 500 give 25.0, sent as 25. With total 0,
						// float division yields Infinity or NaN instead of throwing.
						percent = current * 100f / total;
						// Progress is dropped unless the entity is started and the manager reports
						// it is downloading, so callbacks after a pause or failure send nothing.
						if (en.isStart() && mNetworkManager.isDownloading()) {
							en.getNitificationEntity().setProgress((int) percent);
							sendBroadcast(DOWNLOADING_EXPORT, en.getNitificationEntity());
						}
					}

					@Override
					public void onFail(Throwable t) {
						t.printStackTrace();
						// The flag is cleared first so that no progress is broadcast while waiting
						// to restart.
						en.setStart(false);
						final Handler mHandler = new Handler(Looper.getMainLooper());
						mHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								if (en.isShowNotification()) {
									Notification nf = new Notification.Builder(x.app())
											.setContentTitle(StringConstant.sDownloadConnectingExport)
											.setContentText("")
											.setSmallIcon(iconId)
											.setLargeIcon(appBitmap)
											.setAutoCancel(true)
											.setPriority(en.getNitificationEntity().getPriority())
											.build();
									NotificationManager nm = (NotificationManager) x.app().getSystemService(Context.NOTIFICATION_SERVICE);
									nm.notify(en.getNitificationEntity().getDownloadId(), nf);
								}
								// Restart rules: with no network, check again in 3 s; on mobile
								// data without the TYPE_DATA bit, also check again. Otherwise a
								// fresh downloadFile call builds a new thread and manager around
								// the same break-point file.
								if (Utils.getNetWorkState() == Utils.NETWORK_CLOSE) {
									AKLogUtil.e(StringConstant.TAG, "当前网络状态是关闭。3秒后重连;");
									mHandler.postDelayed(this, 3000);
								} else {
									if (Utils.getNetWorkState() == Utils.NETWORK_DATA) {
										int flag = en.getDownloadType() & PushMessageEntity.TYPE_DATA;
										if (flag != PushMessageEntity.TYPE_DATA) {
											AKLogUtil.e(StringConstant.TAG, "当前网络状态是4G。3秒后重连;");
											mHandler.postDelayed(this, 3000);
											return;
										}
									}
									en.setStart(true);
									downloadFile(en);
									AKLogUtil.e(StringConstant.TAG, "JServiceImplement: 恢复下载");
									if (Utils.getNetWorkState() == Utils.NETWORK_WIFI) {
										AKLogUtil.e(StringConstant.TAG, "JServiceImplement: 当前网络类型：wifi");
									} else if (Utils.getNetWorkState() == Utils.NETWORK_DATA) {
										AKLogUtil.e(StringConstant.TAG, "JServiceImplement: 当前网络类型：数据网络");
									}
								}
							}
						}, 3000);
					}

					@Override
					public void onSuccess(File downloadFile) {
						if (en.isShowNotification()) {
							en.getNitificationEntity().setDownloadFile(downloadFile);
							// Both messages go to the same handler queue, so PAUSE is handled
							// before COMPLETE_EXPORT.
							sendBroadcast(PAUSE, en.getNitificationEntity());
							sendBroadcast(COMPLETE_EXPORT, en.getNitificationEntity());
						}
						en.setStart(false);
						// The break-point file is no longer needed once the target file is
						// complete.
						en.getBreakPointFile().delete();
						Utils.showToast(StringConstant.sDownloadSuccess);
						// The main handler receives the entity itself. The completion marker is
						// keyed by the file name, and only after that is installation requested.
						Message message = Message.obtain();
						message.obj = en;
						JDownloadManager.sMainHandler.sendMessage(message);
						JDownloadManager.setCompleteMarker(en.getFileName().getName(), true);
						Utils.installPackage(en.getSaveTargetFile());
					}

					@Override
					public void onPause() {
						en.setStart(false);
						if (en.isShowNotification()) {
							sendBroadcast(PAUSE, en.getNitificationEntity());
						}
					}

					@Override
					public void onError() {
						// Removing the URL from both lists lets a later check() call accept the
						// same URL again.
						JDownloadManager.urls.remove(en.getApkUrl());
						urls.remove(en.getApkUrl());
					}
				});
				mNetworkManager.downloadFile();
			}
		}.start();

	}

	/**
	 * Sends a GET with a 10-second connect timeout and reports the content length only on HTTP
	 * 200. An exception reports -1, and any other status code never invokes the callback.
	 */
	@Deprecated
	private void getOnLineFileSize(final String apkUrl, final FileSizeCallBack callBack) {

		new Thread() {
			@Override
			public void run() {
				try {
					URL url = new URL(apkUrl);
					HttpURLConnection connection = (HttpURLConnection) url.openConnection();
					connection.setRequestMethod("GET");
					connection.setConnectTimeout(10000);
					if (connection.getResponseCode() == 200) {
						long size = connection.getContentLength();
						callBack.result(size);
						connection.disconnect();
					}
				} catch (Exception e) {
					e.printStackTrace();
					callBack.result(-1);
				}
			}
		}.start();

	}

	/**
	 * Receives the size found by getOnLineFileSize.
	 */
	private interface FileSizeCallBack {
		public void result(long fileSize);
	}
}
