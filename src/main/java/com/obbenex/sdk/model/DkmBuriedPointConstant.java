/*
 * Reports a funnel-stage tracking event to the server. buriedPoint tags the request with an ext1
 * stage name chosen by flag and adds the current user id and name from AkSDKConfig. It also adds
 * the entered role, or an empty AkRoleParam before any role is entered, and sends everything
 * through dkmHttp.SdkEventLogForParam with the "event" type.
 */
package com.obbenex.sdk.model;

import cc.sylerel.framework.AkSDKConfig;
import cc.sylerel.framework.bean.AkRoleParam;
import cc.sylerel.framework.util.AKLogUtil;
import cc.sylerel.framework.util.StringUtil;
import cc.sylerel.framework.util.dkmHttp;
import cc.sylerel.openapi.AkSDK;

import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONObject;

/**
 * 埋点上报
 * flag 1~5 分别对应 ext1 = start / open / reg / create / enter
 */
public class DkmBuriedPointConstant {


    public static boolean DKM_INIT_SUCCESS = false;
    public static boolean DKM_OPEN_REGISTER_UI = false;
    public static boolean DKM_REGISTER_SUCCESS = false;
    public static boolean DKM_CREATE_ROLE_SUCCESS = false;
    public static boolean DKM_ENTER_GAME_SUCCESS = false;
    /**
     * 埋点数据上报
     *
     * @param flag 决定 ext1 的取值
     */
    public static void buriedPoint(String eventName, int flag) {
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
            // Before a role has been entered, an empty AkRoleParam is sent in its place.
            if (AkSDKConfig.onEnterRoleInfo == null) {
                roleparam = new AkRoleParam();
            }

            SortedMap<String, String> sdkParam = new TreeMap<String, String>();
            // Flags 1 to 5 map to start, open, reg, create and enter. Any other flag, e.g. 0 or 6,
            // sends the event with no ext1 entry.
            switch (flag) {
                case 1:
                    sdkParam.put("ext1", "start");
                    break;
                case 2:
                    sdkParam.put("ext1", "open");
                    break;
                case 3:
                    sdkParam.put("ext1", "reg");
                    break;
                case 4:
                    sdkParam.put("ext1", "create");
                    break;
                case 5:
                    sdkParam.put("ext1", "enter");
                    break;

            }

            // The callback only logs success or failure; messages and completion are ignored.
            dkmHttp.SdkEventLogForParam(sdkParam,
                    roleparam, "event", "",
                    eventName, user_id,
                    user_name, new dkmHttp.HttpCallback() {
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
