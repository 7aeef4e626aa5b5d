/*
 * Inherits BaseDialog's untitled, transparent, non-cancelable window and adds no behavior.
 */
package cc.sylerel.framework.dialog;

import android.app.Activity;

/**
 * 支付提示窗口（是否已完成支付）
 */
public class PayTipsDialog extends BaseDialog {

	public PayTipsDialog(Activity activity) {
		super(activity);
	}
}
