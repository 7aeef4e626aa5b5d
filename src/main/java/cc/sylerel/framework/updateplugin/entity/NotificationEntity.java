/*
 * Serializable set of download-notification settings with plain getters and setters and no
 * validation. The ints start at 0, and the strings and the file start at null until set.
 */
package cc.sylerel.framework.updateplugin.entity;

import java.io.File;
import java.io.Serializable;

/**
 * 下载通知栏信息
 */
public class NotificationEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	private int downloadId;        //下载进度通知id
	private int compDownloadId;    //下载完成通知id
	private String title;
	private String packageName;
	private int priority;
	private int progress;
	/**
	 * File is Serializable, so the whole entity can be written into an Intent or Bundle as a
	 * Serializable extra.
	 */
	private File downloadFile;

	public int getDownloadId() {
		return downloadId;
	}

	public void setDownloadId(int downloadId) {
		this.downloadId = downloadId;
	}

	public int getCompDownloadId() {
		return compDownloadId;
	}

	public void setCompDownloadId(int compDownloadId) {
		this.compDownloadId = compDownloadId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public int getPriority() {
		return priority;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public int getProgress() {
		return progress;
	}

	public void setProgress(int progress) {
		this.progress = progress;
	}

	public File getDownloadFile() {
		return downloadFile;
	}

	public void setDownloadFile(File downloadFile) {
		this.downloadFile = downloadFile;
	}
}
