/*
 * Dialog that lets a guest account bind a user name and password; it is reached through
 * DkmDialogManager and kept as one static instance. onCreate inflates the layout, and initView
 * then looks up the views and fills the tip text with the user name, falling back to the
 * platform's current user. initView can also swap the logo and colours based on a platform
 * setting, and setListener wires the controls. The bind button and the keyboard's done action both
 * validate the input and send it to dkmHttp.SdkGuestBindUserName. On success the login is stored
 * through DkmUserModel, a tip is shown, the dialog closes and, if the bind was started for
 * payment, DkmDialogManager's listener is told. The back key, the switch icon and the bind text
 * all replace this dialog with the MenuSaftBind dialog.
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
import android.widget.TextView;

import cc.sylerel.framework.util.PlatformConfig;
import cc.sylerel.framework.util.ResourcesUtil;
import cc.sylerel.framework.util.StringUtil;
import cc.sylerel.framework.util.ToastUtil;
import cc.sylerel.framework.util.VerifyUtil;
import cc.sylerel.framework.util.dkmHttp;
import cc.sylerel.openapi.AkSDK;

import com.obbenex.sdk.DKMPlatform;
import com.obbenex.sdk.model.DkmUserModel;
import com.obbenex.sdk.view.DkmTipDailog;

import org.json.JSONObject;

public class DkmAccountSaftbind extends DkmBaseDialogAct {

    private EditText mAccountEdit, mPwdEdit;
    private Button mAccountBindBtn;
    private ImageView mCallbackAllow;
    private ImageView iv_close;
    private ImageView iv_account_delete;
    private ImageView iv_password_delete;
    private ImageView iv_logo;
    private ImageView dkm_iv_pwd_see;
    private TextView dkm_tv_visitor_code;
    private TextView dkm_tv_mobile_bird;

    /**
     * Shared instance built by getInstance; DestoryInstance nulls it so the next getInstance
     * builds a fresh dialog, whereas DismissInstance only hides it.
     */
    private static DkmAccountSaftbind sDialog = null;
    /**
     * Empty until setuName is called; initView then falls back to the current platform user's
     * name, which needs a logged-in user at that point.
     */
    private String uName = "";
    private String uId = "";

    public DkmAccountSaftbind(Context context) {
        super(context);
    }

    public DkmAccountSaftbind(Context context, int Style) {
        super(context, Style);
    }

    public String getuName() {
        return uName;
    }

    public void setuName(String uName) {
        this.uName = uName;
    }

    public String getuId() {
        return uId;
    }

    public void setuId(String uId) {
        this.uId = uId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourcesUtil.getLayoutId(mContext,"dkmnew_account_saftbind"));
        initView();

    }

    /**
     * Returns null if no instance exists and context is null. Once the dialog is created, later
     * contexts are ignored and the first dialog is returned; creation locks on the DkmBaseDialog
     * class.
     */
    public static DkmAccountSaftbind getInstance(Context context) {
        if (sDialog == null && context != null) {
            synchronized (DkmBaseDialog.class) {
                if(sDialog==null) {
                    sDialog = new DkmAccountSaftbind(context);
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

        mAccountEdit = findViewById(ResourcesUtil.getViewID(mContext, "et_account"));
        // The cursor stays hidden until the account field is tapped; its click listener turns it
        // on.
        mAccountEdit.setCursorVisible(false);
        mPwdEdit = findViewById(ResourcesUtil.getViewID(mContext, "et_pwd"));
        mAccountBindBtn = findViewById(ResourcesUtil.getViewID(mContext, "btn_account_bind"));
        mCallbackAllow = findViewById(ResourcesUtil.getViewID(mContext, "iv_callback"));
        iv_close = findViewById(ResourcesUtil.getViewID(mContext, "iv_close"));
        iv_account_delete = findViewById(ResourcesUtil.getViewID(mContext,"dkm_iv_account_delete"));
        iv_password_delete = findViewById(ResourcesUtil.getViewID(mContext,"dkm_iv_password_delete"));
        iv_logo = findViewById(ResourcesUtil.getViewID(mContext,"iv_logo"));
        dkm_iv_pwd_see = findViewById(ResourcesUtil.getViewID(mContext,"dkm_iv_pwd_see"));

        // Both delete icons start hidden; only the password one is passed to setEditTextWithDelete
        // below.
        iv_account_delete.setVisibility(View.GONE);
        iv_password_delete.setVisibility(View.GONE);

        dkm_tv_visitor_code = findViewById(ResourcesUtil.getViewID(mContext, "dkm_tv_visitor_code"));
        dkm_tv_mobile_bird = findViewById(ResourcesUtil.getViewID(mContext, "dkm_tv_mobile_bird"));

        if(StringUtil.isEmpty(uName)){
            uName = DKMPlatform.getInstance().getUserData().getUserName();
        }

        // The dkm_visitor_bind_tip format string receives the user name as its argument.
        dkm_tv_visitor_code.setText(String.format(ResourcesUtil.getStringFormResouse(mContext,"dkm_visitor_bind_tip"),uName));

        mCallbackAllow.setVisibility(View.VISIBLE);
        iv_close.setVisibility(View.VISIBLE);

        iv_logo = findViewById(ResourcesUtil.getViewID(mContext,"iv_logo"));
        // AK_NOMARKED 为 jimi 时替换 logo 和配色
        String mData = PlatformConfig.getInstance().getData("AK_NOMARKED","");

        if (iv_logo != null) {
            switch (mData) {
                case "":
                case "0":
                    break;
                case "jimi":

                    if (PlatformConfig.getInstance().getData("orientation","0").equals("0")) {
                        int drawId = ResourcesUtil.getDrawableId(AkSDK.getInstance().getActivity(), "dkm_jimi_land");
                        iv_logo.setImageResource(drawId);
                    } else {
                        int drawId = ResourcesUtil.getDrawableId(AkSDK.getInstance().getActivity(), "dkm_jimi");
                        iv_logo.setImageResource(drawId);
                    }
                    // 设置颜色为橙色
                    dkm_tv_mobile_bird.setTextColor(Color.parseColor("#ff4200"));
                    mAccountBindBtn.setBackgroundResource(ResourcesUtil.getDrawableId(mContext,"dkm_rect_orange_bg"));
                    break;
            }
        }

        setEditTextWithDelete(mPwdEdit,iv_password_delete);
        setListener();
    }
    public void setListener() {
        // This icon and the bind text below both open the MenuSaftBind dialog before dismissing
        // this one, so one dialog replaces the other.
        mCallbackAllow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DkmDialogManager.show(mContext,DkmDialogManager.MenuSaftBind);
                DkmDialogManager.dismiss(DkmDialogManager.MenuAccountSaftBind);
            }
        });
        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DkmDialogManager.dismiss(DkmDialogManager.MenuAccountSaftBind);
            }
        });

        // 用户名注册 删除按钮
        iv_account_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 删除功能
                mAccountEdit.setText(null);
                mAccountEdit.setEnabled(true);
            }
        });
        // 密码 删除按钮
        iv_password_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mPwdEdit.setText(null);
                mPwdEdit.setEnabled(true);
            }
        });

        // On the IME done action, hides the keyboard using the focused view's token and binds with
        // the same trimmed inputs as the button. It returns true to consume that action; for other
        // actions it returns false, so default handling continues.
        mPwdEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                boolean consume = false;
                if(actionId==EditorInfo.IME_ACTION_DONE){
                    InputMethodManager imm=(InputMethodManager)mPwdEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
                    //获得用户名和密码
                    String userName = mAccountEdit.getText().toString().trim();
                    String nomalPwd = mPwdEdit.getText().toString().trim();
                    userNameBind(userName, nomalPwd);
                    consume = true;
                }

                return consume;
            }
        });

        mAccountEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mAccountEdit.setCursorVisible(true);
            }
        });

        dkm_iv_pwd_see.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Switches the password between masked and plain display and swaps the eye icon
                // between the two named drawables.
                setPasswordTransformat(mPwdEdit,dkm_iv_pwd_see,"dkmpsdk_see","dkmpsdk_nosee");
            }
        });
        mAccountBindBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //获得用户名和密码
                String userName = mAccountEdit.getText().toString().trim();
                String nomalPwd = mPwdEdit.getText().toString().trim();
                userNameBind(userName, nomalPwd);


            }
        });
        dkm_tv_mobile_bird.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DkmDialogManager.show(mContext,DkmDialogManager.MenuSaftBind);
                DkmDialogManager.dismiss(DkmDialogManager.MenuAccountSaftBind);
            }
        });
    }


    /**
     * Checks run in order and stop at the first failure with a toast: empty name, a name that
     * looks like a phone number, empty password, then both lengths must be 6 to 12. For example,
     * name "abc12" with password "pass123" stops at the name-length check because 5 < 6.
     */
    private void userNameBind(String userName,final String nomalPwd){
        if (TextUtils.isEmpty(userName)) {
            ToastUtil.showToast(mContext,"请输入用户名");
        } else if(VerifyUtil.isPhone(userName)){
            ToastUtil.showToast(mContext,"请使用手机注册");
        } else if (TextUtils.isEmpty(nomalPwd)) {
            ToastUtil.showToast(mContext,"请输入密码");
        } else if (userName.length() < 6 || userName.length() > 12) {
            ToastUtil.showToast(mContext,"用户名过短,用户名为6-12个字母或数字");
        } else if ( nomalPwd.length() < 6 || nomalPwd.length() > 12) {
            ToastUtil.showToast(mContext,"密码过短,密码为6-12个字母或数字");
        } else {
            dkmHttp.SdkGuestBindUserName(userName, nomalPwd, new dkmHttp.HttpCallback() {

                public void onMessage(String info) {
                    ToastUtil.showToast(mContext,info);
                }

                // Saves the login with the username returned in the response rather than the typed
                // one, together with the typed password.
                public void onSuccess(JSONObject response) {
                    String username = response.optString("username");
                    DkmUserModel.parseSuccessLogin(mContext,response,username,nomalPwd,false);
                    new DkmTipDailog(mContext).setMessage("绑定成功");
                    dismiss();
                    // birdForPay marks a bind started from payment; it is reset before notifying,
                    // so the listener fires once per such bind.
                    if (DkmDialogManager.birdForPay) {
                        DkmDialogManager.birdForPay = false;
                        if (DkmDialogManager.mListener != null) {
                            DkmDialogManager.mListener.onBindSuccessListener(true);
                        }
                    }
                }

                public void onFail(JSONObject response) {

                }
                public void onComplete() {

                }
            });


        }
    }

    /**
     * Back is consumed and returns to the MenuSaftBind dialog instead of simply closing; other
     * keys get the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            DkmDialogManager.show(mContext,DkmDialogManager.MenuSaftBind);
            DkmDialogManager.dismiss(DkmDialogManager.MenuAccountSaftBind);
            return true;
        }else{
            return super.onKeyDown(keyCode, event);
        }

    }

}
