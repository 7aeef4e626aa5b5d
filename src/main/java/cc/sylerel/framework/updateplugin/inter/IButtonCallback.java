/*
 * One-method listener type, kept separate from View.OnClickListener, that receives the clicked
 * view.
 */
package cc.sylerel.framework.updateplugin.inter;

import android.view.View;

/** 下载按钮的回调 */
public interface IButtonCallback {
	void onClick(View v);
}
