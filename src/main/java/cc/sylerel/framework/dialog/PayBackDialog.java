/*
 * Confirmation shown when leaving the recharge center. It keeps the pay parameters, channels and
 * user info so the center can be rebuilt from them. Each button first dismisses this dialog, then
 * either reopens NativePayDialoger or ends the payment with result code 13.
 */
package cc.sylerel.framework.dialog;

import android.app.Activity;
import android.view.View;

import cc.sylerel.framework.bean.AkPayParam;
import cc.sylerel.framework.bean.PayEntity;
import cc.sylerel.framework.util.ResourcesUtil;
import cc.sylerel.openapi.AkSDK;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;

/**
 * 离开充值中心时确认：继续支付重新打开充值中心，放弃支付通知游戏支付取消
 */
public class PayBackDialog extends BaseDialog implements View.OnClickListener {

	private Activity mActivity;
	private AkPayParam mPayParam;
	private JSONArray mPayChannels;
	private HashMap<String, String> mUserInfo;
	private int resGoId;

	/**
	 * Layout and view IDs are looked up by name at run time. resGoId is kept so onClick can tell
	 * the two buttons apart.
	 */
	public PayBackDialog(Activity activity, AkPayParam payParam, JSONArray payChannels, HashMap<String, String> userInfo, List<PayEntity> payEntities) {
		super(activity);
		mActivity = activity;
		mPayParam = payParam;
		mPayChannels = payChannels;
		mUserInfo = userInfo;
		View view = View.inflate(activity, ResourcesUtil.getLayoutId(activity, "dkm_layout_recharge_unfinish"), null);
		resGoId = ResourcesUtil.getViewID(activity, "tv_recharge_center_go");
		view.findViewById(resGoId).setOnClickListener(this);
		view.findViewById(ResourcesUtil.getViewID(activity, "tv_recharge_center_no")).setOnClickListener(this);
		setContentView(view);
	}

	@Override
	public void onClick(View v) {
		// Any click closes this dialog. Only the continue button is matched by ID, so every other
		// registered view takes the give-up branch.
		dismiss();
		if (v.getId() == resGoId) {// 继续支付
			NativePayDialoger.getInstance().initDialoger(mActivity, mPayParam, mPayChannels, mUserInfo);
			NativePayDialoger.getInstance().show();
		} else {// 放弃支付
			// The current pay type is cleared before code 13 is sent with null data.
			NativePayDialoger.sNowPayType = "";
			AkSDK.getInstance().getResultCallback().onResult(13, null);
		}
	}
}
