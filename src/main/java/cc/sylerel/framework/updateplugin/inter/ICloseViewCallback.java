/*
 * Same shape as IButtonCallback, but it is a distinct type, so the two are not interchangeable.
 */
package cc.sylerel.framework.updateplugin.inter;

import android.view.View;

/** 关闭按钮的回调 */
public interface ICloseViewCallback {
	void onClick(View v);
}
