/*
 * Turns the notification entries stored by NotificationInfoUtil into AlarmManager alarms, or
 * removes them, depending on the action code in the start intent. For the push action, every
 * stored entry gets a repeating RTC alarm. That alarm's PendingIntent starts NotificationService
 * with the entry's text, id and trigger time. The stored flag is then set, so
 * PushNotificationCenter stops accepting changes. For the stop action, each entry's alarm and any
 * posted notification are cancelled. Then all stored data, the flag and PushNotificationCenter's
 * id counter are reset. Alarms are keyed by the entry id, which is what pairs scheduling with
 * cancellation.
 */
package com.pelvero.notification;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.pelvero.LogUtil;

import java.util.ArrayList;

/**
 * 作用，根据存储的通知对象设置或取消定时推送
 * @see NotificationEntity
 * @see NotificationInfoUtil
 * @see TimeUtil
 *
 */
public class AlarmService extends Service implements NotificationConfig {

    /**
     * Storage singleton, assigned in onCreate, which the system runs before any onStartCommand
     * call that uses it.
     */
    private NotificationInfoUtil notificationInfoUtil = null;

    @Override
    public void onCreate() {
        super.onCreate();
        notificationInfoUtil = NotificationInfoUtil.shareNotificationInfoUtil(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null)
        {
            String mainActivityPath = intent.getStringExtra(NotificationConfig.MAIN_ACTIVITY_PATH);
            // The action arrives as an ordinal of NotificationActionType. The -1 default matches
            // neither branch, so an intent without it schedules, cancels and clears nothing.
            int notificationAction = intent.getIntExtra(NotificationConfig.NOTIFICATION_ACTION, -1);

            // Entries are read back as ids 0 up to the stored sum minus one, so the list is empty
            // until PushNotificationCenter.active has written a sum.
            ArrayList<NotificationEntity> list = this.notificationInfoUtil.getNotificationInfoList();
            for(NotificationEntity notificationEntity:list)
            {
                String alertBody = notificationEntity.getAlertBody();
                int notificationId = notificationEntity.getNotificationId();
                long triggerTime = notificationEntity.getTriggerTime();
                boolean notifyEveryday = notificationEntity.isNotifyEveryday();

                if(notificationAction == NotificationConfig.NotificationActionType.kPushNotification.ordinal())
                {
                    //推送
                    pushNotification(notificationId, alertBody, triggerTime, notifyEveryday, mainActivityPath);
                }
                else if(notificationAction == NotificationConfig.NotificationActionType.kStopNotification.ordinal())
                {
                    //停止推送
                    stopNotification(notificationId, alertBody, triggerTime, notifyEveryday, mainActivityPath);
                }
            }

            // Clearing has to come after the loop, since the loop needs the stored entries to know
            // which alarm ids to cancel.
            if(notificationAction == NotificationConfig.NotificationActionType.kStopNotification.ordinal())
            {
                //清除旧推送
                cleanStoreNotificationInfo();
            }
            else if(notificationAction == NotificationConfig.NotificationActionType.kPushNotification.ordinal())
            {
                //设置flag
                this.notificationInfoUtil.setNotifyFlag(true);
            }
        }
        // Returns the base Service result, under which the system may restart the service with a
        // null intent; the null check above then skips all work.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     *
     * 推送, 通过AlarmManager 发出通知
     * @param notificationId 标志 id
     * @param notificationContent 通知内容
     * @param delayTime 定时器触发时间
     * @param notifyEveryday 是否每天重复触发
     * @param path 主Activity类的包名路径
     */
    private void pushNotification(int notificationId, String notificationContent,
                                  long delayTime, boolean notifyEveryday, String path)
    {

        LogUtil.LOGD("%d %s %d %s %s",notificationId, notificationContent, delayTime, TimeUtil.millisecond2TimeString(delayTime), notifyEveryday?"每天":"非每天" );
        Intent toNotifyIntent = new Intent(this, NotificationService.class);
        toNotifyIntent.putExtra(NotificationConfig.NOTIFICATION_CONTENT, notificationContent);
        toNotifyIntent.putExtra(NotificationConfig.NOTIFICATION_ID, notificationId);
        toNotifyIntent.putExtra(NotificationConfig.DELAY_TIME, delayTime);

        if(path!=null && !path.isEmpty())
            toNotifyIntent.putExtra(NotificationConfig.MAIN_ACTIVITY_PATH, path);

        // The request code is the entry id, so each entry owns one alarm. FLAG_UPDATE_CURRENT plus
        // AlarmManager replacing the alarm of an equal PendingIntent means pushing the same id
        // again reschedules it instead of adding a second alarm. RTC uses wall-clock time and does
        // not wake the device. Everyday entries repeat every INTERVAL_DAY and all others every
        // seven days, including the one-off entries from addLocalNotificationSinceTime.
        PendingIntent sender = PendingIntent.getService(this, notificationId, toNotifyIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // 通过AlarmManager实现本地通知
        AlarmManager alarmManager = (AlarmManager) this.getSystemService(Context.ALARM_SERVICE);
        //将服务的PendingIntent加入闹钟的Intent队列，在delayTime之后启动
        if(notifyEveryday)
            alarmManager.setRepeating(AlarmManager.RTC, delayTime, AlarmManager.INTERVAL_DAY, sender);
        else
            alarmManager.setRepeating(AlarmManager.RTC, delayTime, AlarmManager.INTERVAL_DAY * 7, sender);
    }

    /**
     * 停止推送
     * @param notificationId 标志
     * @param notificationContent 通知内容
     * @param delayTime 定时器触发时间
     * @param notifyEveryday 暂无用
     * @param path 主Activity类的包名路径
     */
    private void stopNotification(int notificationId, String notificationContent,
                                  long delayTime, boolean notifyEveryday, String path)
    {
        Intent toCancelIntent = new Intent(this, NotificationService.class);
        toCancelIntent.putExtra(NotificationConfig.NOTIFICATION_CONTENT, notificationContent);
        toCancelIntent.putExtra(NotificationConfig.NOTIFICATION_ID, notificationId);
        toCancelIntent.putExtra(NotificationConfig.DELAY_TIME, delayTime);

        if(path!=null && !path.isEmpty())
            toCancelIntent.putExtra(NotificationConfig.MAIN_ACTIVITY_PATH, path);

        // Built with the same component and request code as in pushNotification. PendingIntent
        // matching ignores extras, so this resolves to the scheduled one and cancel removes that
        // entry's alarm.
        PendingIntent cancelNotificationPendingIntent = PendingIntent.getService(this, notificationId, toCancelIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // 通过AlarmManager实现本地通知
        AlarmManager alarmManager = (AlarmManager) this.getSystemService(Context.ALARM_SERVICE);
        //将服务的PendingIntent通过alarmManager.cancel()取消，按照标签将定时器中停止
        alarmManager.cancel(cancelNotificationPendingIntent);

        //将通知中心正显示的通知取消
        NotificationManager notificationManager = (NotificationManager)getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        // Uses the same tag and id that FRNotification.showNotification posts with, so a
        // notification already shown for this entry is removed too.
        notificationManager.cancel(NotificationConfig.NOTIFICATION_TAG, notificationId);

    }

    /**
     * 清除推送通知已经存储的数据
     */
    private void cleanStoreNotificationInfo()
    {
        LogUtil.LOGE("清除本地推送");
        this.notificationInfoUtil.cleanNotificationInfo();
        // Resetting the shared counter lets the next added entry take id 0 again, matching the now
        // empty storage. The flag is written false after the clear, which had also removed it.
        PushNotificationCenter.notificationId = -1;
        this.notificationInfoUtil.setNotifyFlag(false);
    }
}
