/*
 * Common window setup for the SDK's dialogs, done in the constructor so that subclasses only
 * inflate and set their content.
 */
package cc.sylerel.framework.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;

/**
 * 支付对话框基类：无标题、透明背景，只能用界面上的按钮关闭
 */
public class BaseDialog extends Dialog {

	public BaseDialog(Context context) {
		super(context);
		// Title removal must be requested before any content is set, so subclasses call
		// setContentView only after this constructor returns.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setCancelable(false);
	}
}
