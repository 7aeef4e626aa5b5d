/*
 * Android service that runs update downloads and exposes them to bound clients through
 * DownloadBinder. Each start intent names an implementation in the AbsServiceImplement extra. A
 * push implementation is started per intent from its entity and is never stored. The first other
 * implementation is kept in mServiceImple for the rest of the service's life. All control and
 * query methods, and the binder, forward to mServiceImple, so they need a non-push start to have
 * happened first.
 */
package cc.sylerel.framework.updateplugin;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import cc.sylerel.framework.updateplugin.entity.ApkInfo;
import cc.sylerel.framework.updateplugin.entity.PushMessageEntity;
import cc.sylerel.framework.updateplugin.export.JServiceImplement;
import cc.sylerel.framework.updateplugin.inter.AbsServiceImplement;
import cc.sylerel.framework.updateplugin.inter.IDownload;
import cc.sylerel.framework.util.AKLogUtil;

/**
 * 下载服务
 * 
 */
public class DownloadService extends Service {

	private AbsServiceImplement mServiceImple;

	@Override
	public IBinder onBind(Intent intent) {
		// Each bind gets a new binder that holds no state; the state lives in the service and in
		// mServiceImple.
		return new DownloadBinder();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		int onStartCommand = 0;
		// A null intent, as the system passes when it restarts the service, is only handed to
		// super.
		if (intent == null) {
			onStartCommand = super.onStartCommand(intent, flags, startId);
		} else {
			AbsServiceImplement asi = (AbsServiceImplement) intent
					.getSerializableExtra("AbsServiceImplement");
			if (asi instanceof JServiceImplement ) {
				
				PushMessageEntity pme = (PushMessageEntity) intent.getExtras().getSerializable(
						"entity");
				// When check on the APK URL returns true, the method returns at once, and neither
				// init nor prepare runs for this intent.
				if (asi.check(pme.getApkUrl())) {
					return super.onStartCommand(intent, flags, startId);
				}
				AKLogUtil.e("AkSDK_Update","DownloadService: 推送开始下载!");
				asi.init(this);
				// Both notification IDs go into the static set shared through AbsServiceImplement
				// before prepare starts the work.
				AbsServiceImplement.sNotifyIds.add(pme.getNitificationEntity()
						.getCompDownloadId());
				AbsServiceImplement.sNotifyIds.add(pme.getNitificationEntity().getDownloadId());
				((JServiceImplement) asi).prepare(pme);
			}else if (mServiceImple == null) {
				// Only the first non-push implementation is taken; later ones sent to a running
				// service are ignored.
				mServiceImple = asi;
				mServiceImple.init(this);
				AKLogUtil.e("AkSDK_Update","DownloadService: 强制更新开始下载!");
			}
			onStartCommand = super.onStartCommand(intent, flags, startId);
		}
		return onStartCommand;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// 仅推送下载时没有强制更新的实现
		if (mServiceImple != null) {
			mServiceImple.onDestroy(this);
		}
	}

	public int getState() {
		return mServiceImple.getState();
	}

	public void startDownload() {
		mServiceImple.startDownload();
	}

	public void pauseDownload() {
		mServiceImple.pauseDownload();
	}

	public void restartDownload() {
		mServiceImple.restartDownload();
	}

	/** 检查下载的文件 */
	public boolean checkTargetFile() {
		return mServiceImple.checkTargetFile();
	}

	public ApkInfo getApkInfo() {
		return mServiceImple.getApkInfo();
	}

	public void setApkInfo(ApkInfo apkInfo) {
		mServiceImple.setApkInfo(apkInfo);
	}

	private class DownloadBinder extends Binder implements IDownload {

		/** 设置下载的文件存储信息 */
		public void setApkInfo(ApkInfo apkInfo) {
			DownloadService.this.setApkInfo(apkInfo);
		}

		/** 开始下载方法 */
		public void startDownload() {
			DownloadService.this.startDownload();

		}

		/** 暂停下载 */
		public void pauseDownload() {
			DownloadService.this.pauseDownload();

		}

		/** 重新开始下载 */
		public void restartDownload() {
			DownloadService.this.restartDownload();

		}

		/** 检查目标文件 */
		public boolean checkTargetFile() {
			return DownloadService.this.checkTargetFile();

		}

		/** 获取存储文件信息 */
		public ApkInfo getApkInfo() {
			return DownloadService.this.getApkInfo();
		}

		/** 获取当前下载状态 */
		public int getState() {
			return DownloadService.this.getState();
		}
	}

}
