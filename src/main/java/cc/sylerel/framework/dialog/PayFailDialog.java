/*
 * Failure notice that reports result code 11 to the game each time it is shown, then clears
 * NativePayDialoger.sNowPayType. Dismissing clears it again.
 */
package cc.sylerel.framework.dialog;

import android.content.Context;
import android.view.View;

import cc.sylerel.framework.util.ResourcesUtil;
import cc.sylerel.openapi.AkSDK;

import org.json.JSONObject;

/**
 * 支付失败窗口，显示时通知游戏支付失败
 */
public class PayFailDialog extends BaseDialog {

	private JSONObject mJsonObj = null;

	/**
	 * Call before show(). The object set here is what show() passes as the callback data; without
	 * it the data is null.
	 */
	public void setFailJsonObj(JSONObject jsonObj) {
		this.mJsonObj = jsonObj;
	}

	public PayFailDialog(Context context) {
		super(context);
		View view = View.inflate(context, ResourcesUtil.getLayoutId(context, "dkm_layout_recharge_fail"), null);
		view.findViewById(ResourcesUtil.getViewID(context, "rl_recharge_center_sure")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		setContentView(view);
	}

	@Override
	public void show() {
		super.show();
		AkSDK.getInstance().getResultCallback().onResult(11, mJsonObj);
		NativePayDialoger.sNowPayType = ""; // 已通知失败，本次支付结束
	}

	@Override
	public void dismiss() {
		super.dismiss();
		NativePayDialoger.sNowPayType = "";
	}
}
