package com.pelvero.notification;

/**
 * 本模块的配置接口
 */
public interface NotificationConfig {

    //SharedPreferences的名字
    String NOTIFICATION_INFO_PREFERENCES = "notification_info_preferences";
    //本地推送信息的数量
    String NOTIFICATION_INFO_SUM = "notification_info_sum";
    //推送消息id前缀 此项加上数字构成key，例如notification_info_id_0, notification_info_id_1
    String NOTIFICATION_INFO_ID_ = "notification_info_id_";
    //推送的内容 此项加上数字构成key
    String NOTIFICATION_INFO__ALBERBODY_ = "notification_info_alberbody_";
    //触发时间 此项加上数字构成key
    String NOTIFICATION_INFO_TRIGGERTIME_ = "trigger_time_";
    //每天 此项加上数字构成key
    String NOTIFICATION_INFO_NOTIFYEVERYDAY_ = "notification_info_notifyeveryday_";
    //JPush提示内容
    String JPUSH_ALBERT = "jpush_albert";
    //是否推送标志
    String TO_NOTIFY = "to_notify";
    //主Activity类的路径
    String MAIN_ACTIVITY_PATH = "main_activity_path";
    //通知行为种类标志
    String NOTIFICATION_ACTION = "notification_action";
    //通知标志
    String NOTIFICATION_TAG = "pelvero_notification";
    //通知内容
    String NOTIFICATION_CONTENT = "notification_content";
    //通知id
    String NOTIFICATION_ID = "notification_id";
    //触发时间
    String DELAY_TIME = "delay_time";

    //推送状态
    enum NotificationActionType
    {
        //推送通知
        kPushNotification,
        //停止通知
        kStopNotification
    };

    //间隔触发类型
    enum IntervalTriggerType
    {
        //天间隔一天
        kIntervalDay,
        //周间隔一周
        kIntervalWeek
    };
}
