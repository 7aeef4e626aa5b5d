/*
 * Serializable snapshot of update info, read once from a JSON object and exposed only through
 * getters.
 */
package cc.sylerel.framework.updateplugin.entity;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * 新版本信息，由SDK初始化返回的更新信息生成
 */
public class ApkInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	// 0或3:不需要更新 1:可选更新 2:强制更新
	private int updateType;
	// 2:通过浏览器下载
	private int type;
	private String url;
	private String md5;
	private long apkSize;
	private String version;
	private String content;

	/**
	 * The opt* calls turn missing keys into 0 or empty strings. An absent updateType therefore
	 * reads as 0, the no-update value.
	 */
	public ApkInfo(JSONObject json) {
		updateType = json.optInt("updateType");
		type = json.optInt("type");
		url = json.optString("url");
		md5 = json.optString("md5");
		apkSize = json.optLong("apkSize");
		version = json.optString("version");
		content = json.optString("content");
	}

	public int getUpdateType() {
		return updateType;
	}

	public int getType() {
		return type;
	}

	public String getUrl() {
		return url;
	}

	public String getMd5() {
		return md5;
	}

	public long getApkSize() {
		return apkSize;
	}

	public String getVersion() {
		return version;
	}

	public String getContent() {
		return content;
	}
}
