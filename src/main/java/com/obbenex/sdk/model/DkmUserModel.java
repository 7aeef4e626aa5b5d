/*
 * Keeps the logged-in user in one static field and runs the SDK's sign-in flows: account and
 * password, saved token, guest, and phone plus SMS code, along with a password change. Each login
 * flow shows a progress dialog, starts a dkmHttp request, and dismisses the dialog in onComplete.
 * Password login sends a successful response to parseSuccessLogin. Token, guest and phone login
 * send it to saveTokenSuccessLoginInfo. Both build a DkmUserInfo, store it, copy its ids into
 * AkSDKConfig, cache credentials, notify the registered login callback, and may then open an auth
 * or phone-binding prompt. A failure with state -2 repeats the same request, and the shared static
 * retryCount limits the repeats.
 */
package com.obbenex.sdk.model;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

import cc.sylerel.framework.AkSDKConfig;
import cc.sylerel.framework.plugin.AKStatistics;
import cc.sylerel.framework.util.AKLogUtil;
import cc.sylerel.framework.util.AppUtil;
import cc.sylerel.framework.util.PlatformConfig;
import cc.sylerel.framework.util.ResourcesUtil;
import cc.sylerel.framework.util.SharePreferencesHelper;
import cc.sylerel.framework.util.StringUtil;
import cc.sylerel.framework.util.ToastUtil;
import cc.sylerel.framework.util.UserData;
import cc.sylerel.framework.util.UserDateCacheUtil;
import cc.sylerel.framework.util.dkmHttp;
import cc.sylerel.framework.utils.x;
import cc.sylerel.openapi.AkSDK;

import com.obbenex.sdk.DKMConfigManager;
import com.obbenex.sdk.DKMPlatform;
import com.obbenex.sdk.activity.DkmDialogManager;
import com.obbenex.sdk.bean.DkmUserInfo;
import com.obbenex.sdk.listener.DkmCallBack;
import com.obbenex.sdk.result.DkmBaseResult;
import com.obbenex.sdk.result.DkmLoginResult;
import com.obbenex.sdk.view.ProgressDialog;
import com.obbenex.sdk.view.TipsDialog;
import com.obbenex.sdk.view.floatview.FloatManager;
import com.obbenex.sdk.view.welcomeToast;

import java.util.ArrayList;
import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONObject;

public class DkmUserModel {


	/**
	 * The single current user for the whole process; null means no one is logged in, and isLogin,
	 * getUserToken and getUser all read it.
	 */
	private static DkmUserInfo user;
	//服务器返回 state -2 时已重试的次数，最多重试 3 次
	private static int retryCount = 0;


	/**
	 * Both branches leave user equal to the argument, so passing null is how a caller clears the
	 * login.
	 */
	public static void setLoginUserInfo(DkmUserInfo loginUser) {
		if (loginUser == null) {
			user = null;
			return;
		}else {
			user = loginUser;
		}
	}



	/**
	 * Returns the same field as getUser; changing the returned object, as changePwd does with the
	 * password, changes the live login state.
	 */
	public static DkmUserInfo getLoginUserInfo() {

		return user;
	}

	/**
	 * 获取用户对象
	 *@return DkmUserInfo 
	 */
	public static DkmUserInfo getUser() {

		return user;
	}

	/**
	 * 是否已登陆
	 *@return boolean 
	 */
	public static boolean isLogin(){
		// Checks only the in-memory user, not the guest or auto-login state kept in the cache.
		return getUser()!=null;
	}
	
	public static String getUserToken(){
		// Returns null instead of throwing when no one is logged in.
		return user==null?null:user.getToken();
	}

	/**
	 * 判断用户是否离线游戏状态
	 *@param context
	 *@return boolean 
	 */
	public static boolean isGuestLogin(Context context){

		// Reads the cached flag through UserDateCacheUtil and does not depend on the in-memory
		// user.
		return UserDateCacheUtil.isGuestLogin(context);
	}
	
	/**
	 * 登录
	 */
	@SuppressLint("DefaultLocale")
	public static void login(final Activity context, final String userName, final String password) {
		// Each retry calls login again, which records another button click and creates and shows a
		// new progress dialog.
		AKStatistics.getInstance().onLoginBtn("");
		final ProgressDialog dialog = ProgressDialog.createDialog(context);
		dialog.setMessage("用户登录");
		dialog.show();
		// When the partner id from PlatformConfig equals "250", the request is sent without extra
		// parameters. Otherwise partner_out is added to it.
		String AK_PARTNERID = PlatformConfig.getInstance().getData("AK_PARTNERID", "");
		if("250".equals(AK_PARTNERID)){
			dkmHttp.SdkUserLogin(userName, password, new dkmHttp.HttpCallback() {
				@Override
				public void onSuccess(JSONObject response) {
					retryCount = 0;
					parseSuccessLogin(context, response, userName, password, false);
				}
				@Override
				public void onFail(JSONObject response) {
					if(response != null){
						int code = response.optInt("code");
						int state = response.optInt("state");
						// A retry returns at once, so the code and message of this response are
						// not shown to the user.
						if(state == -2 && retryCount++ < 3){
							login(context, userName, password);
							return;
						}
						retryCount = 0;
						JSONObject data = response.optJSONObject("data");
						// Stays 0 when the response has no data object or no limit field, so code
						// 103 then opens the reset-password dialog and does not show a toast.
						int limit = 0;
						if(data != null){
							limit = data.optInt("limit");
						}
						String message =response.optString("message","");
						// Code 103 shows a toast if limit > 0 and the dialog otherwise. Code 278
						// always shows the dialog. Any other code shows the server message, but
						// only when it is non-empty.
						switch (code) {
							case 103:
								AKLogUtil.d("limitArray = "+limit);
								if(limit > 0){
									ToastUtil.showToast(context, message);
								}else{
									// The positive callback only closes the dialog. The negative
									// callback opens the forgot-password menu and then closes it.
									// Both do nothing if the dialog is no longer showing.
									TipsDialog tipsDialog = new TipsDialog(
											context, "", 
											ResourcesUtil.getStringFormResouse(context, "dkm_reset_pwd_error_tips"), 
											ResourcesUtil.getStringFormResouse(context, "dkm_cancel"), 
											ResourcesUtil.getStringFormResouse(context, "dkm_reset_pwd"),
											new TipsDialog.OnDialogOperateListener() {
												@Override
												public void onPositiveButtonClick(Dialog dialog) {
													if (dialog != null && dialog.isShowing()) {
														dialog.dismiss();
													}
												}
												@Override
												public void onNegativeButtonClick(Dialog dialog) {
													if (dialog != null && dialog.isShowing()) {
														DkmDialogManager.show(context, DkmDialogManager.MenuForgetpwd);
														dialog.dismiss();
													}
												}
											});
									tipsDialog.show();
								}

								break;
							case 278:
								TipsDialog tipsDialog = new TipsDialog(
										context, "", 
										ResourcesUtil.getStringFormResouse(context, "dkm_reset_pwd_error_tips"), 
										ResourcesUtil.getStringFormResouse(context, "dkm_cancel"), 
										ResourcesUtil.getStringFormResouse(context, "dkm_reset_pwd"),
										new TipsDialog.OnDialogOperateListener() {
											@Override
											public void onPositiveButtonClick(Dialog dialog) {
												if (dialog != null && dialog.isShowing()) {
													dialog.dismiss();
												}
											}
											@Override
											public void onNegativeButtonClick(Dialog dialog) {
												if (dialog != null && dialog.isShowing()) {
													DkmDialogManager.show(context, DkmDialogManager.MenuForgetpwd);
													dialog.dismiss();
												}
											}
										});
								tipsDialog.show();
								break;
							default:
								if(!StringUtil.isEmpty(message)){
									ToastUtil.showToast(context, message);
								}
								break;
						}
					}
				}
				@Override
				public void onMessage(String info) {

				}
				@Override
				public void onComplete() {
					// The dialog is closed here and not in onSuccess or onFail, so it is closed
					// whatever the result.
					if (dialog != null && dialog.isShowing()) {
						dialog.dismiss();
					}
				}
			});
		}else{
			// A TreeMap keeps the extra request parameters sorted by key.
			final SortedMap<String, String> loginParam = new TreeMap<String, String>();
			// Read from the private "data" preferences through the AkSDK activity, not the context
			// passed in. If nothing is stored, "0" is sent.
			String localPartner_out = SharePreferencesHelper.getInstance().getCommonPreferences(AkSDK.getInstance().getActivity(), Context.MODE_PRIVATE, "data", "partner_out", "0");
			loginParam.put("partner_out", localPartner_out);
			// Success, retry and error handling in this branch match the partner "250" branch
			// above; only the extra parameter differs.
			dkmHttp.SdkUserLogin(loginParam, userName, password, new dkmHttp.HttpCallback() {
				@Override
				public void onSuccess(JSONObject response) {
					retryCount = 0;
					parseSuccessLogin(context, response, userName, password, false);
				}
				@Override
				public void onFail(JSONObject response) {
					if(response != null){
						int code = response.optInt("code");
						int state = response.optInt("state");
						// The retry calls login, which checks the partner id again before choosing
						// the request.
						if(state == -2 && retryCount++ < 3){
							login(context, userName, password);
							return;
						}
						retryCount = 0;
						JSONObject data = response.optJSONObject("data");
						int limit = 0;
						if(data != null){
							limit = data.optInt("limit");
						}
						String message =response.optString("message","");
						switch (code) {
							case 103:
								AKLogUtil.d("limitArray = "+limit);
								if(limit > 0){
									ToastUtil.showToast(context, message);
								}else{
									TipsDialog tipsDialog = new TipsDialog(
											context, "", 
											ResourcesUtil.getStringFormResouse(context, "dkm_reset_pwd_error_tips"), 
											ResourcesUtil.getStringFormResouse(context, "dkm_cancel"), 
											ResourcesUtil.getStringFormResouse(context, "dkm_reset_pwd"),
											new TipsDialog.OnDialogOperateListener() {
												@Override
												public void onPositiveButtonClick(Dialog dialog) {
													if (dialog != null && dialog.isShowing()) {
														dialog.dismiss();
													}
												}
												@Override
												public void onNegativeButtonClick(Dialog dialog) {
													if (dialog != null && dialog.isShowing()) {
														DkmDialogManager.show(context, DkmDialogManager.MenuForgetpwd);
														dialog.dismiss();
													}
												}
											});
									tipsDialog.show();
								}
								break;
							case 278:
								TipsDialog tipsDialog = new TipsDialog(
										context, "", 
										ResourcesUtil.getStringFormResouse(context, "dkm_reset_pwd_error_tips"), 
										ResourcesUtil.getStringFormResouse(context, "dkm_cancel"), 
										ResourcesUtil.getStringFormResouse(context, "dkm_reset_pwd"),
										new TipsDialog.OnDialogOperateListener() {
											@Override
											public void onPositiveButtonClick(Dialog dialog) {
												if (dialog != null && dialog.isShowing()) {
													dialog.dismiss();
												}
											}
											@Override
											public void onNegativeButtonClick(Dialog dialog) {
												if (dialog != null && dialog.isShowing()) {
													DkmDialogManager.show(context, DkmDialogManager.MenuForgetpwd);
													dialog.dismiss();
												}
											}
										});
								tipsDialog.show();
								break;
							default:
								if(!StringUtil.isEmpty(message)){
									ToastUtil.showToast(context, message);
								}
								break;
						}
					}
				}
				@Override
				public void onMessage(String info) {

				}
				@Override
				public void onComplete() {
					if (dialog != null && dialog.isShowing()) {
						dialog.dismiss();
					}
				}
			});
		}
	}

	/**
	 * 登录
	 */
	@SuppressLint("DefaultLocale")
	public static void SdkTokenlogin(final Activity context, final String user_id, String sdkToken) {
		// Token login for a known user id. It shows the same progress dialog as password login,
		// but its failure handling sends the user back to the login menu.
		AKStatistics.getInstance().onLoginBtn("");
		final ProgressDialog dialog = ProgressDialog.createDialog(context);
		dialog.setMessage("用户登录");
		dialog.show();
		dkmHttp.SdkUserTokenLogin(user_id, sdkToken, new dkmHttp.HttpCallback() {
			@Override
			public void onSuccess(JSONObject response) {
				retryCount = 0;
				// The username comes from the response, not from the caller. The returned
				// sdk_token is what saveTokenSuccessLoginInfo caches for this account.
				String username = response.optString("username");
				String sdk_token =response.optString("sdk_token");
				saveTokenSuccessLoginInfo(context, response, username, sdk_token, false);
			}
			@Override
			public void onFail(JSONObject response) {
				if(response != null){
					int state = response.optInt("state");
					if(state == -2 && retryCount++ < 3){
						// The retry sends the same user id and token that this call received.
						SdkTokenlogin(context, user_id, sdkToken);
						return;
					}
				}
				// Any failure that is not retried, including a null response, closes the open SDK
				// dialogs and shows the login menu again.
				retryCount = 0;
				DkmDialogManager.onDestory();
				DkmDialogManager.show(context, DkmDialogManager.MenuLogin);
			}

			@Override
			public void onMessage(String info) {
				ToastUtil.showToast(context, info);
			}
			@Override
			public void onComplete() {
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
			}
		});
	}


	/**
	 * 游客登陆
	 */
	@SuppressLint("DefaultLocale")
	public static void SdkGuestlogin(final Activity context) {
		// Guest login sends no credentials. The server returns the username and token, and they
		// are saved the same way as for token login.
		AKStatistics.getInstance().onLoginBtn("");
		final ProgressDialog dialog = ProgressDialog.createDialog(context);
		dialog.setMessage("游客登录");
		dialog.show();
		dkmHttp.SdkGuestLogin(new dkmHttp.HttpCallback() {
			@Override
			public void onSuccess(JSONObject response) {
				retryCount = 0;
				String username = response.optString("username");
				String sdk_token =response.optString("sdk_token");
				saveTokenSuccessLoginInfo(context, response, username, sdk_token, false);
				// Sets the shared register-success flag only after the login data has been saved.
				DkmBuriedPointConstant.DKM_REGISTER_SUCCESS = true;
				AKLogUtil.d("DKM_REGISTER_SUCCESS");
			}
			@Override
			public void onFail(JSONObject response) {
				if(response != null){
					int state = response.optInt("state");
					if(state == -2 && retryCount++ < 3){
						SdkGuestlogin(context);
						return;
					}
				}
				// A guest login that is not retried only clears the counter. It shows no message,
				// and the progress dialog closes in onComplete.
				retryCount = 0;
			}

			@Override
			public void onMessage(String info) {
				ToastUtil.showToast(context, info);
			}
			@Override
			public void onComplete() {
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
			}
		});
	}



	/**
	 * 
	 *@Description 设置是否第一次注册
	 *@param firstreg
	 *@return void 
	 */
	public static void setFirstRegister(boolean firstreg) {
		// Stored as the strings "YES"/"NO" under "firstReg" in the private "data" preferences.
		if (firstreg) {
			SharePreferencesHelper.getInstance().setCommonPreferences(x.app(), Context.MODE_PRIVATE, "data", "firstReg", "YES");
		} else {
			SharePreferencesHelper.getInstance().setCommonPreferences(x.app(), Context.MODE_PRIVATE, "data", "firstReg", "NO");
		}
	}
	/**
	 * 
	 *@Description 获得是否第一次注册
	 *@return boolean 
	 */
	public static boolean getFirstRegister( ) {
		// A missing value reads as "YES", so this returns true until a successful login calls
		// setFirstRegister(false).
		final String status = SharePreferencesHelper.getInstance().getCommonPreferences(x.app(), Context.MODE_PRIVATE, "data", "firstReg", "YES");
		if (status.equals("YES")) {
			return true;
		} else {
			return false;
		}
	}
	/**
	 * 
	 *@Description 用户登录解析
	 *@param userObj
	 *@return void 
	 */
	public static void parseSuccessLogin(final Context context,final JSONObject userObj, String username, String password, boolean isMobile) {
		// With no login callback registered, the method only shows a toast: nothing is parsed,
		// stored or reported.
		DkmCallBack<DkmLoginResult> callBack = DKMConfigManager.getLoginCallback();
		if (callBack == null){
			ToastUtil.showToast(context, "请设置登陆监听！");
		}else {
			try {
				DkmUserInfo userInfo = new DkmUserInfo();
				//解析用户信息
				userInfo.setUserId(userObj.optString("user_id"));

				String token = userObj.optString("token");
				String sdk_token =userObj.optString("sdk_token");
				// id_check defaults to "0" when the response lacks it. The global flag is true
				// only for exactly "1".
				String idno_check = "0";
				if(userObj.has("id_check")){
					idno_check = userObj.optString("id_check");
				}
				DKMConfigManager.idno_check = idno_check.equals("1");
				userInfo.setUserName(username);
				userInfo.setSpecialUser(userObj.optString("specialUser"));
				userInfo.setUserStatus(userObj.optInt("userStatus"));
				userInfo.setNickName(userObj.optString("nick_name"));
				userInfo.setChannelId(userObj.optString("channelId"));
				userInfo.setGameId(userObj.optString("gameId"));
				userInfo.setPassword(password);
				userInfo.setToken(token);
				userInfo.setSdkToken(sdk_token);
				userInfo.setMobile(isMobile);
				// A missing or non-numeric user_type makes parseInt throw. bind_phone has already
				// been set, but the user type and id check stay at the DkmUserInfo defaults, and
				// the login still goes on.
				try {
					userInfo.setBindPhone(userObj.optInt("bind_phone"));
					userInfo.setUserType(Integer.parseInt(userObj.optString("user_type")));
					userInfo.setIdCheck(Integer.parseInt(idno_check));
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Keeps the raw user_type string, even an empty one, so that other code can read
				// it later from preferences.
				SharePreferencesHelper.getInstance().setCommonPreferences(x.app(), Context.MODE_PRIVATE, "data", "user_type", userObj.optString("user_type"));
				setLoginUserInfo(userInfo);

				//构建帮助类需要的数据
				String iTime = System.currentTimeMillis()+"";
				UserData userData = new UserData(userInfo.getUserId(), username, username, password,token,sdk_token, iTime, true);
				// Prefers the list already held by DKMPlatform. Only when that is null does it
				// load the list from AppUtil's stored data.
				ArrayList<UserData> userDatas = DKMPlatform.getInstance().getmAllUsers();
				if(userDatas==null){
					userDatas = AppUtil.getAllUserData(context);
				}

				// Matches accounts by uid. A matching entry only gets the new password if its own
				// password is empty. A new account is appended, and the list is written back to
				// the platform.
				boolean hasSameData = false;
				for(int i=0; i<userDatas.size(); i++){
					if(userData.getUid().equals(userDatas.get(i).getUid())){
						hasSameData = true;
						if(StringUtil.isEmpty(userDatas.get(i).getPassword())){
							userDatas.get(i).setPassword(userData.getPassword());
						}
					}
				}
				if(!hasSameData){
					userDatas.add(userData);
					DKMPlatform.getInstance().setmAllUsers(userDatas);
				}
				DKMPlatform.getInstance().setUserData(userData);

				String nickName = userInfo.getNickName();
				// optString returns "" for a missing nick_name, so the welcome toast and cache
				// then use the login username.
				if (nickName.equals("")) {
					nickName = username;
				} 

				// sUid, sAccount and sNewUid all get the same user id.
				AkSDKConfig.sUid =  userInfo.getUserId();
				AkSDKConfig.sAccount = userInfo.getUserId();
				AkSDKConfig.sNewUid =  userInfo.getUserId();
				AkSDKConfig.sToken = userInfo.getToken();
				AkSDKConfig.sUserName =  userInfo.getUserName();


				// User types 3 and 4 are cached through saveThirdLoginUser with their tokens.
				// Every other type saves username and password, writes the UserData to file and
				// clears the third-party login flag.
				switch (userInfo.getUserType()) {
				case 3:
				case 4:
					UserDateCacheUtil.saveThirdLoginUser(userInfo.getUserType(), userInfo.getUserId(), userInfo.getUserName(), userInfo.getToken(),userInfo.getSdkToken(), nickName);
					break;
				default:
					UserDateCacheUtil.saveLoginUser(context, username, password,false);
					AppUtil.saveDatatoFile(userData);
					UserDateCacheUtil.setThirdLoginType(false);
					break;
				}
				welcomeToast.Show(context, nickName);
				DkmDialogManager.onDestory();
				// While DkmDialogManager.birdForPay is true, the login is stored but the game's
				// callback is not told.
				if(!DkmDialogManager.birdForPay){
					callBack.onCallback(new DkmLoginResult(0, "登录成功", userInfo));
				}
				UserDateCacheUtil.setCanAutoLogin(true);

				// The floating view is attached to the AkSDK activity, not to the context passed
				// in.
				FloatManager.getInstance().showFloat(AkSDK.getInstance().getActivity());
				setFirstRegister(false);
				AKStatistics.getInstance().setLoginSuccessBusiness(userObj.optString("user_id"));

				// When open_id_check is "1", the auth menu opens and the phone-binding check is
				// skipped. Otherwise an account with bind_phone 0 gets the bind tip. The tip is
				// shown unless init data exists and sets open_user_login_bind to 0; the setting
				// defaults to 1.
				String open_id_check = "0";
				if(userObj.has("open_id_check")){
					open_id_check = userObj.optString("open_id_check");
				}
				if(open_id_check.equals("1")){
					DkmDialogManager.show(AkSDK.getInstance().getActivity(), DkmDialogManager.MenuAuth);
				}else{
					if(userInfo.getBindPhone()==0){
						JSONObject jsonObject = AkSDKConfig.AK_INITDATA;
						if(jsonObject!=null){
							int open_user_login_bind = jsonObject.optInt("open_user_login_bind",1);
							if(open_user_login_bind!=0){
								DkmCommonModel.getBindtip(context, userInfo.getUserName(),userInfo.getUserId(),userInfo.getUserType());
							}
						}else{
							DkmCommonModel.getBindtip(context, userInfo.getUserName(),userInfo.getUserId(),userInfo.getUserType());
						}
					}
				}

			} catch (Exception e) {
				// Because the in-memory user may already be set when an exception is thrown, a -1
				// result can follow a partly applied login.
				e.printStackTrace();
				callBack.onCallback(new DkmLoginResult(-1, e.getMessage(), null));

			}
		}
	}

	/** 
	 *@Description 根据用户id修改密码
	 *@param userId
	 *@param password
	 *@param resetpass
	 *@param callBack
	 *@return void 
	 */
	public static void changePwd(String userId, final String sdk_token, final String username, String password, final String resetpass, final DkmCallBack<DkmBaseResult> callBack) {

		// The try only covers starting the request; exceptions inside the callbacks are not caught
		// here.
		try {
			dkmHttp.SdkEditPwdByOld(userId,sdk_token, password, resetpass, new dkmHttp.HttpCallback() {
				@Override
				public void onSuccess(JSONObject response) {
					// Local credentials change only when the changed account is the one held in
					// DKMPlatform's current UserData. Auto-login is then set to "NO", so the next
					// start does not sign in by itself with the saved values.
					UserData userData = DKMPlatform.getInstance().getUserData();
					if(username.equals(userData.getUserName())){
						userData.setPassword(resetpass);
						AppUtil.saveDatatoFile(userData);
						// The in-memory login user is updated only if its username also matches.
						if(DkmUserModel.getLoginUserInfo().getUserName().equals(username)){
							DkmUserModel.getLoginUserInfo().setPassword(resetpass);
						}
						UserDateCacheUtil.saveLoginUser(AkSDK.getInstance().getActivity(),username, resetpass,false);
						SharePreferencesHelper.getInstance().setCommonPreferences(AkSDK.getInstance().getActivity(), Context.MODE_PRIVATE, "data", "autoLogin", "NO");
						DKMPlatform.getInstance().setUserData(userData);
					}
					if(callBack!=null){
						// Success is reported with code 1 and the server response is not passed
						// on. The toast is shown even when no callback was given.
						callBack.onCallback(new DkmBaseResult(1, "success"));
					}
					ToastUtil.showToast(AkSDK.getInstance().getActivity(), "修改密码成功！");
				}
				@Override
				public void onFail(JSONObject response) {
					if(callBack!=null){
						// A null failure response is reported as an empty message.
						callBack.onCallback(new DkmBaseResult(-1, response == null ? "" : response.optString("message")));
					}
				}
				@Override
				public void onMessage(String info) {
					ToastUtil.showToast(AkSDK.getInstance().getActivity(), info);
				}
				@Override
				public void onComplete() {
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 手机号登录
	 */
	@SuppressLint("DefaultLocale")
	public static void phoneLogin(final Activity context, final String phoneNum, String smsCode) {
		// Phone login has no retry and does not touch retryCount. A failure only logs the
		// response, and the user sees only what onMessage shows.
		AKStatistics.getInstance().onLoginBtn("");
		final ProgressDialog dialog = ProgressDialog.createDialog(context);
		dialog.setMessage("手机登录");
		dialog.show();
		dkmHttp.SdkPhoneLogin(phoneNum,smsCode, new dkmHttp.HttpCallback() {
			@Override
			public void onSuccess(JSONObject response) {
				String username = response.optString("username");
				String sdk_token =response.optString("sdk_token");
				// isMobile is true only on this path.
				saveTokenSuccessLoginInfo(context, response, username,sdk_token, true);
			}
			@Override
			public void onFail(JSONObject response) {
				if(response != null){
					AKLogUtil.d("SdkUserLogin response = "+response);
				}
			}

			@Override
			public void onMessage(String info) {
				ToastUtil.showToast(context, info);
			}
			@Override
			public void onComplete() {
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
			}
		});
	}


	/**
	 * 
	 *@Description 登陆成功
	 *@param context
	 *@param userObj
	 *@param username
	 *@param logintoken
	 *@param isMobile
	 *@return void 
	 */
	public static void saveTokenSuccessLoginInfo(final Context context, JSONObject userObj, String username,String logintoken,  boolean isMobile) {
		// Unlike parseSuccessLogin, the password is not in the response. It is taken from the
		// first account in DKMPlatform's list with the same username, or left empty, and the
		// account list is never extended.
		DkmCallBack<DkmLoginResult> callBack = DKMConfigManager.getLoginCallback();
		if (callBack == null) {
			ToastUtil.showToast(context, "请设置登陆监听！");
		} else {
			try {

				DkmUserInfo userInfo = new DkmUserInfo();
				userInfo.setUserId(userObj.optString("user_id"));

				String token = userObj.optString("token");
				String sdk_token =userObj.optString("sdk_token");
				String idno_check = "0";
				if(userObj.has("id_check")){
					idno_check = userObj.optString("id_check");
				}
				DKMConfigManager.idno_check = idno_check.equals("1");
				userInfo.setUserName(username);
				userInfo.setSpecialUser(userObj.optString("specialUser"));
				userInfo.setUserStatus(userObj.optInt("userStatus"));
				userInfo.setNickName(userObj.optString("nick_name"));
				userInfo.setChannelId(userObj.optString("channelId"));
				userInfo.setGameId(userObj.optString("gameId"));
				ArrayList<UserData> userDatas = DKMPlatform.getInstance().getmAllUsers();
				userInfo.setPassword("");
				String password = "";
				if(userDatas !=null&&userDatas.size()>0){
					for(int i=0;i<userDatas.size();i++){
						if(username.equals(userDatas.get(i).getUserName())){
							password=userDatas.get(i).getPassword();
							userInfo.setPassword(password);
							break;
						}
					}
				}
				userInfo.setToken(token);
				userInfo.setSdkToken(sdk_token);
				userInfo.setMobile(isMobile);
				try {
					userInfo.setBindPhone(userObj.optInt("bind_phone"));
					userInfo.setUserType(Integer.parseInt(userObj.optString("user_type")));
					userInfo.setIdCheck(Integer.parseInt(idno_check));
				} catch (Exception e) {
					e.printStackTrace();
				}
				setLoginUserInfo(userInfo);

				//构建帮助类需要的数据
				String iTime = System.currentTimeMillis()+"";
				// Only the current UserData is replaced. The account list that parseSuccessLogin
				// maintains is left as it is.
				UserData userData = new UserData(userInfo.getUserId(), username, username, password,token,sdk_token, iTime, true);
				DKMPlatform.getInstance().setUserData(userData);

				String nickName = userInfo.getNickName();
				if (nickName.equals("")) {
					nickName = username;
				} 

				AkSDKConfig.sUid =  userInfo.getUserId();
				AkSDKConfig.sAccount = userInfo.getUserId();
				AkSDKConfig.sNewUid =  userInfo.getUserId();
				AkSDKConfig.sToken = userInfo.getToken();
				AkSDKConfig.sUserName =  userInfo.getUserName();

				switch (userInfo.getUserType()) {
				case 3:
				case 4:
					UserDateCacheUtil.saveThirdLoginUser(userInfo.getUserType(), userInfo.getUserId(), userInfo.getUserName(), userInfo.getToken(),userInfo.getSdkToken(), nickName);
					break;
				default:
					// For the default types, the login token is cached in place of a password. A
					// user_type of "5" is not written to file.
					UserDateCacheUtil.saveLoginUser(context, username, logintoken,false);
					UserDateCacheUtil.setThirdLoginType(false);
					try {
						if(!"5".equals(userObj.optString("user_type"))){
							AppUtil.saveDatatoFile(userData);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

					break;
				}
				welcomeToast.Show(context, nickName);
				DkmDialogManager.onDestory();
				// Unlike parseSuccessLogin, this ignores birdForPay and always reports success to
				// the callback.
				callBack.onCallback(new DkmLoginResult(0, "登录成功", userInfo));
				UserDateCacheUtil.setCanAutoLogin(true);
				// Written before the bind check below, which reads user_type back from these
				// preferences and so sees this response's value.
				SharePreferencesHelper.getInstance().setCommonPreferences(x.app(), Context.MODE_PRIVATE, "data", "user_type", userObj.optString("user_type"));
				FloatManager.getInstance().showFloat(AkSDK.getInstance().getActivity());
				setFirstRegister(false);
				AKStatistics.getInstance().setLoginSuccessBusiness(userObj.optString("user_id"));
				String open_id_check = "0";
				if(userObj.has("open_id_check")){
					open_id_check = userObj.optString("open_id_check");
				}
				if(open_id_check.equals("1")){
					DkmDialogManager.show(AkSDK.getInstance().getActivity(), DkmDialogManager.MenuAuth);
				}else if(userInfo.getBindPhone()==0){
					// For user type "5", nothing is shown without init data, and
					// open_guest_login_bind 0 returns at once. Otherwise the binding dialog
					// appears only if "fistlogin" is already stored, so the first such login stays
					// silent and later ones prompt.
					String user_type = SharePreferencesHelper.getInstance().
							getCommonPreferences(x.app(), Context.MODE_PRIVATE, "data", "user_type", "");
					if("5".equals(user_type)){
						JSONObject jsonObject = AkSDKConfig.AK_INITDATA;
						if(jsonObject!=null){
							int open_guest_login_bind = jsonObject.optInt("open_guest_login_bind",1);
							if(open_guest_login_bind==0){
								return;
							}
							final String fistlogin = SharePreferencesHelper.getInstance().getCommonPreferences(x.app(), Context.MODE_PRIVATE, "data", "fistlogin", "");
							if(!StringUtil.isEmpty(fistlogin)){
								TipsDialog dialog = new TipsDialog(context, "提示",ResourcesUtil.getStringFormResouse(
										context, "dkm_fast_login_bind_tips"), ResourcesUtil.getStringFormResouse(
												context, "dkm_cancel"), ResourcesUtil.getStringFormResouse(
														context, "dkm_fast_bind"), new TipsDialog.OnDialogOperateListener() {

															// The positive callback only closes the dialog. The
															// negative callback opens the bind tip for this user
															// and then closes it.
															@Override
															public void onPositiveButtonClick(Dialog dialog) {
																if (dialog != null && dialog.isShowing()) {
																	dialog.dismiss();
																}
															}

															@Override
															public void onNegativeButtonClick(Dialog dialog) {
																if (dialog != null && dialog.isShowing()) {
																	DkmCommonModel.getBindtip(context, userInfo.getUserName(), userInfo.getUserId(),userInfo.getUserType());
																	dialog.dismiss();
																}
															}
														});				
								dialog.show();
							}
							SharePreferencesHelper.getInstance().setCommonPreferences(x.app(), Context.MODE_PRIVATE, "data", "fistlogin", "false");
						}
					}else{
						DkmCommonModel.getBindtip(context, userInfo.getUserName(),userInfo.getUserId(),userInfo.getUserType());
					}
				}
				// Marks that a login has happened on every path except the early return for
				// open_guest_login_bind 0.
				SharePreferencesHelper.getInstance().setCommonPreferences(x.app(), Context.MODE_PRIVATE, "data", "fistlogin", "false");
			} catch (Exception e) {
				e.printStackTrace();
				// Reports -1 with the exception message. The user and cached data set earlier in
				// this method may already be in place.
				callBack.onCallback(new DkmLoginResult(-1, e.getMessage(), null));
			}
		}
	}


}
