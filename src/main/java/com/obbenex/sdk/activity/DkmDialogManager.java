/*
 * Routes integer menu codes to the SDK's dialog screens, each reached through its class's static
 * getInstance. Login, password-less login, register and forgot-password are tracked in ObjManager.
 * Opening one of them that is not already showing first dismisses every tracked dialog, and it is
 * then recorded under its code. All other codes are shown over whatever is open and are not
 * tracked, so CloseDialog leaves them alone and only dismiss(code) hides them. onDestory clears
 * the map and every dialog singleton, after which show rebuilds them.
 */
package com.obbenex.sdk.activity;

import android.content.Context;
import android.view.WindowManager;

import cc.sylerel.openapi.AkSDK;

import com.obbenex.sdk.listener.OnBindSuccessListener;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

public class DkmDialogManager {
	
	public static final int MenuLogin = 1;
	public static final int MenuRegistert = 2;
	public static final int MenuForgetpwd = 5;
	public static final int MenuSaftBind = 6;
	public static final int MenuLoginNoPwd = 7;
	public static final int MenuAuth = 8;
	public static final int MenuLoginTypeSelect = 9;
	public static final int MenuFastLogin = 10;
	public static final int MenuMobileLogin = 11;
	public static final int MenuMobileLoginWithCode = 12;
	public static final int MenuMobileLoginWithPwd = 13;
	public static final int MenuSetPwd = 14;
	public static final int MenuForgetPwdCustom = 15;
	public static final int MenuAccountSaftBind = 16;
	public static final int MenuRegisterService = 17;
	/**
	 * Account name passed to the login dialog for MenuLoginNoPwd; it is set through the
	 * three-argument show.
	 */
	public static String account = "";
	
	public static final int MenuPersoncenter = 4;

	public static boolean birdForPay = false;

	/**
	 * Keys are the boxed menu codes; MenuLogin and MenuLoginNoPwd both map to the same login
	 * dialog instance.
	 */
	public static SortedMap<Object, DkmBaseDialogAct> ObjManager = new TreeMap<Object, DkmBaseDialogAct>();

	/**
	 * Set to true by every show call and read back through dkmDialogIsShow().
	 */
	public static boolean dkmDialogIsShow = false;
	
	 public static OnBindSuccessListener mListener = null;
	 public static void setOnBindSuccessListener(OnBindSuccessListener listener)
	 {
	  mListener = listener;
	 }
	
	public static void show(Context ctx, int openView) {

		dkmDialogIsShow = true;
		// onDestory sets the map to null, so the first show afterwards builds a new one.
		if (ObjManager == null) {
			ObjManager = new TreeMap<Object, DkmBaseDialogAct>();
		}
		
		// The host activity's window is set to SOFT_INPUT_ADJUST_NOTHING, so a keyboard raised for
		// these dialogs does not resize or pan the activity.
		AkSDK.getInstance().getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);

		switch (openView) {
		case MenuLogin:

			// Example: with register (2) showing, show(ctx, 1) finds login hidden, so CloseDialog
			// dismisses register, login opens, and the map holds keys 1 and 2. If login is already
			// showing, nothing is closed and it is only recorded again.
			if (!DkmLoginActivity.getInstance(ctx).isShowing()) {
				CloseDialog();
				DkmLoginActivity.getInstance(ctx).show();
			}
			ObjManager.put(openView, DkmLoginActivity.getInstance(ctx));
			break;
		// account is reset to empty after this case even when the login dialog was already showing
		// and did not receive it, so a later open does not reuse it.
		case MenuLoginNoPwd:

			if (!DkmLoginActivity.getInstance(ctx).isShowing()) {
				CloseDialog();
				DkmLoginActivity.getInstance(ctx).show(account);//preFillUserName
			}
			ObjManager.put(openView, DkmLoginActivity.getInstance(ctx));
			//preFillUserName
			account = "";
			break;
		case MenuRegistert:
			if (!DkmRegistertActivity.getInstance(ctx).isShowing()) {
				CloseDialog();
				DkmRegistertActivity.getInstance(ctx).show();
			}
			ObjManager.put(openView, DkmRegistertActivity.getInstance(ctx));
			break;

		case MenuForgetpwd:
			if (!DkmForgetpwd.getInstance(ctx).isShowing()) {
				CloseDialog();
				DkmForgetpwd.getInstance(ctx).show();
			}
			ObjManager.put(openView, DkmForgetpwd.getInstance(ctx));
			break;
		case MenuSaftBind:
             // Untracked: shown without closing other dialogs and not put in ObjManager.
             DkmSaftbind.getInstance(ctx).show();
			break;

		case MenuAuth:
			DkmAuth.getInstance(ctx).show();
			break;
		case MenuLoginTypeSelect:
			DkmLoginTypeSelect.getInstance(ctx).show();
			break;
		case MenuFastLogin:
			DkmFastLogin.getInstance(ctx).show();
			break;
		case MenuMobileLogin:
			DkmMobileLogin.getInstance(ctx).show();
			break;
		case MenuMobileLoginWithCode:
			DkmMobileLoginWithCode.getInstance(ctx).show();
			break;
		case MenuMobileLoginWithPwd:
			DkmMobileLoginWithPwd.getInstance(ctx).show();
			break;
		case MenuSetPwd:
			DkmSetPwd.getInstance(ctx).show();
			break;
		case MenuForgetPwdCustom:
			DkmForgetPwdCustom.getInstance(ctx).show();
			break;
		case MenuAccountSaftBind:
			DkmAccountSaftbind.getInstance(ctx).show();
			break;
		case MenuRegisterService:
			DkmRegisterService.getInstance(ctx).show();
			break;
		default:
			break;
		}
	}

	public static void show(Context ctx, int openView,String acc) {
		account = acc;
		show(ctx, openView);
	}
	/**
	 * Dismisses every tracked dialog but keeps the entries, so later calls dismiss them again;
	 * untracked dialogs are not touched.
	 */
	public static void CloseDialog() {
		if (ObjManager != null) {
			Set<Map.Entry<Object, DkmBaseDialogAct>> es = ObjManager.entrySet();
			for (Iterator<Map.Entry<Object, DkmBaseDialogAct>> it = es
					.iterator(); it.hasNext();) {
				Map.Entry<Object, DkmBaseDialogAct> entry = it.next();
				DkmBaseDialogAct v = entry.getValue();
				v.dismiss();
			}
		}
	}

	public static void onDestory() {
		// Runs only while ObjManager is non-null, so a second call does nothing. The
		// DestoryInstance calls drop each cached dialog, so the next getInstance builds it with a
		// new Context.
		if (ObjManager != null) {
			Set<Map.Entry<Object, DkmBaseDialogAct>> es = ObjManager.entrySet();
			for (Iterator<Map.Entry<Object, DkmBaseDialogAct>> it = es
					.iterator(); it.hasNext();) {
				Map.Entry<Object, DkmBaseDialogAct> entry = it.next();
				entry.setValue(null);
			}
			ObjManager = null;
			DkmLoginActivity.DestoryInstance();
			DkmRegistertActivity.DestoryInstance();
			DkmForgetpwd.DestoryInstance();
			DkmSaftbind.DestoryInstance();
			DkmAuth.DestoryInstance();
			DkmLoginTypeSelect.DestoryInstance();
			DkmFastLogin.DestoryInstance();
			DkmMobileLogin.DestoryInstance();
			DkmMobileLoginWithCode.DestoryInstance();
			DkmMobileLoginWithPwd.DestoryInstance();
			DkmSetPwd.DestoryInstance();
			DkmForgetPwdCustom.DestoryInstance();
			DkmAccountSaftbind.DestoryInstance();
			DkmRegisterService.DestoryInstance();
		}
	}

	/**
	 * Hides one dialog by code and leaves ObjManager unchanged; codes without a branch, such as
	 * MenuPersoncenter, are ignored.
	 */
	public static void dismiss(int openView) {
		switch (openView) {
		case MenuLogin:
			DkmLoginActivity.DismissInstance();
			break;
		case MenuRegistert:
			DkmRegistertActivity.DismissInstance();
			break;
		case MenuForgetpwd:
			DkmForgetpwd.DismissInstance();
			break;
		case MenuSaftBind:
			DkmSaftbind.DismissInstance();
			break;

		case MenuAuth:
			DkmAuth.DismissInstance();
			break;

		case MenuLoginTypeSelect:
			DkmLoginTypeSelect.DismissInstance();
			break;
		case MenuFastLogin:
			DkmFastLogin.DismissInstance();
			break;
		case MenuMobileLogin:
			DkmMobileLogin.DismissInstance();
			break;
		case MenuMobileLoginWithCode:
			DkmMobileLoginWithCode.DismissInstance();
			break;
		case MenuMobileLoginWithPwd:
			DkmMobileLoginWithPwd.DismissInstance();
			break;
		case MenuSetPwd:
			DkmSetPwd.DismissInstance();
			break;
		case MenuForgetPwdCustom:
			DkmForgetPwdCustom.DismissInstance();
			break;
		case MenuAccountSaftBind:
			DkmAccountSaftbind.DismissInstance();
			break;
		case MenuRegisterService:
			DkmRegisterService.DismissInstance();
			break;
		default:
			break;
		}
	}

	public static boolean dkmDialogIsShow() {
		return dkmDialogIsShow;
	}

}
