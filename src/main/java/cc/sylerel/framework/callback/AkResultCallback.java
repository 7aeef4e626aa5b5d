package cc.sylerel.framework.callback;

import org.json.JSONObject;

/**
 * SDK 结果回调：1/2 初始化，3/4 登录，7/8 注销，9/11/13 支付
 */
public interface AkResultCallback {
    void onResult(int code, JSONObject data);
}
