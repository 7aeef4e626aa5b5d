/*
 * Registers an account through the server while a progress dialog is shown, then hands the reply
 * to the shared login-success handling. It also fills form fields with random credentials. Server
 * messages appear as toasts, and the dialog closes in onComplete whatever the outcome.
 */
package com.obbenex.sdk.model;

import android.app.Activity;
import android.widget.EditText;

import cc.sylerel.framework.util.AKLogUtil;
import cc.sylerel.framework.util.ToastUtil;
import cc.sylerel.framework.util.dkmHttp;
import cc.sylerel.openapi.AkSDK;

import com.obbenex.sdk.view.ProgressDialog;

import java.util.Random;

import org.json.JSONObject;

/**
 * 注册：用户名注册或手机号注册，成功后按登录成功处理
 */
public class DkmRegisterModel {

	public static void registerDKM(final String userName, final String password, String smsCode, final boolean isMobile) {
		final Activity context = AkSDK.getInstance().getActivity();
		final ProgressDialog dialog = ProgressDialog.createDialog(context);
		dialog.setMessage("注册中...");
		dialog.show();
		dkmHttp.SdkRegister(userName, password, smsCode, new dkmHttp.HttpCallback() {
			@Override
			public void onSuccess(JSONObject response) {
				DkmBuriedPointConstant.DKM_REGISTER_SUCCESS = true;
				AKLogUtil.d("DKM_REGISTER_SUCCESS");
				DkmUserModel.parseSuccessLogin(context, response, userName, password, isMobile);
			}

			// Nothing else happens on failure: the toast comes from onMessage and the dialog is
			// dismissed in onComplete.
			@Override
			public void onFail(JSONObject response) {
			}

			@Override
			public void onMessage(String info) {
				ToastUtil.showToast(context, info);
			}

			@Override
			public void onComplete() {
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
			}
		});
	}

	/**
	 * 随机生成一个可用的用户名和密码
	 */
	public static void getRegisterName(EditText name, EditText pwd) {
		Random random = new Random();
		// 100000 + nextInt(900000) always gives six digits, from 100000 to 999999, for example
		// dk123456.
		name.setText("dk" + (100000 + random.nextInt(900000)));
		pwd.setText("" + (100000 + random.nextInt(900000)));
	}
}
