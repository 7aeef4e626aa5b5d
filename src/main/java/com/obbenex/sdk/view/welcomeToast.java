/*
 * Fills the string resource named dkm_account_login_welcome with the nickname through
 * String.format and shows the result as a toast.
 */
package com.obbenex.sdk.view;

import android.content.Context;

import cc.sylerel.framework.util.ResourcesUtil;
import cc.sylerel.framework.util.ToastUtil;

/**
 * 登录成功的欢迎提示
 */
public class welcomeToast {

	public static void Show(Context context, String nickName) {
		ToastUtil.showToast(context, String.format(ResourcesUtil.getStringFormResouse(context, "dkm_account_login_welcome"), nickName));
	}
}
