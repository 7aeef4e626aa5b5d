/*
 * Password login for a phone number shown on screen. The number comes from setPhoneNumber and is
 * written into the label once, in onCreate. Confirm rejects an empty password and otherwise calls
 * DkmUserModel.login with the number as the account. The eye icon toggles masking through the
 * base-class helper using the two drawable names. Forgot-password opens the reset dialog, and both
 * the back key and the back arrow return to the code-login dialog and dismiss this one.
 */
package com.obbenex.sdk.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cc.sylerel.framework.util.ResourcesUtil;
import cc.sylerel.framework.util.ToastUtil;

import com.obbenex.sdk.model.DkmUserModel;

/**
 * 手机号 + 密码登录
 */
public class DkmMobileLoginWithPwd extends DkmBaseDialogAct {

    private static DkmMobileLoginWithPwd sDialog = null;
    private String mPhoneNumber = "";
    private EditText mPwdEdit;

    public DkmMobileLoginWithPwd(Context context) {
        super(context);
    }

    public void setPhoneNumber(String phoneNumber) {
        mPhoneNumber = phoneNumber;
    }

    /**
     * The body is empty, so the value is discarded and nothing in this dialog depends on it.
     */
    public void setExist(int exist) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourcesUtil.getLayoutId(mContext, "dkmnew_mobile_login_with_pwd"));
        initView();
    }

    public static DkmMobileLoginWithPwd getInstance(Context context) {
        if (sDialog == null && context != null) {
            synchronized (DkmBaseDialog.class) {
                if (sDialog == null) {
                    sDialog = new DkmMobileLoginWithPwd(context);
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

    /**
     * The label is set once at creation; a later setPhoneNumber changes the number sent by login
     * but not the text shown.
     */
    private void initView() {
        ((TextView) findViewById(ResourcesUtil.getViewID(mContext, "tv_account"))).setText(mPhoneNumber);
        mPwdEdit = findViewById(ResourcesUtil.getViewID(mContext, "et_pwd_phone"));
        final ImageView see = findViewById(ResourcesUtil.getViewID(mContext, "dkm_iv_pwd_see"));
        see.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setPasswordTransformat(mPwdEdit, see, "dkmpsdk_see", "dkmpsdk_nosee");
            }
        });
        findViewById(ResourcesUtil.getViewID(mContext, "btn_mobile_login_sure")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // trim means a password made only of spaces counts as empty, and a password with
                // outer spaces is sent without them.
                String pwd = mPwdEdit.getText().toString().trim();
                if (pwd.length() == 0) {
                    ToastUtil.showToast(mContext, "请输入密码");
                } else {
                    DkmUserModel.login((Activity) mContext, mPhoneNumber, pwd);
                }
            }
        });
        findViewById(ResourcesUtil.getViewID(mContext, "tv_forgetpwd")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DkmDialogManager.show(mContext, DkmDialogManager.MenuForgetpwd);
                DkmDialogManager.dismiss(DkmDialogManager.MenuMobileLoginWithPwd);
            }
        });
        findViewById(ResourcesUtil.getViewID(mContext, "iv_callback")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DkmDialogManager.show(mContext, DkmDialogManager.MenuMobileLoginWithCode);
                DkmDialogManager.dismiss(DkmDialogManager.MenuMobileLoginWithPwd);
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed after switching to the code-login dialog, mirroring the back
        // arrow.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            DkmDialogManager.show(mContext, DkmDialogManager.MenuMobileLoginWithCode);
            DkmDialogManager.dismiss(DkmDialogManager.MenuMobileLoginWithPwd);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
