/*
 * Shows a singleton tips dialog that follows a payment attempt and routes the user's choice back
 * into the pay flow. init must run first: it stores the payment params, inflates the layout, wires
 * three views to onClick and builds the dialog. Two of the buttons dismiss the dialog, set a flag
 * on ImplPublicPayPlugin and queue the order for a state check through checkOrderId. The third, an
 * underlined link, records the chosen pay type and name in static fields and starts the same
 * payment again through AkSDK.
 */
package cc.sylerel.framework.dialog;

import android.app.Activity;
import android.graphics.Paint;
import android.view.View;
import android.widget.TextView;

import cc.sylerel.framework.bean.AkPayParam;
import cc.sylerel.framework.plugin.ImplPublicPayPlugin;
import cc.sylerel.framework.util.ResourcesUtil;
import cc.sylerel.framework.util.checkOrderId;
import cc.sylerel.framework.utils.x;
import cc.sylerel.openapi.AkSDK;

public class PayTipsDialoger implements View.OnClickListener {

	private PayTipsDialog mPayTipsDialog = null;
	/**
	 * Static and shared with other classes; it stays empty until the description link is tapped,
	 * then holds the pay type passed to init.
	 */
	public static String sCurrPayNow = "";
	private String mPayType;
	private String mPayName;

	private int resOtherPayId;
	private int resFinishPayId;
	private int resdescPayId;
	private TextView tv_descPay;
	
	private static final PayTipsDialoger sInstance = new PayTipsDialoger();

	private PayTipsDialoger() {

	}

	public static PayTipsDialoger getInstance() {
		return sInstance;
	}

	/**
	 * Precondition: init must have run since the last dismiss, because dismiss nulls the dialog
	 * reference.
	 */
	public void show() {
		mPayTipsDialog.show();
	}

	public void dismiss() {
		if (mPayTipsDialog != null)
			mPayTipsDialog.dismiss();
		// The reference is dropped even when it was already null, so every later show needs a
		// fresh init.
		mPayTipsDialog = null;
	}

	// 初始化相关内容。
	private AkPayParam mPayParam;

	public void init(Activity context, AkPayParam payParam, String payType,
			String payName) {
		mPayParam = payParam;
		mPayType = payType;
		mPayName = payName;
		View view = View.inflate(context,
				ResourcesUtil.getLayoutId(context, "dkm_layout_recharge_tips"),
				null);
		// View ids are looked up by resource name at runtime; onClick tells the views apart by
		// comparing against these stored ids.
		resOtherPayId = ResourcesUtil.getViewID(context, "tv_recharge_center_fail_otherpay"); 
		view.findViewById(resOtherPayId).setOnClickListener(this);
		
		resFinishPayId = ResourcesUtil.getViewID(context, "tv_recharge_center_fail_finishpay"); 
		view.findViewById(resFinishPayId).setOnClickListener(this);		
		
		resdescPayId = ResourcesUtil.getViewID(context, "tv_recharge_center_desc"); 
		tv_descPay = view.findViewById(resdescPayId);
		tv_descPay.setOnClickListener(this);
		
		// The link text is the fixed prefix followed by payName, so the name passed to init is
		// what the user sees.
		tv_descPay.setText("前往"+payName);
		// setFlags replaces every paint flag with underline alone, which clears anti-aliasing; the
		// next line turns it back on.
		tv_descPay.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		tv_descPay.getPaint().setAntiAlias(true);
		
		mPayTipsDialog = new PayTipsDialog(context);
		mPayTipsDialog.setContentView(view);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Both dismiss branches dismiss first, then set the plugin flag, then register the order
		// id with its params before checkState runs, so the check sees this order.
		if (id == resOtherPayId) {		
			this.dismiss();
			ImplPublicPayPlugin.sTipsNextPayNow = 1;
			checkOrderId.addOrderId(x.app(), mPayParam.getOrderID(),
					mPayParam);
			checkOrderId.checkState();
			
		} 
		else if (id == resFinishPayId) {
			this.dismiss();
			ImplPublicPayPlugin.setsTipsPayNowFlag(); // 显示立即支付
			checkOrderId.addOrderId(x.app(), mPayParam.getOrderID(),
					mPayParam);
			checkOrderId.checkState();

		}
		
		else if (id == resdescPayId) {
			// These statics are set before pay is called so the next pay flow can read them; the
			// dialog stays open on this path.
			sCurrPayNow = mPayType;
			NativePayDialoger.sNowPayType = mPayName;
			AkSDK.getInstance().pay(mPayParam);
		}
	}
	public String getPayName() {
		return mPayName;
	}

}
