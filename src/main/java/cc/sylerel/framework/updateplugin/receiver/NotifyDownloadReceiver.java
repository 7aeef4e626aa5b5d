/*
 * Turns broadcasts into download notifications: progress updates, a pause that removes the
 * notification, and completion notices. Each action reads its notification ids from the intent
 * extras. A completion cancels the progress notification so that only the finished notice stays.
 * The plain actions open the app or the downloaded package. The export actions take their priority
 * from the sender and send the completion tap back as a broadcast to CompReceiver. Posting with an
 * id that is already shown replaces that notification, so repeated progress broadcasts update a
 * single bar.
 */
package cc.sylerel.framework.updateplugin.receiver;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import cc.sylerel.framework.updateplugin.Utils;
import cc.sylerel.framework.updateplugin.entity.NotificationEntity;
import cc.sylerel.framework.updateplugin.export.CompReceiver;
import cc.sylerel.framework.updateplugin.export.JDownloadManager;
import cc.sylerel.framework.updateplugin.inter.AbsServiceImplement;

import java.io.File;

@SuppressWarnings("deprecation")
public class NotifyDownloadReceiver extends BroadcastReceiver {
	/**
	 * Action strings that senders must use; the plain and export variants differ in what a tap
	 * does and in priority.
	 */
	public static final String ACTION_DOWNLOAD = "com.hzp.demo.download";
	public static final String ACTION_COMPLETE = "com.hzp.demo.complete";
	public static final String ACTION_PAUSE = "com.hzp.demo.pause";
	public static final String ACTION_DOWNLOAD_EXPORT = "com.hzp.demo.download.export";
	public static final String ACTION_COMPLETE_EXPORT = "com.hzp.demo.complete.export";

	@SuppressLint("NewApi")
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (ACTION_DOWNLOAD.equals(action)) {
			// 处理进度通知
			Intent intentHome = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());

			// Tapping the progress notification relaunches the app through its launcher intent.
			PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intentHome, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

			int currentPos = intent.getExtras().getInt("process");
			int id = intent.getExtras().getInt("notifyId");

			// Progress above 100 posts nothing; for example, process 42 draws the bar at 42 of
			// 100, with text ending in 42%. A missing extra reads as 0.
			if (currentPos <= 100) {
				String title = intent.getStringExtra("title");
				title = TextUtils.isEmpty(title) ? "正在下载更新包" : title;
				String tickerText = "下载进度：" + currentPos + "%";

				Notification notification = new Notification.Builder(context).setContentTitle(title).setContentText(tickerText).setSmallIcon(AbsServiceImplement.iconId).setLargeIcon(AbsServiceImplement.appBitmap).setProgress(100, currentPos, false).setAutoCancel(true)// 做事后消失设置
						.setPriority(Notification.PRIORITY_MAX).setContentIntent(pendingIntent).build();

				// 获取通知管理器
				NotificationManager nManager = (NotificationManager) context.getSystemService(context.NOTIFICATION_SERVICE);
				nManager.notify(id, notification);
			}
		} else if (ACTION_DOWNLOAD_EXPORT.equals(action)) {
			int currentPos = intent.getExtras().getInt("process");
			int id = intent.getExtras().getInt("notifyId");
			// The sender supplies the priority; if it is absent it reads as 0, the default
			// priority. No content intent is set on this notification.
			int priority = intent.getExtras().getInt("priority");

			if (currentPos <= 100) {
				String title = intent.getStringExtra("title");
				title = TextUtils.isEmpty(title) ? "正在下载更新包" : title;
				String tickerText = "下载进度：" + currentPos + "%";

				Notification notification = new Notification.Builder(context).setContentTitle(title).setContentText(tickerText).setSmallIcon(AbsServiceImplement.iconId).setLargeIcon(AbsServiceImplement.appBitmap).setProgress(100, currentPos, false).setAutoCancel(true)// 做事后消失设置
						.setPriority(priority).build();

				// 获取通知管理器
				NotificationManager nManager = (NotificationManager) context.getSystemService(context.NOTIFICATION_SERVICE);
				nManager.notify(id, notification);
			}
		} else if (ACTION_COMPLETE.equals(action)) {
			// 处理下载完成
			int id = intent.getExtras().getInt("notifyId");
			// preId is the progress notification to remove; id is where the completion notice is
			// posted, so the two can differ.
			int preId = intent.getExtras().getInt("preId");
			File installFile = (File) intent.getSerializableExtra("installFile");

			// The view intent opens the file with whatever handles the package-archive type, and
			// grants read permission so that handler can read the URI.
			Intent installIntent = new Intent();
			installIntent.setAction(Intent.ACTION_VIEW);
			installIntent.addCategory(Intent.CATEGORY_DEFAULT);
			installIntent.setDataAndType(Utils.apkUri(installFile), "application/vnd.android.package-archive");
			installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			installIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, installIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

			Notification notification = new Notification.Builder(context).setContentTitle("下载完成").setSmallIcon(AbsServiceImplement.iconId).setLargeIcon(AbsServiceImplement.appBitmap).setAutoCancel(true)// 做事后消失设置
					.setContentIntent(pendingIntent).build();

			NotificationManager nManager = (NotificationManager) context.getSystemService(context.NOTIFICATION_SERVICE);
			// Cancelling before posting removes the progress bar; if preId equals id, the
			// completion notice still shows because it is posted afterwards.
			nManager.cancel(preId);
			nManager.notify(id, notification);
		} else if (ACTION_PAUSE.equals(action)) {
			int id = intent.getExtras().getInt("notifyId");
			// 获取通知管理器
			NotificationManager nManager = (NotificationManager) context.getSystemService(context.NOTIFICATION_SERVICE);
			// Pausing only removes the notification with the given id; a later progress broadcast
			// posts it again.
			nManager.cancel(id);
		} else if (ACTION_COMPLETE_EXPORT.equals(action)) {
			// 处理下载完成
			NotificationEntity ne = (NotificationEntity) intent.getSerializableExtra("entity");
			
			// Each completion takes the action key at sIndex and then advances it. PendingIntents
			// that differ only in extras count as the same one, so with request code 0 and
			// FLAG_UPDATE_CURRENT, a shared action would let a later completion overwrite an
			// earlier one's entity. A distinct action keeps each tap tied to its own entity.
			int index = JDownloadManager.sIndex;

			Intent installIntent = new Intent(context, CompReceiver.class);
			installIntent.setAction(JDownloadManager.sActionKeys.get(index));
			JDownloadManager.sIndex++;

			installIntent.putExtra("entity", ne);
			PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, installIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

			Notification notification = new Notification.Builder(context).setContentTitle("下载完成").setSmallIcon(AbsServiceImplement.iconId).setLargeIcon(AbsServiceImplement.appBitmap).setAutoCancel(true)// 做事后消失设置
					.setContentIntent(pendingIntent).build();

			NotificationManager nManager = (NotificationManager) context.getSystemService(context.NOTIFICATION_SERVICE);
			nManager.cancel(ne.getDownloadId());
			nManager.notify(ne.getCompDownloadId(), notification);
		}
	}
}
