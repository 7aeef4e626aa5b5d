/*
 * Receives Huawei push events for the SDK. onToken registers the device token with the server
 * through dkmHttp.SdkPushSign, but only when it differs from the token cached in the "pushid"
 * shared preferences. The cache is written only after the server reports success, so a failed
 * registration is attempted again on the next token callback. onPushMsg only logs the payload.
 * onEvent handles a notification tap: it cancels the notification, parses the attached message
 * into a PushBean, broadcasts the bean to NotificationBroadcastReceiver and reports the click with
 * SdkPush; plugin report results are only logged.
 */
package com.sylerel.huawei.push;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cc.sylerel.framework.AkSDKConfig;
import cc.sylerel.framework.util.AKLogUtil;
import cc.sylerel.framework.util.SharePreferencesHelper;
import cc.sylerel.framework.util.StringUtil;
import cc.sylerel.framework.util.dkmHttp;

import com.sylerel.model.PushBean;
import com.sylerel.push.NotificationBroadcastReceiver;
import com.huawei.android.pushagent.PushReceiver;
import com.huawei.android.pushagent.api.PushEventReceiver;

import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DkmHuaweiPushiMessageReceiver extends PushEventReceiver {

    @Override
    public void onToken(Context context, String token, Bundle extras) {
        String belongId = extras.getString("belongId");
        // The log line combines the token and belongId; belongId is used for nothing else.
        String content = "\u83b7\u53d6token\u548cbelongId\u6210\u529f\uff0ctoken = " + token + ",belongId = " + belongId;
        AKLogUtil.d(content);
        //在这里保存pushid，先去判断，如果不一样再去请求，
        //获取本地的pushid
        String localToken = SharePreferencesHelper.getInstance().getCommonPreferences(context, Context.MODE_PRIVATE, "pushid", "token", "");
        // Either an empty cache or a changed token triggers registration, while an identical
        // cached token skips the network call. For example, cached "A" with new "A" does nothing,
        // and cached "A" with new "B" calls sdkPushSign.
        if (StringUtil.isEmpty(localToken)) {
            sdkPushSign(context, token);
        } else {
            if (!localToken.equals(token)) {
                sdkPushSign(context, token);
            }
        }
    }


    private void sdkPushSign(final Context context, final String token) {
        AKLogUtil.d("huawei SdkPushSign in");
        // A SortedMap is what dkmHttp takes, and it iterates in key order, push_id before type.
        // This receiver sends type "3", where the Mi receiver sends "2".
        SortedMap<String, String> sdkParam = new TreeMap<>();
        sdkParam.put("push_id", token);
        sdkParam.put("type", "3");
        // The result comes back through the callback; only onSuccess has an effect, and the other
        // methods just log.
        dkmHttp.SdkPushSign(sdkParam, null, null, null, new dkmHttp.HttpCallback() {
            @Override
            public void onSuccess(JSONObject obj) {
                // Only success writes the token to the cache, so the next onToken with the same
                // token skips registration. onFail leaves the cache untouched, so the same token
                // is registered again next time.
                AKLogUtil.d("huawei SdkPushSign onSuccess");
                //注册成功才保存，下次登录不请求，如果不一样，重新登录，请求，
                SharePreferencesHelper.getInstance().setCommonPreferences(context, Context.MODE_PRIVATE, "pushid", "token", token);
            }

            @Override
            public void onMessage(String msg) {

            }

            @Override
            public void onFail(JSONObject obj) {
                AKLogUtil.d("huawei SdkPushSign onFail");
            }

            @Override
            public void onComplete() {
                AKLogUtil.d("huawei SdkPushSign onComplete");
            }
        });
        AKLogUtil.d("huawei SdkPushSign out");
    }


    //收到Push消息
    @Override
    public boolean onPushMsg(Context context, byte[] msg, Bundle bundle) {
        // Pass-through payloads are only decoded as UTF-8 and logged, and the method always
        // returns false.
        try {
            // 按UTF-8解码，否则解析后的数据会出现乱码
            String content = "\u6536\u5230\u4e00\u6761Push\u6d88\u606f\uff1a " + new String(msg, "UTF-8");
            AKLogUtil.d(content);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public void onEvent(Context context, PushReceiver.Event event, Bundle extras) {
        if (PushReceiver.Event.NOTIFICATION_OPENED.equals(event)) {
            // A pushNotifyId of 0, which is also the default when the key is absent, means there
            // is no notification to cancel; any other id is cancelled from the status bar.
            int notifyId = extras.getInt("pushNotifyId", 0);
            if (0 != notifyId) {
                //消息点击事件，，
                NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                // 点击通知栏消息后根据notifyId取消推送消息
                manager.cancel(notifyId);
            }
            String content = "\u6536\u5230\u901a\u77e5\u9644\u52a0\u6d88\u606f\uff1a " + extras.getString("pushMsg");
            AKLogUtil.d(content);

            try {
                JSONObject jsonObj = null;
                // pushMsg is parsed as a JSON array and the loop keeps only its last object, so
                // for [{a},{b}] only {b} becomes the PushBean. An empty array leaves jsonObj null
                // and skips everything, and a malformed string throws a JSONException that the
                // catch below handles.
                JSONArray arr = new JSONArray(extras.getString("pushMsg"));
                for (int i = 0; i < arr.length(); i++) {
                    jsonObj = arr.getJSONObject(i);
                }
                if (jsonObj != null) {
                    // Missing keys fall back to 0 or an empty string, except game_down_title,
                    // which defaults to null.
                    int msgId = jsonObj.optInt("msgId", 0);
                    String title = jsonObj.optString("title", "");
                    String desc = jsonObj.optString("desc", "");
                    int type = jsonObj.optInt("type", 0);
                    String h5GameUrl = jsonObj.optString("url_game", "");
                    String h5NoticeUrl = jsonObj.optString("url_notice", "");
                    String packageName = jsonObj.optString("pkg_name", "");
                    String gameDownLoadUrl = jsonObj.optString("game_down_url", "");
                    int gameDownLoadType = jsonObj.optInt("game_down_type", 0);
                    int gameDownLoadShow = jsonObj.optInt("game_down_show", 0);
                    int gameDownLoadClick = jsonObj.optInt("game_down_click", 0);
                    int size = jsonObj.optInt("size", 0);//游戏大小,
                    String gameDownLoadTitle = jsonObj.optString("game_down_title", null);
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
                    // A msgId of 0, including a missing msgId, suppresses both the broadcast and
                    // the click report, even though the bean was built.
                    if (msgId != 0) {
                        // The bean travels as the "pushbean" extra of an explicit
                        // notification_clicked broadcast, so PushBean must be a type an Intent
                        // extra can carry.
                        Intent intentClick = new Intent(context, NotificationBroadcastReceiver.class);// 定义发送给nBroadcastReceiver的动作
                        intentClick.setAction("notification_clicked");
                        intentClick.putExtra("pushbean", pushBean);
                        context.sendBroadcast(intentClick); // 发送动作
                        //推送点击,push调用,
                        SortedMap<String, String> sdkParam = new TreeMap<>();
                        // The click report carries the message id as a string plus type "3", along
                        // with the current uid and user name from AkSDKConfig; every callback is
                        // empty, so the outcome is ignored.
                        sdkParam.put("msg_id", msgId + "");
                        sdkParam.put("type", "3");
                        AKLogUtil.d("huawei SdkPush");
                        dkmHttp.SdkPush(sdkParam, AkSDKConfig.sUid, AkSDKConfig.sUserName, null, new dkmHttp.HttpCallback() {
                            @Override
                            public void onSuccess(JSONObject obj) {
                            }

                            @Override
                            public void onMessage(String msg) {
                            }

                            @Override
                            public void onFail(JSONObject obj) {
                            }

                            @Override
                            public void onComplete() {
                            }
                        });
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (PushReceiver.Event.PLUGINRSP.equals(event)) {
            // For PLUGINRSP, reportType 1 is labelled LBS and 2 is labelled TAG. Any other value,
            // including the -1 default, logs the success flag with no label.
            final int TAG_OPERATION = 2;
            final int LBS_OPERATION = 1;
            int reportType = extras.getInt("reportType", -1);
            boolean isSuccess = extras.getBoolean("isReportSuccess", false);
            String content = "";
            if (LBS_OPERATION == reportType) {
                content = "LBS report result :";
            } else if (TAG_OPERATION == reportType) {
                content = "TAG report result :";
            }
            AKLogUtil.d(content + isSuccess);
        }
        // The superclass handler runs for every event, after the branches above.
        super.onEvent(context, event, extras);
    }
}
