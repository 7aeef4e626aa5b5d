/*
 * Account-and-password registration form shown in a single-instance dialog. initView binds the
 * views, applies optional branding, records a register-screen statistics event and wires the
 * listeners. The register button and the keyboard Done action on the password field both go
 * through userNameRegister, which checks both fields and then calls DkmRegisterModel.registerDKM.
 * The licence link passes the agreement URL to DkmRegisterService and swaps dialogs. Other links
 * lead back to the login or login-type selection dialogs. Instances are managed by the same static
 * getInstance / DestoryInstance pattern as the other dialogs.
 */
package com.obbenex.sdk.activity;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.sylerel.framework.plugin.AKStatistics;
import cc.sylerel.framework.util.PlatformConfig;
import cc.sylerel.framework.util.ResourcesUtil;
import cc.sylerel.framework.util.ToastUtil;
import cc.sylerel.framework.util.dkmHttp;
import cc.sylerel.openapi.AkSDK;

import com.obbenex.sdk.model.DkmRegisterModel;

/**
 * 描述：普通注册
 */

public class DkmRegistertActivity extends DkmBaseDialogAct {

    private EditText mAccountEdit;

    private Button mSendCodeBtn;

    private Button mRegisterBtn;

    private EditText mPwdEdit;

    private LinearLayout mPasswordLin;

    private static DkmRegistertActivity sDialog = null;

    private TextView mTitleTv;
    private ImageView mCallbackAllow;
    private ImageView iv_account_delete;
    private ImageView iv_password_delete;
    private ImageView dkm_iv_pwd_see;
    private TextView dkm_tv_login;
    private TextView licese;
    private TextView mAgreementText;
    private ImageView iv_logo;
    private TextView tv_otherlogintip;
    /**
     * Agreement URL. It stays empty until onCreate fills it from dkmHttp.SdkOpenUrl with type
     * "agreement"; the licence click listener reads it.
     */
    private String licenceUrl = "";

    public DkmRegistertActivity(Context context, int Style) {
        super(context, Style);
    }

    public DkmRegistertActivity(Context context) {
        super(context);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourcesUtil.getLayoutId(mContext, "dkmnew_register"));
        initView();
        // Assigned after initView has wired the listeners. It is read only when the licence link
        // is clicked, by which point onCreate has finished.
        licenceUrl = dkmHttp.SdkOpenUrl(null, null, "agreement"); //服务协议的URL
    }

    public static DkmRegistertActivity getInstance(Context context) {
        if (sDialog == null && context != null) {
            synchronized (DkmBaseDialog.class) {
                if (sDialog == null) {
                    sDialog = new DkmRegistertActivity(context);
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

    @Override
    public void dismiss() {
        super.dismiss();
    }

    protected void initView() {
        ResourcesUtil.getStringFormResouse(mContext, "dkm_reglicensetip");
        iv_logo = findViewById(ResourcesUtil.getViewID(mContext, "iv_logo"));
        mAccountEdit = findViewById(ResourcesUtil.getViewID(mContext, "et_account"));
        mAccountEdit.setCursorVisible(false);
        mPwdEdit = findViewById(ResourcesUtil.getViewID(mContext, "et_pwd"));
        mRegisterBtn = findViewById(ResourcesUtil.getViewID(mContext, "btn_register"));
        mTitleTv = findViewById(ResourcesUtil.getViewID(mContext, "tv_name"));
        mPasswordLin = findViewById(ResourcesUtil.getViewID(mContext, "lin_password"));
        mCallbackAllow = findViewById(ResourcesUtil.getViewID(mContext, "iv_callback"));
        iv_account_delete = findViewById(ResourcesUtil.getViewID(mContext, "dkm_iv_account_delete"));
        iv_password_delete = findViewById(ResourcesUtil.getViewID(mContext, "dkm_iv_password_delete"));
        iv_logo = findViewById(ResourcesUtil.getViewID(mContext, "iv_logo"));
        dkm_iv_pwd_see = findViewById(ResourcesUtil.getViewID(mContext, "dkm_iv_pwd_see"));
        // Both delete icons start hidden.
        iv_account_delete.setVisibility(View.GONE);
        iv_password_delete.setVisibility(View.GONE);

        dkm_tv_login = findViewById(ResourcesUtil.getViewID(mContext, "dkm_tv_login"));
        licese = findViewById(ResourcesUtil.getViewID(mContext, "licese"));
        tv_otherlogintip = findViewById(ResourcesUtil.getViewID(mContext, "tv_otherlogintip"));

        // Same branding switch as the mobile-login dialog. Here "jimi" also recolors the login
        // link and gives the register button the orange background.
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
                    dkm_tv_login.setTextColor(Color.parseColor("#ff4200"));
                    mRegisterBtn.setBackgroundResource(ResourcesUtil.getDrawableId(mContext, "dkm_rect_orange_bg"));
                    break;

                case "":
                case "0":
                default:
                    break;
            }
        }
        setEditTextWithDelete(mPwdEdit, iv_password_delete);
        // initView runs from onCreate, so this statistics event fires once per created instance,
        // not on every show.
        AKStatistics.getInstance().onRegisterInter("");
        setListener();
    }

    public void setListener() {
        mCallbackAllow.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The back icon shows login-type selection and only dismisses this dialog. The
                // instance and its entered text are kept for the next getInstance.
                DkmDialogManager.show(mContext, DkmDialogManager.MenuLoginTypeSelect);
                dismiss();
            }
        });

        iv_account_delete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mAccountEdit.setText(null);
                mAccountEdit.setEnabled(true);
            }
        });

        iv_password_delete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mPwdEdit.setText(null);
                mPwdEdit.setEnabled(true);
            }
        });

        mPwdEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Done hides the soft keyboard using the focused view's window token, then takes
                // the same path as the register button. The event is consumed with true; any other
                // action returns false so default handling continues.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    InputMethodManager imm = (InputMethodManager) mPwdEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    String userName = mAccountEdit.getText().toString().trim();
                    String nomalPwd = mPwdEdit.getText().toString().trim();
                    userNameRegister(userName, nomalPwd);
                    return true;
                }
                return false;
            }
        });


        mAccountEdit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                mAccountEdit.setCursorVisible(true);
            }
        });


        dkm_iv_pwd_see.setOnClickListener(new View.OnClickListener() { //密码设置密文、明文

            @Override
            public void onClick(View v) {
                // Each click toggles the password field between hidden and plain text; the two
                // drawable names are the icons for the two states.
                setPasswordTransformat(mPwdEdit, dkm_iv_pwd_see, "dkmpsdk_see", "dkmpsdk_nosee");
            }
        });


        dkm_tv_login.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Shows the login dialog without dismissing this one here.
                DkmDialogManager.show(mContext, DkmDialogManager.MenuLogin);
            }
        });

        mRegisterBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String userName = mAccountEdit.getText().toString().trim();
                String nomalPwd = mPwdEdit.getText().toString().trim();
                userNameRegister(userName, nomalPwd);
            }
        });

        licese.setOnClickListener(new View.OnClickListener() { //跳转到服务协议模块
            @Override
            public void onClick(View v) {
                // The url must be set before show, because DkmRegisterService reads it only when
                // its onCreate runs. getInstance creates that dialog here if it does not exist
                // yet.
                DkmRegisterService.getInstance(mContext).setUrl(licenceUrl);
                DkmDialogManager.show(mContext, DkmDialogManager.MenuRegisterService);
                DkmDialogManager.dismiss(DkmDialogManager.MenuRegistert);
            }
        });

        tv_otherlogintip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DkmDialogManager.show(mContext, DkmDialogManager.MenuLoginTypeSelect);
                DkmDialogManager.dismiss(DkmDialogManager.MenuRegistert);
            }
        });
    }

    /*
     *  调用普通账号注册
     */
    private void userNameRegister(String userName, String nomalPwd) {
        // Checks run in order and stop at the first failure: empty name, empty password, name
        // length, password length. Both lengths must be 6 to 12 inclusive. For example, name "abc"
        // with password "123456" stops at the name-length check because 3 < 6.
        if (TextUtils.isEmpty(userName)) {
            ToastUtil.showToast(mContext, "请输入用户名");
            return;
        }
        if (TextUtils.isEmpty(nomalPwd)) {
            ToastUtil.showToast(mContext, "请输入密码");
            return;
        }
        if (userName.length() < 6 || userName.length() > 12) {
            ToastUtil.showToast(mContext, "用户名过短,用户名为6-12个字母或数字");
            return;
        }
        if (nomalPwd.length() < 6 || nomalPwd.length() > 12) {
            ToastUtil.showToast(mContext, "密码过短,密码为6-12个字母或数字");
            return;
        }
        // The register-button statistics event is recorded only after every check passes, just
        // before the registration request.
        AKStatistics.getInstance().onRegisterBtn("");
        DkmRegisterModel.registerDKM(userName, nomalPwd, "", false);

    }

    /**
     * The back key is consumed and shows the login dialog; this dialog is not dismissed here.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            DkmDialogManager.show(mContext, DkmDialogManager.MenuLogin);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    protected void registerCommon() {
        DkmRegisterModel.getRegisterName(mAccountEdit, mPwdEdit);

    }

    @Override
    public void show() {
        super.show();
    }
}
