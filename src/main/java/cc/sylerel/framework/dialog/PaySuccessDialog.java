/*
 * Shows a recharge-success message: one text when alreadyPaid is set, another for a payment just
 * made. Every show reports result code 9, with the stored JSON, to the SDK result callback.
 * Dismissing clears NativePayDialoger.sNowPayType, so later checkStateFor* calls find no current
 * channel.
 */
package cc.sylerel.framework.dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import cc.sylerel.framework.util.ResourcesUtil;
import cc.sylerel.openapi.AkSDK;

import org.json.JSONObject;

public class PaySuccessDialog extends BaseDialog
{
	public static final String PAY_SUCCESS_NOW = "您已支付成功！";
	public static final String PAY_SUCCESSED = "您已支付完成，无需支付。";
	
	private boolean mAlreadyPaid;
	
	/**
	 * Stays null unless setSuccessJsonObj runs before show, so the callback may receive null.
	 */
	private JSONObject mJsonObj=null;

	public void setSuccessJsonObj(JSONObject jsonObj) {
		this.mJsonObj = jsonObj;
	}
	
	public PaySuccessDialog(Context context, boolean alreadyPaid)
	{
		super(context);
		mAlreadyPaid = alreadyPaid;
		View view = View.inflate(context, ResourcesUtil.getLayoutId(context, "dkm_layout_recharge_success"), null);
		TextView tv_recharge_success = view.findViewById(ResourcesUtil.getViewID(context, "tv_recharge_success"));
		if(mAlreadyPaid){
			tv_recharge_success.setText(PAY_SUCCESSED);
		}else{
			tv_recharge_success.setText(PAY_SUCCESS_NOW);
		}
		view.findViewById(ResourcesUtil.getViewID(context, "rl_recharge_center_sure")).setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				dismiss();
			}

		});
		setContentView(view);
	}

	@Override
	public void show()
	{
		super.show();
		AkSDK.getInstance().getResultCallback().onResult(9, mJsonObj);

	}
	
	@Override
	public void dismiss()
	{
		super.dismiss();
		NativePayDialoger.sNowPayType = "";
	}
	
	@Override
	public void onBackPressed()
	{
		
	}

}
