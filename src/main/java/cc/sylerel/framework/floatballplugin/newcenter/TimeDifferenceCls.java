/*
 * Measures how long each user-center panel, red point and push-message notification stays active,
 * and reports each duration as an analytics event. Each CalcTimeCls holds a start and end
 * timestamp; start() stamps only when idle, and stop() computes the elapsed seconds. When that
 * time is positive and the timer has an event name, it is passed to trackEventForParam.
 * trackEventForParam adds the current user id, user name and role info from AkSDKConfig and posts
 * the event through dkmHttp. Panel timers are driven by view visibility through setViewVis,
 * onPrepare and checkViewsInVis. Red-point timers are driven by calcRedPointTime, and push-message
 * timers by calcPushMsgNotifyTime.
 */
package cc.sylerel.framework.floatballplugin.newcenter;

import android.text.TextUtils;
import android.view.View;

import cc.sylerel.framework.AkSDKConfig;
import cc.sylerel.framework.bean.AkRoleParam;
import cc.sylerel.framework.util.AKLogUtil;
import cc.sylerel.framework.util.StringUtil;
import cc.sylerel.framework.util.dkmHttp;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONObject;

public class TimeDifferenceCls {
	private final static String TAG = TimeDifferenceCls.class.getSimpleName();
	
	public final static String USER_CENTER_SERVER = "userCenterServer";
	public static final String USER_CENTER_PREFECTURE = "userCenterPrefecture";
	public static final String USER_CENTER_ASK = "userCenterAsk";
	public final static String USER_CENTER = "userCenter";
	public static final String USER_CENTER_MODIFY = "userCenterModify";
	public static final String USER_CENTER_BIND = "userCenterBind";
	public static final String USER_CENTER_EMAIL = "userCenterEmail";
	public static final String USER_CENTER_GIFT = "userCenterGift";
	public static final String USER_CENTER_REAL = "userCenterReal";
	public final static String USER_CENTER_ROOTWEB = "userCenterRootWeb";
	public static final String PUSH_MESSAGE_DIALOG = "pushMsgDialog";
	public static final String FLOAT_BALL = "floatBall";
	
	public static final String ONDISMISS = "dismiss";
	public static final String ONSTART = "start";

	/**
	 * Panel timers keyed by the USER_CENTER_* constants. USER_CENTER_REAL has a null event name,
	 * so its durations are only logged and never uploaded, because updataTime skips upload for an
	 * empty name.
	 */
	public static Map<String, CalcTimeCls> sTimesControlMap = new HashMap<String, TimeDifferenceCls.CalcTimeCls>();
	static {
		sTimesControlMap.put(USER_CENTER, 
				new CalcTimeCls(USER_CENTER, "time_user_center"));
		sTimesControlMap.put(USER_CENTER_GIFT,
				new CalcTimeCls(USER_CENTER_GIFT, "time_center_gift"));
		sTimesControlMap.put(USER_CENTER_ROOTWEB, 
				new CalcTimeCls(USER_CENTER_ROOTWEB, "time_center_website"));
		sTimesControlMap.put(USER_CENTER_SERVER, 
				new CalcTimeCls(USER_CENTER_SERVER, "time_server"));
		sTimesControlMap.put(USER_CENTER_EMAIL, 
				new CalcTimeCls(USER_CENTER_EMAIL, "time_center_myEmail"));
		sTimesControlMap.put(USER_CENTER_BIND, 
				new CalcTimeCls(USER_CENTER_BIND, "time_center_bind"));
		sTimesControlMap.put(USER_CENTER_MODIFY, 
				new CalcTimeCls(USER_CENTER_MODIFY, "time_center_pswModify"));
		sTimesControlMap.put(USER_CENTER_ASK, 
				new CalcTimeCls(USER_CENTER_ASK, "time_server_ask"));
		sTimesControlMap.put(USER_CENTER_PREFECTURE, 
				new CalcTimeCls(USER_CENTER_PREFECTURE, "time_server_prefecture"));
		sTimesControlMap.put(USER_CENTER_REAL, 
				new CalcTimeCls(USER_CENTER_REAL, null));
	}
	
	/**
	 * Views keyed by the same constants as sTimesControlMap, which is where onPrepare and
	 * checkViewsInVis look up each key's timer. A key with no timer fails inside the per-entry try
	 * and that entry is skipped.
	 */
	public final static Map<String, View> sViewsMap = new HashMap<String, View>();
	/**
	 * Red-point timers keyed by FLOAT_BALL, PUSH_MESSAGE_DIALOG or a panel constant. The first
	 * constructor argument is only a log label here.
	 */
	private static final Map<String, CalcTimeCls> sRedPointMap = new HashMap<String, TimeDifferenceCls.CalcTimeCls>();
	/**
	 * One timer per push message id, created on RED_START and left in the map after it stops.
	 */
	private static final Map<String, CalcTimeCls> sPushMsgRedPointMap = new HashMap<String, TimeDifferenceCls.CalcTimeCls>();
	static {
		sRedPointMap.put(FLOAT_BALL, 
				new CalcTimeCls("floatBall Red Point", "time_float_ball_red_click"));
		sRedPointMap.put(USER_CENTER_EMAIL, 
				new CalcTimeCls("myEmail Red Point", "time_myEmail_red_click"));
		sRedPointMap.put(USER_CENTER_BIND, 
				new CalcTimeCls("bind Red Point", "time_bind_red_click"));
		sRedPointMap.put(USER_CENTER_GIFT, 
				new CalcTimeCls("gift Red Point", "time_gift_red_click"));
		sRedPointMap.put(PUSH_MESSAGE_DIALOG, 
				new CalcTimeCls("pushMsg Dialog","time_push_msg_permission_dialog_click"));
	}
	
	/**
	 * Stops the timers of all visible registered views first, so the panel being shown starts its
	 * own fresh measurement.
	 */
	public static void setViewVis(View v, int visibility, final String key) {
		CalcTimeCls calcTimeCls = sTimesControlMap.get(key);
		try {
			onPrepare(ONDISMISS);
			if (visibility == View.VISIBLE) {
				// updataTime resets only on a positive duration, so a stop in the same millisecond
				// as start leaves startTime set. Clearing here makes start() take a new timestamp.
				if (v.getVisibility() == View.INVISIBLE) {
					calcTimeCls.clear();
				}
				v.setVisibility(View.VISIBLE);
				calcTimeCls.start();
			} else {
				v.setVisibility(View.INVISIBLE);
				calcTimeCls.stop();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Hides every registered view. Visible ones have their timers stopped first, which reports
	 * their durations.
	 */
	public static void checkViewsInVis() {
		Set<Map.Entry<String, View>> entries = sViewsMap.entrySet();
		for(Map.Entry<String, View> entry : entries){
			try {
				String key = entry.getKey();
				View value = entry.getValue();
				if (value.getVisibility() == View.VISIBLE) {
					CalcTimeCls calcTimeCls = sTimesControlMap.get(key);
					calcTimeCls.stop();
				}
				value.setVisibility(View.INVISIBLE);
			} catch (Exception e) {}
		}
	}
	/**
	 * ONSTART resumes timing for every visible registered view; any other state stops and reports
	 * them. Hidden views are left alone either way.
	 */
	public static void onPrepare(String state) {
		Set<Map.Entry<String, View>> entries = sViewsMap.entrySet();
		for(Map.Entry<String, View> entry : entries){
			View value = entry.getValue();
			try {
				if (value.getVisibility() == View.VISIBLE) {
					String key = entry.getKey();
					CalcTimeCls calcTimeCls = sTimesControlMap.get(key);
					if (ONSTART.equals(state)) {
						calcTimeCls.start();
					} else {
						calcTimeCls.stop();
					}
				}
			} catch (Exception e) {}
		}
	}
	
	/**
	 * The duration in seconds travels as the single extra parameter "ext1".
	 */
	private static void upTimeToServer(String event, String time) {
		trackEventForParam(event, "ext1", time);
	}
	
	/**
	 * Returns without sending when the event name is empty. A missing role falls back to an empty
	 * AkRoleParam.
	 */
	static void trackEventForParam(String eventName, String extName, String extParamStr) {
		if (StringUtil.isEmpty(eventName)) {
			AKLogUtil.e("请传入事件名称 eventName = " + eventName);
			return;
		}
		String user_id = "";
		String user_name = "";
		try {
			user_id = AkSDKConfig.sNewUid;
			user_name = AkSDKConfig.sUserName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		AkRoleParam roleparam = AkSDKConfig.onEnterRoleInfo;
		if (AkSDKConfig.onEnterRoleInfo == null) {
			roleparam = new AkRoleParam();
		}
		SortedMap<String, String> sdkParam = new TreeMap<String, String>();
		// The extra pair is added only when both name and value are non-empty; otherwise an empty
		// parameter map is sent.
		if (!StringUtil.isEmpty(extName) && !StringUtil.isEmpty(extParamStr)) {
			sdkParam.put(extName, extParamStr);
		}
		dkmHttp.SdkEventLogForParam(sdkParam, roleparam,"event", "", eventName, user_id, user_name, 
				new dkmHttp.HttpCallback() {
					@Override
					public void onSuccess(JSONObject data) {
						AKLogUtil.e("数据上报成功");
					}
					
					@Override
					public void onMessage(String info) {
						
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
	/**
	 * A startTime of 0 means the timer is idle. A timer is reusable after each successful report
	 * because updataTime zeroes both stamps.
	 */
	public static class CalcTimeCls {
		private String outputName;
		private String eventName;
		public CalcTimeCls(String outputName, String eventName) {
			this.outputName = outputName;
			this.eventName = eventName;
		}
		
		private long startTime = 0;
		private long endTime = 0;
		public void clear() {
			startTime = 0;
			endTime = 0;
		}
		/**
		 * Ignored while already running, so repeated starts keep the earliest timestamp.
		 */
		public void start() {
			if (startTime == 0) {
				AKLogUtil.i(TAG, outputName + "--- start");
				startTime = System.currentTimeMillis();
			}
		}
		/**
		 * Ignored when never started, so stopping an idle timer reports nothing.
		 */
		public void stop() {
			if (startTime != 0) {
				endTime = System.currentTimeMillis();
				updataTime();
			}
		}
		/**
		 * Example: a start at 1000 ms and a stop at 2500 ms give 1500 ms, which becomes "1.500".
		 * Locale.US keeps the decimal point a dot regardless of device locale.
		 */
		private void updataTime() {
			long resTime = endTime - startTime;
			if (resTime > 0) {
				float fResTime = resTime/1000f;
				String strTime = String.format(Locale.US, "%.3f", fResTime);
				if (!TextUtils.isEmpty(eventName)) {
					TimeDifferenceCls.upTimeToServer(eventName, strTime);
				}
				AKLogUtil.i(TAG, outputName + " --- end: -> " + strTime + "秒");
				endTime = 0;
				startTime = 0;
			}
		}
	}

	/**
	 * Unknown targets and values other than RED_START or RED_END are ignored.
	 */
	public static void calcRedPointTime(String target, int what) {
		CalcTimeCls calcTimeCls = sRedPointMap.get(target);
		if (calcTimeCls != null) {
			if (what == RED_START) {
				calcTimeCls.start();
			} else if (what == RED_END) {
				calcTimeCls.stop();
			}
		}
	}

	public static final int RED_END = 0;
	public static final int RED_START = 1;
	/**
	 * RED_START replaces any timer already stored for the same msgId, discarding its start time.
	 * RED_END for an unknown id does nothing.
	 */
	public static void calcPushMsgNotifyTime(int what, String msgId) {
		if (what == RED_START) {
			CalcTimeCls calcTimeCls = new CalcTimeCls("pushMessageNotify", "time_push_msg_red_click");
			sPushMsgRedPointMap.put(msgId, calcTimeCls);
			calcTimeCls.start();
		} else if (what == RED_END) {
			CalcTimeCls calcTimeCls = sPushMsgRedPointMap.get(msgId);
			if (calcTimeCls != null) {
				calcTimeCls.stop();
			}
		}
	}
}
