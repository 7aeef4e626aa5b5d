/*
 * Shared helpers for the account screens: requesting an SMS verification code and running its
 * button countdown, deciding when to show the account safety-binding prompt, and sending custom
 * tracking events. The binding prompt works on a per-user JSON record kept in the "datauser"
 * preferences under the user id. getBindType reads the record and resets its counters once a day
 * has passed, getBindtip decides from those counters, and setBindType then writes the incremented
 * counts back. The tracking methods attach the current user id, user name and entered role to each
 * event before sending it through dkmHttp.
 */
package com.obbenex.sdk.model;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.widget.Button;

import cc.sylerel.framework.AkSDKConfig;
import cc.sylerel.framework.bean.AkRoleParam;
import cc.sylerel.framework.util.AKLogUtil;
import cc.sylerel.framework.util.PlatformConfig;
import cc.sylerel.framework.util.ResourcesUtil;
import cc.sylerel.framework.util.SharePreferencesHelper;
import cc.sylerel.framework.util.StringUtil;
import cc.sylerel.framework.util.ToastUtil;
import cc.sylerel.framework.util.dkmHttp;
import cc.sylerel.framework.utils.x;
import cc.sylerel.openapi.AkSDK;

import com.obbenex.sdk.activity.DkmAccountSaftbind;
import com.obbenex.sdk.activity.DkmDialogManager;
import com.obbenex.sdk.activity.DkmSaftbind;

import java.util.HashMap;
import java.util.Map;
import java.util.SortedMap;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class DkmCommonModel {

    /**
     * One day in milliseconds: 1000 × 60 × 60 × 24 = 86,400,000. The trailing L makes the last
     * multiplication a long one.
     */
    private static Long oneday = 1000 * 60 * 60 * 24L;

    public interface DkmCommonCallBack {
        void onSuccess();
    }

    /**
     * Asks the server to send an SMS code of the given type. Only a success response starts the
     * countdown; server messages are shown as toasts, and a failure leaves the button untouched.
     */
    public static void getVerCode(final Activity activity, final Button verCodeBtn, String phoneNumber, String smsType) {
        dkmHttp.SdkSmsCode(phoneNumber, smsType, new dkmHttp.HttpCallback() {

            @Override
            public void onSuccess(JSONObject response) {
                AKLogUtil.d(response.toString());
                beginTimeTask(activity, verCodeBtn);
            }

            @Override
            public void onMessage(String info) {
                ToastUtil.showToast(activity, info);
            }

            @Override
            public void onFail(JSONObject response) {
            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * Disables the button at once, then updates it every second from a timer thread, hopping to
     * the UI thread for each change.
     */
    public static void beginTimeTask(final Activity activity, final Button verCodeBtn) {


        Timer timer = new Timer();

        TimerTask task = new TimerTask() {
            // The counter is decremented on the timer thread before each UI update. The button
            // therefore shows 59 after the first second and counts down to 0.
            int timeValue = 60;

            @Override
            public void run() {
                timeValue--;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The tick that drives the counter to -1, about 61 seconds after the
                        // start, cancels the timer and restores the button's clickability, text
                        // and colours.
                        if (timeValue < 0) {
                            timer.cancel();
                            verCodeBtn.setClickable(true);
                            verCodeBtn.setText(ResourcesUtil.getStringFormResouse(activity, "dkm_getveri_code"));
                            verCodeBtn.setTextColor(ResourcesUtil.getColorState(activity, "dkm_white"));
                            String str = PlatformConfig.getInstance().getData("AK_NOMARKED", "");
                            // The background colour depends on the AK_NOMARKED config value. One
                            // specific value picks the first colour; anything else, including an
                            // absent value, picks the second.
                            if ("jimi".equals(str)) {
                                verCodeBtn.setBackgroundColor(Color.parseColor("#ff7800"));
                            } else {
                                verCodeBtn.setBackgroundColor(Color.parseColor("#d60100"));
                            }
                        } else {
                            // While counting, the button uses the dkm_gray colour and shows the
                            // remaining seconds followed by the dkm_seconds_code string.
                            verCodeBtn.setBackgroundColor(ResourcesUtil.getColorId(activity, "dkm_gray"));
                            verCodeBtn.setText(timeValue + ResourcesUtil.getStringFormResouse(activity, "dkm_seconds_code"));
                            verCodeBtn.setTextColor(ResourcesUtil.getColorState(activity, "dkm_white"));
                        }
                    }
                });
            }
        };

        // The first run comes after one second, then one run every second.
        timer.schedule(task, 1000, 1000);
        verCodeBtn.setClickable(false);
    }


    /**
     * Decides whether to open the safety-binding dialog at login. The counters are read before the
     * decision and written back after it, so the check sees this login's stored count before it is
     * incremented.
     */
    public static void getBindtip(Context context, String userName, String userId, int userType) {

        BindResult bindResult = getBindType(userName, userId);
        // Both binding dialogs receive the account details up front, so they are ready if shown.
        DkmSaftbind.getInstance(context).setuId(userId);
        DkmSaftbind.getInstance(context).setuName(userName);
        DkmSaftbind.getInstance(context).setUserType(userType);
        DkmAccountSaftbind.getInstance(context).setuId(userId);
        DkmAccountSaftbind.getInstance(context).setuName(userName);
        AKLogUtil.d("logincound = " + bindResult.logincound);
        AKLogUtil.d("logincound%4 = " + bindResult.logincound % 3);
        AKLogUtil.d("showcound = " + bindResult.showcound);
        AKLogUtil.d("userName = " + userName);
        AKLogUtil.d("userId = " + userId);
        // User type 5 bypasses the counters: the dialog shows only when the stored user_type
        // preference is also "5".
        if (userType == 5) {
            String user_type = SharePreferencesHelper.getInstance().getCommonPreferences(x.app(), Context.MODE_PRIVATE, "data", "user_type", "");
            if ("5".equals(user_type)) {
                DkmDialogManager.show(context, DkmDialogManager.MenuSaftBind);
            }
        } else if (bindResult.logincound % 4 == 0 && bindResult.showcound < 5) {
            DkmDialogManager.show(context, DkmDialogManager.MenuSaftBind);
        }
        setBindType(userName, userId);
    }


    /**
     * Counters of one user's stored binding record, with field names matching the JSON keys. An
     * absent record reads as these defaults: logincound 1, and the other fields zero or empty.
     */
    public static class BindResult {
        String userName = "";
        String userId = "";
        Long currenttime = 0L;
        Long showtime = 0L;
        int showcound = 0;
        int logincound = 1;
    }

    /**
     * Persists the record after a login. An empty stored userId (no record, or an unparsable one)
     * starts a fresh record with logincound 1 and showtime set to now. Otherwise logincound rises
     * by one and showcound rises when the count being replaced is a multiple of 4, matching
     * getBindtip's rule. showtime is kept, so the one-day window runs from when the record was
     * started or reset.
     */
    public static void setBindType(String userName, String userId) {
        BindResult bindResult = getBindType(userName, userId);
        if (bindResult.userId.equals("")) {
            JSONObject jsObj = new JSONObject();
            try {
                long curtime = System.currentTimeMillis();
                jsObj.put("userName", userName);
                jsObj.put("userId", userId);
                jsObj.put("showtime", curtime);
                jsObj.put("showcound", bindResult.showcound);
                jsObj.put("logincound", 1);
                jsObj.put("currenttime", curtime);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            SharePreferencesHelper.getInstance().setCommonPreferences(x.app(), Context.MODE_PRIVATE, "datauser", userId, jsObj.toString());
        } else {
            JSONObject jsObj = new JSONObject();
            try {
                long curtime = System.currentTimeMillis();
                jsObj.put("userName", userName);
                jsObj.put("userId", userId);
                jsObj.put("showtime", bindResult.showtime);
                if (bindResult.logincound % 4 == 0) {

                    jsObj.put("showcound", bindResult.showcound + 1);
                } else {
                    jsObj.put("showcound", bindResult.showcound);
                }
                jsObj.put("logincound", bindResult.logincound + 1);
                jsObj.put("currenttime", curtime);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            SharePreferencesHelper.getInstance().setCommonPreferences(x.app(), Context.MODE_PRIVATE, "datauser", userId, jsObj.toString());
        }
    }

    /**
     * Reads the user's record; an absent or unparsable value yields the defaults. Once at least a
     * full day has passed since showtime, the counters are reset (logincound 0, showcound 0,
     * showtime now) and written back. A second read within the same day therefore does not reset
     * them again.
     */
    public static BindResult getBindType(String userName, String userId) {
        BindResult bindResult = new BindResult();
        String info = SharePreferencesHelper.getInstance().getCommonPreferences(x.app(), Context.MODE_PRIVATE, "datauser", userId, "");
        if (!info.equals("")) {
            try {
                JSONObject jsObj = new JSONObject(info);
                bindResult.userName = jsObj.optString("userName", "");
                bindResult.userId = jsObj.optString("userId", "");
                bindResult.showtime = jsObj.optLong("showtime", 0);
                bindResult.showcound = jsObj.optInt("showcound", 0);
                bindResult.logincound = jsObj.optInt("logincound", 1);
                bindResult.currenttime = jsObj.optLong("currenttime", 0);
                long curtime = System.currentTimeMillis();
                // Integer division: 23 hours elapsed gives 0 and keeps the counts, while 24 hours
                // or more gives at least 1 and resets them.
                if (((curtime - bindResult.showtime) / oneday) >= 1) {
                    bindResult.userName = jsObj.optString("userName", "");
                    bindResult.userId = jsObj.optString("userId", "");
                    bindResult.showtime = curtime;
                    bindResult.showcound = 0;
                    bindResult.logincound = 0;
                    bindResult.currenttime = curtime;
                    jsObj.put("userName", bindResult.userName);
                    jsObj.put("userId", bindResult.userId);
                    jsObj.put("showtime", bindResult.showtime);
                    jsObj.put("showcound", bindResult.showcound);
                    jsObj.put("logincound", bindResult.logincound);
                    jsObj.put("currenttime", bindResult.currenttime);
                    // The reset is saved only when the record carries a user id; the reset values
                    // are returned either way.
                    if (!bindResult.userId.equals("")) {
                        SharePreferencesHelper.getInstance().setCommonPreferences(x.app(), Context.MODE_PRIVATE, "datauser", userId, jsObj.toString());
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return bindResult;
    }

    /**
     * 自定义事件
     *
     * @param eventName 事件名称 例如 创建角色，付费 ，角色升级
     *                  eventValues 自定义事件参数
     */
    public static void trackEvent(String eventName, Map<String, Object> eventValues) {
        AkSDK.getInstance().getActivity();


        // An empty event name only logs an error; nothing is sent.
        if (StringUtil.isEmpty(eventName)) {
            AKLogUtil.e("请传入事件名称 eventName = " + eventName);
        } else {
            String user_id = "";
            String user_name = "";
            try {
                user_id = AkSDKConfig.sNewUid;
                user_name = AkSDKConfig.sUserName;
            } catch (Exception e) {
                e.printStackTrace();
            }

            AkRoleParam roleparam = AkSDKConfig.onEnterRoleInfo;
            if (AkSDKConfig.onEnterRoleInfo == null) {
                roleparam = new AkRoleParam();
            }


            // A null map is sent as an empty JSON object, "{}".
            if (eventValues == null) {
                eventValues = new HashMap<>();

            }
            JSONObject eventValuesJSON = new JSONObject(eventValues);


            // Role fields are passed individually, and the level becomes a string by
            // concatenation, e.g. 35 becomes "35". The callback only logs the outcome.
            dkmHttp.SdkEventLog("event", eventValuesJSON.toString(),
                    eventName, user_id,
                    user_name, roleparam.getRoleId(),
                    roleparam.getRoleLevel() + "", roleparam.getRoleName(),
                    roleparam.getServerId(), roleparam.getServerName(), new dkmHttp.HttpCallback() {
                        @Override
                        public void onMessage(String info) {

                        }

                        @Override
                        public void onComplete() {

                        }


                        @Override
                        public void onSuccess(JSONObject response) {
                            AKLogUtil.e("数据上报成功");
                        }

                        @Override
                        public void onFail(JSONObject response) {
                            AKLogUtil.e("数据上报失败");
                        }
                    }
            );
        }
    }


    /**
     * 自定义事件
     *
     * @param eventName 事件名称
     *                  extName 参数名
     *                  extParamStr 参数值
     */
    public static void trackEventForParam(String eventName, String extName, String extParamStr) {

        AkSDK.getInstance().getActivity();


        if (StringUtil.isEmpty(eventName)) {
            AKLogUtil.e("请传入事件名称 eventName = " + eventName);
        } else {
            String user_id = "";
            String user_name = "";
            try {
                user_id = AkSDKConfig.sNewUid;
                user_name = AkSDKConfig.sUserName;
            } catch (Exception e) {
                e.printStackTrace();
            }

            AkRoleParam roleparam = AkSDKConfig.onEnterRoleInfo;
            if (AkSDKConfig.onEnterRoleInfo == null) {
                roleparam = new AkRoleParam();
            }

            SortedMap<String, String> sdkParam = new TreeMap<String, String>();
            // The single extra pair is added only when both the name and the value are non-empty.
            // Otherwise the event goes out with an empty parameter map.
            if (!StringUtil.isEmpty(extName) && !StringUtil.isEmpty(extParamStr)) {
                sdkParam.put(extName, extParamStr);
            }
            // Sent through the same parameter-map call as buriedPoint, with the "event" type and
            // an empty second string.
            dkmHttp.SdkEventLogForParam(sdkParam,
                    roleparam, "event", "",
                    eventName, user_id, user_name, new dkmHttp.HttpCallback() {
                        @Override
                        public void onMessage(String info) {

                        }

                        @Override
                        public void onComplete() {

                        }

                        @Override
                        public void onSuccess(JSONObject response) {
                            AKLogUtil.e("数据上报成功");
                        }

                        @Override
                        public void onFail(JSONObject response) {
                            AKLogUtil.e("数据上报失败");
                        }
                    });
        }
    }
}
