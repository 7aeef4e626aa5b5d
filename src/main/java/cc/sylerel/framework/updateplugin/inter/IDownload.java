/*
 * Methods to hand over an ApkInfo, start, pause or restart the transfer, and query its state and
 * target file.
 */
package cc.sylerel.framework.updateplugin.inter;

import cc.sylerel.framework.updateplugin.entity.ApkInfo;

/** 下载服务的Binder接口 */
public interface IDownload {
	void setApkInfo(ApkInfo apkInfo);

	void startDownload();

	void pauseDownload();

	void restartDownload();

	boolean checkTargetFile();

	int getState();
}
