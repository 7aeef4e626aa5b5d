/*
 * Handles taps on download notifications. When the action is one of JDownloadManager.sActionKeys,
 * it reads the NotificationEntity extra. If that package is installed, it launches the app;
 * otherwise it opens the system installer for the downloaded APK once the completion marker and a
 * stored MD5 show the download finished.
 */
package cc.sylerel.framework.updateplugin.export;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import cc.sylerel.framework.updateplugin.Utils;
import cc.sylerel.framework.updateplugin.entity.NotificationEntity;
import cc.sylerel.framework.utils.ComUtil;

import java.io.File;

public class CompReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // The keys are distinct, so at most one can match the action; the breaks only end the scan
        // early.
        for (String key : JDownloadManager.sActionKeys) {
            if (key.equals(intent.getAction())) {
                NotificationEntity ne = (NotificationEntity) intent.getSerializableExtra("entity");
                if (ne != null) {
                    // Launching comes first, so a tap after the app has been installed opens it
                    // instead of starting a reinstall.
                    if (ComUtil.isAppInstalled(context, ne.getPackageName())) {
                        //进行打开的操作
                        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(ne.getPackageName());
                        context.startActivity(launchIntent);
                        break;
                    }
                    File file = ne.getDownloadFile();
                    String fileName = file.getName();
                    //加判断是文件存在并且下载完成
                    if (file.exists()) {
                        // The completion marker is keyed by the APK file name, so a partial file
                        // at the same path does nothing.
                        if (JDownloadManager.getCompleteMarker(fileName)) {
                            //确认已记录MD5
                            String markerMd5 = JDownloadManager.getMD5Marker(fileName);
                            // Only checks that an MD5 was stored, which the completion handler
                            // does after the APK is saved; the hash is not computed again here.
                            if (!TextUtils.isEmpty(markerMd5)) {
                                Intent installIntent = new Intent();
                                installIntent.setAction("android.intent.action.VIEW");
                                installIntent.addCategory("android.intent.category.DEFAULT");
                                installIntent.setDataAndType(Utils.apkUri(file), "application/vnd.android.package-archive");
                                // NEW_TASK is needed because a receiver's Context is not an
                                // Activity, and the read grant lets the installer open the Uri
                                // from Utils.apkUri.
                                installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                installIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                context.startActivity(installIntent);
                            }
                            break;
                        }
                    }
                }
            }
        }
    }
}
