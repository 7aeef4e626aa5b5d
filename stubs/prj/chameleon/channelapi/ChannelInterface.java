// Stand-in for the Junhai channel framework's dispatcher (prj.chameleon.channelapi.ChannelInterface):
// hands each call on to the channel class prj.chameleon.dkm.DkmChannelAPI, created by reflection.
package prj.chameleon.channelapi;

import android.app.Activity;
import android.content.Intent;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

import prj.chameleon.channelapi.exception.JunhaiRuntimeException;

public class ChannelInterface {
    private static final String CHANNEL_CLASS = "prj.chameleon.dkm.DkmChannelAPI";
    private static final String CHANNEL_ID = "dkm";
    private static SingleSDKChannelAPI.SingleSDK sSdk = null;

    private static SingleSDKChannelAPI.SingleSDK sdk() {
        if (sSdk == null) {
            try {
                sSdk = (SingleSDKChannelAPI.SingleSDK) Class.forName(CHANNEL_CLASS).getDeclaredConstructor().newInstance();
                sSdk.mChannelId = CHANNEL_ID;
            } catch (ReflectiveOperationException e) {
                throw new JunhaiRuntimeException("no channel: " + e);
            }
        }
        return sSdk;
    }

    public static void init(Activity activity, boolean isDebug, IDispatcherCb cb) {
        sdk().init(activity, isDebug, cb);
    }

    public static String getChannelID() {
        return CHANNEL_ID;
    }

    public static String getGameChannelId() {
        return CHANNEL_ID;
    }

    public static void login(Activity activity, IDispatcherCb cb, IAccountActionListener listener) {
        sdk().login(activity, cb, listener);
    }

    /**
     * Fixed answers in this stub: switching accounts is never offered, and switchAccount ignores
     * its arguments and returns false without calling the channel object.
     */
    public static boolean isSupportSwitchAccount() {
        return false;
    }

    public static boolean switchAccount(Activity activity, IDispatcherCb cb) {
        return false;
    }

    public static void logout(Activity activity, IDispatcherCb cb) {
        sdk().logout(activity, cb);
    }

    public static void buy(Activity activity, String orderId, String roleId, String roleName, String serverId,
                           String productName, String productId, String payInfo, int productCount,
                           int realPayMoney, String notifyUrl, IDispatcherCb cb) {
        sdk().buy(activity, orderId, roleId, roleName, serverId, productName, productId, payInfo,
                productCount, realPayMoney, notifyUrl, cb);
    }

    public static void uploadUserData(Activity activity, HashMap<String, Object> userData) {
        sdk().uploadUserData(activity, new JSONObject(userData));
    }

    // 游戏服务器验证登录后的应答: code 0 为登录成功
    public static boolean onLoginRsp(String loginRsp) {
        try {
            return new JSONObject(loginRsp).optInt("code", -1) == 0;
        } catch (JSONException e) {
            throw new JunhaiRuntimeException("bad login response: " + loginRsp);
        }
    }

    // 渠道不提供实名认证查询
    public static void getPlayerInfo(Activity activity, IDispatcherCb cb) {
        cb.onFinished(4, null);
    }

    // 渠道没有用户中心
    public static String hasUserCenter() {
        return "";
    }

    public static void openUserCenter(Activity activity, IDispatcherCb cb) {
        cb.onFinished(4, null);
    }

    public static void exit(Activity activity, IDispatcherCb cb) {
        sdk().exit(activity, cb);
    }

    public static void onCreate(Activity activity) {
        sdk().onCreate(activity);
    }

    public static void onStart(Activity activity) {
        sdk().onStart(activity);
    }

    public static void onRestart(Activity activity) {
        sdk().onRestart(activity);
    }

    /**
     * The channel's resume result is dropped here, because the callback passed on does nothing, so
     * no caller ever sees it.
     */
    public static void onResume(Activity activity) {
        sdk().onResume(activity, new IDispatcherCb() {
            @Override
            public void onFinished(int retCode, JSONObject data) {
            }
        });
    }

    public static void onPause(Activity activity) {
        sdk().onPause(activity);
    }

    public static void onStop(Activity activity) {
        sdk().onStop(activity);
    }

    public static void onDestroy(Activity activity) {
        sdk().onDestroy(activity);
    }

    public static void onNewIntent(Activity activity, Intent intent) {
        sdk().onNewIntent(activity, intent);
    }

    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        sdk().onActivityResult(activity, requestCode, resultCode, data);
    }

    /**
     * Empty in this stub: focus changes never reach the channel object.
     */
    public static void onWindowFocusChanged(Activity activity, boolean hasFocus) {
    }
}
