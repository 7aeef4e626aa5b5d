/*
 * Keeps the user-facing and log strings for the update flow; as interface fields they are
 * implicitly public, static and final.
 */
package cc.sylerel.framework.updateplugin.inter;

/**
 * 集中管理应用中的字符串常量。避免硬编码
 */
public interface StringConstant {
	// 用于终端显示log时的标志
	String TAG = "AkSDK_Update";
	// 获取版本信息失败
	String sErrorGetVersion = "获取版本信息失败";
	// 获取应用的ApkSize失败
	String sErrorApkSize = "获取新版本文件长度失败";
	// 更新对话框的标题
	String sDialogTitle = "是否升级到最新的版本？";
	// 更新的概要描述
	String sDialogDesc = "游戏版本新特性：";
	// 更新文件的大小
	String sDialogApkSize = "更新大小为：";
	// 提示下载新版本
	String sPleaseDownloadApk = "游戏必须更新！请下载新版本。";
	String sPleaseDownloadApkForOperate = "发现新的版本！请下载新版本。";
	// 下载操作选项
	String sDownloadCancel = "取消更新";
	String sDownloadPause = "暂停";
	String sRestartDownload = "重新下载";
	String sInstall = "安装";
	// 重新下载提示
	String sDownloadRestarting = "准备重新下载中...";
	String sDownloading = "下载中";
	String sDownloadRestartInfo = "正在为您重新下载。";
	String sDownloadConnecting = "正在建立连接";
	/**
	 * Title of the "waiting for connection" notification that JServiceImplement shows while a
	 * download waits for a usable network.
	 */
	String sDownloadConnectingExport = "正在等待建立连接...";
	String sWaitingConnect = "等待连接中...";
	String sOffline = "已断开网络";
	/**
	 * Shown as a toast when a pushed download succeeds.
	 */
	String sDownloadSuccess = "下载成功";
	String sDownloadFailForMD5 = "安装包指纹不一致。安装失败";
	// 下载通知的标题和内容
	String sNotifyDownloading = "正在下载更新包";
	String sNotifyDownloadProcess = "下载进度：";
	String sNotifyDownloadPer = "%";
	String sNotifyDownloadComplete = "下载完成";

	/**
	 * 使用2g,3g,4g
	 */
	String sDownloadForDataNetwork = "正在使用数据网络下载。";

}
