/*
 * Receives Xiaomi push callbacks and records the latest message content, topic, alias, user
 * account, registration id and accepted time window in instance fields. A successful register
 * result calls dkmHttp.SdkPushSign with the registration id when that id differs from the one
 * cached under "regId" in the "pushid" preferences. The cache is updated only on server success. A
 * notification tap parses the message content as a single JSON object into a PushBean, reports the
 * click through SdkPush and broadcasts the bean to NotificationBroadcastReceiver. Arrived and
 * pass-through messages only update the fields.
 */
package com.sylerel.mi.push;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import cc.sylerel.framework.AkSDKConfig;
import cc.sylerel.framework.util.AKLogUtil;
import cc.sylerel.framework.util.SharePreferencesHelper;
import cc.sylerel.framework.util.StringUtil;
import cc.sylerel.framework.util.dkmHttp;

import com.sylerel.model.PushBean;
import com.sylerel.push.NotificationBroadcastReceiver;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONObject;

public class DkmMiPushMessageReceiver extends PushMessageReceiver {
    public static String TAG = "DkmMPushiMessageReceiver";
    private String mRegId;
    private String mMessage;
    private String mTopic;
    private String mAlias;
    private String mUserAccount;
    private String mStartTime;
    private String mEndTime;
    private String mCommand;
    private String mReason;
    private long mResultCode = -1L;

    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
        AKLogUtil.d(TAG, "onReceivePassThroughMessage is called. " + message.toString());
        mMessage = message.getContent();
        // Only one of topic, alias or user account is stored per message, checked in that order.
        // For example, a message with both a topic and an alias updates mTopic alone and leaves
        // mAlias as it was.
        if (!TextUtils.isEmpty(message.getTopic())) {
            mTopic = message.getTopic();
        } else if (!TextUtils.isEmpty(message.getAlias())) {
            mAlias = message.getAlias();
        } else if (!TextUtils.isEmpty(message.getUserAccount())) {
            mUserAccount = message.getUserAccount();
        }
    }

    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
        AKLogUtil.d(TAG, "onNotificationMessageClicked is called. " + message.toString());
        mMessage = message.getContent();
        if (!TextUtils.isEmpty(message.getTopic())) {
            mTopic = message.getTopic();
        } else if (!TextUtils.isEmpty(message.getAlias())) {
            mAlias = message.getAlias();
        } else if (!TextUtils.isEmpty(message.getUserAccount())) {
            mUserAccount = message.getUserAccount();
        }
        AKLogUtil.d(TAG, "getContent = " + mMessage);
        try {
            // The whole content must be one JSON object, not the array the Huawei receiver
            // expects. Content that is not valid JSON throws, and the catch logs it, so neither
            // the report nor the broadcast happens.
            JSONObject pushJSONOBject = new JSONObject(mMessage);
            // Missing keys default to 0 or an empty string, except game_down_title, which defaults
            // to null.
            int msgId = pushJSONOBject.optInt("msgId", 0);
            String title = pushJSONOBject.optString("title", "");
            String desc = pushJSONOBject.optString("desc", "");
            int type = pushJSONOBject.optInt("type", 0);
            String h5GameUrl = pushJSONOBject.optString("url_game", "");
            String h5NoticeUrl = pushJSONOBject.optString("url_notice", "");
            String packageName = pushJSONOBject.optString("pkg_name", "");
            String gameDownLoadUrl = pushJSONOBject.optString("game_down_url", "");
            int gameDownLoadType = pushJSONOBject.optInt("game_down_type", 0);
            int gameDownLoadShow = pushJSONOBject.optInt("game_down_show", 0);
            int gameDownLoadClick = pushJSONOBject.optInt("game_down_click", 0);
            int size = pushJSONOBject.optInt("size", 0);
            String gameDownLoadTitle = pushJSONOBject.optString("game_down_title", null);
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

            //推送点击,push调用,
            SortedMap<String, String> sdkParam = new TreeMap<>();
            // There is no msgId check here, so a message without msgId still sends a report with
            // msg_id "0" and type "2", and the broadcast below still fires.
            sdkParam.put("msg_id", msgId + "");
            sdkParam.put("type", "2");
            AKLogUtil.d("xiaomi SdkPush");
            dkmHttp.SdkPush(sdkParam, AkSDKConfig.sUid, AkSDKConfig.sUserName, null, new dkmHttp.HttpCallback() {
                @Override
                public void onSuccess(JSONObject obj) {
                    AKLogUtil.d("xiaomi SdkPush onSuccess");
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

            // The broadcast goes out after the report request is issued, and both happen only when
            // parsing succeeded.
            Intent intentClick = new Intent(context, NotificationBroadcastReceiver.class);// 定义发送给nBroadcastReceiver的动作
            intentClick.setAction("notification_clicked");
            intentClick.putExtra("pushbean", pushBean);
            context.sendBroadcast(intentClick); // 发送动作
        } catch (Exception e) {
            e.printStackTrace();
            AKLogUtil.e(TAG, "e = " + e.toString());
        }
    }

    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
        AKLogUtil.d(TAG, "onNotificationMessageArrived is called. " + message.toString());
        // An arrived message only updates the identity fields; its content is not stored and
        // nothing is reported.
        if (!TextUtils.isEmpty(message.getTopic())) {
            mTopic = message.getTopic();
        } else if (!TextUtils.isEmpty(message.getAlias())) {
            mAlias = message.getAlias();
        } else if (!TextUtils.isEmpty(message.getUserAccount())) {
            mUserAccount = message.getUserAccount();
        }
    }

    @Override
    public void onCommandResult(Context context, MiPushCommandMessage message) {
        AKLogUtil.d(TAG, "onCommandResult is called. " + message.toString());
        String command = message.getCommand();
        List<String> arguments = message.getCommandArguments();
        // A null or short argument list yields null for each missing position; for example, a
        // one-element list gives cmdArg1 its value and leaves cmdArg2 null.
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        String cmdArg2 = ((arguments != null && arguments.size() > 1) ? arguments.get(1) : null);
        // Each branch updates its field only when the result code is 0, and any other code leaves
        // the earlier values. accept-time stores the first two arguments as the start and end
        // times.
        if ("register".equals(command)) {
            if (message.getResultCode() == 0L) {
                mRegId = cmdArg1;
                AKLogUtil.d(TAG, "onCommandResult mRegId =" + mRegId);
            }
        } else if ("set-alias".equals(command)) {
            if (message.getResultCode() == 0L) {
                mAlias = cmdArg1;
            }
        } else if ("unset-alias".equals(command)) {
            if (message.getResultCode() == 0L) {
                mAlias = cmdArg1;
            }
        } else if ("subscribe-topic".equals(command)) {
            if (message.getResultCode() == 0L) {
                mTopic = cmdArg1;
            }
        } else if ("unsubscibe-topic".equals(command)) {
            if (message.getResultCode() == 0L) {
                mTopic = cmdArg1;
            }
        } else if ("accept-time".equals(command)) {
            if (message.getResultCode() == 0L) {
                mStartTime = cmdArg1;
                mEndTime = cmdArg2;
            }
        }
    }

    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
        AKLogUtil.d(TAG, "onReceiveRegisterResult is called. " + message.toString());
        String command = message.getCommand();
        List<String> arguments = message.getCommandArguments();
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        String cmdArg2 = ((arguments != null && arguments.size() > 1) ? arguments.get(1) : null);
        // A register result is handled both here and in onCommandResult, but only this path
        // compares the id with the cache and contacts the server.
        if ("register".equals(command)) {
            if (message.getResultCode() == 0L) {
                mRegId = cmdArg1;
                AKLogUtil.d(TAG, "onReceiveRegisterResult mRegId =" + mRegId);
                //获取本地的pushid
                String localRegId = SharePreferencesHelper.getInstance().getCommonPreferences(context, Context.MODE_PRIVATE, "pushid", "regId", "");
                if (StringUtil.isEmpty(localRegId)) {
                    sdkPushSign(context);
                } else {
                    if (!localRegId.equals(mRegId)) {
                        sdkPushSign(context);
                    }
                }
            }
        }
    }


    /**
     * mRegId is read when the request is built and again when the success callback runs, so the
     * cache receives whatever mRegId holds at that later moment.
     */
    private void sdkPushSign(final Context context) {
        AKLogUtil.d("xiaomi SdkPushSign in");
        SortedMap<String, String> sdkParam = new TreeMap<>();
        // This receiver sends type "2" under the same push_id key that the Huawei receiver pairs
        // with type "3".
        sdkParam.put("push_id", mRegId);
        sdkParam.put("type", "2");
        dkmHttp.SdkPushSign(sdkParam, null, null, null, new dkmHttp.HttpCallback() {
            @Override
            public void onSuccess(JSONObject obj) {
                AKLogUtil.d("xiaomi SdkPushSign onSuccess");
                // The cache is written only on success, so a failed sign-in keeps the old value
                // and the next register result tries again.
                SharePreferencesHelper.getInstance().setCommonPreferences(context, Context.MODE_PRIVATE, "pushid", "regId", mRegId);
            }

            @Override
            public void onMessage(String msg) {
                AKLogUtil.d("xiaomi SdkPushSign onMessage");
            }

            @Override
            public void onFail(JSONObject obj) {
                AKLogUtil.d("xiaomi SdkPushSign onFail");
            }

            @Override
            public void onComplete() {
                AKLogUtil.d("onComplete");
            }
        });
        AKLogUtil.d("xiaomi SdkPushSign out");
    }

}
