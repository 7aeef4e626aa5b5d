/*
 * Runs an in-app update flow through one shared instance. init stores the two activities and the
 * version info, fixes a temp file path that is saved in shared preferences, and starts the update
 * unless the update type is 0 or 3. Starting the update starts and binds DownloadService,
 * registers a connectivity receiver on the main activity, and shows the dialog that DialogManager
 * builds. State messages posted to the static mainHandler update the dialog's progress button and
 * close view, while button and close taps go through the two callback fields into the bound
 * IDownload. onMainDestroy and onAttachDestroy release what init set up and are meant for the
 * matching activity's teardown.
 */
package cc.sylerel.framework.updateplugin.core;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import cc.sylerel.framework.updateplugin.DownloadService;
import cc.sylerel.framework.updateplugin.Utils;
import cc.sylerel.framework.updateplugin.entity.ApkInfo;
import cc.sylerel.framework.updateplugin.entity.DialogViewEntity;
import cc.sylerel.framework.updateplugin.inter.AbsServiceImplement;
import cc.sylerel.framework.updateplugin.inter.Constant;
import cc.sylerel.framework.updateplugin.inter.IButtonCallback;
import cc.sylerel.framework.updateplugin.inter.ICloseViewCallback;
import cc.sylerel.framework.updateplugin.inter.IDownload;
import cc.sylerel.framework.updateplugin.receiver.NetworkReceiver;
import cc.sylerel.framework.updateplugin.view.CustomDialogView;
import cc.sylerel.framework.updateplugin.view.DownloadProgressButton;
import cc.sylerel.framework.util.AKLogUtil;
import cc.sylerel.framework.util.dkmHttp;
import cc.sylerel.framework.utils.x;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

public class BaseModule {



	// -------------------------document-----------------------------//

	private static final BaseModule INSTANCE = new BaseModule();


	/**
	 * Private, so INSTANCE, which is created when the class loads, is the only instance and
	 * getInstance always returns it.
	 */
	private BaseModule() {

	}

	public static BaseModule getInstance() {

		return INSTANCE;
	}

	// 主Activity，控制Service的启动
	private Activity mMainActivity;
	// attach的Activity，显示Dialog
	private Activity mAttachActivity;

	/**
	 * Set by init; startUpdate, the handler and both callbacks read it without a null check, so
	 * init must run before any of them.
	 */
	private ApkInfo mApkInfo;

	/**
	 * Filled in startUpdate; MainHandler and the button callback read its views, and
	 * onAttachDestroy dismisses its dialog.
	 */
	private DialogViewEntity mDialogViewEntity;


	public ApkInfo getApkInfo() {
		return mApkInfo;
	}

	/**
	 * 初始化并开始更新
	 *
	 * @param mainActivity
	 *            主Activity
	 * @param attachActivity
	 *            显示对话框的Activity
	 * @param apkInfo
	 *            新版本信息
	 */
	public void init(Activity mainActivity, Activity attachActivity,
					 ApkInfo apkInfo) {
		mMainActivity = mainActivity;
		mAttachActivity = attachActivity;
		mApkInfo = apkInfo;

		// 临时文件唯一
		String tempFile = Utils.getSharePreValue(mMainActivity, "tempFile");
		// The name is generated once from the current time as a .path name and stored under
		// "tempFile", so every later init reuses the same file name.
		if(TextUtils.isEmpty(tempFile)) {
			tempFile = System.currentTimeMillis()+".path";
			Utils.setSharePreContent(mMainActivity, "tempFile", tempFile);
		}
		// Constant.TEMP_FILE is a process-wide static that points at the external storage root
		// joined with the stored name.
		Constant.TEMP_FILE = new File(Environment.getExternalStorageDirectory(), tempFile);
		// 供Handler使用
		if (mainHandler == null) {
			// Created only when null; onAttachDestroy clears it, so the next init builds a new
			// handler that holds INSTANCE weakly.
			mainHandler = new MainHandler(INSTANCE);
		}
		startUpdate();
	}



	/**
	 * 是否开始下载
	 */
	private boolean isStart = false;
	public boolean isClose = false;
	/**
	 * Counts automatic retries after failed type 2 downloads: at 1 a failure restarts the download
	 * once and sets count to 2; from then on each failure opens the website URL, because count
	 * stays at 2.
	 */
	private int count = 1;
	/**
	 * 开始更新操作
	 */
	private void startUpdate() {
		//设置不需要更新，直接关闭对话框
		if (mApkInfo.getUpdateType() == 0 || mApkInfo.getUpdateType() == 3) {
			// For types 0 and 3 the attach activity is finished at once, and no service, receiver
			// or dialog is set up.
			isClose = true;
			mAttachActivity.finish();
			return;
		}

		// 重建时沿用仍绑定着的连接
		if (sc == null) sc = new MyServiceConnection();
		AKLogUtil.e("AkSDK_Update", "开启服务");
		// The same intent, which carries the ServiceImplement singleton as an extra, both starts
		// and binds the service, so the service stays started after onMainDestroy unbinds.
		Intent intent = new Intent(mMainActivity, DownloadService.class);
		// 此处绑定实现类
		intent.putExtra(
				"AbsServiceImplement",
				ServiceImplement.getInstance());
		mMainActivity.startService(intent);

		// 服务创建之后就不再创建
		boolean bound = mMainActivity.bindService(intent, sc, Context.BIND_AUTO_CREATE);

		AKLogUtil.e("AkSDK_Update", "bindService:" + bound);

		// 实例化网络变化广播接受者
		if (networkReceiver == null) {
			// Registered only while the field is null; onMainDestroy unregisters it and clears the
			// field, so a later init registers it again.
			networkReceiver = new NetworkReceiver();
			IntentFilter inf = new IntentFilter();
			inf.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
			mMainActivity.registerReceiver(networkReceiver, inf);
		}
		// Binding is asynchronous, so the dialog can be shown before onServiceConnected sets
		// iDownload.
		mDialogViewEntity = DialogManager.getDialogEntity(mAttachActivity,
				mApkInfo, mButtonCallback, mCloseViewCallback);
		mDialogViewEntity.getAlertDialog().show();

	}

	/**
	 * 在Main中调用，销毁Main中的一些资源
	 */
	public void onMainDestroy() {

		// If sc or mMainActivity is null, nothing is unbound. Clearing sc lets the next
		// startUpdate create a new connection.
		if (sc != null && mMainActivity != null) {
			mMainActivity.unbindService(sc);
			sc = null;
		}
		if (networkReceiver != null && mMainActivity != null) {
			mMainActivity.unregisterReceiver(networkReceiver);
			networkReceiver = null;
		}

		// 清理通知
		NotificationManager nms = (NotificationManager) x.app()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		AKLogUtil.e("AkSDK_Update", "AbsServiceImplement.sNotifyIds: " + AbsServiceImplement.sNotifyIds);

		// Cancels each notification id collected in the shared AbsServiceImplement.sNotifyIds.
		for (int id : AbsServiceImplement.sNotifyIds) {
			nms.cancel(id);
		}
	}

	/**
	 * 在Attach中调用，销毁Attach中的资源
	 */
	public void onAttachDestroy() {
		// Until the next init recreates the handler, no state message can reach the dialog. The
		// dialog is then dismissed and cancelled.
		mainHandler = null;
		if (mDialogViewEntity != null) {
			mDialogViewEntity.getAlertDialog().dismiss();
			mDialogViewEntity.getAlertDialog().cancel();
		}

	}

	/**
	 * 比较当前应用版本和新版本
	 */
	@Deprecated
	public int equalsVersion() {

		// Returns the new version minus the installed versionCode, or -1 if the package info
		// cannot be read.
		PackageManager pm = mMainActivity.getPackageManager();
		PackageInfo packageInfo;
		try {
			packageInfo = pm.getPackageInfo(mMainActivity.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			Utils.showToast("获取版本信息失败");
			return -1;
		}
		int currentVersion = packageInfo.versionCode;
		// getVersion must hold a decimal integer, or parseInt throws NumberFormatException.
		int newApkVersion = Integer.parseInt(mApkInfo.getVersion());
		// For example, a new version of 12 with an installed versionCode of 10 gives 2; a positive
		// result means the offered version is higher.
		int i = newApkVersion - currentVersion;
		AKLogUtil.e("AkSDK_Update", "equalsVersion:"+i);
		return i;
	}

	// ----------------------Handler----------------------------//

	public static final int STATE_COMPLETE = 3;
	/**
	 * These are the msg.what codes for MainHandler: STATE_DOWNLOAD reads its progress from arg1,
	 * and STATE_COMPLETE reads a Boolean success flag from obj.
	 */
	public static final int STATE_DOWNLOAD = 1;
	public static final int STATE_FAIL = 0;
	public static final int STATE_PAUSE = 2;
	public static final int STATE_NETWORK = 4;

	/**
	 * Public and static, so any code can post state messages to it; it is null after
	 * onAttachDestroy until the next init.
	 */
	public static MainHandler mainHandler;

	/**
	 * Bound to the main looper, so the dialog views are changed on the UI thread whichever thread
	 * sent the message; the module is held through a WeakReference.
	 */
	public static class MainHandler extends Handler {

		WeakReference<BaseModule> wr;

		public MainHandler(BaseModule module) {
			super(Looper.getMainLooper());
			wr = new WeakReference<BaseModule>(module);
		}

		@Override
		public void handleMessage(Message msg) {
			int flag = msg.what;
			BaseModule baseModule = wr.get();

			// The dialog views are read before the switch, so any message needs startUpdate to
			// have built mDialogViewEntity first.
			CustomDialogView dialogView = baseModule.mDialogViewEntity
					.getCustomDialogView();
			DownloadProgressButton downloadButton = dialogView
					.getDownloadButton();
			View closeView = dialogView.getCloseView();

			switch (flag) {
				case STATE_DOWNLOAD:
					downloadButton.setState(1);
					downloadButton.setProgressText("下载中",msg.arg1);
					break;
				case STATE_PAUSE:
					// Only the first pause after a start changes the button to paused. Clearing
					// isStart also stops STATE_NETWORK from resuming.
					if(baseModule.isStart){
						downloadButton
								.setState(2);
						downloadButton.setCurrentText("暂停");
						baseModule.isStart = false;
					}
					break;
				case STATE_COMPLETE:

					// obj must be a Boolean; a null obj throws when it is unboxed.
					boolean success = (Boolean) msg.obj;

					// For a type 2 failure, count 1 sets the button to downloading, hides close
					// and restarts the download. Otherwise the website URL from dkmHttp.SdkOpenUrl
					// is opened when count is 2, and the button is reset to a retry state with
					// close shown.
					if (baseModule.mApkInfo.getUpdateType() == 2 && !success) {
						if (baseModule.count == 1) {
							Utils.showToast("正在为您重新下载。");
							downloadButton.setCurrentText("准备重新下载中...");
							downloadButton.setMaxProgress(100);
							downloadButton.setMinProgress(0);
							downloadButton.setProgress(0.0f);
							downloadButton
									.setState(1);

							baseModule.isStart = true;
							closeView.setVisibility(View.INVISIBLE);
							baseModule.iDownload.startDownload();
							baseModule.count++;
						} else {
							if(baseModule.count == 2) {
								String url = dkmHttp.SdkOpenUrl("", "", "website");
								Utils.openBrower(url);
							}

							downloadButton.setCurrentText("重新下载");
							downloadButton.setMaxProgress(100);
							downloadButton.setMinProgress(0);
							downloadButton.setProgress(0.0f);
							downloadButton
									.setState(0);
							downloadButton.setShowBorder(true);
							closeView.setVisibility(View.VISIBLE);
						}
					} else if (baseModule.mApkInfo.getUpdateType() == 2) {
						downloadButton.setCurrentText("安装");
						downloadButton.setMaxProgress(100);
						downloadButton.setMinProgress(0);
						downloadButton.setProgress(0.0f);
						downloadButton
								.setState(0);
						downloadButton.setShowBorder(false);
						closeView.setVisibility(View.VISIBLE);
					}
					else if (baseModule.mApkInfo.getUpdateType() == 1 && !success) {
						downloadButton.setCurrentText("重新下载");
						downloadButton.setMaxProgress(100);
						downloadButton.setMinProgress(0);
						downloadButton.setProgress(0.0f);
						downloadButton
								.setState(0);
						downloadButton.setShowBorder(true);
						closeView.setVisibility(View.VISIBLE);
					} else {
						baseModule.isClose = true;
						baseModule.mAttachActivity.finish();
					}

					break;
				case STATE_FAIL:
					// State 2 sends the next tap to the resume branch of mButtonCallback.
					downloadButton.setState(2);
					downloadButton.setCurrentText("等待连接中...");
					if (Utils.getNetWorkState() == Utils.NETWORK_CLOSE) {
						Utils.showToast("已断开网络");
					}else{
						// With a network present, one retry runs 3000 ms later on the Timer
						// thread. It restarts only if the network is still up and iDownload still
						// reports NetworkManager.STATE_FAIL, and each path cancels the timer, so
						// it runs at most once.
						final Timer timer = new Timer();
						TimerTask tt = new TimerTask() {
							@Override
							public void run() {
								if (Utils.getNetWorkState() == Utils.NETWORK_CLOSE) {
									timer.cancel();
								}else{
									if (baseModule.iDownload.getState() != NetworkManager.STATE_FAIL) {
										timer.cancel();
									}else{
										baseModule.iDownload.restartDownload();
										timer.cancel();
									}
								}
							}
						};
						timer.schedule(tt, 3000);
					}
					closeView.setVisibility(View.VISIBLE);
					break;
				case STATE_NETWORK:
					// 网络恢复后继续下载
					if (baseModule.isStart && baseModule.iDownload != null) {
						if (Utils.getNetWorkState() != Utils.NETWORK_CLOSE) {
							if(Utils.getNetWorkState() == Utils.NETWORK_DATA){
								Utils.showToast("正在使用数据网络下载。");
							}
							baseModule.iDownload.restartDownload();
							closeView.setVisibility(View.INVISIBLE);
						}
					}
					break;
				default:
					break;
			}

		}
	}

	// --------------------------Service---------------------------//

	IDownload iDownload;
	private MyServiceConnection sc;

	private class MyServiceConnection implements ServiceConnection {

		@Override
		public void onServiceDisconnected(ComponentName name) {

		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// The cast needs the returned binder object to implement IDownload. The current
			// ApkInfo is pushed to it on every connection.
			iDownload = (IDownload) service;
			iDownload.setApkInfo(mApkInfo);
		}

	}

	// --------------------------ButtonCallback---------------------------//

	IButtonCallback mButtonCallback = new IButtonCallback() {

		@Override
		public void onClick(View v) {
			DownloadProgressButton downloadButton = mDialogViewEntity
					.getCustomDialogView().getDownloadButton();
			View closeView = mDialogViewEntity.getCustomDialogView()
					.getCloseView();

			// The button's own state picks the action: 0 starts the download or opens the browser,
			// 1 pauses, and 2 resumes.
			switch (downloadButton.getState()) {
				case 0: {
					// 通过浏览器下载
					if (mApkInfo.getType() == 2) {
						Utils.openBrower(mApkInfo.getUrl());
						break;
					}

					// 服务尚未连接时不处理
					if (iDownload != null && !iDownload.checkTargetFile()) {
						downloadButton
								.setState(1);
						downloadButton.setCurrentText("正在建立连接");
						downloadButton.setShowBorder(true);
						closeView.setVisibility(View.INVISIBLE);

						isStart = true;
						iDownload.startDownload();
					}
				}
				break;
				case 1: {
					// The button turns to paused later, when STATE_PAUSE arrives while isStart is
					// still true.
					closeView.setVisibility(View.VISIBLE);
					iDownload.pauseDownload();
				}
				break;
				case 2: {
					// 断网
					if (Utils.getNetWorkState() == Utils.NETWORK_CLOSE) {
						// While offline, isStart is still set, so the next STATE_NETWORK message
						// resumes the download once the network returns.
						downloadButton
								.setState(2);
						downloadButton.setCurrentText("等待连接中...");

						isStart = true;
					} else {

						downloadButton.setCurrentText("正在建立连接");
						downloadButton
								.setState(1);
						closeView.setVisibility(View.INVISIBLE);
						// 继续下载
						isStart = true;
						iDownload.restartDownload();
					}
				}
				break;
			}

		}
	};

	// --------------------------CloseCallback---------------------------//

	ICloseViewCallback mCloseViewCallback = new ICloseViewCallback() {

		@Override
		public void onClick(View v) {
			// For type 2, closing goes to the home screen and then ends the whole process. Other
			// types pause any download that is running and finish only the attach activity.
			isClose = true;
			if(mApkInfo.getUpdateType() == 2){
				Intent home = new Intent(Intent.ACTION_MAIN);
				home.addCategory(Intent.CATEGORY_HOME);
				home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mMainActivity.startActivity(home);
				android.os.Process.killProcess(android.os.Process.myPid());
				System.exit(0);
			}else{
				if(mApkInfo.getType() == 1) {
					Utils.showToast("取消更新");
				}
				if (iDownload != null) iDownload.pauseDownload();
				mAttachActivity.finish();
			}
		}
	};

	// --------------------------NetWorkCallback---------------------------//

	private NetworkReceiver networkReceiver = null;

}
