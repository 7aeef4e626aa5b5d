/*
 * Polls a server from a scheduled job and turns the JSON reply into user-facing signals: a red dot
 * on the float ball, a system notification for an online push, and replayed offline push rules
 * that fire on a set day, a weekday or every day inside a time window. onCreate builds an
 * InitializationAbs whose success callback runs AutoPolling, and onStartJob calls that callback
 * directly once the network is up and periodTime has passed since pushTime. Notifications flow
 * from setPushMessage, which builds messageNotification, into startPush, which posts it under the
 * static messageNotificationID and reports it. periodTime is rewritten from each reply's push_time
 * and is used both for throttling in onStartJob and for rescheduling through PushUtils.startPush.
 */
package com.sylerel.push;

import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.text.TextUtils;

import cc.sylerel.framework.AkSDKConfig;
import cc.sylerel.framework.bean.AkRoleParam;
import cc.sylerel.framework.floatballplugin.newcenter.FloatBallManager;
import cc.sylerel.framework.floatballplugin.newcenter.TimeDifferenceCls;
import cc.sylerel.framework.updateplugin.Utils;
import cc.sylerel.framework.util.AKLogUtil;
import cc.sylerel.framework.util.PlatformConfig;
import cc.sylerel.framework.util.ResourcesUtil;
import cc.sylerel.framework.util.SharePreferencesHelper;
import cc.sylerel.framework.util.StringUtil;
import cc.sylerel.framework.util.dkmHttp;
import cc.sylerel.framework.utils.x;

import com.sylerel.httpcore.HttpRequest;
import com.sylerel.listener.InitializationAbs;
import com.sylerel.model.PushBean;

import java.lang.reflect.Method;
import java.util.Calendar;
import java.util.List;
import java.util.SortedMap;
import java.util.TimeZone;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JobPushService extends JobService {

    private static final String TAG = "JobPushService";
    /**
     * Static, so it is shared by every instance and restarts at 1000 only when the process
     * restarts. setPushMessage uses it as the PendingIntent request code, and startPush uses it as
     * the notification id and then increments it, so each posted notification gets a new id and
     * does not replace the one before.
     */
    private static int messageNotificationID = 1000;// 消息的ID

    /**
     * 是否已经启动进程
     */
    public static boolean isLaunching = false;
    /**
     * 是否已经设置间隔
     */
    public static boolean hasSetPushInterval = false;
    /**
     * 1分钟
     */
    public static final long MinuteTime = 60 * 1000L;
    /**
     * 推送间隔时间间隔
     */
    public long periodTime = 5 * MinuteTime;
    /**
     * 用来标识最近一次轮询失败了
     */
    public static boolean hasPushOnFailure = false;
    /**
     * Used only in the onStartJob log; the post-increment means the first job logs 0.
     */
    private static int startJobCount = 0;
    private PendingIntent messagePendingIntent = null;
    /**
     * Built by setPushMessage and read by startPush, so the two must run in that order for the
     * current bean.
     */
    private Notification messageNotification = null;
    /**
     * Obtained once in onCreate; startPush posts nothing if it is still null.
     */
    private NotificationManager messageNotificatioManager = null;
    /**
     * Time in ms of the last poll started by onStartJob. Starting at 0 means the first job after
     * the service is created always passes the interval check, because the current time minus 0 is
     * far larger than periodTime.
     */
    private long pushTime = 0L;
    private InitializationAbs mInitializationAbs;
    /**
     * user_id, user_name and roleparam are filled by AutoPolling and reused later by startPush
     * when it reports a posted notification, so they hold the values from the most recent poll.
     */
    private String user_id         = "";
    private String user_name       = "";
    private AkRoleParam roleparam  = null;

    /**
     * 服务创建时
     */
    @Override
    public void onCreate() {
        // isLaunching is true from onCreate until onDestroy, so it mirrors whether an instance of
        // this service is alive; hasSetPushInterval is reset on both ends.
        isLaunching = true;
        hasSetPushInterval = false;
        AKLogUtil.d(TAG, "推送服务启动了");
        messageNotificatioManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Only the success callback does work. onStartJob calls onInitConnectorSuccess itself, so
        // polling runs through this callback whether or not any connector init took place.
        mInitializationAbs = new InitializationAbs(this){
            @Override
            public void onInitConnectorSuccess() {
                AutoPolling();
            }

            @Override
            public void onInitConnectorFailure() {

            }
        };
        super.onCreate();
    }


    /**
     * 不停的轮询
     */

    public void AutoPolling() {
        AKLogUtil.d(TAG, "开始轮询 hasSetPushInterval = " + hasSetPushInterval);
        try {
            // The uid comes from sNewUid here, while the SdkPush report inside onSuccess sends
            // sUid instead.
            user_id = AkSDKConfig.sNewUid;
            user_name = AkSDKConfig.sUserName;
        } catch (Exception e) {
            e.printStackTrace();
        }

        // With no role entered yet, an empty AkRoleParam is used, so the request never receives a
        // null role.
        roleparam = AkSDKConfig.onEnterRoleInfo;
        if(AkSDKConfig.onEnterRoleInfo == null)roleparam = new AkRoleParam();

        // partner_out is read from the "data" preferences and defaults to "". It is captured as
        // final for the callbacks below, where the value "1" enables the same red-dot and timing
        // paths as partner id "250".
        final String localPartner_out = SharePreferencesHelper.getInstance().getCommonPreferences(x.app(), Context.MODE_PRIVATE,  "data", "partner_out", "");

        SortedMap<String, String> sdkParam = new TreeMap<>();
        sdkParam.put("partner_out",localPartner_out);
        // onMessage and onComplete are no-ops; all handling of the reply happens in onSuccess and
        // onFail.
        dkmHttp.SdkOnlineEventLogForParam(sdkParam, user_id, user_name, roleparam, new dkmHttp.HttpCallback() {

            @Override
            public void onMessage(String info) {

            }

            @Override
            public void onComplete() {

            }

            @Override
            public void onSuccess(JSONObject jsonObject) {
                // Each flag defaults to 0 when absent. is_info does not trigger the dot but is
                // still sent in the tracking payload.
                int isEmail = jsonObject.optInt("is_email",0);
                int isInfo = jsonObject.optInt("is_info",0);
                int isGift = jsonObject.optInt("is_gift",0);
                int isBind = jsonObject.optInt("is_bind",0);
                // The dot is considered only when email, gift or bind equals 1; a reply carrying
                // only "is_info":1 shows nothing.
                if(isEmail == 1 || isGift == 1 || isBind == 1){
                    // The dot is shown only while the app is in the foreground and the screen is
                    // unlocked, the opposite of the offline pushes, which fire only in the
                    // background.
                    boolean isBackGround = JobPushService.isBackground(x.app().getApplicationContext());
                    if(!isBackGround){
                        AKLogUtil.d(TAG, "显示红点");
                        String AK_PARTNERID = PlatformConfig.getInstance().getData("AK_PARTNERID", "");
                        // An empty AK_PARTNERID takes the else branch, so partner_out "1" alone is
                        // not enough to show the dot here, unlike the timing check for online
                        // pushes further down, which accepts either condition.
                        if(!StringUtil.isEmpty(AK_PARTNERID)){
                            if(AK_PARTNERID.equals("250") || "1".equals(localPartner_out)){

                                try{
                                    // The tracking event and the red-point timer start only when
                                    // the dot is not already showing, so repeated polls while it
                                    // is visible do not track again; setDotVis(true) still runs on
                                    // every qualifying poll.
                                    if(!FloatBallManager.isShowDot()){
                                        JSONObject object = new JSONObject();
                                        object.put("is_email" ,isEmail);
                                        object.put("is_info" ,isInfo);
                                        object.put("is_gift" ,isGift);
                                        object.put("is_bind" ,isBind);
                                        PushUtils.trackEventForParam("float_red_point_show","ext1",object.toString());

                                        /*埋点事件：float_red_point_show（浮点上显示了红点）的发生事件*/
                                        TimeDifferenceCls.calcRedPointTime("floatBall", TimeDifferenceCls.RED_START);
                                    }

                                    FloatBallManager.setDotVis(true,null);
                                }catch (Exception e){
                                    e.printStackTrace();
                                }

                            }
                        }else AKLogUtil.d("后台不显示悬浮窗红点,等待下一次推送");
                    }
                }

                // The push object is optional; without it no online notification is made, and the
                // offline handling below still runs.
                JSONObject pushJSONOBject = jsonObject.optJSONObject("push");
                if (pushJSONOBject != null) {
                    int msgId = pushJSONOBject.optInt("msgId",0);
                    String title = pushJSONOBject.optString("title","");
                    String desc = pushJSONOBject.optString("desc","");
                    int type = pushJSONOBject.optInt("type",0);
                    String h5GameUrl = pushJSONOBject.optString("url_game","");
                    String h5NoticeUrl = pushJSONOBject.optString("url_notice","");
                    String packageName = pushJSONOBject.optString("pkg_name","");
                    String gameDownLoadUrl = pushJSONOBject.optString("game_down_url","");
                    int gameDownLoadType = pushJSONOBject.optInt("game_down_type",0);
                    int gameDownLoadShow = pushJSONOBject.optInt("game_down_show",0);
                    int gameDownLoadClick = pushJSONOBject.optInt("game_down_click",0);
                    // push_time is in minutes and defaults to 5; zero or negative also falls back
                    // to 5. For example, push_time 10 gives periodTime = 10 * 60000 = 600000 ms,
                    // which sets the throttle for the next onStartJob and the delay for the next
                    // reschedule.
                    int pushtime = pushJSONOBject.optInt("push_time",5);

                    if (pushtime>0){
                        periodTime = pushtime*MinuteTime;
                    }else {
                        periodTime = 5*MinuteTime;
                    }

                    int size = pushJSONOBject.optInt("size",0);
                    int isBrowser = pushJSONOBject.optInt("is_browser",0);
                    // Unlike the other strings, the download title defaults to null rather than
                    // "".
                    String gameDownLoadTitle = pushJSONOBject.optString("game_down_title",null);

                    PushBean pushBean = new PushBean();
                    pushBean.setMessageID(msgId);
                    pushBean.setTitle(title);
                    pushBean.setContent(desc);
                    pushBean.setType(type);
                    pushBean.setH5GameUrl(h5GameUrl);
                    pushBean.setH5NoticeUrl(h5NoticeUrl);
                    pushBean.setPackageName(packageName);
                    pushBean.setGameDownLoadUrl(gameDownLoadUrl);
                    pushBean.setGameDownLoadType(gameDownLoadType);
                    pushBean.setGameDownLoadShow(gameDownLoadShow);
                    pushBean.setGameDownLoadClick(gameDownLoadClick);
                    pushBean.setSize(size);
                    pushBean.setGameDownLoadTitle(gameDownLoadTitle);
                    pushBean.setIsBrowser(isBrowser);

                    // A msgId of 0 means there is no push; setPushMessage would also ignore such a
                    // bean.
                    if (msgId != 0) {
                        AKLogUtil.d(TAG, "msgId = " + msgId);
                        AKLogUtil.d(TAG, "setPushMessage = " + pushBean.toString());
                        // setPushMessage goes on to startPush, which reports the message itself,
                        // so an online push is reported twice: once there with user_id and
                        // roleparam, and once below with sUid and a null role.
                        setPushMessage(pushBean);

                        SortedMap<String, String> sdkParam = new TreeMap<>();
                        sdkParam.put("msg_id","" + msgId);
                        sdkParam.put("type","1");

                        AKLogUtil.d("dkm SdkPush");

                        String AK_PARTNERID = PlatformConfig.getInstance().getData("AK_PARTNERID", "");
                        // The notify-time event is recorded only for partner id "250" or
                        // partner_out "1".
                        if("250".equals(AK_PARTNERID)  || "1".equals(localPartner_out)){
                            TimeDifferenceCls.calcPushMsgNotifyTime(1,""+ msgId);
                        }

                        dkmHttp.SdkPush(sdkParam, AkSDKConfig.sUid, AkSDKConfig.sUserName, null, new dkmHttp.HttpCallback() {

                            @Override
                            public void onMessage(String info) {

                            }

                            @Override
                            public void onComplete() {

                            }

                            @Override
                            public void onSuccess(JSONObject jsonObject) {
                                AKLogUtil.d("JobpushService dkmHttp.SdkPush");
                            }

                            @Override
                            public void onFail(JSONObject jsonObject) {

                            }

                        });
                    }
                }

                /*本地推送相关代码*/
                final JSONArray pushOfflineArrays = jsonObject.optJSONArray("pushOffline");
                // A non-empty pushOffline array replaces the cached copy before it is processed.
                // An empty or missing array falls back to the cache, so the last received rules
                // keep firing across replies that omit them.
                if ( pushOfflineArrays !=null && pushOfflineArrays.length()>0) {
                    SharePreferencesHelper.getInstance().setCommonPreferences(x.app(), Context.MODE_PRIVATE,  "data", "pushOfflineArrays", pushOfflineArrays.toString());
                    localPush(pushOfflineArrays);
                } else {
                    String pushOfflineArraysStr = SharePreferencesHelper.getInstance().getCommonPreferences(x.app(), Context.MODE_PRIVATE,  "data", "pushOfflineArrays", "");

                    if (!StringUtil.isEmpty(pushOfflineArraysStr)) {
                        try {
                            // A cached string that is not valid JSON is caught and printed, and no
                            // offline push is shown on this poll.
                            final JSONArray pushOfflineStrArrays = new JSONArray(pushOfflineArraysStr);
                            localPush(pushOfflineStrArrays);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                }
            }

            // Each entry also overwrites periodTime from its own push_time. Because this runs
            // after the online push handling, the last offline entry's value wins for the next
            // interval.
            private void localPush(JSONArray pushOfflineArrays) {
                for (int i = 0; i < pushOfflineArrays.length(); i++) {
                    JSONObject jsonObject = pushOfflineArrays.optJSONObject(i);
                    int offLineMsgId = jsonObject.optInt("msgId", 0);
                    String offLineTitle = jsonObject.optString("title", "");
                    String offLineDesc = jsonObject.optString("desc", "");
                    int type_off = jsonObject.optInt("type", 0);
                    String offLineH5GameUrl = jsonObject.optString("url_game", "");
                    String offLineH5NoticeUrl = jsonObject.optString("url_notice", "");
                    String offLinePackageName = jsonObject.optString("pkg_name", "");
                    String offLineGameDownLoadUrl = jsonObject.optString("game_down_url", "");
                    int offLineGameDownLoadType = jsonObject.optInt("game_down_type", 0);
                    int offLineGameDownLoadShow = jsonObject.optInt("game_down_show", 0);
                    int offLineGameDownLoadClick = jsonObject.optInt("game_down_click", 0);
                    int offLinePushtime = jsonObject.optInt("push_time", 5);
                    if (offLinePushtime > 0) {
                        periodTime = offLinePushtime * MinuteTime;
                    } else {
                        periodTime = 5 * MinuteTime;
                    }

                    int offLineSize = jsonObject.optInt("size", 0);
                    String offLineGameDownLoadTitle = jsonObject.optString("game_down_title", null);

                    // offline_type values other than 1, 2 or 3 match no case, so those entries are
                    // never shown.
                    int offLineType = jsonObject.optInt("offline_type", 0);//离线通知类型，1：指定某一天；2：每周的某天；3：每天
                    int offlineWeek = jsonObject.optInt("offline_week", 0);//离线通知的日期是每周第几天
                    // optLong with no default gives 0 when the key is missing. For type 1 these
                    // are absolute epoch millis; for types 2 and 3 they are offsets in ms from
                    // local midnight.
                    long offlineTime = jsonObject.optLong("offline_time");//离线通知的时间
                    long offlineEndTime = jsonObject.optLong("offline_end_time");//离线通知结束时间

                    Calendar calendar = Calendar.getInstance();
                    long curTimeStamp = calendar.getTimeInMillis();
                    // Adding the local offset shifts the instant into local wall time before
                    // flooring to a whole day. For example, at UTC+8 with local time 09:30 (01:30
                    // UTC), adding 8 h gives 09:30, and flooring gives 00:00 of the local date,
                    // expressed as a UTC value.
                    long curTodayStamp = ((curTimeStamp + TimeZone.getDefault().getOffset(curTimeStamp)) / (24 * 60 * 60 * 1000)) * (24 * 60 * 60 * 1000);  //当日0点时间戳 注意:取当地的日期,但得到的是UTC的0点,而不是local time
                    // Subtracting the same offset turns that value into the real instant of local
                    // midnight; in the UTC+8 example, that is 16:00 UTC on the previous day.
                    final long curZeroTimeStamp = curTodayStamp - TimeZone.getDefault().getOffset(curTimeStamp); //当日0点时间戳 local time
                    // Uses the 1 = Monday to 7 = Sunday numbering from getWeekOfDate, which
                    // offline_week must match.
                    int curWeekday = getWeekOfDate(curTimeStamp); //星期一至星期日 分别对应 1到7
                    String year = "" + calendar.get(Calendar.YEAR);
                    // Calendar months are zero-based, hence the +1. The parts are not zero-padded,
                    // so month 3 gives "3"; this is harmless because they only build an equality
                    // key.
                    String month = "" + (calendar.get(Calendar.MONTH) + 1);
                    String day = "" + calendar.get(Calendar.DAY_OF_MONTH);

                    // isBrowser is not set on offline beans, so it keeps whatever PushBean
                    // defaults to.
                    PushBean offLinePushBean = new PushBean();
                    offLinePushBean.setMessageID(offLineMsgId);
                    offLinePushBean.setTitle(offLineTitle);
                    offLinePushBean.setContent(offLineDesc);
                    offLinePushBean.setType(type_off);
                    offLinePushBean.setH5GameUrl(offLineH5GameUrl);
                    offLinePushBean.setH5NoticeUrl(offLineH5NoticeUrl);
                    offLinePushBean.setPackageName(offLinePackageName);
                    offLinePushBean.setGameDownLoadUrl(offLineGameDownLoadUrl);
                    offLinePushBean.setGameDownLoadType(offLineGameDownLoadType);
                    offLinePushBean.setGameDownLoadShow(offLineGameDownLoadShow);
                    offLinePushBean.setGameDownLoadClick(offLineGameDownLoadClick);
                    offLinePushBean.setSize(offLineSize);
                    offLinePushBean.setGameDownLoadTitle(offLineGameDownLoadTitle);

                    String log = "";
                    String preLogString = "";
                    switch (offLineType) {
                        // Type 1 fires only strictly between offline_time and offline_end_time;
                        // both ends are excluded.
                        case 1:
                            //离线通知类型，1：指定某一天；2：每周的某天；3：每天
                            if ((curTimeStamp) > offlineTime
                                    && (curTimeStamp) < offlineEndTime){

                                preLogString = year + "-" + month + "-" + day + "-" + offLinePushBean.getMessageID();
                                // Each message keeps its own preference key holding the date key
                                // it was last shown on. An equal value means it was already shown
                                // today, and the break leaves only the switch, so the loop moves
                                // on to the next entry.
                                log = SharePreferencesHelper.getInstance().getCommonPreferences(x.app(), Context.MODE_PRIVATE, "data", "pushOfflineSpecialDayLog" + offLinePushBean.getMessageID(), "");
                                AKLogUtil.d("pushOfflineSpecialDayLog = " + log);
                                if (!StringUtil.isEmpty(log)) {
                                    if (log.equals(preLogString)) {
                                        AKLogUtil.d("已发送过 pushOfflineSpecialDayLog");
                                        break;
                                    }
                                }

                                // Offline pushes appear only when the app is in the background or
                                // the screen is locked. The sent log is written only after
                                // showing, so a poll in the foreground leaves the message eligible
                                // for a later poll the same day.
                                final boolean isBackGround = isBackground(x.app());
                                if (isBackGround) {
                                    setPushMessage(offLinePushBean);
                                    SharePreferencesHelper.getInstance().setCommonPreferences(x.app(), Context.MODE_PRIVATE,  "data", "pushOfflineSpecialDayLog" + offLinePushBean.getMessageID(), preLogString);
                                }
                            }
                            break;

                        case 2:
                            // Offsets become today's times; for example, offline_time 72000000 and
                            // offline_end_time 75600000 give a window from 20:00 to 21:00 local
                            // time.
                            offlineTime = offlineTime + curZeroTimeStamp;
                            offlineEndTime = offlineEndTime + curZeroTimeStamp;
                            // offline_week must be positive and equal today's 1 to 7 weekday; a
                            // value of 0 never fires.
                            if (offlineWeek > 0 && curWeekday == offlineWeek && (curTimeStamp) > offlineTime
                                    && (curTimeStamp) < offlineEndTime) {

                                preLogString = year + "-" + month + "-" + day + "-" + offLinePushBean.getMessageID();
                                log = SharePreferencesHelper.getInstance().getCommonPreferences(x.app(), Context.MODE_PRIVATE, "data", "pushOfflineWeekLog" + offLinePushBean.getMessageID(), "");
                                AKLogUtil.d("pushOfflineWeekLog = " + log);
                                if (!StringUtil.isEmpty(log)) {
                                    if (log.equals(preLogString)) {
                                        AKLogUtil.d("已发送过 pushOfflineWeekLog");
                                        break;
                                    }
                                }

                                final boolean isBackGround = isBackground(x.app());
                                if (isBackGround) {
                                    setPushMessage(offLinePushBean);
                                    SharePreferencesHelper.getInstance().setCommonPreferences(x.app(), Context.MODE_PRIVATE,  "data", "pushOfflineWeekLog" + offLinePushBean.getMessageID(), preLogString);
                                }
                            }

                            break;

                        case 3:
                            // Same window arithmetic as type 2, without the weekday check, so the
                            // message is eligible once every day.
                            offlineTime = offlineTime + curZeroTimeStamp;
                            offlineEndTime = offlineEndTime + curZeroTimeStamp;
                            if ((curTimeStamp) > offlineTime
                                    && (curTimeStamp) < offlineEndTime) {

                                preLogString = year + "-" + month + "-" + day + "-" + offLinePushBean.getMessageID();
                                // Each type uses its own log key prefix, so the same msgId tracked
                                // under different types does not share a sent record.
                                log = SharePreferencesHelper.getInstance().getCommonPreferences(x.app(), Context.MODE_PRIVATE,  "data", "pushOfflineDayLog" + offLinePushBean.getMessageID(), "");
                                AKLogUtil.d("pushOfflineDayLog = " + log);
                                if (!StringUtil.isEmpty(log)) {
                                    if (log.equals(preLogString)) {
                                        AKLogUtil.d("已发送过 pushOfflineDayLog");
                                        break;
                                    }
                                }

                                final boolean isBackGround = isBackground(x.app());
                                if (isBackGround) {
                                    setPushMessage(offLinePushBean);
                                    SharePreferencesHelper.getInstance().setCommonPreferences(x.app(), Context.MODE_PRIVATE,  "data", "pushOfflineDayLog" + offLinePushBean.getMessageID(), preLogString);
                                }
                            }

                            break;
                    }


                }
            }

            @Override
            public void onFail(JSONObject jsonObject) {
                String pushOfflineArraysStr = SharePreferencesHelper.getInstance().getCommonPreferences(x.app(), Context.MODE_PRIVATE,  "data", "pushOfflineArrays", "");

                if (!StringUtil.isEmpty(pushOfflineArraysStr)) {
                    try {
                        final JSONArray pushOfflineStrArrays = new JSONArray(pushOfflineArraysStr);
                        localPush(pushOfflineStrArrays);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }



    /**
     * Posts whatever setPushMessage last built, not something derived from the bean argument; the
     * bean is used only for the msg_id in the report. If the manager is null, nothing is posted or
     * reported and no log is written.
     */
    public void startPush(final PushBean pushbean) {
        if (messageNotification != null) {
            if (messageNotificatioManager != null) {
                AKLogUtil.d(TAG, "推送成功" + messageNotificationID);
                messageNotificatioManager.notify(messageNotificationID, messageNotification);
                // The increment comes after notify, and setPushMessage already used the old value
                // as the PendingIntent request code, so the next notification gets fresh intents
                // as well as a fresh id.
                messageNotificationID++;

                SortedMap<String, String> sdkParam = new TreeMap<String,String>();
                sdkParam.put("msg_id","" + pushbean.getMessageID());
                sdkParam.put("type","1");
                // Uses user_id, user_name and roleparam as AutoPolling last stored them; the
                // result only logs.
                dkmHttp.SdkPush(sdkParam, user_id, user_name, roleparam, new dkmHttp.HttpCallback() {

                    @Override
                    public void onMessage(String info) {

                    }

                    @Override
                    public void onComplete() {

                    }

                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        AKLogUtil.d("SdkPush onSuccess");
                    }

                    @Override
                    public void onFail(JSONObject jsonObject) {
                        AKLogUtil.d("SdkPush onFail");
                    }
                });

            }
        } else {
            AKLogUtil.d(TAG, "推送失败");
        }
    }


    /**
     * 根据传过来的pushbean，设置不同的消息
     */
    public void setPushMessage(PushBean pushbean) {
        // A message id of 0 skips both building and posting.
        if (pushbean.getMessageID()==0) {

            AKLogUtil.d(TAG, "消息为空");
        } else {

            // This application context is used only in the pre-4.1 branch; the branch for 4.1 and
            // later uses the service itself as the context.
            Context mContext = x.app().getApplicationContext();

            // Cleared on each call so that no PendingIntent from an earlier message stays attached
            // to this one.
            messagePendingIntent = null;
            //点击消息时的是跳转的目标窗口
            Intent intent = null;

            //android4.1以下版本设置通知方法
            if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                intent.setAction("notification_clicked");
                intent.putExtra("pushbean", pushbean);
                //点击消息时启动的界面
                messagePendingIntent = PendingIntent.getActivity(mContext, messageNotificationID, intent, PendingIntent.FLAG_CANCEL_CURRENT);
                messageNotification = new Notification();

                // setLatestEventInfo is looked up and invoked by reflection; any exception is
                // caught and printed, and the plain Notification is still posted.
                Class clazz = messageNotification.getClass();
                try {
                    Method setLatestEventInfo = clazz.getDeclaredMethod("setLatestEventInfo", Context.class, CharSequence.class, CharSequence.class, PendingIntent.class);
                    setLatestEventInfo.invoke(messageNotification, mContext, pushbean.getTitle(), pushbean.getContent(), messagePendingIntent);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else {//android4.1及以上系统设置通知方法
                //点击消息后发送的广播
                Intent intentClick = new Intent(this, NotificationBroadcastReceiver.class);
                // Click and cancel intents use the same request code but different actions, so
                // they remain two distinct PendingIntents. FLAG_UPDATE_CURRENT replaces the extras
                // of any matching one that already exists.
                intentClick.setAction("notification_clicked");
                intentClick.putExtra("pushbean", pushbean);

                // Request code is the current messageNotificationID, the same id that startPush
                // will use for notify.
                PendingIntent pendingIntentClick = PendingIntent.getBroadcast(this, messageNotificationID, intentClick, PendingIntent.FLAG_UPDATE_CURRENT);
                //消息被清理后发送的广播
                Intent intentCancel = new Intent(this, NotificationBroadcastReceiver.class);
                intentCancel.setAction("notification_cancelled");
                intentCancel.putExtra("pushbean", pushbean);
                PendingIntent pendingIntentCancel = PendingIntent.getBroadcast(this, messageNotificationID, intentCancel, PendingIntent.FLAG_UPDATE_CURRENT);
                // Both icons are looked up by the drawable name "icon"; setAutoCancel removes the
                // notification when it is tapped, which also fires the click broadcast.
                Notification.Builder builder = new Notification.Builder(this)
                        .setContentTitle(pushbean.getTitle())
                        .setContentText(pushbean.getContent())
                        .setSmallIcon(ResourcesUtil.getDrawableId(this, "icon"))//需要更换自己想要的图标
                        .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), ResourcesUtil.getDrawableId(this, "icon")))
                        .setContentIntent(pendingIntentClick)
                        .setDeleteIntent(pendingIntentCancel)
                        .setAutoCancel(true);

                // Stored in the field because startPush reads messageNotification rather than
                // taking it as an argument.
                messageNotification = builder.build();
            }


            AKLogUtil.d(TAG, "准备完毕 开始推送");

            // Called right after building, which keeps the notification and the id used for its
            // intents in step.
            startPush(pushbean);

        }
    }


    @Override
    public void onLowMemory() {
        super.onLowMemory();
        AKLogUtil.d(TAG, "==>onLowMemory");
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // Every trim level reschedules the next request with the current periodTime.
        PushUtils.startPush(this,periodTime);//过会儿再请求接口
        AKLogUtil.d(TAG, "==>onTrimMemory");
    }

    /**
     * 服务启动时
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // This runs only when the service is started through startService, not when the scheduler
        // runs a job; START_STICKY asks the system to recreate the service if it is killed.
        PushUtils.startPush(this,periodTime);//过会儿再请求接口
        return START_STICKY;
    }

    /**
     * 服务销毁时
     */
    @Override
    public void onDestroy() {
        // Reset here so the flags read false once this instance is gone.
        isLaunching = false;
        hasSetPushInterval = false;
        AKLogUtil.d(TAG, "推送服务退出了");
        super.onDestroy();
    }

    /**
     * 任务执行时调用
     */
    @Override
    public boolean onStartJob(JobParameters params) {
        AKLogUtil.d(TAG, "闹钟推送服务启动了 !" + (startJobCount++));
        AKLogUtil.d(TAG, "闹钟推送服务启动了onStartCommand----------");
        int netType = HttpRequest.checkNetworkType(JobPushService.this);

        // With no network the poll is skipped and the failure flag is raised; pushTime is left
        // unchanged, so the next job with a network will poll.
        if (netType == Utils.NETWORK_CLOSE) {
            AKLogUtil.d(TAG, "没有网络");
            hasPushOnFailure = true;
        } else {

            // For example, with periodTime at 5 minutes, a job 3 minutes after the last poll logs
            // "interval too short". pushTime is updated before the request, so a request that then
            // fails still uses up the interval.
            if (System.currentTimeMillis() - pushTime >= periodTime) {//已经过了时间间隔
                pushTime = System.currentTimeMillis();
                // The failure flag clears only when a poll actually starts.
                hasPushOnFailure = false;
                AKLogUtil.d(TAG, "开始轮询");
                mInitializationAbs.onInitConnectorSuccess();
            } else {
                AKLogUtil.d(TAG, "间隔太短");
            }
        }

        // Returning false tells JobScheduler the work is already finished, so any reply that
        // arrives after this is not covered by the job and jobFinished is never called.
        return false;
    }

    /**
     * 此方法只有在任务没完成时调用
     */
    @Override
    public boolean onStopJob(JobParameters params) {
        // Returning false means the scheduler will not retry a job that it stops early.
        return false;
    }

    /**
     * 判断是否运行在后台
     */
    public static boolean isBackground(Context context) {
        ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        KeyguardManager keyguardManager = (KeyguardManager) context
                .getSystemService(Context.KEYGUARD_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager
                .getRunningAppProcesses();
        // Only the process whose name equals the package name counts, so other processes of the
        // app are ignored. If no process matches, the method falls through and reports foreground.
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (TextUtils.equals(appProcess.processName, context.getPackageName())) {
                // Any importance other than FOREGROUND or VISIBLE counts as background, and a
                // locked keyguard also counts, so a visible app behind the lock screen is reported
                // as in the background.
                boolean isBackground = appProcess.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                        && appProcess.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE;
                boolean isLockedState = keyguardManager.inKeyguardRestrictedInputMode();
                if (isBackground || isLockedState)
                    return true;
                else
                    return false;
            }
        }
        return false;
    }

    /**
     * 根据时间戳获取星期几
     */
    public static int getWeekOfDate(long time) {
        // Calendar.DAY_OF_WEEK runs from 1 = Sunday to 7 = Saturday; after subtracting 1 it
        // indexes this table, which maps Sunday to 7 and Monday to 1. For example, Wednesday gives
        // 4, then w = 3, and weekDays[3] = 3.
        int[] weekDays = {7, 1, 2, 3, 4, 5, 6};
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(time);
        int w = cal.get(Calendar.DAY_OF_WEEK) - 1;
        if (w < 0)
            w = 0;
        return weekDays[w];
    }

}
