/*
 * Every hook is an empty concrete method, so a plugin overrides only the ones it needs and the
 * rest do nothing.
 */
package cc.sylerel.framework.plugin;

import cc.sylerel.framework.bean.AkPayParam;

import org.json.JSONObject;

/**
 * AkSDK 插件的基类（支付、推送），AkSDK 在各个时机通知插件
 */
public class IPublicPlugin {

	public void initSuccessData(JSONObject jsObj) {
	}

	public void loginSuccess(JSONObject jsonObject) {
	}

	public void PaySuccess(JSONObject obj) {
	}

	public void PayFail(JSONObject obj) {
	}

	public void pay(AkPayParam param) {
	}
}
