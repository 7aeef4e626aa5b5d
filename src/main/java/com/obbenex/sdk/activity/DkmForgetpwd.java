/*
 * Password-reset entry dialog in the account flow. The code button checks the phone format and
 * requests an SMS code for the "editpwd" purpose. The confirm button checks both fields, passes
 * the phone, the code and flag 1 to the shared DkmSetPwd dialog, shows it, and dismisses this one.
 * Other links switch to the customer-service reset screen or back to login. Like the other account
 * dialogs, it is a lazily created singleton tied to the first context given.
 */
package com.obbenex.sdk.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cc.sylerel.framework.util.ResourcesUtil;
import cc.sylerel.framework.util.ToastUtil;

import com.obbenex.sdk.model.DkmCommonModel;

/**
 * 忘记密码：手机号 + 验证码，再到设置密码（DkmSetPwd flag 1）
 */
public class DkmForgetpwd extends DkmBaseDialogAct {

    /**
     * DestoryInstance nulls this so the next getInstance builds a fresh dialog with a new context
     * and empty fields, while DismissInstance only hides it and keeps the typed text.
     */
    private static DkmForgetpwd sDialog = null;
    private EditText mPhoneEdit;
    private EditText mCodeEdit;
    private Button mCodeBtn;

    public DkmForgetpwd(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourcesUtil.getLayoutId(mContext, "dkmnew_forgetpwd"));
        initView();
    }

    public static DkmForgetpwd getInstance(Context context) {
        if (sDialog == null && context != null) {
            synchronized (DkmBaseDialog.class) {
                if (sDialog == null) {
                    sDialog = new DkmForgetpwd(context);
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
        mPhoneEdit = findViewById(ResourcesUtil.getViewID(mContext, "ed_phonenum"));
        mCodeEdit = findViewById(ResourcesUtil.getViewID(mContext, "dkm_edt_veficode"));
        mCodeBtn = findViewById(ResourcesUtil.getViewID(mContext, "dkm_get_veticode"));
        mCodeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = mPhoneEdit.getText().toString().trim();
                if (!isMobileNumCorrect(phone)) {
                    ToastUtil.showToast(mContext, "请输入正确格式的手机号码");
                    return;
                }
                // mContext is cast to Activity, so the dialog must have been created from an
                // Activity or this throws ClassCastException.
                DkmCommonModel.getVerCode((Activity) mContext, mCodeBtn, phone, "editpwd");
            }
        });
        findViewById(ResourcesUtil.getViewID(mContext, "btn_sure")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = mPhoneEdit.getText().toString().trim();
                String code = mCodeEdit.getText().toString().trim();
                if (!isMobileNumCorrect(phone)) {
                    ToastUtil.showToast(mContext, "请输入正确格式的手机号码");
                } else if (code.length() == 0) {
                    ToastUtil.showToast(mContext, "请输入验证码");
                } else {
                    // All three values are placed on DkmSetPwd before its dialog is requested, so
                    // it has the phone, code and mode when it appears.
                    DkmSetPwd.getInstance(mContext).setPhoneNum(phone);
                    DkmSetPwd.getInstance(mContext).setSmsCode(code);
                    // Flag 1 marks the reset path; the code-login dialog hands off with flag 2 for
                    // registration.
                    DkmSetPwd.getInstance(mContext).setFlag(1);
                    DkmDialogManager.show(mContext, DkmDialogManager.MenuSetPwd);
                    DkmDialogManager.dismiss(DkmDialogManager.MenuForgetpwd);
                }
            }
        });
        findViewById(ResourcesUtil.getViewID(mContext, "dkm_tv_custom")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DkmDialogManager.show(mContext, DkmDialogManager.MenuForgetPwdCustom);
                DkmDialogManager.dismiss(DkmDialogManager.MenuForgetpwd);
            }
        });
        // The back arrow only requests the login dialog; this class does not dismiss MenuForgetpwd
        // here, unlike the confirm and customer-service links.
        findViewById(ResourcesUtil.getViewID(mContext, "iv_callback")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DkmDialogManager.show(mContext, DkmDialogManager.MenuLogin);
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back key, so the base Dialog does not handle it after login
        // is requested.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            DkmDialogManager.show(mContext, DkmDialogManager.MenuLogin);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
