/*
 * Singleton callback that forwards a channel payment result to native code under the purchase
 * action, in the same code-and-data JSON that LoginListener builds for logins.
 */
package com.pelvero.usersystem;

import org.json.JSONObject;

import prj.chameleon.channelapi.IDispatcherCb;

//渠道支付结果, 通知c++层
public class PayListener implements IDispatcherCb, UserSystemConfig {
    private static PayListener sInstance = null;

    public static PayListener getInstance() {
        if (sInstance == null) {
            sInstance = new PayListener();
        }
        return sInstance;
    }

    @Override
    public void onFinished(int retCode, JSONObject data) {
        UserSystemCallback.getInstance().nativeCallback(USAction.kActionPurchase, LoginListener.toGameMsg(retCode, data));
    }
}
