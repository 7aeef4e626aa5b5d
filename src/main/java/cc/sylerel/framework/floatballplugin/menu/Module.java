/*
 * Static helpers for the user-center menu. Most send a dkmHttp request and hand the outcome to the
 * MenuBackgroundCls singleton, while the H5 getters only build URLs from the user's ID and SDK
 * token. Replies arrive through dkmHttp.HttpCallback, and ResultCallback reduces them to a
 * boolean. Methods that read the user's fields need a non-null user.
 */
package cc.sylerel.framework.floatballplugin.menu;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import cc.sylerel.framework.AkSDKConfig;
import cc.sylerel.framework.util.dkmHttp;
import cc.sylerel.openapi.AkSDK;

import com.obbenex.sdk.bean.DkmUserInfo;
import com.obbenex.sdk.model.DkmCommonModel;
import com.obbenex.sdk.model.DkmUserModel;

import org.json.JSONObject;

/**
 * 用户中心的各项操作：请求服务器，再把结果交回 MenuBackgroundCls
 */
public class Module {

	/** 只关心成功与否的请求回调 */
	private static abstract class ResultCallback implements dkmHttp.HttpCallback {
		/**
		 * Receives true from onSuccess and false from onFail. onMessage and onComplete are
		 * ignored, so outcomes that arrive only as messages never reach it.
		 */
		abstract void onResult(boolean success);

		@Override
		public void onSuccess(JSONObject data) {
			onResult(true);
		}

		@Override
		public void onFail(JSONObject response) {
			onResult(false);
		}

		@Override
		public void onMessage(String info) {
		}

		@Override
		public void onComplete() {
		}
	}

	/**
	 * The smsType passed in is echoed back on success. Errors reach the menu only through
	 * onMessage, because onFail does nothing here.
	 */
	public static void getVerCode(String phone, final String smsType) {
		dkmHttp.SdkSmsCode(phone, smsType, new dkmHttp.HttpCallback() {
			@Override
			public void onSuccess(JSONObject data) {
				MenuBackgroundCls.getInstance().getVerificationCodeSuccess(smsType);
			}

			@Override
			public void onFail(JSONObject response) {
			}

			@Override
			public void onMessage(String info) {
				MenuBackgroundCls.getInstance().getVerificationFail(info);
			}

			@Override
			public void onComplete() {
			}
		});
	}

	/**
	 * Builds an H5 page URL from the user's ID and SDK token plus a page type, for example "gift"
	 * or "email".
	 */
	private static String h5Url(DkmUserInfo user, String type) {
		return dkmHttp.SdkOpenUrl(user.getUserId(), user.getSdkToken(), type);
	}

	public static String getMyEmailH5Url(DkmUserInfo user) {
		return h5Url(user, "email");
	}

	public static String getGiftH5Url(DkmUserInfo user) {
		return h5Url(user, "gift");
	}

	public static String getRootWebH5Url(DkmUserInfo user) {
		return h5Url(user, "website");
	}

	public static String getServerOnlineAskH5Url(DkmUserInfo user) {
		return h5Url(user, "kefuonline");
	}

	public static String getServerPrefectureH5Url(DkmUserInfo user) {
		return h5Url(user, "kefuzone");
	}

	public static void callServerPhone(Context context, DkmUserInfo user) {
		// The number comes from the init data's service_phone and is empty when the init data is
		// missing. Dashes are stripped, so "12-34" dials "1234".
		String phone = AkSDKConfig.AK_INITDATA == null ? "" : AkSDKConfig.AK_INITDATA.optString("service_phone");
		// ACTION_DIAL opens the dialer with the number filled in; it does not place the call.
		Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone.replaceAll("-", "")));
		// NEW_TASK lets a context that is not an Activity start the dialer.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
		// The event is tracked right after startActivity returns, without waiting for the dialer.
		DkmCommonModel.trackEvent("open_phone_success", null);
	}

	public static void changePasswordByOld(DkmUserInfo user, String oldPwd, String newPwd) {
		// This change authenticates with the user's ID and token. The boolean result goes to
		// onModifyPasswordResult.
		dkmHttp.SdkEditPwdByOld(user.getUserId(), user.getSdkToken(), oldPwd, newPwd, new ResultCallback() {
			@Override
			void onResult(boolean success) {
				MenuBackgroundCls.getInstance().onModifyPasswordResult(success);
			}
		});
	}

	public static void changePasswordByPhone(DkmUserInfo user, String code, String phone, String newPwd) {
		// The phone path sends only the phone, code and new password, and reports to the same menu
		// callback as the old-password path.
		dkmHttp.SdkEditPwd(phone, code, newPwd, new ResultCallback() {
			@Override
			void onResult(boolean success) {
				MenuBackgroundCls.getInstance().onModifyPasswordResult(success);
			}
		});
	}

	public static void setRealNameAuthentication(final DkmUserInfo user, String name, String idCard) {
		dkmHttp.SdkIdCheck(user.getUserId(), user.getSdkToken(), name, idCard, new ResultCallback() {
			@Override
			void onResult(boolean success) {
				MenuBackgroundCls.getInstance().onCertificationResult(success);
			}
		});
	}

	/** 游客绑定手机时要设密码，绑定后成为手机账号 */
	public static void BindPhone(final DkmUserInfo user, String verCode, final String phone, String newPwd) {
		// User type 5 counts as a guest. It decides both which request is sent and the type value
		// reported to the menu.
		final boolean guest = user.getUserType() == 5;
		ResultCallback callback = new ResultCallback() {
			@Override
			void onResult(boolean success) {
				if (success) {
					// Only the in-memory user object is marked as bound, and only on success.
					user.setBindPhone(1);
				}
				// Third argument is 0 for a guest and 1 for a regular account, whether or not the
				// request succeeded.
				MenuBackgroundCls.getInstance().bindPhone(success, phone, guest ? 0 : 1);
			}
		};
		if (guest) {
			dkmHttp.SdkGuestBindPhone(phone, newPwd, verCode, callback);
		} else {
			dkmHttp.SdkBindPhone(phone, verCode, user.getUserId(), user.getSdkToken(), callback);
		}
	}

	/** 向服务器查询账号绑定的手机号 */
	public static void getBindPhoneNum(String userId) {
		// The token comes from the current login user, not from the userId passed in. On failure
		// the menu receives an empty number.
		dkmHttp.SdkGetBindPhone(userId, DkmUserModel.getLoginUserInfo().getSdkToken(), new dkmHttp.HttpCallback() {
			@Override
			public void onSuccess(JSONObject data) {
				MenuBackgroundCls.getInstance().setBindPhoneNumber(data.optString("phone"));
			}

			@Override
			public void onFail(JSONObject response) {
				MenuBackgroundCls.getInstance().setBindPhoneNumber("");
			}

			@Override
			public void onMessage(String info) {
			}

			@Override
			public void onComplete() {
			}
		});
	}

	public static void logout() {
		AkSDK.getInstance().logout();
	}
}
