/*
 * Holds one stored local notification as NotificationInfoUtil reads it back and AlarmService
 * consumes it. The fields are the text shown, the id that also keys its alarm and posted
 * notification, the first trigger time in epoch milliseconds, and whether the alarm repeats daily
 * rather than weekly.
 */
package com.pelvero.notification;

/**
 * 本地推送数据的存储实体类
 * @see NotificationInfoUtil
 * @see TimeUtil
 */
public class NotificationEntity {

    //具体的文本通知
    private String alertBody;
    //通知的id
    private int notificationId;
    //通知触发的时间
    private long triggerTime;
    //重复触发间隔是否为一天
    private boolean notifyEveryday;

    public String getAlertBody() {
        return alertBody;
    }

    public void setAlertBody(String alertBody) {
        this.alertBody = alertBody;
    }

    public int getNotificationId() {
        return notificationId;
    }

    public void setNotificationId(int notificationId) {
        this.notificationId = notificationId;
    }

    public long getTriggerTime() {
        return triggerTime;
    }

    public void setTriggerTime(long triggerTime) {
        this.triggerTime = triggerTime;
    }

    public boolean isNotifyEveryday() {
        return notifyEveryday;
    }

    public void setNotifyEveryday(boolean notifyEveryday) {
        this.notifyEveryday = notifyEveryday;
    }

};
