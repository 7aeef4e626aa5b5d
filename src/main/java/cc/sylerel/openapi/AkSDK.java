/*
 * Single entry point for the game. init sets up the account platform's login callback, starts the
 * floating view once, registers plugins and asks the server for configuration. login, logout, pay
 * and the role methods then forward to the platform or server and report numeric result codes
 * through the game's callback. Plugins receive the login, init and pay events in list order before
 * the game does. init must run first, because the later calls use the Activity it stores.
 */
package cc.sylerel.openapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import cc.sylerel.framework.AkSDKConfig;
import cc.sylerel.framework.bean.AkPayParam;
import cc.sylerel.framework.bean.AkRoleParam;
import cc.sylerel.framework.callback.AkResultCallback;
import cc.sylerel.framework.dialog.NativePayDialoger;
import cc.sylerel.framework.dialog.PayTipsDialoger;
import cc.sylerel.framework.plugin.IPublicPlugin;
import cc.sylerel.framework.plugin.ImplPublicPayPlugin;
import cc.sylerel.framework.updateplugin.MyActivity;
import cc.sylerel.framework.updateplugin.core.BaseModule;
import cc.sylerel.framework.updateplugin.entity.ApkInfo;
import cc.sylerel.framework.util.AKLogUtil;
import cc.sylerel.framework.util.AppUtil;
import cc.sylerel.framework.util.ToastUtil;
import cc.sylerel.framework.util.UserData;
import cc.sylerel.framework.util.dkmHttp;
import cc.sylerel.framework.utils.x;

import com.obbenex.sdk.DKMPlatform;
import com.obbenex.sdk.exception.DkmException;
import com.obbenex.sdk.listener.DkmCallBack;
import com.obbenex.sdk.result.DkmBaseResult;
import com.obbenex.sdk.result.DkmLoginResult;
import com.obbenex.sdk.view.floatview.FloatManager;
import com.sylerel.plugin.ProxyPushPlugin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 游戏接入的 SDK 入口：把账号 SDK（DKMPlatform）、悬浮球和插件的结果以结果码交给游戏
 * 1/2 初始化成功/失败，3/4 登录成功/失败，7/8 注销成功/失败，9/11/13 支付成功/失败/取消
 */
public class AkSDK {

	private static AkSDK sInstance;

	private Activity mActivity;
	private AkResultCallback mResultCallback;
	/**
	 * Stops the floating-view service from being started again when init runs a second time in the
	 * same process.
	 */
	private boolean mFloatStarted = false;
	// 插件（支付、推送）在 init 里加入
	private final List<IPublicPlugin> mPlugins = new ArrayList<IPublicPlugin>();

	/**
	 * Returns the live list, not a copy; checkOrderId loops over it to report order results.
	 */
	public List<IPublicPlugin> getPlugins() {
		return mPlugins;
	}

	public static AkSDK getInstance() {
		if (sInstance == null) {
			sInstance = new AkSDK();
		}
		return sInstance;
	}

	public void setResultCallback(AkResultCallback callback) {
		mResultCallback = callback;
	}

	/** 不会返回 null：未设置时只记日志 */
	public AkResultCallback getResultCallback() {
		if (mResultCallback == null) {
			// Each call returns a fresh logging callback, so results that arrive before
			// setResultCallback are logged and dropped, never queued.
			return new AkResultCallback() {
				@Override
				public void onResult(int code, JSONObject data) {
					AKLogUtil.d("AkSDK result " + code + " (no callback)");
				}
			};
		}
		return mResultCallback;
	}

	public Activity getActivity() {
		return mActivity;
	}

	public void init(Activity activity) {
		mActivity = activity;
		x.Ext.init(activity.getApplication());
		mPlugins.clear(); // 重建的 activity 再次 init：插件换成新的
		// The pay plugin is added first. The push plugin is added only after the platform init
		// succeeds, so a failed platform init leaves just the pay plugin.
		mPlugins.add(new ImplPublicPayPlugin(activity));
		DKMPlatform.getInstance().setLoginCallback(new DkmCallBack<DkmLoginResult>() {
			@Override
			public void onCallback(DkmLoginResult result) {
				// A non-zero code or missing user info is reported as login failure code 4, and
				// plugins are not told.
				if (result.getCode() != 0 || result.getUserInfo() == null) {
					getResultCallback().onResult(4, null);
					return;
				}
				JSONObject json = new JSONObject();
				try {
					// Plugins and the game (with code 3) receive the same userid, account and
					// token keys.
					json.put("userid", result.getUserInfo().getUserId());
					json.put("account", result.getUserInfo().getUserName());
					json.put("token", result.getUserInfo().getToken());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				for (IPublicPlugin plugin : mPlugins) {
					plugin.loginSuccess(json);
				}
				getResultCallback().onResult(3, json);
			}
		});
		try {
			// A DkmException ends init with code 2, before the floating view, the push plugin or
			// the server init are reached.
			DKMPlatform.getInstance().initSDK(activity, "", "", "", "", "", activity.getPackageName(), false);
		} catch (DkmException e) {
			getResultCallback().onResult(2, null);
			return;
		}
		if (!mFloatStarted) {
			mFloatStarted = true;
			FloatManager.getInstance().startFloatViewService(activity);
		}
		mPlugins.add(new ProxyPushPlugin());
		dkmHttp.SdkInit(new dkmHttp.HttpCallback() {
			@Override
			public void onSuccess(JSONObject data) {
				// Stores the server configuration globally before plugins and the game are told,
				// so either can read it inside their callbacks.
				AkSDKConfig.AK_INITDATA = data;
				// 初始化返回带有更新信息时打开更新界面
				if (data.optJSONObject("update") != null) {
					// The update screen is launched but init carries on, so code 1 is still
					// reported while that screen is open.
					mActivity.startActivity(new Intent(mActivity, MyActivity.class).putExtra("apkInfo", new ApkInfo(data.optJSONObject("update"))));
				}
				JSONObject response = new JSONObject();
				try {
					// Plugins get the data wrapped as {data: ...}, while the game gets the bare
					// data object with code 1.
					response.put("data", data);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				for (IPublicPlugin plugin : mPlugins) {
					plugin.initSuccessData(response);
				}
				getResultCallback().onResult(1, data);
			}

			@Override
			public void onFail(JSONObject response) {
				// Server or network failure reports code 2; the response is null when the network
				// fails.
				getResultCallback().onResult(2, response);
			}

			@Override
			public void onMessage(String info) {
				AKLogUtil.d("init: " + info);
			}

			@Override
			public void onComplete() {
			}
		});
	}

	public void onCreate(Bundle savedInstanceState) {
	}

	public void login() {
		DKMPlatform.getInstance().login(mActivity);
	}

	public void logout() {
		DKMPlatform.getInstance().logout(mActivity, new DkmCallBack<DkmBaseResult>() {
			@Override
			public void onCallback(DkmBaseResult result) {
				if (result.getCode() == 0) {// 注销后不能再用旧账号支付
					// Clearing sUid makes a later pay call fail at once with code 11.
					AkSDKConfig.sUid = AkSDKConfig.sAccount = AkSDKConfig.sNewUid = AkSDKConfig.sToken = AkSDKConfig.sUserName = "";
				}
				getResultCallback().onResult(result.getCode() == 0 ? 7 : 8, null);
			}
		});
	}

	/** 下单并打开充值中心；未登录或下单失败答支付失败 */
	public void pay(final AkPayParam param) {
		AKLogUtil.d("pay " + param);
		// No order is created without a logged-in uid.
		if (TextUtils.isEmpty(AkSDKConfig.sUid)) {
			getResultCallback().onResult(11, null);
			return;
		}
		if (!TextUtils.isEmpty(PayTipsDialoger.sCurrPayNow)) {// 支付提示框“前往…”：原订单再次支付
			NativePayDialoger.getInstance().setPayParam(param);
			NativePayDialoger.getInstance().startPay(PayTipsDialoger.sCurrPayNow, param);
			// Clearing the marker after use makes the next pay call create a new order.
			PayTipsDialoger.sCurrPayNow = "";
			return;
		}
		dkmHttp.SdkCreateOrder(param, AkSDKConfig.sUid, AkSDKConfig.sToken, new dkmHttp.HttpCallback() {
			@Override
			public void onSuccess(JSONObject data) {
				// The server's order id is stored on param before the plugins see it, so the pay
				// plugins and the payment dialog share one order.
				param.setOrderID(data.optString("order_id"));
				HashMap<String, String> userInfo = new HashMap<String, String>();
				JSONObject info = data.optJSONObject("user_info");
				// Each user_info field is flattened to a string for the dialog.
				for (Iterator<String> keys = info.keys(); keys.hasNext(); ) {
					String key = keys.next();
					userInfo.put(key, info.optString(key));
				}
				for (IPublicPlugin plugin : mPlugins) {
					plugin.pay(param);
				}
				NativePayDialoger.getInstance().initDialoger(mActivity, param, data.optJSONArray("pay_list"), userInfo);
				NativePayDialoger.getInstance().show();
			}

			@Override
			public void onFail(JSONObject response) {
				// onMessage has already shown the server message as a toast before this code 11 is
				// reported.
				getResultCallback().onResult(11, response);
			}

			@Override
			public void onMessage(String info) {
				ToastUtil.showToast(mActivity, info);
			}

			@Override
			public void onComplete() {
			}
		});
	}

	/** 返回 false：由游戏自己弹退出框 */
	public boolean onBackPressed() {
		return false;
	}

	public void enterGame(AkRoleParam param) {
		// Each role method records the role globally, saves it to the local account entry, then
		// forwards it to the platform.
		AkSDKConfig.onEnterRoleInfo = param;
		saveRole(param);
		DKMPlatform.getInstance().dkmenterGame(param);
	}

	public void createRole(AkRoleParam param) {
		AkSDKConfig.onEnterRoleInfo = param;
		saveRole(param);
		DKMPlatform.getInstance().dkmcreateRole(param);
	}

	public void roleUpLevel(AkRoleParam param) {
		AkSDKConfig.onEnterRoleInfo = param;
		saveRole(param);
		DKMPlatform.getInstance().dkmroleUpLevel(param);
	}

	// 角色信息存到当前账号的本地记录，账号列表里显示
	private void saveRole(AkRoleParam param) {
		for (UserData user : AppUtil.getAllUserData(mActivity)) {
			// Every stored entry whose uid matches the current one is updated; if none matches,
			// nothing is saved.
			if (user.getUid().equals(AkSDKConfig.sUid)) {
				user.setRole(param.getServerName(), param.getRoleName(), String.valueOf(param.getRoleLevel()));
				AppUtil.saveDatatoFile(user);
			}
		}
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		DKMPlatform.getInstance().onActivityResult(requestCode, resultCode, data);
	}

	public void onStart() {
	}

	public void onPause() {
		DKMPlatform.getInstance().onPause();
	}

	public void onResume() {
		DKMPlatform.getInstance().onResume();
		// 从支付应用回到游戏：查询订单
		NativePayDialoger.getInstance().checkStateForWeiXin();
		NativePayDialoger.getInstance().checkStateForAlipay();
		NativePayDialoger.getInstance().checkStateForUnpay();
	}

	public void onNewIntent(Intent intent) {
	}

	public void onStop() {
		DKMPlatform.getInstance().onStop();
	}

	public void onDestroy() {
		// Only the update module is told about destruction; the platform gets no destroy call
		// here.
		BaseModule.getInstance().onMainDestroy();
	}

	public void onRestart() {
	}
}
