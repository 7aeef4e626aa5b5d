/*
 * Pay dialog whose back key goes to the NativePayDialoger singleton instead of closing the window.
 */
package cc.sylerel.framework.dialog;

import android.app.Activity;

/**
 * 充值中心窗口
 */
public class NativePayDialog extends BaseDialog {

	public NativePayDialog(Activity activity) {
		super(activity);
	}

	@Override
	public void onBackPressed() {// 返回键：询问是否放弃支付
		NativePayDialoger.getInstance().onBackPressed();
	}
}
