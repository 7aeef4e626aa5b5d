/*
 * Shows a password-recovery dialog that offers an online support page or the phone dialer, and
 * returns to the main login dialog from its back arrow or the back key. getInstance creates one
 * static instance lazily and DestoryInstance drops it. onCreate inflates the layout and wires the
 * views, then replaces the default support number with the init data's service_phone value, with
 * dashes removed.
 */
package com.obbenex.sdk.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cc.sylerel.framework.AkSDKConfig;
import cc.sylerel.framework.util.AKLogUtil;
import cc.sylerel.framework.util.PlatformConfig;
import cc.sylerel.framework.util.ResourcesUtil;
import cc.sylerel.framework.util.StringUtil;
import cc.sylerel.framework.util.dkmHttp;
import cc.sylerel.openapi.AkSDK;

import com.obbenex.sdk.bean.DkmUserInfo;
import com.obbenex.sdk.model.DkmCommonModel;
import com.obbenex.sdk.model.DkmUserModel;

/**
 * 找到密码 弹框
 */
public class DkmForgetPwdCustom extends DkmBaseDialogAct {
    private static DkmForgetPwdCustom sDialog = null;
    private ImageView iv_logo;
    private LinearLayout btn_online;
    private LinearLayout btn_phone;
    private ImageView mCallbackAllow;// 返回按钮
    /**
     * Default number used when no init data has been loaded; onCreate may overwrite it.
     */
    private String phoneNum = "02012345678";

    public DkmForgetPwdCustom(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourcesUtil.getLayoutId(mContext, "dkmnew_forgetpwd_custom"));
        initView();
        // When init data is null the default is kept; optString falls back to the default when the
        // key is absent, and dashes are stripped, so "12-34" becomes "1234".
        if (AkSDKConfig.AK_INITDATA != null) {
            phoneNum = AkSDKConfig.AK_INITDATA.optString("service_phone", "02012345678");
            if (!StringUtil.isEmpty(phoneNum)) {
                phoneNum = phoneNum.replaceAll("-", "");
                AKLogUtil.d(phoneNum);
            }
        }
    }

    /**
     * Same lazy single-instance creation as the other dialogs: the context is ignored once an
     * instance exists, and a null context with no instance returns null.
     */
    public static DkmForgetPwdCustom getInstance(Context context) {
        if (sDialog == null && context != null) {
            synchronized (DkmBaseDialog.class) {
                if (sDialog == null) {
                    sDialog = new DkmForgetPwdCustom(context);
                }
            }
        }
        return sDialog;
    }

    public static void DismissInstance() {
        if (sDialog != null) {
            sDialog.dismiss();
        }
    }

    public static void DestoryInstance() {
        if (sDialog != null) {
            sDialog.dismiss();
            sDialog = null;
        }
    }


    private void initView() {

        iv_logo = findViewById(ResourcesUtil.getViewID(mContext, "iv_logo"));
        // The "jimi" value swaps in the branded logo (the land variant when orientation is "0");
        // other values keep the layout default.
        String type = PlatformConfig.getInstance().getData("AK_NOMARKED", "");
        if (iv_logo != null) {
            switch (type) {
                case "jimi":
                    if (PlatformConfig.getInstance().getData("orientation", "0").equals("0")) {
                        int drawId = ResourcesUtil.getDrawableId(AkSDK.getInstance().getActivity(), "dkm_jimi_land");
                        iv_logo.setImageResource(drawId);
                    } else {
                        int drawId = ResourcesUtil.getDrawableId(AkSDK.getInstance().getActivity(), "dkm_jimi");
                        iv_logo.setImageResource(drawId);
                    }
                    break;
                case "":
                case "0":
                default:
                    break;
            }
        }

        btn_online = findViewById(ResourcesUtil.getViewID(mContext, "btn_online"));
        btn_phone = findViewById(ResourcesUtil.getViewID(mContext, "btn_phone"));
        mCallbackAllow = findViewById(ResourcesUtil.getViewID(mContext, "iv_callback"));
        // The back arrow is forced visible, because it is this dialog's way back to the login
        // screen.
        mCallbackAllow.setVisibility(View.VISIBLE);
        setListener();
    }

    protected void setListener() {
        btn_online.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no logged-in user, empty id and token are passed on. The returned string is
                // sent as the "url" extra to DkmGoWebsiteActivity, and the tracking event is
                // recorded before that activity is started.
                String userId = "";
                String token = "";
                DkmUserInfo userInfo = DkmUserModel.getLoginUserInfo();
                if (userInfo != null) {
                    userId = userInfo.getUserId();
                    token = userInfo.getSdkToken();
                }
                String result = dkmHttp.SdkOpenUrl(userId, token, "kefuonline");
                DkmCommonModel.trackEvent("open_kfonline_success", null);
                Intent intent = new Intent();
                intent.setClass(mContext, DkmGoWebsiteActivity.class);
                intent.putExtra("url", result);
                mContext.startActivity(intent);
            }
        });
        btn_phone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    DkmCommonModel.trackEvent("open_phone_success", null);
                    // ACTION_DIAL opens the dialer with the number filled in without placing the
                    // call, and NEW_TASK lets it start from a non-Activity context. Failures such
                    // as no dialer app are printed and ignored.
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNum));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(intent);
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
        });
        mCallbackAllow.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The login dialog is shown before this one is dismissed, the same order the back
                // key uses.
                DkmDialogManager.show(mContext, DkmDialogManager.MenuLogin);
                DkmDialogManager.dismiss(DkmDialogManager.MenuForgetPwdCustom);
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true marks the back key as handled, so the default cancel does not run after
        // the switch to the login dialog.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            DkmDialogManager.show(mContext, DkmDialogManager.MenuLogin);
            DkmDialogManager.dismiss(DkmDialogManager.MenuForgetPwdCustom);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
