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

	public static void trackEvent(String paramString,
			Map<String, Object> paramMap) {
		if (StringUtil.isEmpty(paramString)) {
			AKLogUtil.e("请传入事件名称 eventName = " + paramString);
			return;
		}

		String localUId = "";
		String localAUID = "";
		try {
			localUId = AkSDKConfig.sNewUid;
			localAUID = AkSDKConfig.sUserName;
		} catch (Exception localException1) {
			localException1.printStackTrace();
		}

		AkRoleParam roleparam = AkSDKConfig.onEnterRoleInfo;
		if (roleparam == null) {
			roleparam = new AkRoleParam();
		}

		Map<String, Object> tMap = paramMap;

		if (paramMap == null) {
			tMap = new HashMap<String, Object>();
		}

		JSONObject tjson = new JSONObject(tMap);

		dkmHttp.SdkEventLog("event", tjson.toString(), paramString, localUId,
				localAUID, roleparam.getRoleId(), roleparam.getRoleLevel()
						+ "", roleparam.getRoleName(), roleparam.getServerId(),
				roleparam.getServerName(), new dkmHttp.HttpCallback() {

					@Override
					public void onSuccess(JSONObject paramJSONObject) {
						AKLogUtil.e("数据上报成功");
					}

					@Override
					public void onMessage(String paramJSONObject) {

					}

					@Override
					public void onFail(JSONObject paramJSONObject) {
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

		if (payParam != null && payType != null) {
			String orderID = payParam.getOrderID();

			SortedMap<String, String> sortedMap = new TreeMap<String, String>();
			sortedMap.put("ext1", orderID);
			sortedMap.put("ext2", payType);
			trackEventForParam(key, sortedMap);
		} else {
			updata(key);
		}

	}

	static void trackEventForParam(String paramString, SortedMap<String, String> paramMap) {
		String localUId = "";
		String localAUID = "";
		try {
			localUId = AkSDKConfig.sNewUid;
			localAUID = AkSDKConfig.sUserName;
		} catch (Exception localException1) {
			localException1.printStackTrace();
		}
		AkRoleParam roleparam = AkSDKConfig.onEnterRoleInfo;
		if (roleparam == null) {
			roleparam = new AkRoleParam();
		}
		dkmHttp.SdkEventLogForParam(paramMap, roleparam, "event", "",
				paramString, localUId, localAUID, new dkmHttp.HttpCallback() {

					@Override
					public void onSuccess(JSONObject paramJSONObject) {
						AKLogUtil.e("数据上报成功");
					}

					@Override
					public void onMessage(String paramJSONObject) {

					}

					@Override
					public void onFail(JSONObject paramJSONObject) {
						AKLogUtil.e("数据上报失败");
					}

					@Override
					public void onComplete() {

					}
				});

	}
}
