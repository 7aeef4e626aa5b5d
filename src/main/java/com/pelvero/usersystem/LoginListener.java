/*
 * Singleton listener that turns channel login results and account logouts into native callbacks. A
 * login result is wrapped as a JSON object with the channel return code and data and sent with the
 * login action. A logout sends the logout action with an empty message. PayListener reuses the
 * same JSON builder for payment results.
 */
package com.pelvero.usersystem;

import org.json.JSONException;
import org.json.JSONObject;

import prj.chameleon.channelapi.IAccountActionListener;
import prj.chameleon.channelapi.IDispatcherCb;

//渠道登录结果及SDK发起的登出, 通知c++层
public class LoginListener implements IDispatcherCb, IAccountActionListener, UserSystemConfig {
    private static LoginListener sInstance = null;

    public static LoginListener getInstance() {
        if (sInstance == null) {
            sInstance = new LoginListener();
        }
        return sInstance;
    }

    //发给游戏的json: {"code":渠道返回码, "data":渠道数据}
    static String toGameMsg(int retCode, JSONObject data) {
        // If a put fails, the partly filled object is still returned; a null data makes put drop
        // the key, so the text then holds only code.
        JSONObject json = new JSONObject();
        try {
            json.put("code", retCode);
            json.put("data", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    @Override
    public void onFinished(int retCode, JSONObject data) {
        UserSystemCallback.getInstance().nativeCallback(USAction.kActionLogin, toGameMsg(retCode, data));
    }

    @Override
    public void onAccountLogout() {
        UserSystemCallback.getInstance().nativeCallback(USAction.kActionLogout, "");
    }
}
