/*
 * Shows the account-and-password login dialog as one shared instance that is built through
 * getInstance and shown again until DestoryInstance clears it. Building the dialog loads the saved
 * users, finds the views, applies optional branding, wires the listeners and pre-fills the fields
 * from the first saved user. The saved-user list (mAllUsers) feeds both the pre-fill and a
 * drop-down of saved accounts that is built lazily on the first tap of the arrow icon. Login input
 * is checked locally and then passed to DkmUserModel.login, while the register, forgot-password
 * and other-login links each open another dialog through DkmDialogManager and then dismiss this
 * one.
 */
package com.obbenex.sdk.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cc.sylerel.framework.floatballplugin.old.Utils;
import cc.sylerel.framework.util.AKLogUtil;
import cc.sylerel.framework.util.AppInfo;
import cc.sylerel.framework.util.AppUtil;
import cc.sylerel.framework.util.PlatformConfig;
import cc.sylerel.framework.util.ResourcesUtil;
import cc.sylerel.framework.util.SharePreferencesHelper;
import cc.sylerel.framework.util.StringUtil;
import cc.sylerel.framework.util.ToastUtil;
import cc.sylerel.framework.util.UserData;
import cc.sylerel.framework.util.UserDateCacheUtil;
import cc.sylerel.framework.utils.x;
import cc.sylerel.openapi.AkSDK;

import com.obbenex.sdk.DKMPlatform;
import com.obbenex.sdk.adapter.LoginAdapter;
import com.obbenex.sdk.model.DkmUserModel;

import java.util.ArrayList;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressLint("NewApi")
public class DkmLoginActivity extends DkmBaseDialogAct {

	private EditText mAccountEditText;
	private EditText mPasswordEditText;
	private TextView mForgetPwdText;
	private TextView mRegistText;
	private Button mLoginButton;
	private TextView tv_otherlogintip;
	/**
	 * Also throttles rebuilding the account drop-down in the iv_more listener; the log text there
	 * prints mTimeOut / 1000, which is 2 for the default.
	 */
	private long mTimeOut = 2 * 1000;// 两秒内不可重复点击
	private long mMoretime = 0;
	public static final int REGISTER_REQUEST_CODE = 51;

	/**
	 * Single shared instance; only DestoryInstance sets it back to null, so DismissInstance keeps
	 * the same dialog and its typed text for the next show.
	 */
	private static DkmLoginActivity sDialog = null;
	private PopupWindow popView;
	private LoginAdapter dropDownAdapter;
	/**
	 * Saved users, taken from DKMPlatform or else read through AppUtil; they drive both the
	 * pre-fill and the drop-down.
	 */
	private ArrayList<UserData> mAllUsers;
	private ImageView iv_more, iv_account_delete, iv_password_delete,iv_logo;
	private LinearLayout m_ll_userName, m_ll_userPwd;
	/**
	 * Time of the last drop-down build attempt, compared against mTimeOut so taps less than two
	 * seconds apart do not build it again.
	 */
	private long mLastivmoreTime = 0; 

	public DkmLoginActivity(Context context) {
		super(context);
	}

	public DkmLoginActivity(Context context, int theme) {
		super(context, theme);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(ResourcesUtil.getLayoutId(mContext,
				"dkmnew_login"));
		initView();

	}

	/**
	 * Double-checked creation: a null context with no instance yet returns null instead of
	 * building one.
	 */
	public static DkmLoginActivity getInstance(Context context) {
		if (null == sDialog) {
			if (context != null) {
				synchronized (DkmBaseDialog.class) {
					if (null == sDialog) {
						sDialog = new DkmLoginActivity(context);
					}
				}
			}
		}
		return sDialog;
	}

	/**
	 * 关闭，可以重新加载show
	 */
	public static void DismissInstance() {
		if (sDialog != null) {
			sDialog.dismiss();
		}
	}

	/**
	 * 销毁
	 */
	public static void DestoryInstance() {
		// Unlike DismissInstance, this drops the reference, so the next getInstance builds a fresh
		// dialog and onCreate runs again.
		if (sDialog != null) {
			sDialog.dismiss();
			sDialog = null;
		}
	}

	@Override
	public void dismiss() {
		super.dismiss();
	}

	private void initView() {
		// The list may come from the platform cache; when that is null, the users are loaded from
		// the app's stored data instead.
		mAllUsers = DKMPlatform.getInstance().getmAllUsers();
		if (mAllUsers == null) {
			mAllUsers = AppUtil.getAllUserData(mContext);
		}
		m_ll_userName = findViewById(ResourcesUtil
				.getViewID(mContext, "dkm_login_ll_username"));
		m_ll_userPwd = findViewById(ResourcesUtil.getViewID(
				mContext, "dkm_login_ll_password"));
		mAccountEditText = findViewById(ResourcesUtil.getViewID(
				mContext, "et_username"));
		mAccountEditText.setCursorVisible(false);
		mPasswordEditText = findViewById(ResourcesUtil.getViewID(
				mContext, "et_pwd"));
		mForgetPwdText = findViewById(ResourcesUtil.getViewID(
				mContext, "tv_forgetpwd"));
		mRegistText = findViewById(ResourcesUtil.getViewID(
				mContext, "tv_register"));
		mLoginButton = findViewById(ResourcesUtil.getViewID(
				mContext, "btn_login"));
		iv_logo = findViewById(ResourcesUtil.getViewID(mContext, "iv_logo"));
		tv_otherlogintip = findViewById(ResourcesUtil.getViewID(mContext, "tv_otherlogintip"));
		
		String type = PlatformConfig.getInstance().getData("AK_NOMARKED", "");
		// Only the "jimi" value changes anything; empty, "0" and any other value leave the
		// layout's default logo and colours.
		if (iv_logo != null) {
			switch (type) {
			case "":
			case "0":
				break;
			case "jimi":
				String ori = PlatformConfig.getInstance().getData("orientation", "0");
				// Orientation "0" selects the landscape logo, and any other value selects the
				// portrait one.
				if (ori.equals("0")) {
					int resId = ResourcesUtil.getDrawableId(AkSDK.getInstance().getActivity(), "dkm_jimi_land");
					iv_logo.setImageResource(resId);
				}else {
					int resId = ResourcesUtil.getDrawableId(AkSDK.getInstance().getActivity(), "dkm_jimi");
					iv_logo.setImageResource(resId);
				}
				mForgetPwdText.setTextColor(Color.parseColor("#ff4200"));
				mRegistText.setTextColor(Color.parseColor("#ff4200"));
				mLoginButton.setBackgroundResource(ResourcesUtil.getDrawableId(mContext, "dkm_rect_orange_bg"));
				break;
			}
		}
	
		iv_more = findViewById(ResourcesUtil.getViewID(mContext,
				"dkm_login_iv_more"));
		iv_account_delete = findViewById(ResourcesUtil.getViewID(
				mContext, "dkm_iv_account_delete"));
		iv_password_delete = findViewById(ResourcesUtil.getViewID(
				mContext, "dkm_iv_password_delete"));
		
		setEditTextWithDelete(mAccountEditText, iv_account_delete);
		setEditTextWithDelete(mPasswordEditText,iv_password_delete);

		setListener();
		processLogic();

		mAccountEditText.setCursorVisible(false);
	}

	private void initPopView() {
		// 获取数据适配器
		ArrayList<UserData> mAllUsers = getFilterUserData();
		// On the first build popView is still null here, so the adapter receives the popup through
		// setPopView once it exists.
		dropDownAdapter = new LoginAdapter(null, "DkmLoginActivity", mContext,
				mAllUsers, mAccountEditText, mPasswordEditText,
				m_ll_userName,
				m_ll_userPwd, iv_password_delete, null, iv_more, popView);
		ListView listView = new ListView(mContext);
		listView.setCacheColorHint(15987699);
		listView.setDivider(new ColorDrawable(ResourcesUtil.getColorId(
				mContext, "sdk_line3")));
		listView.setDividerHeight(1);
		listView.setFocusable(false);
		listView.setAdapter(dropDownAdapter);
		// 设置popWindow的宽，高
		popView = new PopupWindow(listView, m_ll_userName.getWidth(),
				(int) Utils.dpToPx(mContext, 100), true);
		// 加上下面两句代码，按返回键才会退出
		popView.setFocusable(true);
		popView.setOutsideTouchable(true);
		int bgId = ResourcesUtil.getDrawableId(mContext, "dkmnew_gray_bg");
		Drawable drawable = mContext.getResources().getDrawable(bgId);
		// 设置popView 的背景
		popView.setBackgroundDrawable(drawable);
		dropDownAdapter.setPopView(popView);
		dropDownAdapter.notifyDataSetChanged();

	}

	protected void setListener() {
		iv_more.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Once built, the popup is reused: each tap toggles it between shown and
				// dismissed.
				if (popView != null) {
					if (!popView.isShowing()) {
						popView.showAsDropDown(m_ll_userName);
					} else {
						popView.dismiss();
					}
				} else {
					if (System.currentTimeMillis() - mLastivmoreTime < mTimeOut) {
						AKLogUtil.d(mTimeOut / 1000 + "秒钟之内调用过该接口，无法继续调用");
					} else {
						mLastivmoreTime = System.currentTimeMillis();
						
						// With no saved users, no popup is ever built, so the arrow does nothing.
						if (mAllUsers != null && mAllUsers.size() > 0) {
							initPopView();
							if (!popView.isShowing()) {
								popView.showAsDropDown(m_ll_userName);
							} else {
								popView.dismiss();
							}
						}
					}

				}
			}
		});
		iv_account_delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mAccountEditText.setText("");
				mPasswordEditText.setText("");
			}
		});
		// 登录
		mLoginButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String account = mAccountEditText.getText().toString().trim();
				String pwd = mPasswordEditText.getText().toString().trim();

				// Checks run in order and only the first failure is reported; for example, account
				// "abc12" (5 chars) with any password gives the too-short message, while a 6-char
				// account with a 5-char password gets the generic wrong-credentials message.
				if (TextUtils.isEmpty(account)) {

					ToastUtil.showToast(mContext, "请输入用户名");
				} else if (TextUtils.isEmpty(pwd)) {
					ToastUtil.showToast(mContext, "请输入密码");
				}else if(account.length() < 6){
					ToastUtil.showToast(mContext, "用户名过短，用户名为6-12个字母或数字");
				}else if(pwd.length() < 6){
					ToastUtil.showToast(mContext, "用户名或是密码错误");
				}
				 else {

					// Casts the dialog's context, so the dialog must have been built with an
					// Activity.
					DkmUserModel.login(((Activity) mContext), account, pwd);
				}
			}
		});

		// 注册
		mRegistText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				DkmDialogManager.show(mContext, DkmDialogManager.MenuRegistert);
				DkmDialogManager.dismiss(DkmDialogManager.MenuLogin);
			}
		});

		// 忘记密码
		mForgetPwdText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				DkmDialogManager.show(mContext, DkmDialogManager.MenuForgetpwd);
				DkmDialogManager.dismiss(DkmDialogManager.MenuLogin);
			}
		});

		mAccountEditText.setOnClickListener(new View.OnClickListener() {

			@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
			@Override
			public void onClick(View v) {
				// The cursor starts hidden (see initView), and the first tap reveals it so the
				// delete icon can then show.
				mAccountEditText.setCursorVisible(true);
				// android 4.1以上才要隐藏EditText的X按钮
				String str = mAccountEditText.getText().toString().trim();
				// The delete icon is toggled only when AppInfo.SupportAndroidVersion() is true;
				// otherwise it is left as it was.
				if (AppInfo.SupportAndroidVersion()) {
					if (!str.equals("") && mAccountEditText.isCursorVisible()) {
						// 显示X按钮
						iv_account_delete.setVisibility(View.VISIBLE);
					} else {
						iv_account_delete.setVisibility(View.INVISIBLE);
					}
				}
			}
		});

		// 帐号编辑框获取输入焦点时，判断显不显示X号
		mAccountEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
			@Override
			public void onFocusChange(View v, boolean hasFocus) {

				String str = mAccountEditText.getText().toString().trim();

				if (AppInfo.SupportAndroidVersion()) {

					// The icon shows only when the field gains focus, holds non-blank text and its
					// cursor has already been revealed by a tap.
					if (hasFocus && !str.equals("")
							&& mAccountEditText.isCursorVisible()) {
						// 显示X按钮
						iv_account_delete.setVisibility(View.VISIBLE);
					} else {
						iv_account_delete.setVisibility(View.INVISIBLE);
					}
				}
			}
		});
		tv_otherlogintip.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				DkmDialogManager.show(mContext, DkmDialogManager.MenuLoginTypeSelect);
				DkmDialogManager.dismiss(DkmDialogManager.MenuLogin);
			}
		});
		
	}

	/**
	 * Returns a new list holding the same UserData objects, so the adapter can change its own list
	 * without altering mAllUsers.
	 */
	private ArrayList<UserData> getFilterUserData() {
		// 复制现有的数据

		ArrayList<UserData> userlists = new ArrayList<UserData>();
		for (UserData user : mAllUsers) {
			userlists.add(user);
		}

		return userlists;

	}

	@Override
	protected boolean isMobileNumCorrect(String mobileNums) {
		boolean isCorrect = false;
		if (!TextUtils.isEmpty(mobileNums)) {
			Pattern pattern = Pattern.compile("^[1][\\d]{10}$");
			Matcher matcher = pattern.matcher(mobileNums);
			isCorrect = matcher.find();
		}
		return isCorrect;
	}

	private boolean isNewAccount() {
		Set<String> allLoginUser = UserDateCacheUtil
				.getAllLoginUserBySDCard(mContext);
		// A missing or empty cache set both count as a new account.
		if (allLoginUser == null || allLoginUser.size() <= 0) {
			return true;
		}
		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 屏蔽按钮
		switch (keyCode) {
		// Returning false without calling super skips the dialog's default back-key handling, so
		// the back key does not close this dialog.
		case KeyEvent.KEYCODE_BACK: {
			return false;
		}
		}
		return super.onKeyDown(keyCode, event);
	}

	public void processLogic() {

		ArrayList<UserData> mAllUsers = getFilterUserData();
		// With no saved users, the drop-down arrow is removed and both delete icons start hidden.
		if (mAllUsers == null
				|| (mAllUsers != null && mAllUsers.size() < 1)) {
			iv_more.setVisibility(View.GONE);
			iv_account_delete.setVisibility(View.INVISIBLE);
			iv_password_delete.setVisibility(View.INVISIBLE);
		}

		UserData userData = getFirstUserData();

		// Fields are pre-filled only when a first user exists and has a user name.
		if (userData != null && userData.getUserName() != null)
			setTextByUserData(userData);
	}

	private void setTextByUserData(UserData userData) {
		String lastLoginUserName = UserDateCacheUtil
				.getLastLoginUser(mContext);
		String passwordByUsername = UserDateCacheUtil.getPasswordByUsername(
				mContext, lastLoginUserName);
		SharePreferencesHelper.getInstance()
				.getCommonPreferences(x.app(), Context.MODE_PRIVATE,
						"data", "user_type", "");
		String user_type = "1";
		AKLogUtil.d("lastLoginUserName = " + lastLoginUserName);
		if (!StringUtil.isEmpty(user_type)) {
			if ("5".equals(user_type)) {
				UserData firstUserData = getFirstUserData();
				if (firstUserData != null) {
					String firstUserLoginName = firstUserData.getUserName();
					String firstUserPassword = firstUserData.getPassword();
					if (!TextUtils.isEmpty(firstUserLoginName)) {
						mAccountEditText.setText(firstUserLoginName);
						if (!TextUtils.isEmpty(firstUserPassword)) {
							if (firstUserPassword.length() > 12) {
								mPasswordEditText.setText("");
							} else {
								mPasswordEditText.setText(firstUserPassword);
							}
						}
					}

				} else {
					mAccountEditText.setText("");
					mPasswordEditText.setText("");
				}
			} else {
				// The account field shows the user's passport; the password field is filled or
				// cleared only when that passport is non-empty, and otherwise keeps its current
				// text.
				mAccountEditText.setText(userData.getPassport());
				if (!StringUtil.isEmpty(userData.getPassport())) {
					if (!StringUtil.isEmpty(userData.getPassword())
							&& userData.getPassword().length() > 0)
						mPasswordEditText.setText(userData.getPassword());
					else {
						mPasswordEditText.setText("");
					}
				}
			}
		}
	}

	/**
	 * Walks the whole list but keeps only the first element, so this returns mAllUsers' first
	 * entry, or null when the list is empty.
	 */
	private UserData getFirstUserData() {
		UserData firstUser = null;
		for (UserData user : mAllUsers) {
			if (firstUser == null) {
				firstUser = user;
			}
		}
		return firstUser;

	}

	public void show(String account) {
		// The text is set after super.show() because the fields are only bound in onCreate, which
		// runs when the dialog is shown for the first time.
		super.show();
		mAccountEditText.setText(account);
		mPasswordEditText.setText("");
	}
	
}
