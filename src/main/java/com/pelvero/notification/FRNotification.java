/*
 * Builds and posts the status-bar notification for one alarm. It resolves the activity class to
 * open by name, takes the title from the app label, and posts under
 * NotificationConfig.NOTIFICATION_TAG with the caller's id. The singleton keeps the context from
 * the first getInstance call, so every later call uses that one.
 */
package com.pelvero.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;

import com.pelvero.LogUtil;

public class FRNotification implements NotificationConfig {

    private static FRNotification sInstance = null;
    private static Context mServiceContext = null;

    public static FRNotification getInstance(Context context)
    {
        if(sInstance == null)
        {
            sInstance = new FRNotification();
            // Only the first caller's context is kept; contexts passed later are ignored.
            mServiceContext = context;
        }

        return sInstance;
    }

    /**
     * 显示通知
     * @param mainActPath 主Activity类的包名路径
     * @param content 通知内容
     * @param notification_id 通知标识
     */
    public void showNotification(String mainActPath, String content, int notification_id)
    {
        String cName = mainActPath;
        // A null or empty path falls back to a fixed activity class name.
        if(cName==null || cName.isEmpty())
            cName = "com.pelvero.GYActivity";

        LogUtil.LOGE("推送包名：%s 路径:%s",cName, mainActPath);

        Class<?> mainActivityClass;

        try {
            mainActivityClass = Class.forName(cName);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            // If the class cannot be loaded, nothing is shown.
            return;
        }

        String title = "九州行";
        ApplicationInfo appInfo = mServiceContext.getApplicationInfo();
        try {
            // The app label replaces the fixed fallback title; if the lookup throws, the fallback
            // stays.
            title = mServiceContext.getResources().getString(appInfo.labelRes);
        } catch (Exception e) {
            e.printStackTrace();
        }

        //设置Intent
        Intent intent =new Intent(mServiceContext,mainActivityClass);
        // Request code 0 means every notification shares one PendingIntent, which only opens the
        // activity and carries no extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(mServiceContext, 0, intent,PendingIntent.FLAG_UPDATE_CURRENT);

        //设置builder 参数
        NotificationCompat.Builder builder = new NotificationCompat.Builder(mServiceContext);
        Notification mNotification = builder.setContentTitle(title)//设置通知栏标题
                .setContentText(content)//设置通知栏显示内容
                .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE)//设置通知的提示音和震动
                .setSmallIcon(appInfo.icon)//设置通知小ICON
                .setLargeIcon(BitmapFactory.decodeResource(mServiceContext.getResources(), appInfo.icon))
                .setTicker(title)//设置状态栏提示文字
                .setContentIntent(pendingIntent)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(content))
                .build();

        NotificationManager notificationManager = (NotificationManager)mServiceContext.getSystemService(Context.NOTIFICATION_SERVICE);
        // Posting again with the same tag and id replaces the notification already shown for that
        // id; AlarmService cancels by this same pair.
        notificationManager.notify(NotificationConfig.NOTIFICATION_TAG, notification_id, mNotification);
    }
}
