/*
 * Shows a single shared dialog where the user enters a new password, then finishes one of three
 * flows chosen by flag: password reset, quick registration, or binding a phone to a guest account.
 * Callers set the phone number, SMS code and flag on the shared instance before showing it, and
 * the confirm button reads them at click time. The back arrow and the hardware back key both
 * return to the dialog that started the current flow. After a successful reset, a static timer
 * waits about three seconds and then switches to the mobile login dialog.
 */
package com.obbenex.sdk.activity;

import android.app.Activity;
import android.content.Context;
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

import cc.sylerel.framework.util.AKLogUtil;
import cc.sylerel.framework.util.PlatformConfig;
import cc.sylerel.framework.util.ResourcesUtil;
import cc.sylerel.framework.util.ToastUtil;
import cc.sylerel.framework.util.dkmHttp;
import cc.sylerel.openapi.AkSDK;

import com.obbenex.sdk.model.DkmCommonModel;
import com.obbenex.sdk.model.DkmRegisterModel;
import com.obbenex.sdk.model.DkmUserModel;
import com.obbenex.sdk.view.DkmTipDailog;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * 统一设置密码对话框
 */
public class DkmSetPwd extends DkmBaseDialogAct {

    /**
     * Shared instance. DestoryInstance dismisses it and drops the reference, so the next
     * getInstance creates a new one.
     */
    private static DkmSetPwd sDialog = null;
    private EditText mPwdEdit;
    private Button mSureBtn;
    private ImageView mCallbackAllow;
    /**
     * Static timer shared by every reset. beginTimeTask cancels and nulls it when the countdown
     * ends, and creates a new one on the next call.
     */
    private static Timer timer = new Timer();
    /**
     * Phone and SMS code are set by the calling dialog and are not cleared here, so values from an
     * earlier flow remain until they are overwritten.
     */
    private String phoneNum;
    private String smsCode;
    /**
     * With any other value, a valid password, the back arrow and the back key all lead to no
     * action.
     */
    private int flag;          // flag = 1 找回密码设置密码    flag = 2 快速注册设密码     flag = 3 游客绑定手机设密码
    private ImageView iv_password_delete;
    private ImageView dkm_iv_pwd_see;
    private ImageView iv_logo;

    public String getPhoneNum() {
        return phoneNum;
    }

    public void setPhoneNum(String phoneNum) {
        this.phoneNum = phoneNum;
    }

    public String getSmsCode() {
        return smsCode;
    }

    public void setSmsCode(String smsCode) {
        this.smsCode = smsCode;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public DkmSetPwd(Context context) {
        super(context);
    }

    public DkmSetPwd(Context context, int Style) {
        super(context, Style);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(ResourcesUtil.getLayoutId(mContext, "dkmnew_setpwd"));

        initView();
    }

    /**
     * Uses the same double-checked pattern as the phone-bind dialog, locking on
     * DkmBaseDialog.class. It returns null only when no instance exists yet and context is null.
     */
    public static DkmSetPwd getInstance(Context context) {
        if (sDialog == null && context != null) {
            synchronized (DkmBaseDialog.class) {
                if (sDialog == null) {
                    sDialog = new DkmSetPwd(context);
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
        mPwdEdit = findViewById(ResourcesUtil.getViewID(mContext, "et_pwd"));
        mSureBtn = findViewById(ResourcesUtil.getViewID(mContext, "btn_sure_pwd"));
        mCallbackAllow = findViewById(ResourcesUtil.getViewID(mContext, "iv_callback"));
        mCallbackAllow.setVisibility(View.VISIBLE);
        iv_password_delete = findViewById(ResourcesUtil.getViewID(mContext, "dkm_iv_password_delete"));
        iv_logo = findViewById(ResourcesUtil.getViewID(mContext, "iv_logo"));
        dkm_iv_pwd_see = findViewById(ResourcesUtil.getViewID(mContext, "dkm_iv_pwd_see"));

        // The clear icon starts hidden and is handed to setEditTextWithDelete below together with
        // the password field.
        iv_password_delete.setVisibility(View.GONE);
        //装配图标
        iv_logo = findViewById(ResourcesUtil.getViewID(mContext, "iv_logo"));
        // Branding works as in the phone-bind dialog: only "jimi" changes the logo, chosen by
        // orientation, and restyles the confirm button.
        String type = PlatformConfig.getInstance().getData("AK_NOMARKED", "");
        if (iv_logo != null) {
            switch (type) {
                case "0": {

                }
                break;
                case "jimi": {
                    int drawId;
                    if (PlatformConfig.getInstance().getData("orientation", "0").equals("0")) {
                        drawId = ResourcesUtil.getDrawableId(AkSDK.getInstance().getActivity(), "dkm_jimi_land");
                        iv_logo.setImageResource(drawId);
                    } else {
                        drawId = ResourcesUtil.getDrawableId(AkSDK.getInstance().getActivity(), "dkm_jimi");
                        iv_logo.setImageResource(drawId);
                    }

                    mSureBtn.setBackgroundResource(ResourcesUtil.getDrawableId(mContext, "dkm_rect_orange_strokebg"));
                }
                break;
            }
        }

        // setListener runs from initView, so listeners are attached once per created dialog, after
        // every view lookup.
        setEditTextWithDelete(mPwdEdit, iv_password_delete);
        setListener();
    }

    public void setListener() {

        // 点击返回箭头时，返回上一页面
        mCallbackAllow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each flag returns to the dialog that opened this one: 1 goes to the
                // forgot-password dialog, 2 to mobile login with code, and 3 to the phone-bind
                // dialog.
                if (getFlag() == 1) {
                    DkmDialogManager.show(mContext, DkmDialogManager.MenuForgetpwd);
                    dismiss();
                } else if (getFlag() == 2) {
                    DkmDialogManager.show(mContext, DkmDialogManager.MenuMobileLoginWithCode);
                    dismiss();
                } else if (getFlag() == 3) {
                    DkmDialogManager.show(mContext, DkmDialogManager.MenuSaftBind);
                    dismiss();
                }
            }
        });

        iv_password_delete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clearing the text also enables the field again.
                mPwdEdit.setText(null);
                mPwdEdit.setEnabled(true);
            }
        });

        mPwdEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the Done action is consumed, after hiding the keyboard. Other actions
                // return false and fall through to default handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    InputMethodManager imm = (InputMethodManager) mPwdEdit.getContext()
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
                    return true;
                }
                return false;
            }
        });

        dkm_iv_pwd_see.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setPasswordTransformat(mPwdEdit, dkm_iv_pwd_see, "dkmpsdk_see", "dkmpsdk_nosee");
            }
        });

        // 点击确定按钮，提交信息
        mSureBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String nomalPwd = mPwdEdit.getText().toString().trim();
                AKLogUtil.d("DkmSetPwd phoneNum = " + phoneNum);
                AKLogUtil.d("DkmSetPwd smsCode = " + smsCode);
                // Length is checked on the trimmed text. For example, "12345" (5 characters) and
                // any 13-character entry are rejected, while "123456" through "123456789012" pass.
                if (TextUtils.isEmpty(nomalPwd)) {
                    ToastUtil.showToast(mContext, "请输入密码");
                } else if (nomalPwd.length() < 6 || nomalPwd.length() > 12) {
                    ToastUtil.showToast(mContext, "密码过短,密码为6-12个字母或数字");
                } else {
                    if (getFlag() == 1) {
                        // 通用的修改密码页面
                        userNameFind(nomalPwd);
                        // Disabled after the reset request is issued. onComplete, onSuccess and
                        // onFail in userNameFind enable it again.
                        mSureBtn.setEnabled(false);
                    } else if (getFlag() == 2) {
                        // 正常的注册
                        DkmRegisterModel.registerDKM(phoneNum, nomalPwd, smsCode, true);
                    } else if (getFlag() == 3) {
                        // Guest binding sends the new password with the stored phone and code. The
                        // server response supplies the user name used for the login refresh.
                        dkmHttp.SdkGuestBindPhone(phoneNum, nomalPwd, smsCode, new dkmHttp.HttpCallback() {
                            @Override
                            public void onComplete() {
                            }

                            @Override
                            public void onSuccess(JSONObject response) {
                                DkmCommonModel.trackEvent("open_phonebind_success", null);
                                // A pending pay-triggered bind is cleared before the listener is
                                // notified, and the flag is cleared even when no listener is set.
                                if (DkmDialogManager.birdForPay) {
                                    DkmDialogManager.birdForPay = false;
                                    if (DkmDialogManager.mListener != null) {
                                        DkmDialogManager.mListener.onBindSuccessListener(true);
                                    }
                                }
                                // The login is stored under the user name from the response, not
                                // the phone number, together with the password just entered.
                                String username = response.optString("username");
                                DkmUserModel.parseSuccessLogin(mContext, response, username, nomalPwd, true);
                                new DkmTipDailog(mContext).setMessage("绑定成功");
                                dismiss();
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
            }
        });
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is always consumed here. Flags 1 to 3 go back like the arrow, any other
        // flag leaves the dialog open, and other keys go to the base class.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (getFlag() == 1) {
                DkmDialogManager.show(mContext, DkmDialogManager.MenuForgetpwd);
                dismiss();
            } else if (getFlag() == 2) {
                DkmDialogManager.show(mContext, DkmDialogManager.MenuMobileLoginWithCode);
                dismiss();
            } else if (getFlag() == 3) {
                DkmDialogManager.show(mContext, DkmDialogManager.MenuSaftBind);
                dismiss();
            }
        } else {
            return super.onKeyDown(keyCode, event);
        }
        return true;
    }

    /**
     * 找回密码
     */
    private void userNameFind(String nomalPwd) {
        // 校验密码
        if (TextUtils.isEmpty(nomalPwd)) {
            // These checks repeat the caller's validation with only a minimum length of 6, and
            // each failure enables the button again.
            ToastUtil.showToast(mContext, "请输入密码");
            mSureBtn.setEnabled(true);
        } else if (nomalPwd.length() < 6) {
            ToastUtil.showToast(mContext, "密码过短,密码(6位以上数字或英文)");
            mSureBtn.setEnabled(true);
        } else {
            // 调用修改密码的接口
            dkmHttp.SdkEditPwd(getPhoneNum(), getSmsCode(), nomalPwd,
                                new dkmHttp.HttpCallback() {
                                    // Every callback except onMessage enables the confirm button
                                    // again, and onSuccess also starts the countdown to the login
                                    // dialog.
                                    @Override
                                    public void onComplete() {
                                        mSureBtn.setEnabled(true);
                                    }

                                    @Override
                                    public void onSuccess(JSONObject response) {
                                        ToastUtil.showToast(mContext, "修改密码成功！");
                                        // mContext must be an Activity for this cast, since the
                                        // countdown uses it to post back to the UI thread.
                                        beginTimeTask((Activity) mContext);
                                        mSureBtn.setEnabled(true);
                                        DkmCommonModel.trackEvent("open_edit_pwd_success", null);
                                    }

                                    @Override
                                    public void onFail(JSONObject response) {
                                        mSureBtn.setEnabled(true);
                                    }

                                    @Override
                                    public void onMessage(String info) {
                                        ToastUtil.showToast(mContext, info);
                                    }
                                });
        }
    }

    private static void beginTimeTask(final Activity activity) {
        TimerTask task = new TimerTask() {

            // Starts at 2 and drops by one per tick: 1 after the first second, 0 after the second,
            // and -1 after the third, when the switch happens.
            int timeValue = 2;

            @Override
            public void run() {
                timeValue--;
                // The check runs on the UI thread because it shows and dismisses dialogs.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (timeValue < 0) {
                            if (timer != null) { // 只有第一个到期的任务切换界面
                                timer.cancel(); // 将原任务从队列中移除
                                // Nulling the timer lets the next beginTimeTask create a new one,
                                // since a cancelled java.util.Timer cannot schedule tasks again.
                                timer = null;
                                DkmDialogManager.show(activity, DkmDialogManager.MenuMobileLogin);
                                DkmDialogManager.dismiss(DkmDialogManager.MenuSetPwd);
                            }
                        }
                    }
                });
            }
        };

        // 上一次计时结束后定时器已被取消并置空，需要重新创建
        if (timer == null) {
            timer = new Timer();
        }
        // The first tick comes after one second and then one per second, so the switch lands about
        // three seconds after the reset succeeds.
        timer.schedule(task, 1000, 1000);
    }

}
