/*
 * Collects a phone number in a single-instance dialog, checks it locally, then asks the server
 * through dkmHttp.SdkCheckUserExits whether the number already has an account. On success it
 * rebuilds the code-login and password-login dialogs and gives each the number and the server's
 * is_exist value. It then shows the code-login dialog and dismisses this one through
 * DkmDialogManager. The back key and the other-login link both return to the login-type selection
 * dialog. A static field holds the shared instance: getInstance creates it lazily, and
 * DestoryInstance clears it so the next call builds a new dialog.
 */
package com.obbenex.sdk.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cc.sylerel.framework.util.AKLogUtil;
import cc.sylerel.framework.util.PlatformConfig;
import cc.sylerel.framework.util.ResourcesUtil;
import cc.sylerel.framework.util.StringUtil;
import cc.sylerel.framework.util.ToastUtil;
import cc.sylerel.framework.util.VerifyUtil;
import cc.sylerel.framework.util.dkmHttp;
import cc.sylerel.openapi.AkSDK;

import com.obbenex.sdk.view.ProgressDialog;

import org.json.JSONObject;

public class DkmMobileLogin extends DkmBaseDialogAct {

    private EditText mPhoneEdit;

    private Button mMobileLoginNextBtn;

    /**
     * Shared instance handed out by getInstance. It is null before the first call with a non-null
     * context and again after DestoryInstance.
     */
    private static DkmMobileLogin sDialog = null;

    /**
     * Prefill number. It is read only in initView, which runs from onCreate, so it must be set
     * before the dialog is first shown to appear in the field.
     */
    private String mPhonenum;

    private ImageView iv_account_delete;

    private TextView tv_otherlogintip;

    private ImageView iv_logo;

    public String getmPhonenum() {
        return mPhonenum;
    }

    public void setmPhonenum(String mPhonenum) {
        this.mPhonenum = mPhonenum;
    }

    public DkmMobileLogin(Context context, int Style) {
        super(context, Style);
    }

    public DkmMobileLogin(Context context) {
        super(context);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourcesUtil.getLayoutId(mContext, "dkmnew_mobile_login"));
        initView();
    }

    /**
     * Returns null when no instance exists and context is null. Once an instance exists, it is
     * returned whatever context is passed. The lock is DkmBaseDialog.class, the same object the
     * other dialogs' getInstance methods lock on.
     */
    public static DkmMobileLogin getInstance(Context context) {
        if (sDialog == null && context != null) {
            synchronized (DkmBaseDialog.class) {
                if (sDialog == null) {
                    sDialog = new DkmMobileLogin(context);
                }
            }
        }

        return sDialog;
    }

    /**
     * Hides the dialog but keeps the instance, so a later getInstance reuses the same views and
     * prefilled state. DestoryInstance also drops the reference.
     */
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

    @Override
    public void dismiss() {
        super.dismiss();
    }

    protected void initView() {

        mPhoneEdit = findViewById(ResourcesUtil.getViewID(mContext, "et_account"));
        if (!StringUtil.isEmpty(mPhonenum)) {
            mPhoneEdit.setText(mPhonenum);
        }
        // The cursor stays hidden until the field is tapped; the click listener in setListener
        // turns it back on.
        mPhoneEdit.setCursorVisible(false);
        mMobileLoginNextBtn = findViewById(ResourcesUtil.getViewID(mContext, "btn_mobile_login_next"));
        iv_account_delete = findViewById(ResourcesUtil.getViewID(mContext, "dkm_iv_account_delete"));
        iv_logo = findViewById(ResourcesUtil.getViewID(mContext, "iv_logo"));
        tv_otherlogintip = findViewById(ResourcesUtil.getViewID(mContext, "tv_otherlogintip"));

        // AK_NOMARKED selects branding. Only "jimi" changes anything; empty, "0" and every other
        // value keep the layout defaults. An orientation of "0", which is also the value used when
        // it is unset, picks the dkm_jimi_land logo.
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
                    mMobileLoginNextBtn.setBackgroundResource(ResourcesUtil.getDrawableId(mContext, "dkm_rect_orange_strokebg"));
                    break;

                case "":
                case "0":
                default:
                    break;
            }
        }
        // The delete icon starts hidden and is then handed, with the phone field, to the base
        // class's setEditTextWithDelete.
        iv_account_delete.setVisibility(View.GONE);
        setEditTextWithDelete(mPhoneEdit, iv_account_delete);
        setListener();
    }

    public void setListener() {

        iv_account_delete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mPhoneEdit.setText(null);
                mPhoneEdit.setEnabled(true);
            }
        });

        mPhoneEdit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                mPhoneEdit.setCursorVisible(true);
            }
        });

        mMobileLoginNextBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Surrounding spaces are trimmed, so input of only spaces reaches MobileLoginNext
                // as "" and fails the empty check.
                String phone = mPhoneEdit.getText().toString().trim();
                MobileLoginNext(phone);
            }
        });

        tv_otherlogintip.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                DkmDialogManager.show(mContext, DkmDialogManager.MenuLoginTypeSelect);
                DkmDialogManager.dismiss(DkmDialogManager.MenuMobileLogin);
            }
        });
    }

    /*
     *  调用检测手机号码是否注册接口
     */
    private void MobileLoginNext(final String phone) {
        // Checks run in order: empty, then VerifyUtil.isPhone, then length over 12. The first
        // failure shows its toast and returns before any dialog or network call, so only input
        // that passes all three reaches the request.
        if (TextUtils.isEmpty(phone)) {
            ToastUtil.showToast(mContext, "手机号码不能为空");
            return;
        } else if (!VerifyUtil.isPhone(phone)) {
            ToastUtil.showToast(mContext, "手机号码格式不正确");
            return;
        } else if (phone.length() > 12) {
            ToastUtil.showToast(mContext, "请输入正确格式的手机号码");
            return;
        }
        // The progress dialog is shown before the request starts and is closed only in onComplete.
        final ProgressDialog dialog = ProgressDialog.createDialog(mContext);
        dialog.setMessage("加载中...");
        dialog.show();
        dkmHttp.SdkCheckUserExits(phone, new dkmHttp.HttpCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                AKLogUtil.d("SdkCheckUserExits onSuccess response = " + response);
                // optInt yields 0 when is_exist is missing or not a number, so a response without
                // the key is passed on as 0.
                int is_exist = response.optInt("is_exist");
                // Both follow-up dialogs are destroyed first, so the getInstance calls below build
                // new dialogs for this number rather than reusing earlier ones. The setters then
                // run before either dialog is shown.
                DkmMobileLoginWithCode.DestoryInstance();
                DkmMobileLoginWithPwd.DestoryInstance();
                DkmMobileLoginWithCode.getInstance(mContext).setPhoneNumber(phone);
                DkmMobileLoginWithPwd.getInstance(mContext).setPhoneNumber(phone);
                DkmMobileLoginWithCode.getInstance(mContext).setExist(is_exist);
                DkmMobileLoginWithPwd.getInstance(mContext).setExist(is_exist);
                DkmDialogManager.show(mContext, DkmDialogManager.MenuMobileLoginWithCode);
                DkmDialogManager.dismiss(DkmDialogManager.MenuMobileLogin);
            }

            @Override
            public void onMessage(String info) {
                ToastUtil.showToast(mContext, info);
            }

            // A failure is only logged; this branch shows the user nothing.
            @Override
            public void onFail(JSONObject response) {
                AKLogUtil.d("SdkCheckUserExits onFail response = " + response);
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
     * The back key is consumed and behaves like the other-login link: it shows the login-type
     * selection, then dismisses this dialog.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            DkmDialogManager.show(mContext, DkmDialogManager.MenuLoginTypeSelect);
            DkmDialogManager.dismiss(DkmDialogManager.MenuMobileLogin);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
