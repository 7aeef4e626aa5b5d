/*
 * Routes payment results to dialogs according to which flow began the payment, recorded in three
 * static flags: direct pay, pay from the tips dialog, and the next pay after the tips dialog.
 * PaySuccess and PayFail act only when the result's orderNo equals the order ID held by
 * NativePayDialoger, and then reset all three flags to 0. A result for another order leaves them
 * set. Success closes the pay dialogs, shows a success dialog and posts a close event. Failure
 * reopens the payment choice, shows a fail dialog, or retries the same pay parameters through
 * AkSDK.
 */
package cc.sylerel.framework.plugin;

import android.app.Activity;
import android.content.Context;

import cc.sylerel.framework.bean.AkPayParam;
import cc.sylerel.framework.dialog.NativePayDialoger;
import cc.sylerel.framework.dialog.PayFailDialog;
import cc.sylerel.framework.dialog.PaySuccessDialog;
import cc.sylerel.framework.dialog.PayTipsDialoger;
import cc.sylerel.framework.event.PayEvent;
import cc.sylerel.framework.util.AKLogUtil;
import cc.sylerel.openapi.AkSDK;

import org.json.JSONObject;

public class ImplPublicPayPlugin extends IPublicPlugin {
	/**
	 * Flags are 1 when set and 0 otherwise; they are static, so every instance reads the same
	 * values.
	 */
	public static int sPayNow = 0;
	public static int sTipsPayNow = 0;
	public static int sTipsNextPayNow = 0;

	private Context mContext;
	private PayFailDialog payFailDialog;
	private PaySuccessDialog paySuccessDialog;

	static {
		AKLogUtil.d("ImplPublicPayPlugin static init~");
	}

	/**
	 * 构造
	 */
	public ImplPublicPayPlugin(Activity context) {
		mContext = context;
	}

	/**
	 * 设置直接支付标志
	 */
	public static void setsPayNowFlag() {
		sPayNow = 1;
	}

	/**
	 * 设置提示框支付标志
	 */
	public static void setsTipsPayNowFlag() {
		sTipsPayNow = 1;
	}

	// 支付成功
	@Override
	public synchronized void PaySuccess(JSONObject obj) {
		super.PaySuccess(obj);

		AKLogUtil.i("ImplPublicPayPlugin.PaySuccess");

		String orderId = "";
		try {
			if (obj.has("orderNo")) {
				orderId = obj.getString("orderNo");
			} else {
				orderId = "";
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (checkOrderId(orderId)) {
			// With no flag set, a matching success shows nothing but still clears the flags below.
			if (sPayNow == 1 || sTipsPayNow == 1 || sTipsNextPayNow == 1) {
				NativePayDialoger.getInstance().dismiss();
				PayTipsDialoger.getInstance().dismiss();

				// Only the next-pay flow passes alreadyPaid true to the success dialog.
				if (sTipsNextPayNow == 1) {
					showSuccDialog(obj, true);

					// 支付成功后，通知支付模块将提示框关闭
					PayEvent.payUpdata("pay_close_by_success");
				} else {
					showSuccDialog(obj, false);
				}
				
				AKLogUtil.i("ImplPublicPayPlugin.showSuccDialog");

				// Example: with only sPayNow at 1, the dialog gets alreadyPaid false and the
				// auto-success close event is posted.
				if (sTipsPayNow == 1) {
					// 支付成功后，通知支付模块将提示框关闭
					PayEvent.payUpdata("pay_close_by_success");
				} else if (sPayNow == 1) {
					// 支付成功后，通知支付模块将自动支付提示框关闭
					PayEvent.payUpdata("pay_close_by_auto_success");
				}
			}

			sPayNow = 0;
			sTipsPayNow = 0;
			sTipsNextPayNow = 0;
		}

	}

	// 支付失败
	@Override
	public synchronized void PayFail(JSONObject obj) {
		super.PayFail(obj);

		AKLogUtil.i("ImplPublicPayPlugin.PayFail");

		String orderId = "";
		try {
			if (obj.has("orderNo")) {
				orderId = obj.getString("orderNo");
			} else {
				orderId = "";
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (checkOrderId(orderId)) {
			// Flags are tested in order, so sPayNow takes precedence when more than one is set.
			if (sPayNow == 1) {
				PayTipsDialoger.getInstance().dismiss();
				// 支付自动弹出支付选择框
				if (payFailDialog != null && payFailDialog.isShowing()) {
					payFailDialog.dismiss();
					payFailDialog = null;
				}
				NativePayDialoger.getInstance().showTipsDialog();
				AKLogUtil.i("ImplPublicPayPlugin.showTipsDialog");

			} else if (sTipsPayNow == 1) {
				PayTipsDialoger.getInstance().dismiss();
				showFailDialog(obj);
				AKLogUtil.i("ImplPublicPayPlugin.showFailDialog");
			} else if (sTipsNextPayNow == 1) {
				// Retries with the pay parameters NativePayDialoger still holds, which are the
				// same ones checkOrderId compared against.
				AkSDK.getInstance().pay(NativePayDialoger.getInstance().getPayParam());

				PayEvent.payUpdata("pay_change_payment");
				AKLogUtil.i("ImplPublicPayPlugin -> AkSDK.getInstance().pay");
			}

			sPayNow = 0;
			sTipsPayNow = 0;
			sTipsNextPayNow = 0;
		}
	}

	@Override
	public void pay(AkPayParam param) {
		super.pay(param);
		AKLogUtil.i("ImplPublicPayPlugin.pay");
	}

	private void showFailDialog(JSONObject jsonObj) {
		if (paySuccessDialog != null && paySuccessDialog.isShowing()) {
			paySuccessDialog.dismiss();
			paySuccessDialog = null;
		}

		// A fail dialog already on screen is kept as it is and the new result is not shown;
		// otherwise a fresh dialog is built on mContext.
		if (payFailDialog != null) {
			if (!payFailDialog.isShowing()) {
				payFailDialog = null;
				payFailDialog = new PayFailDialog(mContext);
				payFailDialog.setFailJsonObj(jsonObj);
				payFailDialog.show();
			}
		} else {
			payFailDialog = null;
			payFailDialog = new PayFailDialog(mContext);
			payFailDialog.setFailJsonObj(jsonObj);
			payFailDialog.show();
		}
	}
	
	private void showSuccDialog(JSONObject obj, boolean alreadyPaid) {
		if (payFailDialog != null && payFailDialog.isShowing()) {
			payFailDialog.dismiss();
			payFailDialog = null;
		}
		
		// Same rule as showFailDialog: a visible success dialog is left untouched, so its
		// alreadyPaid value and JSON stay from the earlier call.
		if (paySuccessDialog != null) {
			if (!paySuccessDialog.isShowing()) {
				paySuccessDialog = null;
				paySuccessDialog = new PaySuccessDialog(mContext, alreadyPaid);
				paySuccessDialog.setSuccessJsonObj(obj);
				paySuccessDialog.show();
			}
		} else {
			paySuccessDialog = null;
			paySuccessDialog = new PaySuccessDialog(mContext, alreadyPaid);
			paySuccessDialog.setSuccessJsonObj(obj);
			paySuccessDialog.show();
		}
	}
	
	/**
	 * Returns false when NativePayDialoger holds no pay parameters. A result without orderNo
	 * arrives here as an empty string and matches only an empty stored order ID.
	 */
	public boolean checkOrderId(String orderId){
		boolean matches = false;
		
		AkPayParam payParam = NativePayDialoger.getInstance().getPayParam();
		
		if(payParam!=null){
			String payOrderId = payParam.getOrderID();
			if(payOrderId.equals(orderId)){
				matches = true;
			}
		}
		
		return matches;
	}

}
