/*
 * Persists queued notifications and control values in one private SharedPreferences file. Each
 * entry is spread over four keys made from a prefix plus its id. getNotificationInfoList rebuilds
 * entries for ids 0 up to the stored sum, so it relies on ids being assigned consecutively from 0,
 * as PushNotificationCenter does. The file also holds the sum, the pushed flag and a JPush alert
 * string, and cleanNotificationInfo wipes all of them at once. The singleton binds to the context
 * and preferences of its first caller.
 */
package com.pelvero.notification;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;

public class NotificationInfoUtil implements NotificationConfig {

    //Context
    private static Context mContext = null;
    //需要使用的单例对象
    private static NotificationInfoUtil sInstance = null;
    //使用sharePreference 进行存储
    private static SharedPreferences notificationInfoSharedPreferences = null;

    public static NotificationInfoUtil shareNotificationInfoUtil(Context context)
    {
        if(sInstance == null)
        {
            sInstance = new NotificationInfoUtil();
            mContext = context;
            // Preferences are opened once, from the first context only; contexts passed in later
            // are ignored.
            notificationInfoSharedPreferences = mContext.getSharedPreferences(NotificationConfig.NOTIFICATION_INFO_PREFERENCES, Context.MODE_PRIVATE);
        }
        return sInstance;
    }

    //设置本地推送的信息数据
    public void setNotificationInfo(int notificationId, String alertBody, long triggerTime, boolean notifyEveryday)
    {
        // Keys are prefix plus id, e.g. id 2 is stored under notification_info_id_2 and
        // trigger_time_2. Each field is written and committed synchronously in its own edit.
        notificationInfoSharedPreferences.edit().putString(NotificationConfig.NOTIFICATION_INFO__ALBERBODY_+notificationId, alertBody).commit();
        notificationInfoSharedPreferences.edit().putInt(NotificationConfig.NOTIFICATION_INFO_ID_+notificationId, notificationId).commit();
        notificationInfoSharedPreferences.edit().putLong(NotificationConfig.NOTIFICATION_INFO_TRIGGERTIME_+notificationId, triggerTime).commit();
        notificationInfoSharedPreferences.edit().putBoolean(NotificationConfig.NOTIFICATION_INFO_NOTIFYEVERYDAY_+notificationId, notifyEveryday).commit();
    }

    //设置JPush提示内容
    public void setJPushAlert(String jPushAlbert)
    {
        notificationInfoSharedPreferences.edit().putString(NotificationConfig.JPUSH_ALBERT, jPushAlbert).commit();
    }

    //设置本地推送数量
    public void setNotificationInfoSum(int notificationSum)
    {
        notificationInfoSharedPreferences.edit().putInt(NotificationConfig.NOTIFICATION_INFO_SUM, notificationSum).commit();
    }

    //获得本地推送的数量
    public int getNotificationInfoSum()
    {
        // Defaults to 0 when unset, which yields an empty entry list.
        int infoSum = notificationInfoSharedPreferences.getInt(NotificationConfig.NOTIFICATION_INFO_SUM, 0);
        return infoSum;
    }

    //设置推送标志
    public void setNotifyFlag(boolean flag)
    {
        notificationInfoSharedPreferences.edit().putBoolean(NotificationConfig.TO_NOTIFY, flag).commit();
    }

    //获得推送标志
    public boolean getNotifyFlag()
    {
        // False when unset, so a fresh or cleared store accepts new entries.
        return notificationInfoSharedPreferences.getBoolean(NotificationConfig.TO_NOTIFY, false);
    }

    public String getJPushAlbert()
    {
        String jPushAlbert = notificationInfoSharedPreferences.getString(NotificationConfig.JPUSH_ALBERT, "");
        return jPushAlbert;
    }

    public void cleanNotificationInfo(){
        // Removes every key in the file, not only the entries: the sum, the flag and the JPush
        // alert go as well.
        notificationInfoSharedPreferences.edit().clear().commit();
    }

    private NotificationEntity getNotificationEntity(int id)
    {
        NotificationEntity notificationEntity = new NotificationEntity();

        String alberBody = notificationInfoSharedPreferences.getString(NotificationConfig.NOTIFICATION_INFO__ALBERBODY_+id, "");
        // Missing keys give defaults: empty text, id -1, trigger time 0 and not everyday.
        int notification_Id = notificationInfoSharedPreferences.getInt(NotificationConfig.NOTIFICATION_INFO_ID_+id, -1);
        long triggerTime = notificationInfoSharedPreferences.getLong(NotificationConfig.NOTIFICATION_INFO_TRIGGERTIME_+id, 0);
        boolean notifyEveryday = notificationInfoSharedPreferences.getBoolean(NotificationConfig.NOTIFICATION_INFO_NOTIFYEVERYDAY_+id, false);

        notificationEntity.setAlertBody(alberBody);
        notificationEntity.setNotificationId(notification_Id);
        notificationEntity.setTriggerTime(triggerTime);
        notificationEntity.setNotifyEveryday(notifyEveryday);

        return notificationEntity;
    }

    public ArrayList<NotificationEntity> getNotificationInfoList()
    {
        int infoSum = getNotificationInfoSum();
        ArrayList<NotificationEntity> list = new ArrayList<NotificationEntity>();
        // Example: a sum of 3 reads ids 0, 1 and 2.
        for (int id=0; id<infoSum; id++)
        {
            NotificationEntity notificationEntity = getNotificationEntity(id);
            list.add(notificationEntity);
        }
        return list;
    }
}
