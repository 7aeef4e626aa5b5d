/*
 * Static helpers for the update module: file MD5 checks, network type, APK name from a URL, the
 * service-running test, a string store in the updateConfig preferences, APK install, toasts and
 * browser launch. Methods that start activities or show toasts use the application context from
 * x.app(), which is why their intents carry FLAG_ACTIVITY_NEW_TASK.
 */
package cc.sylerel.framework.updateplugin;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import cc.sylerel.framework.utils.x;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.Serializable;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.util.List;

public class Utils implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 网络关闭 */
	public static final int NETWORK_CLOSE = 0;
	/** wifi网络 */
	public static final int NETWORK_WIFI = 1;
	/** 数据网络 */
	public static final int NETWORK_DATA = 2;
	/** 其他连接情况 */
	public static final int NETWORK_OTHER = 3;
	
	/**
	 * Closes each non-null argument in turn; an IOException is printed and the remaining streams
	 * are still closed.
	 */
	public static void closeStream(Closeable... cs) {
		for (Closeable c : cs) {
			if (c != null) {
				try
				{
					c.close();
				} catch (IOException e) 
				{
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Returns the file's MD5 as 32 lowercase hex characters, or null when the file cannot be
	 * opened or read. The file is read in chunks of up to 1 MiB, so memory use does not grow with
	 * file size.
	 */
	public static String encrytionToMD5(String path) {
		byte[] buf = new byte[1024 * 1024];
		int len = 0;
		try {
			MessageDigest md = MessageDigest.getInstance("md5");
			md.reset();
			FileInputStream fis = new FileInputStream(path);
			while ((len = fis.read(buf)) != -1) {
				md.update(buf, 0, len);
			}
			byte[] datas = md.digest();
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < datas.length; i++) {
				// Masking maps a signed byte into 0 to 255. For example, byte -1 becomes 255,
				// giving "ff" instead of a sign-extended string, and 10 becomes "a", which is
				// padded to "0a".
				int temp = datas[i] & 0xff;
				String s = Integer.toHexString(temp);
				if (s.length() < 2) {
					sb.append("0");
				}
				sb.append(s);
			}
			fis.close();
			return sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * 得到网络连接的状态
	 * 
	 * @return
	 */
	public static int getNetWorkState() {

		int stateCode = NETWORK_CLOSE;

		ConnectivityManager cm = (ConnectivityManager) x.app().getSystemService(Context.CONNECTIVITY_SERVICE);

		// No active network means NETWORK_CLOSE. Otherwise a connected Wi-Fi network wins over
		// mobile data, and anything else, such as a network of another type, is NETWORK_OTHER.
		NetworkInfo nifs = cm.getActiveNetworkInfo();

		// 网络已打开
		if (nifs != null) {
			// 判断wifi网络连接
			NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			if (wifi != null && wifi.isConnected()) {
				stateCode = NETWORK_WIFI;

			} else {
				// 判断移动网络
				NetworkInfo mobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
				if (mobile != null && mobile.isConnected()) {
					stateCode = NETWORK_DATA;
				} else {
					stateCode = NETWORK_OTHER;
				}
			}
		}
		return stateCode;
	}

	/** 根据url获取文件名 */
	public static String getApkName(String url) {

		// With no slash, lastIndexOf gives -1 and the whole string is kept. Example:
		// ".../files/My%20Game.apk" gives "My Game.apk"; if decoding fails, the raw name is
		// returned.
		int index = url.lastIndexOf("/");
		String result = url.substring(index + 1);
		try {
			result = URLDecoder.decode(result, "utf-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/** 比较MD5码是否吻合 */
	public static boolean checkMD5(String apkMd5, File checkFile) {
		String md5 = encrytionToMD5(checkFile.getAbsolutePath());
		// Returns false when hashing failed, since the hash is then null; the comparison is
		// case-sensitive against lowercase hex.
		return apkMd5.equals(md5);
	}

	/** 判断下载服务是否运行 */
	public static boolean isServiceRunning(Context context) {

		ActivityManager manager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);

		List<ActivityManager.RunningServiceInfo> runningServices = manager
				.getRunningServices(Integer.MAX_VALUE);
		// Matched by fully qualified class name, so renaming or moving DownloadService requires
		// changing this string.
		String className = "cc.sylerel.framework.updateplugin.DownloadService";
		for (ActivityManager.RunningServiceInfo rsif : runningServices) {
			if (className.equals(rsif.service.getClassName())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 把信息存储在偏好设置里面
	 * 
	 * @param context
	 * @param key
	 *            参数名称
	 * @param value
	 *            参数值
	 */
	public static void setSharePreContent(Context context, String key,
			String value) {

		// The setter and getter use the same private updateConfig file; apply writes to disk in
		// the background, but the new value can be read at once.
		SharedPreferences prefs = context.getSharedPreferences("updateConfig",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = prefs.edit();
		edit.putString(key, value);
		edit.apply();
	}

	/**
	 * 根据key得到偏好设置存储的值
	 * 
	 * @param context
	 * @param key
	 *            存储的key
	 * @return 如果没有保存值,返回空,否则返回相应的值
	 */
	public static String getSharePreValue(Context context, String key) {

		SharedPreferences prefs = context.getSharedPreferences("updateConfig",
				Context.MODE_PRIVATE);
		// An unset key reads as an empty string rather than null.
		return prefs.getString(key, "");
	}

	/**
	 * 安装apk应用
	 * 
	 * @param installFile
	 *            安装文件
	 */
	public static void installPackage(File installFile) {

		Intent intent = new Intent();
		intent.setAction("android.intent.action.VIEW");
		intent.addCategory("android.intent.category.DEFAULT");
		intent.setDataAndType(apkUri(installFile),
				"application/vnd.android.package-archive");
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Lets the installer read the content URI that apkUri returns on Android 7 and later.
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		x.app().startActivity(intent);
	}

	/**
	 * 安装包的Uri：Android 7 起经 FileProvider 用 content://（file:// 会抛 FileUriExposedException），需授予读权限
	 */
	public static Uri apkUri(File file) {
		// The authority is the package name plus ".fileprovider", which must match a FileProvider
		// declared by the app.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
			return FileProvider.getUriForFile(x.app(), x.app().getPackageName() + ".fileprovider", file);
		return Uri.fromFile(file);
	}

	/**
	 * 提示框
	 * 
	 * @param msg
	 */
	public static void showToast(final String msg) {
		// Posting to the main looper lets callers on background threads, such as download threads,
		// show a toast.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {

				Toast.makeText(x.app(), msg, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * 启动浏览器
	 * 
	 * @param url
	 */
	public static void openBrower(String url) {
		// Any app registered for ACTION_VIEW on the parsed URI may handle it, not only a browser.
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		Uri content_url = Uri.parse(url);
		intent.setData(content_url);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		x.app().startActivity(intent);
	}
}
