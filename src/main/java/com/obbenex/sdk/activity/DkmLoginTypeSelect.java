/*
 * Shows the dialog where the player picks a login method, kept as one shared instance in the same
 * way as the login dialog. Creating it reports the "open_user_win_success" event and sets
 * DkmBuriedPointConstant.DKM_OPEN_REGISTER_UI. Quick login starts a guest login directly, while
 * the mobile and account options open their dialogs through DkmDialogManager and then dismiss this
 * one.
 */
package com.obbenex.sdk.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cc.sylerel.framework.util.AKLogUtil;
import cc.sylerel.framework.util.PlatformConfig;
import cc.sylerel.framework.util.ResourcesUtil;
import cc.sylerel.openapi.AkSDK;

import com.obbenex.sdk.model.DkmBuriedPointConstant;
import com.obbenex.sdk.model.DkmCommonModel;
import com.obbenex.sdk.model.DkmUserModel;

@SuppressLint("NewApi")
public class DkmLoginTypeSelect extends DkmBaseDialogAct {

	private LinearLayout m_ll_fastlogin;
	private LinearLayout m_ll_mobilelogin;
	private LinearLayout m_ll_accountlogin;
	private ImageView iv_logo;
	/**
	 * Single shared instance; it is cleared only by DestoryInstance.
	 */
	private static DkmLoginTypeSelect sDialog = null;


	public DkmLoginTypeSelect(Context context) {
		super(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(ResourcesUtil.getLayoutId(mContext,
				"dkmnew_login_type_select"));
		initView();
		// Runs only in onCreate, so the event and the flag are set when the dialog is first shown,
		// not on later shows of the same instance.
		DkmCommonModel.trackEvent("open_user_win_success", null);
		DkmBuriedPointConstant.DKM_OPEN_REGISTER_UI = true;
		AKLogUtil.d("DKM_OPEN_REGISTER_UI");
	}

	/**
	 * A null context with no instance yet returns null.
	 */
	public static DkmLoginTypeSelect getInstance(Context context) {
		if (null == sDialog) {
			if (context != null) {
				synchronized (DkmBaseDialog.class) {
					if (null == sDialog) {
						sDialog = new DkmLoginTypeSelect(context);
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
		if (sDialog != null) {
			sDialog.dismiss();
			sDialog = null;
		}
	}

	private void initView() {
		iv_logo = findViewById(ResourcesUtil.getViewID(mContext, "iv_logo"));
		String type = PlatformConfig.getInstance().getData("AK_NOMARKED", "");
		// Same branding rule as the login dialog, but only the logo changes here; "0" orientation
		// picks the landscape image.
		if (iv_logo != null) {
			switch (type) {
			case "":
			case "0":
				break;
			case "jimi":
				String ori = PlatformConfig.getInstance().getData("orientation", "0");
				if (ori.equals("0")) {
					int resId = ResourcesUtil.getDrawableId(AkSDK.getInstance().getActivity(), "dkm_jimi_land");
					iv_logo.setImageResource(resId);
				}else {
					int resId = ResourcesUtil.getDrawableId(AkSDK.getInstance().getActivity(), "dkm_jimi");
					iv_logo.setImageResource(resId);
				}
				break;
			}
		}
		
		m_ll_fastlogin = findViewById(ResourcesUtil.getViewID(
				mContext, "dkm_login_type_ll_fast_login"));
		m_ll_mobilelogin = findViewById(ResourcesUtil.getViewID(
				mContext, "dkm_login_type_ll_mobile_login"));
		m_ll_accountlogin = findViewById(ResourcesUtil.getViewID(
				mContext, "dkm_login_type_ll_account_login"));
		
		setListener();

	}

	protected void setListener() {
		m_ll_fastlogin.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Starts guest login without dismissing this dialog, and casts the context, so it
				// must be an Activity.
				DkmUserModel.SdkGuestlogin((Activity) mContext);
				
			}
		});
		
		m_ll_mobilelogin.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				DkmDialogManager.show(mContext, DkmDialogManager.MenuMobileLogin);
				DkmDialogManager.dismiss(DkmDialogManager.MenuLoginTypeSelect);
			}
		});
		
		m_ll_accountlogin.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				DkmDialogManager.show(mContext, DkmDialogManager.MenuLogin);
				DkmDialogManager.dismiss(DkmDialogManager.MenuLoginTypeSelect);
			}
		});
	}

}
