/*
 * Shows a quick-login dialog that fills the account field from the first cached user and logs in
 * with a stored uid and SDK token instead of a typed password. getInstance creates one static
 * instance lazily and DestoryInstance clears it, so callers reuse the same dialog until it is
 * destroyed. onCreate inflates the layout and calls initView, which loads the cached users,
 * applies the optional branded logo, wires the listeners and prefills the fields. The account
 * dropdown is built only on the first tap of the more icon, and the other-login link hands control
 * to DkmDialogManager.
 */
package com.obbenex.sdk.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cc.sylerel.framework.floatballplugin.old.Utils;
import cc.sylerel.framework.util.AKLogUtil;
import cc.sylerel.framework.util.AppInfo;
import cc.sylerel.framework.util.AppUtil;
import cc.sylerel.framework.util.PlatformConfig;
import cc.sylerel.framework.util.ResourcesUtil;
import cc.sylerel.framework.util.ToastUtil;
import cc.sylerel.framework.util.UserData;
import cc.sylerel.framework.util.UserDateCacheUtil;
import cc.sylerel.openapi.AkSDK;

import com.obbenex.sdk.DKMPlatform;
import com.obbenex.sdk.adapter.LoginAdapter;
import com.obbenex.sdk.model.DkmUserModel;

import java.util.ArrayList;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DkmFastLogin extends DkmBaseDialogAct {
    //注册请求标识
    public static final int REGISTER_REQUEST_CODE = 0x33;
    /**
     * Single shared dialog; it keeps the Context it was built with until DestoryInstance sets it
     * back to null.
     */
    private static DkmFastLogin sDialog = null;
    private ImageView iv_logo;
    private LinearLayout m_ll_userName;
    private LinearLayout m_ll_userPwd;
    private EditText mAccountEditText;
    private EditText mPasswordEditText;
    private ImageView iv_more;
    private ImageView iv_account_delete;
    private ImageView iv_password_delete;
    private Button mLoginButton;
    private TextView tv_otherlogintip;
    /**
     * The uid and token of the chosen account; setTextByUserData fills them, and each login click
     * resets them and searches the user list again.
     */
    private String mUid = "";
    private String mSdkToken = "";

    private LoginAdapter dropDownAdapter;
    private ArrayList<UserData> mAllUsers;
    private PopupWindow popView;
    private long mTimeOut = 2000;//2000是2000毫秒=2秒也就是说我相隔2秒之内无法再次调用接口 只能隔2秒之后才能调用
    private long mMoretime = 0;
    /**
     * Time of the last more-icon tap that tried to build the popup; for example, a tap at 10 000
     * ms after one at 9 000 ms is dropped because 1 000 is less than mTimeOut (2 000).
     */
    private long mLastivmoreTime = 0;

    public DkmFastLogin(Context ctx) {
        super(ctx);
    }
    public DkmFastLogin(Context ctx, int themeResId) {
        super(ctx, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourcesUtil.getLayoutId(mContext, "dkmnew_fast_login"));
        initView();
    }

    /**
     * Double-checked creation locked on DkmBaseDialog.class; once an instance exists the context
     * argument is ignored, and a null context with no instance returns null.
     */
    public static DkmFastLogin getInstance(Context context) {
        if (sDialog == null && context != null) {
            synchronized (DkmBaseDialog.class) {
                if (sDialog == null) {
                    sDialog = new DkmFastLogin(context);
                }
            }
        }
        return sDialog;
    }

    /**
     * Hides the dialog but keeps the instance, so the next getInstance returns the same dialog
     * with its field contents.
     */
    public static void DismissInstance() {
        if (sDialog != null) {
            sDialog.dismiss();
        }
    }

    /**
     * Dropping the reference makes the next getInstance build a new dialog that inflates and
     * initialises itself again.
     */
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

    private void initView() {

        // The platform's in-memory user list is preferred, and the list read through AppUtil is
        // used only when that one is null.
        mAllUsers = DKMPlatform.getInstance().getmAllUsers();
        if (mAllUsers == null) {
            mAllUsers = AppUtil.getAllUserData(mContext);
        }

        m_ll_userName = findViewById(ResourcesUtil.getViewID(mContext, "dkm_login_ll_username"));

        mAccountEditText = findViewById(ResourcesUtil.getViewID(mContext, "et_username"));
        // The cursor stays hidden on the prefilled account until the field is tapped, because the
        // click listener turns it back on.
        mAccountEditText.setCursorVisible(false);
        mPasswordEditText = findViewById(ResourcesUtil.getViewID(mContext, "et_pwd"));

        mLoginButton = findViewById(ResourcesUtil.getViewID(mContext, "btn_login"));
        iv_logo = findViewById(ResourcesUtil.getViewID(mContext, "iv_logo"));
        tv_otherlogintip = findViewById(ResourcesUtil.getViewID(mContext, "tv_otherlogintip"));
        // The "jimi" value swaps in a branded logo (the land variant when orientation is "0") and
        // an orange login button; every other value keeps the layout defaults.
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
                    mLoginButton.setBackgroundResource(ResourcesUtil.getDrawableId(mContext, "dkm_rect_orange_bg"));
                    break;
                case "":
                case "0":
                default:
                    break;
            }
        }

        iv_more = findViewById(ResourcesUtil.getViewID(mContext, "dkm_login_iv_more"));
        iv_account_delete = findViewById(ResourcesUtil.getViewID(mContext, "dkm_iv_account_delete"));
        iv_password_delete = findViewById(ResourcesUtil.getViewID(mContext, "dkm_iv_password_delete"));

        setEditTextWithDelete(mAccountEditText, iv_account_delete);
        setEditTextWithDelete(mPasswordEditText, iv_password_delete);

        // Listeners are wired before processLogic, which hides the icons and writes into the
        // fields, so every view must already be found.
        setListener();
        /* 根据接口处理登陆逻辑 */
        processLogic();

        // Hidden again after the fields are prefilled, so the cursor first shows when the user
        // taps the account field.
        mAccountEditText.setCursorVisible(false);
    }

    /**
     * Builds the dropdown from a copy of the cached users, shown as a ListView inside a focusable
     * PopupWindow. The popup is as wide as the account row and 100dp tall. The adapter's
     * constructor gets the current popView, which is null when reached from the more-icon handler,
     * so the new window is passed to it afterwards with setPopView.
     */
    private void initPopView() {
        ArrayList<UserData> filterUser = getFilterUserData();
        dropDownAdapter = new LoginAdapter(null, "DkmLoginActivity", mContext, filterUser,
                mAccountEditText, mPasswordEditText, m_ll_userName, m_ll_userPwd, iv_password_delete, null,
                iv_more, popView);

        ListView listView = new ListView(mContext);    //新建ListView控件
        listView.setCacheColorHint(0x00f3f3f3); // 去除点击时LISTVIEW默认的黑色背景
        listView.setDivider(new ColorDrawable(ResourcesUtil.getColorId(mContext, "sdk_line3"))); //新建ListView的线条
        listView.setDividerHeight(1);  //新建ListView线条的高度
        listView.setFocusable(false);  //ListView不获取焦点，列表项可直接响应点击
        listView.setAdapter(dropDownAdapter);  //设置ListView的适配器(Adapter)

        // The width is read at tap time, after layout, so it matches the account row as drawn.
        popView = new PopupWindow(listView, m_ll_userName.getWidth(), (int) Utils.dpToPx(mContext, 100), true); //新建popupwindow 设置属性(正常大小 最大高度 可获得焦点)
        popView.setFocusable(true);      //设置焦点      true 代表获得焦点 可以点击弹出窗口之外 让窗口消失
        popView.setOutsideTouchable(true); //让窗口之外可触摸 和上面一个属性一起 代表 窗口之外可点击 窗口消失
        int popImg = ResourcesUtil.getDrawableId(mContext, "dkmnew_gray_bg");
        Drawable popDraw = mContext.getResources().getDrawable(popImg);
        popView.setBackgroundDrawable(popDraw);         // 设置窗口的背景

        dropDownAdapter.setPopView(popView);       //给adapter 设置我们创建的popupwindow
        dropDownAdapter.notifyDataSetChanged();     //刷新下拉列表数据
    }

    protected void setListener() {

        /* 弹出下拉框 && 切换账号 */
        iv_more.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Once the popup exists, each tap only toggles it, and the list keeps the users it
                // was built with.
                if (popView != null) {
                    if (!popView.isShowing()) {
                        popView.showAsDropDown(m_ll_userName);
                    } else {
                        popView.dismiss();
                    }
                } else {
                    // The two-second throttle applies only while no popup has been built yet.
                    if ((System.currentTimeMillis() - mLastivmoreTime < mTimeOut)) {
                        AKLogUtil.d(mTimeOut / 1000 + "秒钟之内调用过该接口，无法继续调用");
                        return;
                    }
                    mLastivmoreTime = System.currentTimeMillis();

                    // With no cached users nothing is built, and the tap only records its time.
                    if (mAllUsers != null && mAllUsers.size() > 0) {
                        initPopView(); // 初始化下拉框界面
                        if (!popView.isShowing()) {
                            popView.showAsDropDown(m_ll_userName);
                        } else {
                            popView.dismiss();
                        }
                    }
                }
            }
        });

        /* 清除输入框 */
        iv_account_delete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Both fields are cleared, because the password field holds the prefilled
                // account's token.
                mAccountEditText.setText("");
                mPasswordEditText.setText("");
            }
        });

        /* 普通登录 */
        mLoginButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // An empty name is rejected, and so is one shorter than six characters: for
                // example, "abc12" (5) gets the too-short toast; no upper length is checked here.
                String userName = mAccountEditText.getText().toString().trim();
                if (TextUtils.isEmpty(userName)) {
                    ToastUtil.showToast(mContext, "请输入用户名");
                    return;
                } else {
                    if (userName.length() < 6) {
                        ToastUtil.showToast(mContext, "用户名过短，用户名为6-12个字母或数字");
                        return;
                    }
                }
                // The scan compares against getUserName; if several users share a name the last
                // one wins, and with no match empty uid and token strings are passed on.
                ArrayList<UserData> filterUser = getFilterUserData();
                mUid = "";
                mSdkToken = "";
                for (int i = 0; i < filterUser.size(); i++) {
                    if (userName.equals(filterUser.get(i).getUserName())) {
                        mUid = filterUser.get(i).getUid();
                        mSdkToken = filterUser.get(i).getSdkToken();
                    }
                }
                // The cast requires the dialog to have been built with an Activity context.
                DkmUserModel.SdkTokenlogin((Activity) mContext, mUid, mSdkToken);
            }
        });

        /* 输入框获焦事件 */
        mAccountEditText.setOnClickListener(new View.OnClickListener() {

            @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
            @Override
            public void onClick(View v) {
                // When SupportAndroidVersion is true, the delete icon is shown only if the field
                // has text; when it is false, the icon's visibility is left as it was.
                mAccountEditText.setCursorVisible(true);// 再次点击显示光标
                String userName = mAccountEditText.getText().toString().trim();
                if (AppInfo.SupportAndroidVersion()) {
                    if (!userName.equals("") && mAccountEditText.isCursorVisible()) {
                        iv_account_delete.setVisibility(View.VISIBLE);
                    } else {
                        iv_account_delete.setVisibility(View.INVISIBLE);
                    }
                }
            }
        });

        mAccountEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Losing focus or an empty field hides the delete icon, under the same version
                // check as the click handler.
                String userName = mAccountEditText.getText().toString().trim();
                if (AppInfo.SupportAndroidVersion()) {
                    if (hasFocus && !userName.equals("") && mAccountEditText.isCursorVisible()) {
                        iv_account_delete.setVisibility(View.VISIBLE);
                    } else {
                        iv_account_delete.setVisibility(View.INVISIBLE);
                    }
                }
            }
        });

        /* 其它登录方式 */
        tv_otherlogintip.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The login-type dialog is shown first, and only then is this one dismissed
                // through the manager.
                DkmDialogManager.show(mContext, DkmDialogManager.MenuLoginTypeSelect);
                DkmDialogManager.dismiss(DkmDialogManager.MenuFastLogin);
            }
        });
    }

    /**
     * Copies every element of mAllUsers into a new list; the UserData objects themselves are
     * shared, not copied.
     */
    private ArrayList<UserData> getFilterUserData() {
        ArrayList<UserData> filterUser = new ArrayList<UserData>();
        for (UserData temp : mAllUsers) {
            filterUser.add(temp);
        }
        return filterUser;
    }

    /**
     * Accepts exactly eleven digits starting with 1: "12345678901" passes, while "1234" or
     * "22345678901" fail. Null or empty input returns false.
     */
    @Override
    protected boolean isMobileNumCorrect(String mobileNum) {
        if (!TextUtils.isEmpty(mobileNum)) {
            Pattern pattern = Pattern.compile("^[1][\\d]{10}$");
            Matcher matcher = pattern.matcher(mobileNum);
            return matcher.find();
        } else {
            return false;
        }
    }

    /**
     * 本地没有缓存的已登录用户时视为新账号
     */
    private boolean isNewAccount() {
        // A null or empty set counts as a new account.
        Set<String> allLoginUser = UserDateCacheUtil.getAllLoginUserBySDCard(mContext);
        return allLoginUser == null || allLoginUser.size() <= 0;
    }

    /**
     * 不处理返回键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns false without calling super, so the dialog's default back handling does not run.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * With no cached users the more icon is removed and both delete icons are hidden; the first
     * user, if it has a user name, is then prefilled.
     */
    public void processLogic() {
        ArrayList<UserData> filterUser = getFilterUserData();
        if (filterUser == null || (filterUser != null && filterUser.size() < 1)) {
            iv_more.setVisibility(View.GONE);
            iv_account_delete.setVisibility(View.INVISIBLE);
            iv_password_delete.setVisibility(View.INVISIBLE);
        }
        UserData userData = getFirstUserData();
        if (userData != null && userData.getUserName() != null) {
            setTextByUserData(userData);
        }
    }

    /**
     * Returns the first element of mAllUsers, or null when the list is empty.
     */
    private UserData getFirstUserData() {
        UserData userData = null;
        for (UserData temp : mAllUsers) {
            if (userData == null) {
                userData = temp;
            }
        }
        return userData;
    }

    /**
     * The account field shows the passport and the password field holds the SDK token, so a
     * prefilled login sends the stored token and no typed password.
     */
    private void setTextByUserData(UserData userData) {
        mAccountEditText.setText(userData.getPassport());
        mPasswordEditText.setText(userData.getSdkToken());
        mUid = userData.getUid();
        mSdkToken = userData.getSdkToken();
    }

}
