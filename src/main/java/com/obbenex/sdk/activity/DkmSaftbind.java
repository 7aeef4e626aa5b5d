/*
 * Shows a dialog that binds a phone number to the current account using an SMS verification code.
 * The user name, id and type are set on the shared instance before it is first shown, because
 * initView reads the type once in onCreate. Guest users (type 5) are passed on to the password
 * dialog with the entered phone number and code. Other users are bound directly through dkmHttp,
 * and the locally saved password for the matching user name is then used to refresh the login.
 * Moves between dialogs go through DkmDialogManager, which also holds the pending pay-bind
 * listener.
 */
package com.obbenex.sdk.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.sylerel.framework.util.AppUtil;
import cc.sylerel.framework.util.PlatformConfig;
import cc.sylerel.framework.util.ResourcesUtil;
import cc.sylerel.framework.util.StringUtil;
import cc.sylerel.framework.util.ToastUtil;
import cc.sylerel.framework.util.UserData;
import cc.sylerel.framework.util.dkmHttp;
import cc.sylerel.openapi.AkSDK;

import com.obbenex.sdk.DKMPlatform;
import com.obbenex.sdk.model.DkmCommonModel;
import com.obbenex.sdk.model.DkmUserModel;
import com.obbenex.sdk.view.DkmTipDailog;

import java.util.ArrayList;

import org.json.JSONObject;

public class DkmSaftbind extends DkmBaseDialogAct {

    /**
     * Single shared instance built by getInstance. DestoryInstance only clears this reference, so
     * the next getInstance builds a new dialog tied to whatever context is passed then.
     */
    private static DkmSaftbind sDialog = null;
    private EditText et_phonenum;
    private Button btn_bind;
    private EditText dkm_edt_veficode;
    private Button dkm_get_veticode;
    private ImageView iv_close;
    private ImageView mCallbackAllow;
    /**
     * Name of the account being bound. If it is empty when binding, it is filled from the
     * platform's current user data and then matched against the locally saved users.
     */
    private String uName;
    private String uId;
    /**
     * Account type read in initView and on bind. 1 hides the account-binding link, and 5 sends the
     * bind button to the password dialog instead of the server bind call.
     */
    private int userType;
    private RelativeLayout rl_account_bird;
    private TextView tv_account_bird;
    /**
     * Password of the saved user whose name matches uName, copied just before the login data is
     * refreshed after a successful bind.
     */
    String mPassword = "";
    /**
     * Locally known users, taken from the platform or, when that returns null, from AppUtil's
     * saved list.
     */
    private ArrayList<UserData> mAllUsers;
    private ImageView dkm_iv_phone_delete;
    private ImageView iv_logo;

    public String getuName() {
        return this.uName;
    }

    public void setuName(String uName) {
        this.uName = uName;
    }

    public String getuId() {
        return this.uId;
    }

    public void setuId(String uId) {
        this.uId = uId;
    }

    public int getUserType() {
        return this.userType;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }

    public DkmSaftbind(Context context) {
        super(context);
    }

    public DkmSaftbind(Context context, int Style) {
        super(context, Style);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(ResourcesUtil.getLayoutId(mContext, "dkmnew_saftbind"));

        initView();
        setListener();
    }

    /**
     * Uses double-checked creation under the DkmBaseDialog class lock. It returns null when no
     * instance exists and context is null, and once an instance exists any context passed later is
     * ignored.
     */
    public static DkmSaftbind getInstance(Context context) {
        if (sDialog == null && context != null) {
            synchronized (DkmBaseDialog.class) {
                if (sDialog == null) {
                    sDialog = new DkmSaftbind(context);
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
            sDialog = null;
        }
    }

    protected void initView() {
        btn_bind = findViewById(ResourcesUtil.getViewID(mContext, "btn_bind"));
        mCallbackAllow = findViewById(ResourcesUtil.getViewID(mContext, "iv_callback"));
        iv_close = findViewById(ResourcesUtil.getViewID(mContext, "iv_close"));
        et_phonenum = findViewById(ResourcesUtil.getViewID(mContext, "et_phonenum"));
        dkm_edt_veficode = findViewById(ResourcesUtil.getViewID(mContext, "dkm_edt_veficode"));
        dkm_get_veticode = findViewById(ResourcesUtil.getViewID(mContext, "dkm_get_veticode"));
        dkm_iv_phone_delete = findViewById(ResourcesUtil.getViewID(mContext, "dkm_iv_phone_delete"));

        tv_account_bird = findViewById(ResourcesUtil.getViewID(mContext, "tv_account_bird"));
        rl_account_bird = findViewById(ResourcesUtil.getViewID(mContext, "rl_account_bird"));
        iv_close.setVisibility(View.VISIBLE);
        setEditTextWithDelete(et_phonenum, dkm_iv_phone_delete);
        // Checked once per creation, so setUserType must run before the dialog is first created
        // for this choice to apply.
        if (getUserType() == 1) {
            rl_account_bird.setVisibility(View.GONE);
        } else {
            rl_account_bird.setVisibility(View.VISIBLE);
        }

        //装配图标
        iv_logo = findViewById(ResourcesUtil.getViewID(mContext, "iv_logo"));
        // AK_NOMARKED picks the branding. "jimi" swaps in its logo and orange colors, while "0"
        // and any other value leave the layout defaults.
        String type = PlatformConfig.getInstance().getData("AK_NOMARKED", "");
        if (iv_logo != null) {
            switch (type) {
                case "0": {

                }
                break;
                case "jimi": {
                    int drawId;
                    // Orientation "0" selects the landscape logo, and any other value selects the
                    // portrait one.
                    if (PlatformConfig.getInstance().getData("orientation", "0").equals("0")) {
                        drawId = ResourcesUtil.getDrawableId(AkSDK.getInstance().getActivity(), "dkm_jimi_land");
                        iv_logo.setImageResource(drawId);
                    } else {
                        drawId = ResourcesUtil.getDrawableId(AkSDK.getInstance().getActivity(), "dkm_jimi");
                        iv_logo.setImageResource(drawId);
                    }
                    tv_account_bird.setTextColor(Color.parseColor("#ff4200"));
                    btn_bind.setBackgroundResource(ResourcesUtil.getDrawableId(mContext, "dkm_rect_orange_bg"));
                    dkm_get_veticode.setBackgroundResource(ResourcesUtil.getDrawableId(mContext, "dkm_rect_orange_strokebg"));
                }
                break;
            }
        }

    }


    public void setListener() {


        btn_bind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String phonenum = et_phonenum.getText().toString().trim();
                String smscode = dkm_edt_veficode.getText().toString().trim();

                // Checks run in order: empty phone, then empty code, and only after both pass does
                // the account type decide the bind path.
                if (TextUtils.isEmpty(phonenum)) {
                    ToastUtil.showToast(mContext, "请输入手机号码");
                } else if (TextUtils.isEmpty(smscode)) {
                    ToastUtil.showToast(mContext, "请输入验证码");
                } else if (getUserType() == 5) {
                    // 游客登录
                    DkmSetPwd.getInstance(mContext).setPhoneNum(phonenum);
                    DkmSetPwd.getInstance(mContext).setSmsCode(smscode);
                    DkmSetPwd.getInstance(mContext).setFlag(3);
                    // The phone, code and flag 3 are stored on the shared password dialog before
                    // it is shown, so its confirm button can later send them with the new
                    // password. This dialog is then closed.
                    DkmDialogManager.show(mContext, DkmDialogManager.MenuSetPwd);
                    DkmDialogManager.dismiss(DkmDialogManager.MenuSaftBind);
                } else {
                    // Falls back to the platform's current user name so the match against saved
                    // users below has a name to compare.
                    if (StringUtil.isEmpty(uName)) {
                        uName = DKMPlatform.getInstance().getUserData().getUserName();
                    }

                    // sdk绑定本用户
                    dkmHttp.SdkBindPhone(phonenum, smscode,
                            DkmUserModel.getLoginUserInfo().getUserId(),
                            DkmUserModel.getLoginUserInfo().getSdkToken(),
                            new dkmHttp.HttpCallback() {
                                @Override
                                public void onComplete() {
                                }

                                @Override
                                public void onSuccess(JSONObject response) {
                                    DkmCommonModel.trackEvent("open_phonebind_success", null);
                                    // After the server confirms, the saved user list is reloaded
                                    // to find this account's stored password.
                                    mAllUsers = DKMPlatform.getInstance().getmAllUsers();
                                    if (mAllUsers == null) {
                                        mAllUsers = AppUtil.getAllUserData(mContext);
                                    }
                                    ArrayList<UserData> filterUser = getFilterUserData();
                                    for (int i = 0; i < filterUser.size(); i++) {
                                        // Each saved user whose name equals uName triggers a login
                                        // refresh, using the bound phone number as the login name
                                        // and that user's stored password. With no match, only the
                                        // tracking event above takes effect.
                                        if (getuName().equals(filterUser.get(i).getUserName())) {
                                            mPassword = filterUser.get(i).getPassword();
                                            DkmUserModel.parseSuccessLogin(
                                                    mContext, response, phonenum, mPassword, true);
                                            new DkmTipDailog(mContext).setMessage("绑定成功");
                                            dismiss();

                                            // A bind started from the payment flow reports success
                                            // once and clears birdForPay, so further matches or
                                            // later binds do not report again.
                                            if (DkmDialogManager.birdForPay && DkmDialogManager.mListener != null) {
                                                DkmDialogManager.mListener.onBindSuccessListener(true);
                                                DkmDialogManager.birdForPay = false;
                                            }
                                        }
                                    }


                                }

                                @Override
                                public void onFail(JSONObject response) {

                                }

                                @Override
                                public void onMessage(String info) {
                                    ToastUtil.showToast(mContext, info);
                                }
                            });
                }
            }
        });

        // 点击获取手机验证码
        dkm_get_veticode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = et_phonenum.getText().toString().trim();
                if (TextUtils.isEmpty(phone)) {
                    ToastUtil.showToast(mContext, "手机号码不能为空");
                } else {
                    // getVerCode receives the button itself and the purpose "bind". mContext must
                    // be an Activity because of the cast.
                    DkmCommonModel.getVerCode((Activity) mContext, dkm_get_veticode, phone, "bind");
                }


            }
        });

        // 绑定帐号 ---> 跳转绑定帐号页面
        tv_account_bird.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the account-binding dialog first, then dismisses this one through the
                // manager.
                DkmDialogManager.show(mContext, DkmDialogManager.MenuAccountSaftBind);
                DkmDialogManager.dismiss(DkmDialogManager.MenuSaftBind);
            }
        });

        // 点击叉叉关闭页面
        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DkmDialogManager.dismiss(DkmDialogManager.MenuSaftBind);
            }
        });

    }


    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 获取本地登陆过的用户信息
     */
    private ArrayList<UserData> getFilterUserData() {
        // Copies every saved user into a new list, so the caller loops over a separate list rather
        // than mAllUsers itself.
        ArrayList<UserData> mFilterData = new ArrayList<UserData>();
        for (UserData user : mAllUsers) {
            mFilterData.add(user);
        }

        return mFilterData;
    }

}
