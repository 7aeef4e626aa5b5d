/*
 * Single shared controller for one APK update download. setApkInfo must come first, since path
 * choice, checksum checks and the download all read mApkInfo. startDownload picks a file on
 * external storage named from the URL. downloadFile then builds a fresh NetworkManager inside a
 * MyAsyncTask and runs its blocking download on the worker thread, with callbacks on the main
 * Looper. Each callback becomes a message to BaseModule.mainHandler and/or a broadcast.
 */
package cc.sylerel.framework.updateplugin.core;

import android.os.Environment;
import android.os.Looper;
import android.os.Message;

import cc.sylerel.framework.updateplugin.Utils;
import cc.sylerel.framework.updateplugin.entity.ApkInfo;
import cc.sylerel.framework.updateplugin.inter.AbsServiceImplement;
import cc.sylerel.framework.updateplugin.inter.Constant;
import cc.sylerel.framework.util.AKLogUtil;

import java.io.File;

/**
 * @Description: 下载实现类
 */
public class ServiceImplement extends AbsServiceImplement {
	private static final long serialVersionUID = 1L;
	//当前对象
	private static final ServiceImplement INSTANCE = new ServiceImplement();
	
	//网络下载类的对象
	private NetworkManager mNetworkManager;
	//APK下载的保存路径
	private File mSavePathFile;
	//APK信息类的对象
	private ApkInfo mApkInfo;
	
	private ServiceImplement() {
	}
	
	//调用此方法获取当前对象
	public static ServiceImplement getInstance() {
		return INSTANCE;
	}
	
	//获取当前下载的状态
	@Override
	public int getState() {
		// Returns -1 whenever no manager is held, for example before a start or after a pause.
		return mNetworkManager != null ? mNetworkManager.getState() : -1;
	}
	
	//开始下载
	@Override
	public void startDownload() {
		//设置APK下载的保存路径
		if (mSavePathFile == null)
			mSavePathFile = new File(Environment.getExternalStorageDirectory(), Utils.getApkName(mApkInfo.getUrl()));
		// Dropped so getState reports -1 until the task creates the new manager.
		mNetworkManager = null;
		downloadFile();
	}
	
	//下载暂停
	@Override
	public void pauseDownload() {
		if (mNetworkManager != null) {
			mNetworkManager.setState(NetworkManager.STATE_PAUSE);
			// The running manager keeps its own reference and still sees the pause flag. After
			// this, the callbacks' null checks stop progress messages, but broadcasts continue.
			mNetworkManager = null;
		}
	}
	
	//重新下载
	@Override
	public void restartDownload() {
		this.startDownload();
	}
	
	@Override
	public boolean checkTargetFile() {
		boolean flag = false;
		// If a file with the expected MD5 is already present, the resume offset is discarded and
		// installation starts; true tells the caller no download is needed.
		mSavePathFile = new File(Environment.getExternalStorageDirectory(), Utils.getApkName(mApkInfo.getUrl()));
		if (mSavePathFile.exists() && Utils.checkMD5(mApkInfo.getMd5(), mSavePathFile)) {
			Constant.TEMP_FILE.delete();
			Utils.installPackage(mSavePathFile);
			flag = true;
		}
		return flag;
	}
	
	@Override
	public ApkInfo getApkInfo() {
		return mApkInfo;
	}
	
	@Override
	public void setApkInfo(ApkInfo mData) {
		this.mApkInfo = mData;
	}
	
	
	//从网络下载
	@Override
	public void downloadFile() {
		AKLogUtil.e("AkSDK_Update","ServiceImplement -> downloadFile:" + mSavePathFile.getAbsolutePath());
		new MyAsyncTask() {
			@Override
			public void onPrevious() {
				mNetworkManager = new NetworkManager(mApkInfo.getUrl(), mSavePathFile, mApkInfo.getApkSize());
				//开始下载,设为0，否则为1表示暂停
				mNetworkManager.setState(NetworkManager.STATE_START);
				//设置临时文件，用于断点续传，文件中保存当前下载的位置
				mNetworkManager.setTempFile(Constant.TEMP_FILE);
				//设置主线程的Looper对象
				mNetworkManager.setLooper(Looper.getMainLooper());
				//设置每次发送消息的间隔时间，单位为毫秒。
				mNetworkManager.setSendTime(800);
				//设置监听接口
				mNetworkManager.setOnDownloadListener(new NetworkManager.DownloadListener() {
					//返回下载的进度、文件大小、已下载多少字节
					@Override
					public void onDownloadListener(long filesize, long downlength) {
						//下载百分比
						float percent = downlength * 100.0f / filesize;
						// percent is computed before this check. For 512 of 2048 bytes it is 25.0,
						// sent as arg1 = 25.
						if (mNetworkManager != null && mNetworkManager.isDownloading()) {
							Message msg = Message.obtain();
							msg.what = BaseModule.STATE_DOWNLOAD;
							msg.arg1 = (int) percent;
							if (BaseModule.mainHandler != null)
								BaseModule.mainHandler.sendMessage(msg);
						}
						//广播下载进度
						sendBroadcast(DOWNLOADING, percent, null);
					}
					
					@Override
					public void onFail(Throwable e) {
						//下载失败打印异常信息
						e.printStackTrace();
						Message msg = Message.obtain();
						msg.obj = mSavePathFile;
						msg.what = BaseModule.STATE_FAIL;
						if (BaseModule.mainHandler != null)
							BaseModule.mainHandler.sendMessage(msg);
						// A failure is broadcast with the PAUSE code, not a separate failure code.
						sendBroadcast(PAUSE, 0, null);
					}
					
					@Override
					public void onSuccess(File file) {
						//广播下载完成的APK文件
						sendBroadcast(COMPLETE, 0, file);
						//下载成功删除临时文件
						Constant.TEMP_FILE.delete();
						//校验下载后的包是否正确。校验成功开始安装。校验失败删除安装包，然后传递是否安装的boolean值
						boolean success = true;
						// On a checksum mismatch the APK is deleted, and the message object
						// carries false instead of starting installation.
						if (Utils.checkMD5(mApkInfo.getMd5(), mSavePathFile)) {
							Utils.showToast("下载成功");
							//如果下载存到SD卡中，调用此方法安装软件
							Utils.installPackage(mSavePathFile);
						} else {
							Utils.showToast("安装包指纹不一致。安装失败");
							mSavePathFile.delete();
							success = false;
						}
						Message msg = Message.obtain();
						msg.what = BaseModule.STATE_COMPLETE;
						msg.obj = Boolean.valueOf(success);
						if (BaseModule.mainHandler != null)
							BaseModule.mainHandler.sendMessage(msg);
					}
					
					@Override
					public void onPause() {
						Message msg = Message.obtain();
						msg.what = BaseModule.STATE_PAUSE;
						if (BaseModule.mainHandler != null)
							BaseModule.mainHandler.sendMessage(msg);
						if (receiver != null)
							sendBroadcast(PAUSE, 0, null);
					}
					
					@Override
					public void onError() {
						Message msg = Message.obtain();
						// A bad URL is reported to the handler with the same pause code.
						msg.what = BaseModule.STATE_PAUSE;
						if (BaseModule.mainHandler != null)
							BaseModule.mainHandler.sendMessage(msg);
						if (receiver != null) {
							sendBroadcast(PAUSE, 0, null);
							AKLogUtil.e("AkSDK_Update","ServiceImplement: 下载地址有问题");
						}
					}
				});
			}
			
			@Override
			public void onWorkThread() {
				// Runs the blocking download off the thread that called execute.
				mNetworkManager.downloadFile();
			}
			
			@Override
			public void onPost() {
			}
		}.execute();
	}
}
