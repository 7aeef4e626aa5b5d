/*
 * Reports named analytics events to the server through dkmHttp, stamped with the current uid, user
 * name and entered role from AkSDKConfig. trackEvent sends an optional value map as a JSON string.
 * payUpdata tries to attach the current order id and pay type from NativePayDialoger as ext1 and
 * ext2 through trackEventForParam, and falls back to a plain event when either is missing. In both
 * paths the HTTP callbacks only log success or failure; nothing is retried or returned.
 */
package cc.sylerel.framework.event;

import cc.sylerel.framework.AkSDKConfig;
import cc.sylerel.framework.bean.AkPayParam;
import cc.sylerel.framework.bean.AkRoleParam;
import cc.sylerel.framework.dialog.NativePayDialoger;
import cc.sylerel.framework.util.AKLogUtil;
import cc.sylerel.framework.util.StringUtil;
import cc.sylerel.framework.util.dkmHttp;

import java.util.HashMap;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONObject;

public class PayEvent {
	public static void updata(String key) {
		trackEvent(key, null);
	}

	/**
	 * An empty or null event name is logged and dropped without any request.
	 */
	public static void trackEvent(String eventName,
			Map<String, Object> eventValues) {
		if (StringUtil.isEmpty(eventName)) {
			AKLogUtil.e("请传入事件名称 eventName = " + eventName);
			return;
		}

		String uid = "";
		String userName = "";
		try {
			uid = AkSDKConfig.sNewUid;
			userName = AkSDKConfig.sUserName;
		} catch (Exception e) {
			e.printStackTrace();
		}

		AkRoleParam roleparam = AkSDKConfig.onEnterRoleInfo;
		// If no role has been entered, a blank AkRoleParam is used so the getters below are called
		// on an object rather than on null.
		if (roleparam == null) {
			roleparam = new AkRoleParam();
		}

		Map<String, Object> values = eventValues;

		// A null map becomes an empty one, so the event body is sent as "{}".
		if (eventValues == null) {
			values = new HashMap<String, Object>();
		}

		// Role level is joined with "" to pass it as a string; the other role fields are passed as
		// they come.
		dkmHttp.SdkEventLog("event", new JSONObject(values).toString(), eventName, uid,
				userName, roleparam.getRoleId(), roleparam.getRoleLevel()
						+ "", roleparam.getRoleName(), roleparam.getServerId(),
				roleparam.getServerName(), new dkmHttp.HttpCallback() {

					@Override
					public void onSuccess(JSONObject data) {
						AKLogUtil.e("数据上报成功");
					}

					@Override
					public void onMessage(String msg) {

					}

					@Override
					public void onFail(JSONObject response) {
						AKLogUtil.e("数据上报失败");
					}

					@Override
					public void onComplete() {

					}
				});

	}

	public static void payUpdata(String key) {
		AkPayParam payParam = NativePayDialoger.getInstance().getPayParam();
		String payType = NativePayDialoger.getInstance().getPayType();

		// Both values are needed; if either is null the event goes out through updata with no ext
		// fields. For example, order "A1" and type "card" give {ext1=A1, ext2=card}.
		if (payParam != null && payType != null) {
			String orderID = payParam.getOrderID();

			// TreeMap keeps keys in sorted order, so ext1 always comes before ext2 in the params
			// handed to dkmHttp.
			SortedMap<String, String> sortedMap = new TreeMap<String, String>();
			sortedMap.put("ext1", orderID);
			sortedMap.put("ext2", payType);
			trackEventForParam(key, sortedMap);
		} else {
			updata(key);
		}

	}

	/**
	 * Package-private. It uses the same user and role fallbacks as trackEvent but skips the
	 * empty-name check, and it passes "" as its JSON-body argument.
	 */
	static void trackEventForParam(String eventName, SortedMap<String, String> params) {
		String uid = "";
		String userName = "";
		try {
			uid = AkSDKConfig.sNewUid;
			userName = AkSDKConfig.sUserName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		AkRoleParam roleparam = AkSDKConfig.onEnterRoleInfo;
		if (roleparam == null) {
			roleparam = new AkRoleParam();
		}
		dkmHttp.SdkEventLogForParam(params, roleparam, "event", "",
				eventName, uid, userName, new dkmHttp.HttpCallback() {

					@Override
					public void onSuccess(JSONObject data) {
						AKLogUtil.e("数据上报成功");
					}

					@Override
					public void onMessage(String msg) {

					}

					@Override
					public void onFail(JSONObject response) {
						AKLogUtil.e("数据上报失败");
					}

					@Override
					public void onComplete() {

					}
				});

	}
}
