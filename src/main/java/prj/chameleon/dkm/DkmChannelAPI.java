/*
 * Connects the AkSDK channel SDK to the SingleSDK interface. Init, login, logout, buy/charge and
 * exit are passed on to AkSDK, and lifecycle calls go to both the superclass and AkSDK. Results
 * arrive later through one AkResultCallback registered in init, which maps AkSDK result codes onto
 * the IDispatcherCb saved by the matching request. Role data reported through uploadUserData is
 * cached and later supplies server name and role level to payments. Each callback field keeps only
 * the most recent request's callback, so an overlapping request replaces the earlier one.
 */
package prj.chameleon.dkm;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import cc.sylerel.framework.bean.AkPayParam;
import cc.sylerel.framework.bean.AkRoleParam;
import cc.sylerel.framework.callback.AkResultCallback;
import cc.sylerel.openapi.AkSDK;

import com.ijunhai.sdk.common.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import prj.chameleon.channelapi.IAccountActionListener;
import prj.chameleon.channelapi.IDispatcherCb;
import prj.chameleon.channelapi.JsonMaker;
import prj.chameleon.channelapi.SingleSDKChannelAPI;
import prj.chameleon.channelapi.UserInfo;

public class DkmChannelAPI extends SingleSDKChannelAPI.SingleSDK{


    /**
     * Receives result code 1 (reported as 0) or 2 (reported as 4) from the SDK callback.
     */
    private IDispatcherCb initCb;
    /**
     * Receives code 3 as 0 with the login response JSON, or code 4 as 4.
     */
    private IDispatcherCb loginCb;
    /**
     * Receives code 9 as 0, or codes 11 and 13 as 11.
     */
    private IDispatcherCb payCb;
    /**
     * Non-null only while a logout requested by the game is pending; code 7 uses it to tell that
     * logout apart from one started inside the SDK.
     */
    private IDispatcherCb logoutCb;
    /**
     * Last userData reported with action 1, 2 or 3; null until the first such report, in which
     * case buy sends no server name or role level.
     */
    private JSONObject roleInfo;

    public DkmChannelAPI() {
        super();
    }

    @Override
    public void init(Activity activity, boolean isDebug, IDispatcherCb cb) {
        Log.d("dkm init");
        this.initCb = cb;
        // The callback must be registered before init so that the init result codes 1 and 2 reach
        // initCb.
        AkSDK.getInstance().setResultCallback(akResultCallback);
        AkSDK.getInstance().init(activity);
        // AkSDK's onCreate is driven from here with a new empty Bundle, since the onCreate
        // override below only calls the superclass.
        AkSDK.getInstance().onCreate(new Bundle());
    }

    @Override
    public void login(Activity activity, IDispatcherCb cb, IAccountActionListener accountActionListener) {
        Log.d("dmk login");
        this.loginCb = cb;
        super.login(activity, cb, accountActionListener);
        AkSDK.getInstance().login();
    }

    @Override
    public void logout(Activity activity, IDispatcherCb cb) {
        Log.d("dmk logout");
        // Code 7 reports 22 to this callback and clears it; code 8 clears it without calling it.
        this.logoutCb = cb;
        AkSDK.getInstance().logout();
    }

    @Override
    public void charge(Activity activity, String orderId, String roleId, String roleName, String serverId, String currencyName, String payInfo, int rate, int realPayMoney, boolean allowUserChange, String notifyUrl, IDispatcherCb cb) {
        // Charge becomes a buy with an empty product name and id and a count of 1; currencyName,
        // rate and allowUserChange are not passed on.
        buy(activity, orderId, roleId, roleName, serverId, "", "", payInfo, 1, realPayMoney, notifyUrl, cb);
    }

    @Override
    public void buy(Activity activity, String orderId, String roleId, String roleName, String serverId, String productName, String productID, String payInfo, int productCount, int realPayMoney, String notifyUrl, IDispatcherCb cb) {
        Log.d("dmk buy");
        this.payCb = cb;
        AkPayParam payParam = new AkPayParam();

        // 设置游戏的该订单号必传
        payParam.setCpBill(orderId);
        // 游戏计费点编码 必传
        payParam.setProductId(productID);
        // 设置游戏物品名称，必传
        payParam.setProductName(productName);
        // 游戏物品的描述，必传
        payParam.setProductDesc(payInfo);
        // 游戏区服ID，必传
        payParam.setServerId(serverId);
        // 游戏区服名称，必传

        if (roleInfo != null) {
            // Missing keys are only logged and the payment still goes ahead; if serverName is
            // present but roleLevel is missing, the server name is set and the level is not.
            try {
                payParam.setServerName(roleInfo.getString("serverName"));
                payParam.setRoleLevel(roleInfo.getInt("roleLevel"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // 游戏角色ID，必传
        payParam.setRoleId(roleId);
        // 游戏角色名称，必传
        payParam.setRoleName(roleName);
        // 游戏充值价格，单位元，必传
        payParam.setPrice(realPayMoney / 100);
        // CP私有信息，必传
        payParam.setExtension(orderId);

        // The price is realPayMoney / 100 in integer division, so 650 becomes 6 and the remainder
        // is dropped; orderId is sent both as the bill and as the extension.
        AkSDK.getInstance().pay(payParam);
    }

    @Override
    public void exit(Activity activity, IDispatcherCb cb) {
        Log.d("dmk exit");
        // When AkSDK does not handle the back press, 26 is reported to cb; when it does, nothing
        // is sent to cb here.
        if (!AkSDK.getInstance().onBackPressed()) {
            cb.onFinished(26, null);
        }
    }

    @Override
    public void uploadUserData(Activity context, JSONObject userData) {
        super.uploadUserData(context, userData);
        // action: 1 进入游戏, 3 角色升级, 2 创建角色
        try {
            // A missing or non-integer action throws, so nothing reaches AkSDK; the superclass
            // upload has already run by then.
            int action = userData.getInt("action");
            if (action == 1) {
                // The cache is replaced before any field is read, so buy sees this data even if a
                // later key is missing and the AkSDK call is skipped.
                roleInfo = userData;
                AkRoleParam roleParam = new AkRoleParam();
                // 设置游戏的serverId, 必填
                roleParam.setServerId(userData.getString("serverID"));
                // 游戏用户等级, 必填
                roleParam.setRoleLevel(userData.getInt("roleLevel"));
                // 角色ID
                roleParam.setRoleId(userData.getString("roleID"));
                // 角色名称
                roleParam.setRoleName(userData.getString("roleName"));
                // 游戏服名称
                roleParam.setServerName(userData.getString("serverName"));
                // 角色创建时间
                roleParam.setRoleCreateTime("" + userData.getLong("role_create_time"));
                // 角色等级变化时间
                roleParam.setRoleLevelTime("" + userData.getLong("role_create_time"));


                // For entering the game, the level-change time reuses role_create_time.
                AkSDK.getInstance().enterGame(roleParam);
            } else if (action == 3) {
                roleInfo = userData;
                AkRoleParam roleParam = new AkRoleParam();
                // 角色ID
                roleParam.setRoleId(userData.getString("roleID"));
                // 角色名称
                roleParam.setRoleName(userData.getString("roleName"));
                // 角色等级
                roleParam.setRoleLevel(userData.getInt("roleLevel"));
                // 设置游戏的serverId
                roleParam.setServerId(userData.getString("serverID"));
                // 游戏服名称
                roleParam.setServerName(userData.getString("serverName"));
                // 角色创建时间
                roleParam.setRoleCreateTime("" + userData.getLong("role_create_time"));
                // 角色等级变化时间
                roleParam.setRoleLevelTime("" + userData.getLong("role_update_time"));
                // Only a level-up sends role_update_time as the level-change time.
                AkSDK.getInstance().roleUpLevel(roleParam);
            } else if (action == 2) {
                roleInfo = userData;
                AkRoleParam roleParam = new AkRoleParam();
                // 角色ID
                roleParam.setRoleId(userData.getString("roleID"));
                // 角色名称
                roleParam.setRoleName(userData.getString("roleName"));
                // 角色等级
                roleParam.setRoleLevel(userData.getInt("roleLevel"));
                // 设置游戏的serverId
                roleParam.setServerId(userData.getString("serverID"));
                // 游戏服名称
                roleParam.setServerName(userData.getString("serverName"));
                // 角色创建时间
                roleParam.setRoleCreateTime("" + userData.getLong("role_create_time"));
                // 角色等级变化时间
                roleParam.setRoleLevelTime("" + userData.getLong("role_create_time"));

                // Role creation sends the same fields as a level-up, with role_create_time used
                // for both timestamps.
                AkSDK.getInstance().createRole(roleParam);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }



    @Override
    public void onCreate(Activity activity) {
        super.onCreate(activity);
    }



    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        super.onActivityResult(activity, requestCode, resultCode, data);
        // The superclass runs first, then AkSDK gets the raw request and result codes; the same
        // order is used for every lifecycle call below.
        AkSDK.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onStart(Activity activity) {
        super.onStart(activity);
        AkSDK.getInstance().onStart();
    }

    @Override
    public void onPause(Activity activity) {
        super.onPause(activity);
        AkSDK.getInstance().onPause();
    }

    @Override
    public void onResume(Activity activity, IDispatcherCb cb) {
        super.onResume(activity, cb);
        AkSDK.getInstance().onResume();
    }

    @Override
    public void onNewIntent(Activity activity, Intent intent) {
        super.onNewIntent(activity, intent);
        AkSDK.getInstance().onNewIntent(intent);
    }


    @Override
    public void onStop(Activity activity) {
        super.onStop(activity);
        AkSDK.getInstance().onStop();
    }

    @Override
    public void onDestroy(Activity activity) {
        super.onDestroy(activity);
        AkSDK.getInstance().onDestroy();
    }

    @Override
    public void onRestart(Activity activity) {
        super.onRestart(activity);
        AkSDK.getInstance().onRestart();
    }



    /**
     * 回调
     */
    private AkResultCallback akResultCallback = new AkResultCallback() {
        @Override
        public void onResult(int code, JSONObject jsonObject) {
            Log.d("AkResultCallback, code = " + code);
            // Each code is routed to the callback saved by its request; a code that arrives before
            // its request method has run finds that callback still null.
            switch (code) {
                // 初始化成功
                case 1:
                    Log.d("init success");
                    initCb.onFinished(0, null);
                    break;
                // 初始化失败
                case 2:
                    Log.d("init fail");
                    initCb.onFinished(4, null);
                    break;
                // 登录成功
                case 3:
                    Log.d("login success");
                    // The inherited userInfo is replaced first; if userid, account or token is
                    // missing, the exception is only logged and loginCb is never called.
                    userInfo = new UserInfo();
                    try {
                        userInfo.uid = jsonObject.getString("userid");
                        userInfo.name = jsonObject.getString("account");
                        userInfo.sessionID = jsonObject.getString("token");
                        // The login response combines the SDK user id, account and token with the
                        // inherited mChannelId.
                        JSONObject data = JsonMaker.makeLoginResponse(userInfo.uid, userInfo.name, userInfo.sessionID, mChannelId, false, "");
                        loginCb.onFinished(0, data);
                        Log.d("userInfo = " + userInfo);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                // 登录失败
                case 4:
                    Log.d("login fail");
                    loginCb.onFinished(4, null);
                    break;
                // 注销成功
                case 7:
                    Log.d("logout success");
                    // A null logoutCb means the game did not ask for this logout, so the account
                    // listener is told instead.
                    if (logoutCb != null) {
                        logoutCb.onFinished(22, null);
                        logoutCb = null;
                    } else {
                        accountActionListener.onAccountLogout();
                    }
                    break;
                // 注销失败
                case 8:
                    Log.d("logout fail");
                    logoutCb = null;
                    break;
                // 支付成功
                case 9:
                    Log.d("pay success");
                    payCb.onFinished(0, null);
                    break;
                // 支付等待
                case 10:
                    Log.d("pay wait");
                    // No callback for a pending payment, so payCb waits for a later success or
                    // failure code.
                    break;
                // 支付失败或取消
                case 11:
                // Codes 11 and 13 are both reported to the game as 11.
                case 13:
                    Log.d("pay fail");
                    payCb.onFinished(11, null);
                    break;
                // Any other code is ignored.
                default:
                    break;
            }
        }
    };



}
