/*
 * Singleton entry point that a game calls to initialise the SDK, register the login, pay and
 * account-switch callbacks, and drive login, logout, exit and a few lifecycle hooks. initSDK must
 * run first. It sets up config and statistics, marks initialisation as done, records the host
 * activity's soft-input mode and loads the locally stored users into mAllUsers. login then reads
 * the cached auto-login flag and the user type. From these it either logs in silently with a
 * stored token or opens one of the dialogs held by DkmDialogManager. logout clears the current
 * user, turns off auto-login and sets sdkLogoutFlag, so the next login opens the fast-login
 * dialog. The current user and the user list live on the instance, while the logout flag and the
 * saved soft-input mode are static.
 */
package com.obbenex.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import cc.sylerel.framework.bean.AkRoleParam;
import cc.sylerel.framework.extend.AkCustomerAct;
import cc.sylerel.framework.floatballplugin.menu.MenuBackgroundCls;
import cc.sylerel.framework.plugin.AKStatistics;
import cc.sylerel.framework.util.AKLogUtil;
import cc.sylerel.framework.util.AppUtil;
import cc.sylerel.framework.util.SharePreferencesHelper;
import cc.sylerel.framework.util.ToastUtil;
import cc.sylerel.framework.util.UserData;
import cc.sylerel.framework.util.UserDateCacheUtil;
import cc.sylerel.openapi.AkSDK;

import com.obbenex.sdk.activity.DkmDialogManager;
import com.obbenex.sdk.exception.DkmException;
import com.obbenex.sdk.listener.DkmCallBack;
import com.obbenex.sdk.model.DkmBuriedPointConstant;
import com.obbenex.sdk.model.DkmUserModel;
import com.obbenex.sdk.result.DkmBaseResult;
import com.obbenex.sdk.util.sdkStatistics;
import com.obbenex.sdk.view.floatview.FloatManager;
import com.obbenex.sdk.view.loginloadingToast;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class DKMPlatform {
	private static final String TAG = "DKMPlatform";
	/**
	 * Created lazily by getInstance; the constructor is public and does not store itself here, so
	 * an object made with new is separate from this shared one.
	 */
	private static DKMPlatform sPlatform = null;
	private static Object mObj = new Object();
	private static byte[] lock = new byte[]{};

	public static final int ENVIROMENT_DEVELOPMENT = 0;		//开发环境
	public static final int ENVIROMENT_TEST = 1;			//测试环境
	public static final int ENVIROMENT_RELEASE = 2;			//发布环境

	/**
	 * Cleared by logout; DkmAccountSaftbind reads the user name from here when it was not given
	 * one.
	 */
	private UserData mUserData;//当前登录用户的数据
	/**
	 * Filled by initSDK, or by the auto-login branch of login if still null; while it is null, the
	 * manual branch always opens the login-type selection dialog.
	 */
	private ArrayList<UserData> mAllUsers; // 所有本地的用户

    // 注销标记，登录时用来选择弹出的界面，默认false
    public static boolean sdkLogoutFlag = false;
    // softInputMode 设为中间变量，用于存储默认状态
    public static int softInputMode = -999999;

	public DKMPlatform() {}



	public ArrayList<UserData> getmAllUsers() {
		return mAllUsers;
	}

	public void setmAllUsers(ArrayList<UserData> mAllUsers) {
		this.mAllUsers = mAllUsers;
	}

	/**
	 * Checks for null once without locking and again inside the lock, so only the first callers
	 * contend and getInstance creates a single instance.
	 */
	public static DKMPlatform getInstance() {
		if (sPlatform == null) {
            synchronized (lock) {
                if (sPlatform == null) {
                    sPlatform = new DKMPlatform();
                }
            }

        }
		return sPlatform;
	}

	/**
	 * 初始化SDK
	 * 
	 * @param context
	 * 	acitivity
	 * @param gameId
	 * 	游戏id 
	 * @param SecrectKey
	 * 	密钥
	 * @param partnerId
	 * 	合作商id
	 * @param tdAppId
	 *  talkingData
	 * @param AdCode
	 *  adcode
	 * @param gamepkg
	 * 	包名
	 * @param isDebug
	 * 	是否测试环境
     * @throws DkmException
     */
	public void initSDK(Activity context, String gameId, String SecrectKey,
						String partnerId, String tdAppId, String AdCode, String gamepkg, boolean isDebug) throws DkmException {
        // Config is set up before the success flags are raised; logout reads that state through
        // DKMConfigManager.isSDKInit.
        DKMConfigManager.initConfig();
        sdkStatistics.initWithKeyAndChannelId(context,"");

        DKMConfigManager.setSDKInitSuccess(true);
        DkmBuriedPointConstant.DKM_INIT_SUCCESS = true;

        // Captures the soft-input mode of the activity held by AkSDK, not of the context argument,
        // so login can put it back later.
        softInputMode = AkSDK.getInstance().getActivity().getWindow().getAttributes().softInputMode;

        mAllUsers = AppUtil.getAllUserData(context);
	}
	
	/**
	 * 设置切换账号回调
	 * 
	 * @param callback
	 * 
     */
	public void setChangeAccountCallback(DkmCallBack callback) {
        DKMConfigManager.setChangeAccountCallback(callback);
	}
	
	/**
	 * 设置支付回调
	 * 
	 * @param callback
	 * 
     */
	public void setPayCallback(DkmCallBack callback) {
        DKMConfigManager.setPayCallback(callback);
	}
	
	/**
	 * 设置登陆回调
	 * 
	 * @param callback
	 * 
     */
	public void setLoginCallback(DkmCallBack callback) {
        DKMConfigManager.setLoginCallback(callback);
	}

	/**
	 * 登录
	 */
	public void login(final Context context) {
        // 首先判断是否锁了软键盘
        if (softInputMode != -999999) {
            AkSDK.getInstance().getActivity().getWindow().setSoftInputMode(softInputMode);
        }

        AKStatistics.getInstance().onLoginInter("");// 登陆入口
        //根据是否有自动登录选项判断
        // login type
        final boolean autoLogin = UserDateCacheUtil.getCanAutoLogin();
        // With auto-login on, a dialog opens only when no stored account matches the last user
        // name; otherwise the login proceeds silently behind a loading toast.
        if (autoLogin) {
            // Third-party auto-login reads user_id, the "sdkToekn" key and nickName from a
            // separate preferences store; id and token must both be non-empty, otherwise only an
            // error toast appears and no dialog opens.
            if(UserDateCacheUtil.isThirdLogin()){
                //第三方自动登录操作
                SharedPreferences sharedPreferences = UserDateCacheUtil.getThirdLoginUser();
                final String user_id = sharedPreferences.getString("user_id","");
                final String sdkToken = sharedPreferences.getString("sdkToekn","");
                final String nickName = sharedPreferences.getString("nickName","");
                if(!user_id.equals("")&&!sdkToken.equals("")){
                    // The token login runs only after the loading toast calls back, and it casts
                    // context to Activity, so callers must pass an Activity here.
                    loginloadingToast.Show(context, nickName, new DkmCallBack<DkmBaseResult>() {
                        @Override
                        public void onCallback(DkmBaseResult result) {
                            DkmUserModel.SdkTokenlogin((Activity) context, user_id, sdkToken);
                        }
                    });
                }else{
                    ToastUtil.showToast(context, "第三方登陆异常!");
                }
            }else {
                final String lastLoginUserName = UserDateCacheUtil.getLastLoginUser(context);

                // Loads the list if login runs before initSDK has filled it, because the callback
                // below iterates it.
                if (mAllUsers == null) {
                    mAllUsers = AppUtil.getAllUserData(context);
                }

                AKLogUtil.d("lastLoginUserName = " + lastLoginUserName);

                String userType = SharePreferencesHelper.getInstance().getCommonPreferences(context,Context.MODE_PRIVATE,"data","user_type","");

                // User type "5" is handled as a guest and logs straight in as a guest, with no
                // loading toast and no stored credentials.
                if ("5".equals(userType)) {
                    // 游客登陆
                    DkmUserModel.SdkGuestlogin((Activity) context);
                } else {
                    loginloadingToast.Show(context, lastLoginUserName, new DkmCallBack<DkmBaseResult>() {
                        @Override
                        public void onCallback(DkmBaseResult result) {
                            // Logs in with the first stored user whose name equals the last
                            // logged-in name. For example, with users "a" and "b" and last name
                            // "b", b's uid and token are used and the method returns; with no
                            // match it falls through to the login dialog.
                            ArrayList<UserData> filterUser = getFilterUserData();
                            String mUid;
                            String sdktokenByUsername;

                            for (int i = 0; i < filterUser.size(); i++) {
                                if (lastLoginUserName.equals(filterUser.get(i).getUserName())) {
                                    mUid = filterUser.get(i).getUid();
                                    sdktokenByUsername = filterUser.get(i).getSdkToken();
                                    //sdk自动登陆
                                    DkmUserModel.SdkTokenlogin((Activity) context, mUid, sdktokenByUsername);
                                    AKLogUtil.d(lastLoginUserName);
                                    AKLogUtil.d(sdktokenByUsername);
                                    return;
                                }
                            }
                            // 本地没有该账号时弹出登录框
                            DkmDialogManager.show(context, DkmDialogManager.MenuLogin);
                        }
                    });
                }
            }
        } else {
            String userType = SharePreferencesHelper.getInstance().getCommonPreferences(context,Context.MODE_PRIVATE,"data","user_type","");

            // 根据本地保存的用户数据、注销标记和登陆类型选择弹出的界面
            if (mAllUsers != null) {
                if (mAllUsers.size() == 0) {
                    DkmDialogManager.show(context, DkmDialogManager.MenuLoginTypeSelect);
                } else if (sdkLogoutFlag) {
                    DkmDialogManager.show(context, DkmDialogManager.MenuFastLogin);
                } else {
                    // 根据登陆类型显示 Dialog
                    switch (userType) {
                        case "5":
                            DkmDialogManager.show(context, DkmDialogManager.MenuLoginTypeSelect);
                            break;
                        case "1":
                            DkmDialogManager.show(context, DkmDialogManager.MenuLogin);
                            break;
                        case "2":
                            DkmDialogManager.show(context, DkmDialogManager.MenuMobileLogin);
                            break;
                        default:
                            DkmDialogManager.show(context, DkmDialogManager.MenuLoginTypeSelect);
                            break;
                    }
                }
            } else {
                DkmDialogManager.show(context, DkmDialogManager.MenuLoginTypeSelect);
            }
        }
    }

	//获取当前设备上面所有的UserData
	private ArrayList<UserData> getFilterUserData() {
		ArrayList<UserData> filterUser = new ArrayList<UserData>();
		for (UserData user : mAllUsers) {
			filterUser.add(user);
		}
		return filterUser;
	}

	/**
	 * Ticks every 500 ms after a 500 ms delay. The counter starts at 1, reaches 0 on the first
	 * tick and -1 on the second, and only then is the timer cancelled and the login dialog shown
	 * on the UI thread, about one second after the call.
	 */
	private void loginTask(final Activity context){

		final Timer timer = new Timer();
        TimerTask task =new TimerTask() {
            int timeValue = 1;

            @Override
            public void run() {
                timeValue--;
                context.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        if(timeValue < 0){
                            timer.cancel();
                            DkmDialogManager.show(context, DkmDialogManager.MenuLogin);
                        }
                    }
                });

            }
        };
        timer.schedule(task, 500,500);
	}
	
	/**
	 * 登出
	 * 
	 * @param context
	 * 		上下文
	 * @param logoutCallBack
	 * 		登出结果回调
	 * 
     */
	public void logout(Context context, DkmCallBack<DkmBaseResult> logoutCallBack) {
        // Reports -1 only when the SDK is not initialised and a callback exists; in every other
        // case the logout steps below run.
        if (!DKMConfigManager.isSDKInit() && logoutCallBack != null) {
            logoutCallBack.onCallback(new DkmBaseResult(-1, "未初始化"));
        } else {
            // dessmiss float
            FloatManager.getInstance().closeFloat();

            // Clears the user in both DkmUserModel and this instance and turns off auto-login, so
            // the next login call takes the manual dialog path.
            DkmUserModel.setLoginUserInfo(null);
            getInstance().setUserData(null);
            UserDateCacheUtil.setCanAutoLogin(false);

            if (logoutCallBack != null) {
                logoutCallBack.onCallback(new DkmBaseResult(0,"注销成功"));
            }
            // 注销flag设为true，下次登录时据此选择弹出的界面
            sdkLogoutFlag = true;
        }
	}
	
	/**
	 * 退出游戏
	 * 
	 * @param context
	 * 		上下文
	 * 
     */
	public void exitGame(Context context) {
        // 清空登录信息
        DkmUserModel.setLoginUserInfo(null);
        // 统计
        sdkStatistics.exitSdk();
	}

	//创建桌面快捷方式
	public void createShortcut(Context context) {

		// 应用的名字取自 <Application> 节点
		ApplicationInfo appInfo = context.getApplicationInfo();
		PackageManager packageManager = context.getPackageManager();
		// The shortcut name comes from the application label, its target from the package's launch
		// intent and its icon from appInfo.icon.
		String appName = (String) packageManager.getApplicationLabel(appInfo);

		//instantiate shortcut
		Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");

		// 1.shortcut name
		String shortcutName = appName; // String title
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, shortcutName);

		// 2.duplicate
		shortcut.putExtra("duplicate", false); // avoid duplicate shortcut


		// 3.start intent
		Intent shortcutIntent =
				packageManager.getLaunchIntentForPackage(context.getPackageName());//show main activity

		shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);


		// 4. ICON
		Intent.ShortcutIconResource iconRes = Intent.ShortcutIconResource.fromContext(
				context,
				appInfo.icon);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconRes);

		// send broadcast - target is launcher
		context.sendBroadcast(shortcut);
	}

    public UserData getUserData() {
        return mUserData;
    }

    public void setUserData(UserData mUserData) {
        this.mUserData = mUserData;
    }
    public void openCustomerserviceCenter(Activity context){

        // Opens the customer-service screen as a new activity on top of the given one.
        Intent intent = new Intent(context, AkCustomerAct.class);
        context.startActivity(intent);
    }

    public void sendPlayInfo(AkRoleParam param, String type) {

    }


    public void onStop() {


    }
    public void onResume() {


    }
    public void onPause() {


    }
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The host activity must call this from its own onActivityResult, so that the
        // floating-ball menu background receives the results.
        MenuBackgroundCls.getInstance().onActivityResult(requestCode, resultCode, data);
    }


    // 创建角色 成功
    public void dkmcreateRole(AkRoleParam param) {
        // Only sets a static flag and writes a log line; the role parameter is not read.
        DkmBuriedPointConstant.DKM_CREATE_ROLE_SUCCESS = true;
        AKLogUtil.d("DKM_CREATE_ROLE_SUCCESS");
    }

    // 进入游戏
    public void dkmenterGame(AkRoleParam param) {
        // As with role creation, only a static flag and a log line record the event; the parameter
        // is unused.
        DkmBuriedPointConstant.DKM_ENTER_GAME_SUCCESS = true;
        AKLogUtil.d("DKM_ENTER_GAME_SUCCESS");
    }

    // 玩家升级
    public void dkmroleUpLevel(AkRoleParam param) {

    }
}
