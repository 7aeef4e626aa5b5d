/*
 * Keeps the order IDs that are waiting for confirmation. On each checkState it asks the server
 * about every queued order and reports paid or unpaid to every registered plugin. Only a paid
 * answer removes an order; an unpaid answer or a failed query keeps it, so the next checkState
 * asks again. Every access to the map goes through the class lock.
 */
package cc.sylerel.framework.util;

import android.content.Context;

import cc.sylerel.framework.bean.AkPayParam;
import cc.sylerel.framework.plugin.IPublicPlugin;
import cc.sylerel.openapi.AkSDK;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 待查询的订单：回到游戏或用户确认后向服务器查询支付状态，结果交给支付插件
 */
public class checkOrderId {
	private static final Map<String, AkPayParam> sOrders = new LinkedHashMap<String, AkPayParam>();

	public static synchronized void addOrderId(Context context, String orderId, AkPayParam payParam) {
		// A repeated orderId replaces the earlier param but keeps its first position in the queue.
		sOrders.put(orderId, payParam);
	}

	public static synchronized void checkState() {
		// A snapshot of the keys is iterated, so removals made by callbacks cannot disturb this
		// loop.
		for (final String orderId : new ArrayList<String>(sOrders.keySet())) {
			dkmHttp.SdkCheckOrder(orderId, new dkmHttp.HttpCallback() {
				@Override
				public void onSuccess(JSONObject data) {
					boolean paid = data.optInt("status") == 1;
					if (paid) {
						synchronized (checkOrderId.class) {
							sOrders.remove(orderId);
						}
					}
					result(orderId, paid);
				}

				@Override
				public void onFail(JSONObject response) {// 查询不到按未支付处理
					result(orderId, false);
				}

				@Override
				public void onMessage(String msg) {
					AKLogUtil.d("checkOrderId", msg);
				}

				@Override
				public void onComplete() {
				}
			});
		}
	}

	private static void result(String orderId, boolean paid) {
		JSONObject obj = new JSONObject();
		try {
			obj.put("orderNo", orderId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		for (IPublicPlugin plugin : AkSDK.getInstance().getPlugins()) {
			if (paid) {
				plugin.PaySuccess(obj);
			} else {
				plugin.PayFail(obj);
			}
		}
	}
}
