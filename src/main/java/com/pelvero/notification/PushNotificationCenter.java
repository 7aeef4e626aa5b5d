/*
 * Collects local notifications requested from the game side and hands them to AlarmService. The
 * add methods compute trigger times through TimeUtil and store each entry under the next value of
 * the static notificationId, starting at 0. active then stores the entry count and starts
 * AlarmService with the push action; removeAllNotificationForLua starts it with the stop action.
 * The stored flag gates this: while it is true, adds, quiet-period changes and pushes are ignored,
 * and stops happen only then. setContext must first be given an Activity, whose UI thread runs
 * each static entry point's work.
 */
package com.pelvero.notification;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.pelvero.LogUtil;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxPushInterface;

/**
 * 本地推送中心， 接口作为Lua中间转换的功能实现，并调用其它功能模块类
 */
public class PushNotificationCenter implements NotificationConfig, Cocos2dxPushInterface {

    // 推送中心，单例对象
    private static PushNotificationCenter sInstance = null;
    // 上下文
    private static Context sContext = null;
    // NotificationInfoUtil，存储推送的对象
    private static NotificationInfoUtil notificationInfoUtil;

    //推送触发的时间 , 毫秒单位。
    protected static long triggerMilliSecond = 0;
    //推送的唯一标识
    protected static int notificationId = -1;
    // 固定休息, 免打扰时间， 时间格式为"HH:MM:SS" ，例如"07:00:00"
    private static String invalidStartTime = "00:00:00";
    // 免打扰时间长度
    private static int invalidLength = 0;

    /**
     * Lazily created; only the instance methods setContext and switchToBackstage need it, since
     * the other entry points are static.
     */
    public static PushNotificationCenter getInstance() {
        if (sInstance == null) {
            sInstance = new PushNotificationCenter();
        }
        return sInstance;
    }

    public PushNotificationCenter() {
    }

    //通知native层切换至后台
    public native static void nativePushNotification ();

    /**
     * 设置全局的Context
     *
     * @param ct 全局的Context
     */
    public void setContext(Context ct)
    {
        // Writes the static context shared by all static entry points. It is cast to Activity
        // there and to Cocos2dxActivity in switchToBackstage.
        this.sContext = ct;
        // Binds the storage singleton; until this runs, notificationInfoUtil is null and
        // toPushNotification does nothing.
        notificationInfoUtil = NotificationInfoUtil.shareNotificationInfoUtil(this.sContext);
    }

    /**
     * 在当前时间secondsLater秒后推送 锁屏推送
     * @param secondsLater 推送时间间隔
     * @param alertBody 推送内容
     */
    public static void addLocalNotificationSinceTime(final int secondsLater, final String alertBody) {

        // Without a prior setContext call, the request is dropped silently.
        if (PushNotificationCenter.sContext!= null)
        {
           ((Activity)sContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Not everyday, so AlarmService repeats this entry every seven days.
                    boolean notifyEveryday=false;
                    //通知标志
                    boolean notifyFlag = notificationInfoUtil.getNotifyFlag();
                    // After a push the flag is true, and new entries are ignored until a stop
                    // clears storage.
                    if (!notifyFlag) {
                        LogUtil.LOGE("==addLocalNotificationSinceTime==");
                        // The 1000L factor makes the product a long, so large second counts do not
                        // overflow int. For example, 3600 seconds gives now plus 3,600,000 ms,
                        // before the quiet period is applied.
                        long shouldTriggerMilliSecond = System.currentTimeMillis() + secondsLater * 1000L;
                        //获取当前时间开始过滤无效时间段后， 应该推送的最新推送时间
                        triggerMilliSecond = TimeUtil.getPlantTriggerTime(shouldTriggerMilliSecond, invalidStartTime, invalidLength);
                        // Incremented before storing, so the first entry after start or clear gets
                        // id 0 and ids stay consecutive, as getNotificationInfoList expects.
                        notificationId++;
                        //存储每个通知对象
                        notificationInfoUtil.setNotificationInfo(notificationId, alertBody, triggerMilliSecond, notifyEveryday);
                    }

                }
            });
        }
    }

    /**
     * 在下个指定的时间点进行推送， 锁屏推送
     * @param time 指定触发的时间
     * @param alertBody 推送的内容
     * @param weekDays 指定的周期信息 使用逗号 ',' 隔开天 0表示周日  1-6表示周一至周六
     */
    public static void addLocalNotificationAtNextTime(final String time, final String alertBody, final String weekDays) {

        if(sContext != null)
        {
            ((Activity)sContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    boolean notifyEveryday = false;//未指定周期时表示每天推送
                    // A null or empty day list means one daily entry.
                    if(weekDays == null || weekDays.equals(""))
                    {
                        notifyEveryday = true;
                    }

                    boolean notifyFlag = notificationInfoUtil.getNotifyFlag();
                    if(!notifyFlag)
                    {
                        if(notifyEveryday)
                        {
                            notificationId++;
                            // Next occurrence of time: today if it is still ahead, otherwise
                            // tomorrow.
                            triggerMilliSecond = TimeUtil.time2milliSecond(time, NotificationConfig.IntervalTriggerType.kIntervalDay);
                            notificationInfoUtil.setNotificationInfo(notificationId , alertBody, triggerMilliSecond, notifyEveryday);
                        }
                        else {
                            // Each listed day becomes its own entry with its own id, e.g. "1,3"
                            // adds two entries that each repeat weekly.
                            String[] weekDayStrings = weekDays.split(",");
                            for (String day:weekDayStrings){
                                notificationId++;
                                triggerMilliSecond = TimeUtil.weekDayToMilliSecond(time, day);
                                notificationInfoUtil.setNotificationInfo(notificationId , alertBody, triggerMilliSecond, notifyEveryday);
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * 设置无效时间段（免打扰）
     * @param startTime 开始时间点
     * @param length 持续时长 （单位小时）
     */
    public static void setInvalidNotificationTimeInterval(final String startTime, final int length)
    {
        if (sContext != null)
        {
            ((Activity)sContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Changes are ignored after a push. The values live only in these static
                    // fields, are not stored, and affect only later addLocalNotificationSinceTime
                    // calls.
                    boolean notifyFlag = notificationInfoUtil.getNotifyFlag();
                    if(!notifyFlag)
                    {
                        LogUtil.LOGE("==setInvalidNotificationTimeInterval==");
                        invalidStartTime = startTime;
                        invalidLength = length;
                    }
                }
            });
        }
    }

    /**
     * 停止推送
     */
    public static void removeAllNotificationForLua()
    {
        if(PushNotificationCenter.sContext != null)
        {
            ((Activity)PushNotificationCenter.sContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    LogUtil.LOGE("==removeAllNotificationForLua==");
                    // Does nothing unless a push has set the flag.
                    toStopNotification(PushNotificationCenter.sContext);
                }
            });
        }
    }

    /**
     * 激活推送
     */
    public static void active() {

        if (PushNotificationCenter.sContext != null)
        {
            ((Activity)sContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // -1 means nothing has been added since start or since the last clear.
                    if (notificationId == -1)
                    {
                        LogUtil.LOGE("没有可推送的消息");
                    } else {
                        boolean notifyFlag = notificationInfoUtil.getNotifyFlag();
                        if (!notifyFlag) {
                            // Ids run from 0 to notificationId, e.g. a last id of 2 gives a sum of
                            // 3.
                            int notificationSum = notificationId + 1;
                            LogUtil.LOGE("激活推送 active 消息总数为:%d", notificationSum);
                            // The sum must be stored before AlarmService starts, since it reads
                            // entries up to this count.
                            notificationInfoUtil.setNotificationInfoSum(notificationSum);
                            toPushNotification(sContext);
                        }
                    }
                }
            });
        }
    }

    /**
     * 切换至后台的回调函数
     */
    @Override
    public void switchToBackstage() {
        if ( PushNotificationCenter.sContext != null)
        {
            // The context must be a Cocos2dxActivity here; the native callback runs on its GL
            // thread.
            Cocos2dxActivity activity = (Cocos2dxActivity) sContext;
            activity.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    nativePushNotification();//回调
                }
            });
        }
    }

    /**
     * 正式推送
     * @param context 全局的Context
     */
    public static void toPushNotification(Context context)
    {
        // Ignored before setContext or after a push; AlarmService sets the flag once it has
        // scheduled the alarms.
        if(context != null && notificationInfoUtil != null)
        {
            boolean notifyFlag = notificationInfoUtil.getNotifyFlag();
            if(!notifyFlag)
            {
                Intent intent = new Intent(context, AlarmService.class);
                // The action is sent as an enum ordinal, which AlarmService compares against the
                // same ordinals.
                intent.putExtra(NotificationConfig.NOTIFICATION_ACTION, NotificationConfig.NotificationActionType.kPushNotification.ordinal());
                // Without a path, the alarms AlarmService sets omit it, and FRNotification falls
                // back to its default activity.
                if(Cocos2dxHelper.sMainAcvityPath != null)
                    intent.putExtra(NotificationConfig.MAIN_ACTIVITY_PATH, Cocos2dxHelper.sMainAcvityPath);
                context.startService(intent);
            }
        }
    }

    /**
     * 停止推送
     * @param context 全局的Context
     */
    public static void toStopNotification(Context context)
    {
        if(context != null)
        {
            // False when storage is unbound, so a stop before setContext only logs.
            boolean notifyFlag = notificationInfoUtil != null && notificationInfoUtil.getNotifyFlag();
            if(notifyFlag)
            {
                Intent intent = new Intent(context, AlarmService.class);
                intent.putExtra(NotificationConfig.NOTIFICATION_ACTION, NotificationConfig.NotificationActionType.kStopNotification.ordinal());
                if(Cocos2dxHelper.sMainAcvityPath != null)
                {
                    LogUtil.LOGE("停止推送 toStopNotification %s",Cocos2dxHelper.sMainAcvityPath);
                    intent.putExtra(NotificationConfig.MAIN_ACTIVITY_PATH, Cocos2dxHelper.sMainAcvityPath);
                }
                context.startService(intent);
            }
            else
            {
                LogUtil.LOGE("推送已经清除过了");
            }
        }
    }
}
