/*
 * Shows a dialog where the user types a name and an ID number and submits them for identity
 * verification of the logged-in account. onCreate inflates the layout by resource name. initView
 * then binds the views and picks a button skin, and setListener wires the submit button to
 * authentication. authentication validates the input, throttles repeat submits and calls
 * dkmHttp.SdkIdCheck; the callbacks record the outcome as an id-check flag of 1 or 0 on the login
 * user. One static instance is reused through getInstance, hidden by DismissInstance and dropped
 * by DestoryInstance.
 */
package com.obbenex.sdk.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cc.sylerel.framework.util.AKLogUtil;
import cc.sylerel.framework.util.PlatformConfig;
import cc.sylerel.framework.util.ResourcesUtil;
import cc.sylerel.framework.util.dkmHttp;

import com.obbenex.sdk.bean.DkmUserInfo;
import com.obbenex.sdk.model.DkmUserModel;

import org.json.JSONObject;

/**
 * 类描述：实名认证界面
 */
public class DkmAuth extends DkmBaseDialogAct {

    /**
     * Shared instance built lazily by getInstance; it keeps the Context of its first caller until
     * DestoryInstance clears it.
     */
    private static DkmAuth sDialog = null;
    EditText ed_name;
    EditText ed_idcard;
    Button btn_auth;

    private ImageView  mCallbackAllow;
    private TextView ed_errortips;
    /**
     * Minimum gap in milliseconds between two submits that reach the network call.
     */
    private long mTimeOut = 4*1000;
    /**
     * Time of the last submit that passed the throttle; starting at 0 lets the first submit
     * through, because the current clock is far past 4000 ms.
     */
    private long mLastIdCheckTime = 0;

    public DkmAuth(Context context) {
        super(context);
    }

    public DkmAuth(Context context, int Style) {
        super(context, Style);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(ResourcesUtil.getLayoutId(mContext, "dkmnew_auth"));

        // initView must run before setListener, which dereferences the views it looks up.
        initView();
        setListener();

    }
    public static DkmAuth getInstance(Context context) {
        // Double check: the outer test skips locking once the dialog exists, and the inner test
        // stops two threads that both saw null from each building one; a null context just returns
        // the current value, which may be null.
        if (sDialog == null && context != null) {
            synchronized(DkmBaseDialog.class) {
                if (sDialog == null) {
                    sDialog = new DkmAuth(context);
                }
            }
        }
        return sDialog;
    }
    public static void DismissInstance() {
        if (sDialog!= null) {
            sDialog.dismiss();
        }
    }
    public static void DestoryInstance() {
        // Only drops the cached reference; the next getInstance builds a fresh dialog with the
        // Context it is given.
        if (sDialog!= null) {
            sDialog = null;
        }
    }
    protected void initView() {

        ed_name = findViewById(ResourcesUtil.getViewID(mContext,"ed_name"));
        ed_idcard = findViewById(ResourcesUtil.getViewID(mContext,"ed_idcard"));
        btn_auth = findViewById(ResourcesUtil.getViewID(mContext,"btn_auth"));
        mCallbackAllow = findViewById(ResourcesUtil.getViewID(mContext,"iv_callback"));
        ed_errortips = findViewById(ResourcesUtil.getViewID(mContext, "ed_errortips")); //失败提示
        // INVISIBLE rather than GONE keeps the tip's layout space, so an error shown later does
        // not shift the form.
        ed_errortips.setVisibility(View.INVISIBLE);
        // The value "jimi" swaps the button background to an orange stroke drawable; empty, "0"
        // and any other value keep the layout's default.
        String type = PlatformConfig.getInstance().getData("AK_NOMARKED", "");
        /*
         * 简米确定按钮颜色
         */
        switch (type)
        {
            case "jimi":
                btn_auth.setBackgroundResource(ResourcesUtil.getDrawableId(mContext , "dkm_rect_orange_strokebg"));
                break;
            case "":
            case "0":
                break;
            default:
                break;
        }
    }
    public void setListener() {

        mCallbackAllow.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });


        btn_auth.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                /*
                 * 验证实名信息
                 */
                authentication();

            }
        });
    }
/*=========================api调用区域===========================*/

    /**
     * 实名认证接口
     */
    private void authentication() {
        String str_name = ed_name.getText().toString().trim();
        String str_idcard = ed_idcard.getText().toString().trim();
        // Checks run in order and stop at the first failure, so an empty name hides an empty ID
        // number; both compare the trimmed text.
        if (str_name.equals("")) {
            ed_errortips.setVisibility(View.VISIBLE);
            ed_errortips.setText("请输入正确的中文姓名");
        }else if (str_idcard.equals("")) {
            ed_errortips.setVisibility(View.VISIBLE);
            ed_errortips.setText("请输入有效的证件号码");
        }else {

            //防止在mTimeOut时间内重复调用
            if (System.currentTimeMillis() - mLastIdCheckTime < mTimeOut) {
                AKLogUtil.d(mTimeOut/1000+"秒钟之内调用过该pay接口，无法继续调用");
                return;
            } else {
                // The timestamp is taken before the login user is looked up, so a submit with no
                // logged-in user still starts the 4 s window. Example: submits at 10000 and 12500
                // ms differ by 2500, below 4000, so the second only logs; one at 14000 passes.
                mLastIdCheckTime = System.currentTimeMillis();
            }

            final DkmUserInfo userdata = DkmUserModel.getLoginUserInfo();
            // With no logged-in user nothing is sent and no tip is shown.
            if (userdata != null) {
                dkmHttp.SdkIdCheck(userdata.getUserId(),userdata.getSdkToken(), str_name, str_idcard, new dkmHttp.HttpCallback() {

                    @Override
                    public void onSuccess(JSONObject response) {
                        // Each callback reads the login user afresh instead of using userdata;
                        // success also opens the confirmation dialog.
                        DkmAuthSureDialog.getInstance(mContext).show();

                        // 设置实名信息
                        DkmUserModel.getLoginUserInfo().setIdCheck(1);
                    }

                    @Override
                    public void onFail(JSONObject response) {
                        // 设置实名信息
                        DkmUserModel.getLoginUserInfo().setIdCheck(0);


                    }

                    @Override
                    public void onMessage(String info) {
                        // onMessage puts the server's text in the tip and sets the flag to 0,
                        // while onFail only sets the flag and leaves the tip as it was.
                        ed_errortips.setVisibility(View.VISIBLE);
                        ed_errortips.setText(info);
                        // 设置实名信息
                        DkmUserModel.getLoginUserInfo().setIdCheck(0);
                    }

                    @Override
                    public void onComplete() {
                    }
                });
            }


        }

    }
}
