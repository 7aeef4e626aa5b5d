/*
 * Holds process-wide static flags and callbacks for the account platform: whether init succeeded,
 * an ID-check flag that initConfig resets, and the login, account-change and pay callbacks. Only
 * the login callback has a getter here.
 */
package com.obbenex.sdk;

import com.obbenex.sdk.listener.DkmCallBack;
import com.obbenex.sdk.result.DkmLoginResult;

/**
 * SDK 的初始化状态和回调
 */
public class DKMConfigManager {

	public static boolean idno_check = false;

	private static boolean sdkInit = false;
	private static DkmCallBack<DkmLoginResult> loginCallback;
	private static DkmCallBack changeAccountCallback;
	private static DkmCallBack payCallback;

	public static void initConfig() {
		idno_check = false;
	}

	public static void setSDKInitSuccess(boolean success) {
		sdkInit = success;
	}

	public static boolean isSDKInit() {
		return sdkInit;
	}

	@SuppressWarnings("unchecked")
	public static void setLoginCallback(DkmCallBack callback) {
		loginCallback = callback;
	}

	public static DkmCallBack<DkmLoginResult> getLoginCallback() {
		return loginCallback;
	}

	public static void setChangeAccountCallback(DkmCallBack callback) {
		changeAccountCallback = callback;
	}

	public static void setPayCallback(DkmCallBack callback) {
		payCallback = callback;
	}
}
