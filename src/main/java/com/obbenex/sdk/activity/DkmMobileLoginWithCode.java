/*
 * Phone login step that branches on whether the number is already registered. Callers set the
 * phone number and the exist flag before the first show, because initView reads them in onCreate.
 * With exist equal to 1, the code is requested for "login", confirm calls the phone login
 * directly, and the password-login link is shown. Any other value requests the code for "reg", and
 * confirm passes the phone, code and flag 2 to DkmSetPwd and switches to it. Each navigation shows
 * the next dialog and dismisses this one through DkmDialogManager.
 */
package com.obbenex.sdk.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cc.sylerel.framework.util.ResourcesUtil;
import cc.sylerel.framework.util.ToastUtil;

import com.obbenex.sdk.model.DkmCommonModel;
import com.obbenex.sdk.model.DkmUserModel;

/**
 * 手机号验证码登录：已注册的号码直接登录，新号码去设置密码注册（DkmSetPwd flag 2）
 */
public class DkmMobileLoginWithCode extends DkmBaseDialogAct {

    private static DkmMobileLoginWithCode sDialog = null;
    private String mPhoneNumber = "";
    /**
     * Only the value 1 counts as registered; the default 0 and any other value take the
     * registration path.
     */
    private int mExist;
    private EditText mCodeEdit;
    private Button mCodeBtn;

    public DkmMobileLoginWithCode(Context context) {
        super(context);
    }

    public void setPhoneNumber(String phoneNumber) {
        mPhoneNumber = phoneNumber;
    }

    public void setExist(int exist) {
        mExist = exist;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourcesUtil.getLayoutId(mContext, "dkmnew_mobile_login_with_code"));
        initView();
    }

    public static DkmMobileLoginWithCode getInstance(Context context) {
        if (sDialog == null && context != null) {
            synchronized (DkmBaseDialog.class) {
                if (sDialog == null) {
                    sDialog = new DkmMobileLoginWithCode(context);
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
     * The account label and the password-link visibility are fixed here at creation. mPhoneNumber
     * and mExist are read again on each click, so a later setter call changes what the buttons
     * send but not what the screen shows.
     */
    private void initView() {
        ((TextView) findViewById(ResourcesUtil.getViewID(mContext, "tv_account"))).setText(mPhoneNumber);
        mCodeEdit = findViewById(ResourcesUtil.getViewID(mContext, "dkm_edt_veficode"));
        mCodeBtn = findViewById(ResourcesUtil.getViewID(mContext, "dkm_get_veticode"));
        View pwdLogin = findViewById(ResourcesUtil.getViewID(mContext, "dkm_tv_mobile_pwd_login"));
        pwdLogin.setVisibility(mExist == 1 ? View.VISIBLE : View.GONE);
        mCodeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The purpose string is chosen at click time, for example "login" when mExist is 1
                // and "reg" otherwise.
                DkmCommonModel.getVerCode((Activity) mContext, mCodeBtn, mPhoneNumber, mExist == 1 ? "login" : "reg");
            }
        });
        findViewById(ResourcesUtil.getViewID(mContext, "btn_mobile_login_sure")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String code = mCodeEdit.getText().toString().trim();
                // Only emptiness is checked here, not length or digits.
                if (code.length() == 0) {
                    ToastUtil.showToast(mContext, "请输入验证码");
                } else if (mExist == 1) {
                    DkmUserModel.phoneLogin((Activity) mContext, mPhoneNumber, code);
                } else {
                    // This is the same hand-off as the forgot-password flow, but with flag 2 so
                    // DkmSetPwd treats it as a new registration.
                    DkmSetPwd.getInstance(mContext).setPhoneNum(mPhoneNumber);
                    DkmSetPwd.getInstance(mContext).setSmsCode(code);
                    DkmSetPwd.getInstance(mContext).setFlag(2);
                    DkmDialogManager.show(mContext, DkmDialogManager.MenuSetPwd);
                    DkmDialogManager.dismiss(DkmDialogManager.MenuMobileLoginWithCode);
                }
            }
        });
        pwdLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DkmDialogManager.show(mContext, DkmDialogManager.MenuMobileLoginWithPwd);
                DkmDialogManager.dismiss(DkmDialogManager.MenuMobileLoginWithCode);
            }
        });
        // Both the back arrow and the back key return to the phone-number entry dialog, dismissing
        // this one.
        findViewById(ResourcesUtil.getViewID(mContext, "iv_callback")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DkmDialogManager.show(mContext, DkmDialogManager.MenuMobileLogin);
                DkmDialogManager.dismiss(DkmDialogManager.MenuMobileLoginWithCode);
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            DkmDialogManager.show(mContext, DkmDialogManager.MenuMobileLogin);
            DkmDialogManager.dismiss(DkmDialogManager.MenuMobileLoginWithCode);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
