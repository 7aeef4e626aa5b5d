/*
 * Builds the floating menu's background panel and drives everything inside it. One shared instance
 * inflates a single layout and caches its sub-views. All taps go through one onClick, which
 * switches among the account, gift, official-site and customer-service panels and their sub-forms.
 * Form actions (phone binding, real-name check, password change, verification codes) are handed to
 * an IMenuEventCallback, and the outcomes come back through the public result methods. Web panels
 * get a fresh WebView for each load, with a JavaScript bridge and a file chooser. Red-dot badges
 * are kept in step by checkDot. Callers must run init, then setEventListener, then prepare before
 * the panel is used, because most methods dereference fields those calls fill.
 */
package cc.sylerel.framework.floatballplugin.menu;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cc.sylerel.framework.floatballplugin.newcenter.FloatBallManager;
import cc.sylerel.framework.floatballplugin.newcenter.TimeDifferenceCls;
import cc.sylerel.framework.util.ResourcesUtil;
import cc.sylerel.openapi.AkSDK;

import com.obbenex.sdk.bean.DkmUserInfo;
import com.obbenex.sdk.model.DkmUserModel;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Receives the clicks of every main tab, account row, service row and form button registered in
 * initMainMenu and initSubMenu, and tells them apart by view type first and resource id second.
 */
public class MenuBackgroundCls implements View.OnClickListener {

    /**
     * Request code passed to startActivityForResult by onShowFileChooser. onActivityResult answers
     * only results carrying this value, so the two must stay equal.
     */
    public static final int INPUT_FILE_REQUEST_CODE = 1;

    /**
     * Created eagerly and never replaced, so cached views, the user and the countdown survive
     * between showings of the menu; init relies on this by building views only while menuView is
     * null.
     */
    private static MenuBackgroundCls instance = new MenuBackgroundCls();

    private MenuBackgroundCls() {
    }

    public static MenuBackgroundCls getInstance() {
        return instance;
    }

    /**
     * Set once by init. Several paths cast it to Activity (runOnUiThread, startActivityForResult),
     * so the first context passed in must be an Activity.
     */
    private Context mContext;
    /**
     * Logged-in user from DkmUserModel. It is refreshed by prepare, initUserVisView,
     * getBindPhoneNum and a successful bind, and passed to most listener calls; methods that read
     * its fields expect it non-null.
     */
    private DkmUserInfo mDkmUserInfo;
    /**
     * Replaced on every setWebViewLoading. The JavaScript bridge and the file chooser read this
     * field when they run, so they always act on the newest instance.
     */
    private WebView mWebView;
    /**
     * Holder inside whichever web panel was visible when the last WebView was built; it keeps its
     * old value if no web panel is visible at that moment.
     */
    private LinearLayout mWebViewContainer;
    private IMenuEventCallback mListener;

    /**
     * The five web panels in a fixed order. initWebView and setLoadingView scan it and act on the
     * first panel found visible.
     */
    private List<View> webViews = new ArrayList<View>();
    private View menuView = null;
    private View menuUserView = null;
    private View menuServerView = null;

    /**
     * Account-panel entries shown for the current user, in display order; entry i is placed into
     * userEmptyviews slot i.
     */
    private List<View> userviews = new ArrayList<View>();
    /**
     * The five slot containers from the account panel. userviews starts with five entries and only
     * loses entries, so it never outgrows these slots.
     */
    private List<ViewGroup> userEmptyviews = new ArrayList<ViewGroup>();

    private View menuWebEmailView;
    private View menuWebGiftView;
    private View menuWebRootWebView;
    private View menuWebAskView;
    private View menuWebPrefectureView;

    private View menuUserBindView;
    private View menuUserRealView;
    private View menuUserPswmodifyView;
    private ViewGroup menuUserOneView;
    private ViewGroup menuUserTwoView;
    private ViewGroup menuUserThreeView;
    private ViewGroup menuUserFourView;
    private ViewGroup menuUserFiveView;
    private TextView menuText;
    private TextView menuUsernameText;
    private RadioButton rb_gift;
    private RadioButton rb_user;
    private RadioButton rb_server;
    private RadioButton rb_rootWeb;
    private View iv_menu_back;
    private View menuWebView;
    private EditText et_menu_user_bind_code;
    private EditText et_menu_user_bind_phonenumber;
    private EditText et_menu_user_bind_newpsw;
    private EditText et_menu_user_real_name;
    private EditText et_menu_user_real_code;
    private EditText et_menu_user_pswmodify_phone_phonenumber;
    private EditText et_menu_user_pswmodify_phone_code;
    private EditText et_menu_user_pswmodify_phone_newpassword;
    private EditText et_menu_user_pswmodify_psw_oldpsw;
    private EditText et_menu_user_pswmodify_psw_newpsw;
    private EditText et_menu_user_pswmodify_psw_confirm;
    private View menuUserSubLogoutView;
    private View menuUserSubBindView;
    private View menuUserSubEmailView;
    private View menuUserSubRealnameView;
    private View menuUserSubPswmodifyView;
    private View menuUserPswmodifyPhoneView;
    private View menuUserPswmodifyPswView;
    private View rl_user_logout;
    private View rl_user_real;
    private View rl_user_email;
    private View rl_user_bind;
    private View rl_user_pswmodify;
    private View rl_server_ask;
    private View rl_server_callphone;
    private View rl_server_prefecture;
    private RadioGroup rg_menu_user_pswmodify;
    private View tv_menu_user_bind_code;
    private View tv_menu_user_bind_affirm;
    private View tv_menu_user_bind_return;
    private View tv_menu_user_real_affirm;
    private View tv_menu_user_pswmodify_phone_code;
    private View tv_menu_user_pswmodify_phone_affirm;
    private View tv_menu_user_pswmodify_phone_return;
    private View tv_menu_user_pswmodify_psw_affirm;
    private View tv_menu_user_pswmodify_psw_return;
    private View dot_user;
    private View dot_gift;
    private View dot_rootWeb;
    private View dot_server;
    private View dot_logout;
    private View dot_real;
    private View dot_email;
    private View dot_bind;
    private View dot_pswmodify;

    private View dot_ask;
    private View dot_callphone;
    private View dot_prefecture;

    private View rl_web_fail;

    /**
     * Resource ids looked up by name at runtime and compared with v.getId() in the click handlers;
     * each must be resolved before its click can be recognised.
     */
    private int id_menu_back;
    private int id_menu_user;
    private int id_menu_gift;
    private int id_menu_server;
    private int id_menu_user_bind_affirm;
    private int id_menu_user_bind_code;
    private int id_menu_user_bind_return;
    private int id_menu_user_pswmodify_phone_affirm;
    private int id_menu_user_pswmodify_phone_code;
    private int id_menu_user_pswmodify_phone_return;
    private int id_menu_user_real_affirm;
    private int id_menu_user_pswmodify_psw_return;
    private int id_menu_user_pswmodify_psw_affirm;
    private int id_user_logout;
    private int id_user_bind;
    private int id_user_email;
    private int id_user_pswmodify;
    private int id_user_real;
    private int id_server_ask;
    private int id_server_callphone;
    private int id_server_prefecture;
    private int id_web_fail;
    private int id_menu_rootWeb;
    private int id_menu_user_pswmodify_phone;
    private int id_menu_user_pswmodify_psw;

    /**
     * Set when setDotShow shows any badge, and cleared by checkDot once no top-level badge is
     * visible, by cancelDots, and on logout; getRedPointFlag reports it.
     */
    private boolean isShowDot = false;

    /**
     * "file:" path of the temporary image a camera app was asked to write; onActivityResult falls
     * back to it when the result intent carries no data URI.
     */
    private String mCameraPhotoPath;
    /**
     * The page's pending file-chooser callback; at most one is held, and it is set to null once
     * answered.
     */
    private ValueCallback<Uri[]> mFilePathCallback;

    /**
     * Does all work on the first call only; later calls, even with another context, change nothing
     * while menuView exists.
     */
    public void init(Context context) {
        if (menuView == null) {
            mContext = context;
            isShowDot = false;
            int id = ResourcesUtil.getLayoutId(context, "dkm_menu_background");
            menuView = View.inflate(context, id, null);
            // Tapping the view with id "vi" dismisses the whole menu through MenuManager.
            menuView.findViewById(ResourcesUtil.getViewID(mContext,
                    "vi")).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MenuManager.onDismiss();
                }
            });

            menuUserView = menuView.findViewById(ResourcesUtil.getViewID(mContext, "layout_menu_user"));
            menuServerView = menuView.findViewById(ResourcesUtil.getViewID(mContext, "layout_menu_server"));
            menuWebEmailView = menuView.findViewById(ResourcesUtil.getViewID(mContext, "layout_menu_web_email"));
            menuWebGiftView = menuView.findViewById(ResourcesUtil.getViewID(mContext, "layout_menu_web_gift"));
            menuWebRootWebView = menuView.findViewById(ResourcesUtil.getViewID(mContext, "layout_menu_web_rootweb"));
            menuWebAskView = menuView.findViewById(ResourcesUtil.getViewID(mContext, "layout_menu_web_ask"));
            menuWebPrefectureView = menuView.findViewById(ResourcesUtil.getViewID(mContext, "layout_menu_web_prefecture"));

            // Order matters: the first visible panel in this list receives the WebView and the
            // loading indicator.
            webViews.add(menuWebEmailView);
            webViews.add(menuWebGiftView);
            webViews.add(menuWebRootWebView);
            webViews.add(menuWebAskView);
            webViews.add(menuWebPrefectureView);

            menuUserBindView = menuView.findViewById(ResourcesUtil.getViewID(mContext, "layout_menu_user_bind"));
            Log.e("MenuBackgroundCls", "init");
            menuUserRealView = menuView.findViewById(ResourcesUtil.getViewID(mContext, "layout_menu_user_real"));
            menuUserPswmodifyView = menuView.findViewById(ResourcesUtil.getViewID(mContext, "layout_menu_user_pswmodify"));
            // The five slots are looked up inside menuUserView, not the whole background.
            menuUserOneView = menuUserView.findViewById(ResourcesUtil.getViewID(mContext, "ll_menu_user_one"));
            menuUserTwoView = menuUserView.findViewById(ResourcesUtil.getViewID(mContext, "ll_menu_user_two"));
            menuUserThreeView = menuUserView.findViewById(ResourcesUtil.getViewID(mContext, "ll_menu_user_three"));
            menuUserFourView = menuUserView.findViewById(ResourcesUtil.getViewID(mContext, "ll_menu_user_four"));
            menuUserFiveView = menuUserView.findViewById(ResourcesUtil.getViewID(mContext, "ll_menu_user_five"));

            // Emptied before filling, so the list holds exactly these five slots in top-to-bottom
            // order.
            userEmptyviews.clear();


            userEmptyviews.add(menuUserOneView);
            userEmptyviews.add(menuUserTwoView);
            userEmptyviews.add(menuUserThreeView);
            userEmptyviews.add(menuUserFourView);
            userEmptyviews.add(menuUserFiveView);

            // initSubMenu needs the bind, real-name, password and service views found above, and
            // initDot looks inside the sub-entry views that initSubMenu inflates, so these three
            // calls must stay after those lookups and in this order.
            initMainMenu();
            initSubMenu();
            initDot();

            menuText = menuView.findViewById(ResourcesUtil.getViewID(context, "tv_menu_text"));
            menuUsernameText = menuUserView.findViewById(ResourcesUtil.getViewID(context, "tv_username"));


            // Registers each panel under a key; the same keys are passed to
            // TimeDifferenceCls.setViewVis and calcRedPointTime elsewhere in this class.
            TimeDifferenceCls.sViewsMap.put("userCenter", menuUserView);
            TimeDifferenceCls.sViewsMap.put("userCenterReal", menuUserRealView);
            TimeDifferenceCls.sViewsMap.put("userCenterBind", menuUserBindView);
            TimeDifferenceCls.sViewsMap.put("userCenterModify", menuUserPswmodifyView);
            TimeDifferenceCls.sViewsMap.put("userCenterEmail", menuWebEmailView);
            TimeDifferenceCls.sViewsMap.put("userCenterServer", menuServerView);
            TimeDifferenceCls.sViewsMap.put("userCenterAsk", menuWebAskView);
            TimeDifferenceCls.sViewsMap.put("userCenterPrefecture", menuWebPrefectureView);
            TimeDifferenceCls.sViewsMap.put("userCenterGift", menuWebGiftView);
            TimeDifferenceCls.sViewsMap.put("userCenterRootWeb", menuWebRootWebView);
        }
    }

    /**
     * 修改用户图像 手机游客用不一样图标
     */
    private void initUserIcon() {
        // Chooses the avatar by user type: 2 gives the phone icon, 5 the visitor icon, and any
        // other value the account icon. The view id is resolved with mContext and the drawable
        // with the SDK activity. mDkmUserInfo must already be loaded, which prepare does first.
        ImageView menuIcon = menuUserView.findViewById(ResourcesUtil.getViewID(mContext, "iv_menu_user_icon"));
        if (mDkmUserInfo.getUserType() == 2) {
            int id = ResourcesUtil.getDrawableId(AkSDK.getInstance().getActivity(), "icon_phone");
            menuIcon.setImageResource(id);
        } else if (mDkmUserInfo.getUserType() == 5) {
            int id = ResourcesUtil.getDrawableId(AkSDK.getInstance().getActivity(), "icon_visitor");
            menuIcon.setImageResource(id);
        } else {
            int id = ResourcesUtil.getDrawableId(AkSDK.getInstance().getActivity(), "icon_account");
            menuIcon.setImageResource(id);
        }

    }

    /**
     * 初始化角标
     */
    private void initDot() {
        // Top-level badges live in menuView, account-entry badges in the separately inflated
        // sub-entry views, and service badges in menuServerView; every one starts invisible.
        dot_user = menuView.findViewById(ResourcesUtil.getViewID(mContext, "iv_dot_user"));
        dot_gift = menuView.findViewById(ResourcesUtil.getViewID(mContext, "iv_dot_gift"));
        dot_rootWeb = menuView.findViewById(ResourcesUtil.getViewID(mContext, "iv_dot_rootWeb"));
        dot_server = menuView.findViewById(ResourcesUtil.getViewID(mContext, "iv_dot_server"));
        dot_user.setVisibility(View.INVISIBLE);
        dot_gift.setVisibility(View.INVISIBLE);
        dot_rootWeb.setVisibility(View.INVISIBLE);
        dot_server.setVisibility(View.INVISIBLE);
        dot_logout = menuUserSubLogoutView.findViewById(ResourcesUtil.getViewID(mContext, "iv_menu_user_dot_logout"));
        dot_real = menuUserSubRealnameView.findViewById(ResourcesUtil.getViewID(mContext, "iv_menu_user_dot_real"));
        dot_email = menuUserSubEmailView.findViewById(ResourcesUtil.getViewID(mContext, "iv_menu_user_dot_email"));
        dot_bind = menuUserSubBindView.findViewById(ResourcesUtil.getViewID(mContext, "iv_menu_user_dot_bind"));
        dot_pswmodify = menuUserSubPswmodifyView.findViewById(ResourcesUtil.getViewID(mContext, "iv_menu_user_dot_pswmodify"));
        dot_logout.setVisibility(View.INVISIBLE);
        dot_real.setVisibility(View.INVISIBLE);
        dot_email.setVisibility(View.INVISIBLE);
        dot_bind.setVisibility(View.INVISIBLE);
        dot_pswmodify.setVisibility(View.INVISIBLE);
        dot_ask = menuServerView.findViewById(ResourcesUtil.getViewID(mContext, "iv_menu_server_dot_ask"));
        dot_callphone = menuServerView.findViewById(ResourcesUtil.getViewID(mContext, "iv_menu_server_dot_callphone"));
        dot_prefecture = menuServerView.findViewById(ResourcesUtil.getViewID(mContext, "iv_menu_server_dot_prefecture"));
        dot_ask.setVisibility(View.INVISIBLE);
        dot_callphone.setVisibility(View.INVISIBLE);
        dot_prefecture.setVisibility(View.INVISIBLE);

    }


    /**
     * Full bound number last accepted by setBindPhoneNumber; it is set to null when a reported
     * number fails validation.
     */
    private String mBindPhoneNumber = "";
    /**
     * True only after setBindPhoneNumber accepted a number. When true, code requests and phone
     * password changes use mBindPhoneNumber instead of the editable field. checkChangePswState
     * resets it.
     */
    private boolean isSuccGetPhone = false;

    //获取绑定手机号码
    private void getBindPhoneNum() {
        // Reloads the user and asks the listener for the bound number of that user id; the answer
        // is expected back through setBindPhoneNumber.
        mDkmUserInfo = DkmUserModel.getLoginUserInfo();

        mListener.getBindPhoneNum(mDkmUserInfo.getUserId());
    }


    /**
     * Validates by throwing. An empty value, a value Long.parseLong rejects, or a length other
     * than 11 all end in the catch branch, which empties and enables the field for manual entry.
     * On success the stored number is shown masked and the field is locked.
     */
    public void setBindPhoneNumber(String number){
        try {
            if (TextUtils.isEmpty(number))
                throw new Exception();
            Long.parseLong(number);//测检是否为数字
            if (number.length() != 11)
                throw new Exception();
            mBindPhoneNumber = number;

            //隐藏中间4位
            String start = mBindPhoneNumber.substring(0, 3);
            // With exactly 11 characters, len - 4 is 7. For example, "13812345678" becomes "138" +
            // "****" + "5678", while the unmasked digits stay in mBindPhoneNumber.
            int len = mBindPhoneNumber.length();
            String end = mBindPhoneNumber.substring(len - 4, len);
            String content = start + "****" + end;
            et_menu_user_pswmodify_phone_phonenumber.setText(content);
            et_menu_user_pswmodify_phone_phonenumber.setEnabled(false);

            isSuccGetPhone = true;
        } catch (Exception e) {
            //请用户手动填写
            et_menu_user_pswmodify_phone_phonenumber.setEnabled(true);
            et_menu_user_pswmodify_phone_phonenumber.setText(null);
            mBindPhoneNumber = null;
            isSuccGetPhone = false;
        }
    }

    /**
     * 检测修改密码状态 未绑定手机时只能用旧密码修改
     */
    private void checkChangePswState() {

        // Does nothing without a user. It clears isSuccGetPhone so a number from an earlier user
        // is not reused before the new answer arrives.
        if (mDkmUserInfo != null) {
            RadioButton pswModifyPhoneView = menuUserPswmodifyView
                    .findViewById(id_menu_user_pswmodify_phone);
            RadioButton pswmodifyView = menuUserPswmodifyView
                    .findViewById(id_menu_user_pswmodify_psw);
            isSuccGetPhone = false;

            // With no bound phone (0), the old-password tab is forced and a tap on the phone tab
            // only shows a toast. Otherwise the bound number is requested, and a phone-tab tap
            // warns when that number has not arrived.
            if (mDkmUserInfo.getBindPhone() == 0) {//未绑定
                pswModifyPhoneView.setChecked(false);
                pswmodifyView.setChecked(true);
                pswModifyPhoneView.setClickable(false);
                pswModifyPhoneView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showToast("请先绑定手机号码！");
                    }
                });
            } else {
                //请求绑定手机号码
                getBindPhoneNum();
                pswModifyPhoneView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        //绑定了手机号码 但是没能成功获取到
                        if (!isSuccGetPhone) {
                            showToast("获取手机号码失败。请手动输入手机号码！");
                        }
                    }
                });
            }
        }
    }


    /**
     * Rebuilds the account entries from the current user. The real-name entry is dropped when
     * idCheck is 1, the bind entry when bindPhone is 1, and the password entry for user type 5.
     * Survivors are packed into the first slots in order; for example, idCheck 1, bindPhone 1 and
     * type 2 leave logout, email and password in slots one to three, with four and five empty.
     */
    public void initUserVisView() {
        mDkmUserInfo = DkmUserModel.getLoginUserInfo();
        userviews.clear();
        userviews.add(menuUserSubLogoutView);
        userviews.add(menuUserSubRealnameView);
        userviews.add(menuUserSubEmailView);
        userviews.add(menuUserSubBindView);
        userviews.add(menuUserSubPswmodifyView);

        if (mDkmUserInfo.getIdCheck() == 1) {
            userviews.remove(menuUserSubRealnameView);
        }

        if (mDkmUserInfo.getBindPhone() == 1) {
            userviews.remove(menuUserSubBindView);
        }

        //没有修改密码功能
        if (mDkmUserInfo.getUserType() == 5) {
            userviews.remove(menuUserSubPswmodifyView);
        }

        // Every slot is emptied first, because a view that still has a parent cannot be added to
        // another; addView would throw IllegalStateException.
        for (int i = 0; i < userEmptyviews.size(); i++) {
            userEmptyviews.get(i).removeAllViews();
        }
        for (int i = 0; i < userviews.size(); i++) {
            userEmptyviews.get(i).addView(userviews.get(i));
        }
    }

    /**
     * 绑定手机成功
     *
     * @param phoneNum
     * @param who      0为手机号码，1 为游客账号
     */
    private void BindPhoneSucc(String phoneNum, int who) {
        // Drops the bind entry, repacks the slots and returns to the account panel. who 0 switches
        // to the phone icon and shows phoneNum as the name; any other value shows the account icon
        // and the stored user name. The phone tab's warning listener is removed. Exceptions are
        // printed and swallowed.
        try {
            userviews.remove(menuUserSubBindView);

            for (int i = 0; i < userEmptyviews.size(); i++) {
                userEmptyviews.get(i).removeAllViews();
            }
            for (int i = 0; i < userviews.size(); i++) {
                userEmptyviews.get(i).addView(userviews.get(i));
            }
            setLayoutVisGone();

            TimeDifferenceCls.setViewVis(menuUserView, View.VISIBLE, "userCenter");
            if (who == 0) {
                //图标改变
                ImageView menuIcon = menuUserView.findViewById(ResourcesUtil.getViewID(mContext, "iv_menu_user_icon"));
                int id = ResourcesUtil.getDrawableId(AkSDK.getInstance().getActivity(), "icon_phone");
                menuIcon.setImageResource(id);
                setUserNameText(phoneNum);
            } else {
                //图标改变
                ImageView menuIcon = menuUserView.findViewById(ResourcesUtil.getViewID(mContext, "iv_menu_user_icon"));
                int id = ResourcesUtil.getDrawableId(AkSDK.getInstance().getActivity(), "icon_account");
                menuIcon.setImageResource(id);
                setUserNameText(mDkmUserInfo.getUserName());
            }

            RadioButton pswModifyPhoneView = menuUserPswmodifyView.findViewById(id_menu_user_pswmodify_phone);
            pswModifyPhoneView.setOnClickListener(null);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Null names are ignored. show=true makes the badge visible and raises isShowDot, while false
     * hides it. For service names the parent dot_server is only ever raised here and is lowered
     * later by checkDot. Any name not listed for gift, site or service is treated as an account
     * entry and raises dot_user when shown. Example: (false, "在线咨询") hides dot_ask, and checkDot
     * then hides dot_server if the other two service badges are hidden.
     */
    public void setDotShow(boolean show, String menuName) {
        if (menuName != null) {
            int vis = View.INVISIBLE;
            if (show) {
                vis = View.VISIBLE;
                isShowDot = true;
            }

            if ("礼包中心".equals(menuName)) {
                dot_gift.setVisibility(vis);
            } else if ("游戏官网".equals(menuName)) {
                dot_rootWeb.setVisibility(vis);
            } else if ("在线咨询".equals(menuName)) {
                dot_ask.setVisibility(vis);
                if (vis == View.VISIBLE) {
                    dot_server.setVisibility(vis);
                }
            } else if ("立即致电".equals(menuName)) {
                dot_callphone.setVisibility(vis);
                if (vis == View.VISIBLE) {
                    dot_server.setVisibility(vis);
                }
            } else if ("客服专区".equals(menuName)) {
                dot_prefecture.setVisibility(vis);
                if (vis == View.VISIBLE) {
                    dot_server.setVisibility(vis);
                }
            } else {
                if (vis == View.VISIBLE) {
                    dot_user.setVisibility(vis);
                }
                if ("注销帐号".equals(menuName)) {
                    dot_logout.setVisibility(vis);
                } else if ("实名认证".equals(menuName)) {
                    dot_real.setVisibility(vis);
                } else if ("我的邮件".equals(menuName)) {
                    dot_email.setVisibility(vis);
                } else if ("绑定手机".equals(menuName)) {
                    dot_bind.setVisibility(vis);
                } else if ("密码修改".equals(menuName)) {
                    dot_pswmodify.setVisibility(vis);
                }
            }

            checkDot();
        }
    }

    /**
     * Registers the four tabs with this class, so their clicks reach onClick's RadioButton branch.
     * The account tab starts selected.
     */
    private void initMainMenu() {
        id_menu_gift = ResourcesUtil.getViewID(mContext, "rb_menu_gift");
        id_menu_server = ResourcesUtil.getViewID(mContext, "rb_menu_server");
        id_menu_user = ResourcesUtil.getViewID(mContext, "rb_menu_user");
        id_menu_rootWeb = ResourcesUtil.getViewID(mContext, "rb_menu_rootWeb");


        rb_gift = menuView.findViewById(id_menu_gift);
        rb_user = menuView.findViewById(id_menu_user);
        rb_server = menuView.findViewById(id_menu_server);
        rb_rootWeb = menuView.findViewById(id_menu_rootWeb);

        rb_gift.setOnClickListener(this);
        rb_user.setOnClickListener(this);
        rb_server.setOnClickListener(this);
        rb_rootWeb.setOnClickListener(this);


        rb_user.setChecked(true);
    }

    /**
     * 初始化子界面
     */
    private void initSubMenu() {
        //回退按钮
        id_menu_back = ResourcesUtil.getViewID(mContext, "iv_menu_back");
        // The back button stays hidden until setClickSubMenuInit opens a sub-panel, and
        // setLayoutVisGone hides it again.
        iv_menu_back = menuView.findViewById(id_menu_back);
        iv_menu_back.setVisibility(View.INVISIBLE);
        iv_menu_back.setOnClickListener(this);//回退按钮，返回到主界面

        //用户权限页面
        id_user_logout = ResourcesUtil.getViewID(mContext, "rl_menu_user_logout");
        id_user_real = ResourcesUtil.getViewID(mContext, "rl_menu_user_real");
        id_user_email = ResourcesUtil.getViewID(mContext, "rl_menu_user_email");
        id_user_bind = ResourcesUtil.getViewID(mContext, "rl_menu_user_bind");
        id_user_pswmodify = ResourcesUtil.getViewID(mContext, "rl_menu_user_pswmodify");

        //注销页面
        int id = ResourcesUtil.getLayoutId(mContext, "dkm_menu_user_sub_logout");
        // Each entry is inflated with no parent; initUserVisView attaches it to a slot later.
        menuUserSubLogoutView = View.inflate(mContext, id, null);
        rl_user_logout = menuUserSubLogoutView.findViewById(id_user_logout);
        //修改密码
        id = ResourcesUtil.getLayoutId(mContext, "dkm_menu_user_sub_pswmodify");
        menuUserSubPswmodifyView = View.inflate(mContext, id, null);
        rl_user_pswmodify = menuUserSubPswmodifyView.findViewById(id_user_pswmodify);
        //实名认证
        id = ResourcesUtil.getLayoutId(mContext, "dkm_menu_user_sub_realname");
        menuUserSubRealnameView = View.inflate(mContext, id, null);
        rl_user_real = menuUserSubRealnameView.findViewById(id_user_real);
        //邮箱
        id = ResourcesUtil.getLayoutId(mContext, "dkm_menu_user_sub_email");
        menuUserSubEmailView = View.inflate(mContext, id, null);
        rl_user_email = menuUserSubEmailView.findViewById(id_user_email);
        //手机绑定
        id = ResourcesUtil.getLayoutId(mContext, "dkm_menu_user_sub_bind");
        menuUserSubBindView = View.inflate(mContext, id, null);
        rl_user_bind = menuUserSubBindView.findViewById(id_user_bind);

        //用户权限点击事件
        rl_user_logout.setOnClickListener(this);//注销
        // onClick sends only RelativeLayout clicks to onClickUserMenu, so these rows and the
        // service rows below are recognised only when they are RelativeLayouts in their layouts.
        rl_user_real.setOnClickListener(this);//实名认证
        rl_user_email.setOnClickListener(this);//邮箱
        rl_user_bind.setOnClickListener(this);//手机绑定
        rl_user_pswmodify.setOnClickListener(this);//修改密码


        //客服专区
        id_server_ask = ResourcesUtil.getViewID(mContext, "rl_menu_server_ask");
        id_server_callphone = ResourcesUtil.getViewID(mContext, "rl_menu_server_callphone");
        id_server_prefecture = ResourcesUtil.getViewID(mContext, "rl_menu_server_prefecture");

        rl_server_ask = menuServerView.findViewById(id_server_ask);
        rl_server_callphone = menuServerView.findViewById(id_server_callphone);
        rl_server_prefecture = menuServerView.findViewById(id_server_prefecture);
        //客服事件
        rl_server_ask.setOnClickListener(this);
        rl_server_callphone.setOnClickListener(this);
        rl_server_prefecture.setOnClickListener(this);


        //  绑定界面
        id_menu_user_bind_code = ResourcesUtil.getViewID(mContext, "tv_menu_user_bind_code");
        // The form buttons that follow reach the id checks in onClick's last branch, provided they
        // are neither RadioButton nor RelativeLayout.
        tv_menu_user_bind_code = menuUserBindView.findViewById(id_menu_user_bind_code);
        tv_menu_user_bind_code.setOnClickListener(this);//獲取驗證碼

        et_menu_user_bind_phonenumber = menuUserBindView.findViewById(ResourcesUtil.getViewID(mContext, "et_menu_user_bind_phonenumber"));
        et_menu_user_bind_code = menuUserBindView.findViewById(ResourcesUtil.getViewID(mContext, "et_menu_user_bind_code"));
        et_menu_user_bind_newpsw = menuUserBindView.findViewById(ResourcesUtil.getViewID(mContext, "et_menu_user_bind_newpsw"));


        id_menu_user_bind_return = ResourcesUtil.getViewID(mContext, "tv_menu_user_bind_return");
        tv_menu_user_bind_return = menuUserBindView.findViewById(id_menu_user_bind_return);
        tv_menu_user_bind_return.setOnClickListener(this);

        id_menu_user_bind_affirm = ResourcesUtil.getViewID(mContext, "tv_menu_user_bind_affirm");
        tv_menu_user_bind_affirm = menuUserBindView.findViewById(id_menu_user_bind_affirm);
        tv_menu_user_bind_affirm.setOnClickListener(this);// bindPhone()


        //实名界面
        et_menu_user_real_name = menuUserRealView.findViewById(ResourcesUtil.getViewID(mContext, "et_menu_user_real_name"));
        et_menu_user_real_code = menuUserRealView.findViewById(ResourcesUtil.getViewID(mContext, "et_menu_user_real_code"));

        id_menu_user_real_affirm = ResourcesUtil.getViewID(mContext, "tv_menu_user_real_affirm");
        tv_menu_user_real_affirm = menuUserRealView.findViewById(id_menu_user_real_affirm);
        tv_menu_user_real_affirm.setOnClickListener(this);// affirmRealName()

        //修改密码界面
        //修改密码通过手机号码
        menuUserPswmodifyPhoneView = menuUserPswmodifyView.findViewById(ResourcesUtil.getViewID(mContext, "layout_menu_user_pswmodify_phone"));
        et_menu_user_pswmodify_phone_phonenumber = menuUserPswmodifyPhoneView.findViewById(ResourcesUtil.getViewID(mContext, "et_menu_user_pswmodify_phone_phonenumber"));
        // Locked until setBindPhoneNumber either fills it with a masked number or unlocks it for
        // manual entry.
        et_menu_user_pswmodify_phone_phonenumber.setEnabled(false);
        et_menu_user_pswmodify_phone_code = menuUserPswmodifyPhoneView.findViewById(ResourcesUtil.getViewID(mContext, "et_menu_user_pswmodify_phone_code"));
        et_menu_user_pswmodify_phone_newpassword = menuUserPswmodifyPhoneView.findViewById(ResourcesUtil.getViewID(mContext, "et_menu_user_pswmodify_phone_newpassword"));

        id_menu_user_pswmodify_phone_return = ResourcesUtil.getViewID(mContext, "tv_menu_user_pswmodify_phone_return");
        tv_menu_user_pswmodify_phone_return = menuUserPswmodifyPhoneView.findViewById(id_menu_user_pswmodify_phone_return);
        tv_menu_user_pswmodify_phone_return.setOnClickListener(this);//返回

        id_menu_user_pswmodify_phone_affirm = ResourcesUtil.getViewID(mContext, "tv_menu_user_pswmodify_phone_affirm");
        tv_menu_user_pswmodify_phone_affirm = menuUserPswmodifyPhoneView.findViewById(id_menu_user_pswmodify_phone_affirm);
        tv_menu_user_pswmodify_phone_affirm.setOnClickListener(this);//changePswByPhone()

        id_menu_user_pswmodify_phone_code = ResourcesUtil.getViewID(mContext, "tv_menu_user_pswmodify_phone_code");
        tv_menu_user_pswmodify_phone_code = menuUserPswmodifyPhoneView.findViewById(id_menu_user_pswmodify_phone_code);
        tv_menu_user_pswmodify_phone_code.setOnClickListener(this);//getVerificationCode()

        //修改密码通过旧密码
        menuUserPswmodifyPswView = menuUserPswmodifyView.findViewById(ResourcesUtil.getViewID(mContext, "layout_menu_user_pswmodify_psw"));
        et_menu_user_pswmodify_psw_oldpsw = menuUserPswmodifyPswView.findViewById(ResourcesUtil.getViewID(mContext, "et_menu_user_pswmodify_psw_oldpsw"));
        et_menu_user_pswmodify_psw_newpsw = menuUserPswmodifyPswView.findViewById(ResourcesUtil.getViewID(mContext, "et_menu_user_pswmodify_psw_newpsw"));
        et_menu_user_pswmodify_psw_confirm = menuUserPswmodifyPswView.findViewById(ResourcesUtil.getViewID(mContext, "et_menu_user_pswmodify_psw_confirm"));

        id_menu_user_pswmodify_psw_return = ResourcesUtil.getViewID(mContext, "tv_menu_user_pswmodify_psw_return");
        tv_menu_user_pswmodify_psw_return = menuUserPswmodifyPswView.findViewById(id_menu_user_pswmodify_psw_return);
        tv_menu_user_pswmodify_psw_return.setOnClickListener(this);//返回

        id_menu_user_pswmodify_psw_affirm = ResourcesUtil.getViewID(mContext, "tv_menu_user_pswmodify_psw_affirm");
        tv_menu_user_pswmodify_psw_affirm = menuUserPswmodifyPswView.findViewById(id_menu_user_pswmodify_psw_affirm);
        tv_menu_user_pswmodify_psw_affirm.setOnClickListener(this);//changePswByOld()

        //修改密码是通过短信 还是 旧密码 通过是否绑定手机判断
        id_menu_user_pswmodify_phone = ResourcesUtil.getViewID(mContext, "rb_menu_user_pswmodify_phone");
        id_menu_user_pswmodify_psw = ResourcesUtil.getViewID(mContext, "rb_menu_user_pswmodify_psw");
        rg_menu_user_pswmodify = menuUserPswmodifyView.findViewById(ResourcesUtil.getViewID(mContext, "rg_menu_user_pswmodify"));
        // Switching between the phone tab and the old-password tab hides the keyboard and shows
        // only the matching form.
        rg_menu_user_pswmodify.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                MenuManager.hideSoftKeyboard();
                if (checkedId == id_menu_user_pswmodify_phone) {//手机密码修改
                    menuUserPswmodifyPswView.setVisibility(View.GONE);
                    menuUserPswmodifyPhoneView.setVisibility(View.VISIBLE);
                } else if (checkedId == id_menu_user_pswmodify_psw) {//旧密码修改
                    menuUserPswmodifyPhoneView.setVisibility(View.GONE);
                    menuUserPswmodifyPswView.setVisibility(View.VISIBLE);
                }
            }
        });

    }

    /**
     * Builds a new full-size WebView and puts it into the "fl_menu_web" holder of the first
     * visible web panel, after emptying that holder. The target panel must therefore be made
     * visible before this runs, which every caller of setWebViewLoading does.
     */
    @SuppressLint({"NewApi", "SetJavaScriptEnabled"})
    private void initWebView() {
        mWebView = null;
        mWebView = new WebView(mContext);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        mWebView.setLayoutParams(params);
        mWebView.setFocusableInTouchMode(true);
        mWebView.setFocusable(true);
        mWebView.setClickable(true);

        for (View v : webViews) {
            if (v.getVisibility() == View.VISIBLE) {
                mWebViewContainer = v.findViewById(ResourcesUtil.getViewID(mContext, "fl_menu_web"));
                break;
            }
        }
        if (mWebViewContainer != null) {
            mWebViewContainer.removeAllViews();
            mWebViewContainer.addView(mWebView);
        }

        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setAllowFileAccess(true);
        // From API 16, pages loaded from file URLs may not read other files or other origins,
        // while file access as a whole stays enabled.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            settings.setAllowFileAccessFromFileURLs(false);
            settings.setAllowUniversalAccessFromFileURLs(false);
        }
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setGeolocationEnabled(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

        settings.setAllowContentAccess(true);
        settings.setAppCacheEnabled(true);
        // Images load automatically only from API 19; on older versions they wait until allowed by
        // other settings.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            settings.setLoadsImagesAutomatically(true);
        } else {
            settings.setLoadsImagesAutomatically(false);
        }

        // Exposes a webplugin instance to page scripts under the name "webplugin"; only its
        // @JavascriptInterface methods are reachable.
        mWebView.addJavascriptInterface(new webplugin(), webplugin.ANDROIDJSPLUG);


        mWebView.setWebChromeClient(new MyWebChromeClient());


        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // Schemes other than http and https go to an ACTION_VIEW browsable intent with
                // component and selector cleared; a missing handler is printed and ignored, and
                // true stops the WebView from loading them, as with "mailto:x". http(s) links
                // ending in ".apk" are also handed to ACTION_VIEW. Anything else returns the
                // superclass answer, so the WebView loads it itself.
                boolean ret = true;
                if ((!url.startsWith("http:"))
                        && (!url.startsWith("https:")) ) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        intent.setComponent(null);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                            intent.setSelector(null);
                        }
                        mContext.startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {

                    if (url.endsWith(".apk")) {
                        Uri uri = Uri.parse(url);
                        Intent viewIntent = new Intent(Intent.ACTION_VIEW, uri);

                        mContext.startActivity(viewIntent);

                    } else {
                        ret = super.shouldOverrideUrlLoading(view, url);

                    }
                }

                return ret;

            }


            // Hides the rl_menu_web_fail view of the visible web panel when a page finishes;
            // onPageStarted shows it again.
            @Override
            public void onPageFinished(WebView view, String url) {

                setLoadingView(View.GONE);

                super.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                setLoadingView(View.VISIBLE);
                super.onPageStarted(view, url, favicon);
            }
        });

    }

    /**
     * Creates an empty file named "JPEG_" + a yyyyMMdd_HHmmss stamp + "_" + random digits + ".jpg"
     * in the public Pictures folder. createTempFile adds the random digits, so two calls in the
     * same second do not collide. An IOException propagates to onShowFileChooser, which then
     * offers no camera output file.
     */
    @SuppressLint("SimpleDateFormat")
    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES);
        File imageFile = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );
        return imageFile;
    }

    /**
     * Acts only on the first visible web panel and does nothing when none is visible.
     */
    private void setLoadingView(int vis) {
        for (View v : webViews) {
            if (v.getVisibility() == View.VISIBLE) {

                int id_load = ResourcesUtil.getViewID(mContext, "rl_menu_web_fail");
                v.findViewById(id_load).setVisibility(vis);

                break;
            }
        }
    }

    /**
     * Destroys the previous WebView, builds a new one in the visible panel, then loads the URL
     * through runOnUiThread, which runs at once when already on the UI thread. The URL comes
     * straight from the listener.
     */
    private void setWebViewLoading(final String url) {
        if (mWebView != null) {
            mWebView.removeAllViews();
            mWebView.destroy();
        }
        initWebView();
        ((Activity) mContext).runOnUiThread(new Runnable() {
            public void run() {
                mWebView.loadUrl(url);
            }
        });

    }


    /**
     * 显示用户名
     */
    public void setUserNameText(String username) {
        // Prepends the fixed label to the given name.
        menuUsernameText.setText("账号：" + username);
    }

    /**
     * 获取背景View
     */
    public View getBackground() {
        // Returns null before init has run.
        return menuView;
    }

    /**
     * Routes by view type first: RadioButtons are main tabs and RelativeLayouts are account or
     * service rows. Everything else is matched by id. The three back or return branches are
     * identical: hide the keyboard, reset the panels, then reopen the account panel or the service
     * panel depending on which tab is checked.
     */
    @Override
    public void onClick(View v) {

        if (v instanceof RadioButton) {//主角色功能
            onClickMainMenu(v);
        } else if (v instanceof RelativeLayout) {//用户权限
            onClickUserMenu(v);
        } else {
            int id = v.getId();
            if (id == id_menu_back) {//回退到主界面
                MenuManager.hideSoftKeyboard();
                setLayoutVisGone();

                if (rb_user.isChecked()) {
                    TimeDifferenceCls.setViewVis(menuUserView, View.VISIBLE, "userCenter");
                    menuText.setText("账户中心");
                } else if (rb_server.isChecked()) {
                    TimeDifferenceCls.setViewVis(menuServerView, View.VISIBLE, "userCenterServer");
                    menuText.setText("客服中心");
                }
            } else if (id == id_menu_user_bind_return) {//从绑定手机返回
                MenuManager.hideSoftKeyboard();
                setLayoutVisGone();

                if (rb_user.isChecked()) {
                    TimeDifferenceCls.setViewVis(menuUserView, View.VISIBLE, "userCenter");
                    menuText.setText("账户中心");
                } else if (rb_server.isChecked()) {
                    TimeDifferenceCls.setViewVis(menuServerView, View.VISIBLE, "userCenterServer");
                    menuText.setText("客服中心");
                }

            } else if (id == id_menu_user_bind_code) {//发送验证码
                getVerificationCode("bind");
            } else if (id == id_menu_user_bind_affirm) {//绑定手机
                bindPhone();
            } else if (id == id_menu_user_real_affirm) {//实名认证
                affirmRealName();
            }
            //修改密码
            else if (id == id_menu_user_pswmodify_phone_return || id == id_menu_user_pswmodify_psw_return) {//返回
                MenuManager.hideSoftKeyboard();

                setLayoutVisGone();

                if (rb_user.isChecked()) {
                    TimeDifferenceCls.setViewVis(menuUserView, View.VISIBLE, "userCenter");
                    menuText.setText("账户中心");
                } else if (rb_server.isChecked()) {
                    TimeDifferenceCls.setViewVis(menuServerView, View.VISIBLE, "userCenterServer");
                    menuText.setText("客服中心");
                }
            } else if (id == id_menu_user_pswmodify_phone_code) {//通过手机获取修改密码验证code
                getVerificationCode("editpwd");
            } else if (id == id_menu_user_pswmodify_psw_affirm) {//通过旧密码修改密码
                changePswByOld();
            } else if (id == id_menu_user_pswmodify_phone_affirm) {//通过手机修改密码
                changePswByPhone();
            }
        }
    }

    /**
     * Hides the back button and asks TimeDifferenceCls.checkViewsInVis to reset the registered
     * panels; every panel switch in this class starts here.
     */
    private void setLayoutVisGone() {
        iv_menu_back.setVisibility(View.INVISIBLE);
        TimeDifferenceCls.checkViewsInVis();


    }

    /**
     * Resets the panels, then shows the back button and puts the sub-panel name in the title.
     */
    private void setClickSubMenuInit(String menuName) {

        setLayoutVisGone();

        iv_menu_back.setVisibility(View.VISIBLE);
        menuText.setText(menuName);
    }

    /**
     * 用户菜单项的点击，账户中心
     */
    private void onClickUserMenu(View v) {
        // Each branch hides its own badge and the method ends with checkDot, so the parent badges
        // follow. For email and bind, the badge is read before it is hidden, so the click event
        // and calcRedPointTime fire only for a visible badge. Web rows make their panel visible
        // before setWebViewLoading, because initWebView finds its holder by visibility. Logout and
        // phone calls dismiss the menu.
        int id = v.getId();
        if (id == id_user_logout) {
            mListener.onLogout();

            dot_logout.setVisibility(View.INVISIBLE);
            isShowDot = false;
            MenuManager.onDismiss();

        } else if (id == id_user_real) {
            setLayoutVisGone();
            setClickSubMenuInit("实名认证");
            TimeDifferenceCls.setViewVis(menuUserRealView, View.VISIBLE, "userCenterReal");

            dot_real.setVisibility(View.INVISIBLE);

        } else if (id == id_user_email) {

            setLayoutVisGone();
            setClickSubMenuInit("我的邮件");
            TimeDifferenceCls.setViewVis(menuWebEmailView, View.VISIBLE, "userCenterEmail");

            setWebViewLoading(mListener.onMyEmail(mDkmUserInfo));

            mListener.upEvent("open_msg_success", null);

            if (dot_email.getVisibility() == View.VISIBLE) {
                mListener.upEvent("msg_red_point_click", null);
                TimeDifferenceCls.calcRedPointTime("userCenterEmail", TimeDifferenceCls.RED_END);
            }
            dot_email.setVisibility(View.INVISIBLE);


        } else if (id == id_user_bind) {
            setLayoutVisGone();
            setClickSubMenuInit("绑定手机");
            TimeDifferenceCls.setViewVis(menuUserBindView, View.VISIBLE, "userCenterBind");

            mListener.upEvent("open_phonebind_success", null);


            if (dot_bind.getVisibility() == View.VISIBLE) {
                mListener.upEvent("bind_phone_red_point_click", null);
                TimeDifferenceCls.calcRedPointTime("userCenterBind", TimeDifferenceCls.RED_END);
            }
            dot_bind.setVisibility(View.INVISIBLE);


        } else if (id == id_user_pswmodify) {
            setLayoutVisGone();
            setClickSubMenuInit("密码修改");
            TimeDifferenceCls.setViewVis(menuUserPswmodifyView, View.VISIBLE, "userCenterModify");

            mListener.upEvent("open_edit_pwd_success", null);

            dot_pswmodify.setVisibility(View.INVISIBLE);


        } else if (id == id_server_ask) {
            //在线咨询
            setLayoutVisGone();
            setClickSubMenuInit("客服中心");
            TimeDifferenceCls.setViewVis(menuWebAskView, View.VISIBLE, "userCenterAsk");

            setWebViewLoading(mListener.getServerOnlineAskH5Url(mDkmUserInfo));

            mListener.upEvent("open_kfonline_success", null);

            dot_ask.setVisibility(View.INVISIBLE);

        } else if (id == id_server_callphone) {
            callPhone();
            dot_callphone.setVisibility(View.INVISIBLE);
            MenuManager.onDismiss();
        } else if (id == id_server_prefecture) {
            setLayoutVisGone();
            setClickSubMenuInit("客服中心");
            TimeDifferenceCls.setViewVis(menuWebPrefectureView, View.VISIBLE, "userCenterPrefecture");

            setWebViewLoading(mListener.getServerPrefectureH5Url(mDkmUserInfo));

            mListener.upEvent("open_kfzq_success", null);

            dot_prefecture.setVisibility(View.INVISIBLE);

        } else if (id == id_web_fail) {
        }

        checkDot();

    }

    /**
     * Works in three levels: no visible account-entry badge hides dot_user, no visible service
     * badge hides dot_server, and no visible top-level badge hides the float ball's tips and
     * clears isShowDot. It only hides and never shows anything. Example: if dot_email was the last
     * badge, clearing it cascades through all three steps.
     */
    private void checkDot() {
        if (dot_logout.getVisibility() != View.VISIBLE && dot_real.getVisibility() != View.VISIBLE && dot_email.getVisibility() != View.VISIBLE && dot_bind.getVisibility() != View.VISIBLE && dot_pswmodify.getVisibility() != View.VISIBLE) {
            dot_user.setVisibility(View.INVISIBLE);
        }
        if (dot_ask.getVisibility() != View.VISIBLE && dot_callphone.getVisibility() != View.VISIBLE && dot_prefecture.getVisibility() != View.VISIBLE) {
            dot_server.setVisibility(View.INVISIBLE);
        }

        if (dot_user.getVisibility() != View.VISIBLE && dot_gift.getVisibility() != View.VISIBLE && dot_rootWeb.getVisibility() != View.VISIBLE && dot_server.getVisibility() != View.VISIBLE) {
            FloatBallManager.getCurrentFloatBall().hideTips();
            isShowDot = false;
        }
    }


    public boolean isUserShowDot() {
        return dot_user.getVisibility() == View.VISIBLE;
    }

    /**
     * True only while the account tab is selected and its badge is visible.
     */
    public boolean isUserClick() {
        return rb_user.isChecked() && dot_user.getVisibility() == View.VISIBLE;
    }

    /**
     * Hides all twelve badges and the float ball tips without recording red-point times.
     */
    public void cancelDots() {
        dot_user.setVisibility(View.INVISIBLE);
        dot_logout.setVisibility(View.INVISIBLE);
        dot_real.setVisibility(View.INVISIBLE);
        dot_email.setVisibility(View.INVISIBLE);
        dot_pswmodify.setVisibility(View.INVISIBLE);
        dot_bind.setVisibility(View.INVISIBLE);
        dot_rootWeb.setVisibility(View.INVISIBLE);
        dot_gift.setVisibility(View.INVISIBLE);
        dot_server.setVisibility(View.INVISIBLE);
        dot_prefecture.setVisibility(View.INVISIBLE);
        dot_callphone.setVisibility(View.INVISIBLE);
        dot_ask.setVisibility(View.INVISIBLE);
        FloatBallManager.getCurrentFloatBall().hideTips();
        isShowDot = false;
    }

    /**
     * Reports the flag kept by setDotShow, checkDot, cancelDots and logout.
     */
    public boolean getRedPointFlag() {
        return this.isShowDot;
    }

    /**
     * Used by prepare to select the account tab. It makes menuUserView visible directly instead of
     * through TimeDifferenceCls and reports a badge click when dot_user is showing.
     */
    private void onMainMenu(View v) {
        RadioButton rb = (RadioButton) v;

        rb_gift.setChecked(false);
        rb_user.setChecked(false);
        rb_server.setChecked(false);
        rb_rootWeb.setChecked(false);


        rb.setChecked(true);

        String menuName = "账户中心";

        MenuManager.hideSoftKeyboard();

        setLayoutVisGone();
        iv_menu_back.setVisibility(View.INVISIBLE);

        menuUserView.setVisibility(View.VISIBLE);//显示账户
        if(dot_user.getVisibility()==View.VISIBLE) {
            mListener.upEvent("usercenter_red_point_click", null);
        }
        menuText.setText(menuName);
    }

    /**
     * Keeps only the tapped tab checked by unchecking all four in code. The gift and site tabs
     * load their pages after their panels are visible and clear their badges. The gift badge click
     * is reported and timed only when the badge was visible. The service tab leaves its badge to
     * its children. An unmatched id leaves the title as "未知".
     */
    private void onClickMainMenu(View v) {
        RadioButton rb = (RadioButton) v;

        rb_gift.setChecked(false);
        rb_user.setChecked(false);
        rb_server.setChecked(false);
        rb_rootWeb.setChecked(false);


        rb.setChecked(true);

        String menuName = "未知";


        MenuManager.hideSoftKeyboard();

        setLayoutVisGone();
        iv_menu_back.setVisibility(View.INVISIBLE);

        int id = v.getId();
        if (id == id_menu_user) {
            menuName = "账户中心";


            TimeDifferenceCls.setViewVis(menuUserView, View.VISIBLE, "userCenter");
            if(dot_user.getVisibility()==View.VISIBLE) {
                mListener.upEvent("usercenter_red_point_click", null);
            }

        } else if (id == id_menu_gift) {
            menuName = "礼包中心";


            TimeDifferenceCls.setViewVis(menuWebGiftView, View.VISIBLE, "userCenterGift");

            setWebViewLoading(mListener.onGameGift(mDkmUserInfo));

            mListener.upEvent("open_gift_pwd_success", null);

            if (dot_gift.getVisibility() == View.VISIBLE) {
                mListener.upEvent("gift_red_point_click", null);
                TimeDifferenceCls.calcRedPointTime("userCenterGift", TimeDifferenceCls.RED_END);
            }
            dot_gift.setVisibility(View.INVISIBLE);
            checkDot();

        } else if (id == id_menu_rootWeb) {
            menuName = "游戏官网";

            TimeDifferenceCls.setViewVis(menuWebRootWebView, View.VISIBLE, "userCenterRootWeb");

            setWebViewLoading(mListener.onGameRootWeb(mDkmUserInfo));

            mListener.upEvent("open_gamesite_success", null);

            dot_rootWeb.setVisibility(View.INVISIBLE);
            checkDot();


        } else if (id == id_menu_server) {
            menuName = "客服中心";

            TimeDifferenceCls.setViewVis(menuServerView, View.VISIBLE, "userCenterServer");

            mListener.upEvent("open_kf_success", null);

            menuServerView.invalidate();

        }

        menuText.setText(menuName);
    }

    /**
     * 设置监听接口
     */
    public void setEventListener(IMenuEventCallback listener) {
        // Must be set before prepare or any click, since mListener is used without null checks.
        mListener = listener;
    }


    /**
     * "editpwd" uses the stored bound number when one was received and the typed field otherwise;
     * "bind" uses the bind form's field. Anything shorter than 11 characters is rejected, for
     * example "1381234" (7). Longer input passes on to the listener, whose answer comes back
     * through getVerificationCodeSuccess or getVerificationFail.
     */
    private void getVerificationCode(String codeType) {
        MenuManager.hideSoftKeyboard();
        String phoneNum = "";
        if ("editpwd".equals(codeType)) {
            phoneNum = isSuccGetPhone ? mBindPhoneNumber : et_menu_user_pswmodify_phone_phonenumber.getText().toString();
        } else if ("bind".equals(codeType)) {
            phoneNum = et_menu_user_bind_phonenumber.getText().toString();
        }

        if ("".equals(phoneNum) || phoneNum.length() < 11) {
            showToast("请输入完整的手机号码");
            return;
        }

        mListener.setIdentifyingCode(mDkmUserInfo, phoneNum, codeType);

    }

    /**
     * Countdown seconds shared by both code buttons; 60 means no countdown is running.
     */
    int times = 60;

    /**
     * Ignored while a countdown runs. "bind" picks the bind form's button and field, and any other
     * type picks the password form's. The button's listener is removed, and the first tick runs at
     * once: 60 becomes 59 and "59秒" is shown, with a repeat every 1000 ms. The tick that reaches 0
     * restores 60, the label and the listener, about 59 seconds later.
     */
    public void getVerificationCodeSuccess(String codeType) {
        if (times == 60) {
            showToast("已发送验证码");

            TextView btn;
            EditText et;

            if ("bind".equals(codeType)) {
                btn = (TextView) tv_menu_user_bind_code;
                et = et_menu_user_bind_code;
            } else {
                btn = (TextView) tv_menu_user_pswmodify_phone_code;
                et = et_menu_user_pswmodify_phone_code;
            }
            et.setFocusable(true);
            et.setFocusableInTouchMode(true);
            et.requestFocus();
            et.findFocus();

            MenuManager.showSoftKeyboard();


            btn.setOnClickListener(null);

            final Handler h = new Handler(Looper.getMainLooper());

            h.postDelayed(new Runnable() {
                @Override
                public void run() {
                    times--;
                    if (times <= 0) {
                        times = 60;
                        btn.setText("获取验证码");
                        btn.setOnClickListener(MenuBackgroundCls.this);
                    } else {
                        btn.setText(times + "秒");
                        h.postDelayed(this, 1000);
                    }
                }
            }, 0);
        }
    }

    /**
     * Needs both code and phone. A new password is required only while its field is visible, which
     * setBindMenuEditPswVis allows for visitor accounts; otherwise an empty string is sent.
     */
    private void bindPhone() {
        String code = et_menu_user_bind_code.getText().toString();
        String phone = et_menu_user_bind_phonenumber.getText().toString();

        MenuManager.hideSoftKeyboard();
        if (TextUtils.isEmpty(code) || TextUtils.isEmpty(phone)) {
            showToast("请输入完整的信息！");
            return;
        }

        String newPsw = "";

        if (et_menu_user_bind_newpsw.getVisibility() == View.VISIBLE) {

            newPsw = et_menu_user_bind_newpsw.getText().toString();

            if (TextUtils.isEmpty(newPsw)) {
                showToast("请输入完整的信息！");
                return;
            }
        }

        mListener.onBindPhone(mDkmUserInfo, code, phone, newPsw);

    }

    /**
     * On success the user is reloaded and the bound number requested again. The entries are
     * repacked, the fields cleared, and the menu dismissed. Failure only shows a toast.
     */
    public void bindPhone(boolean isSucc, String phoneNum, int who) {
        if (isSucc) {
            mDkmUserInfo = DkmUserModel.getLoginUserInfo();

            showToast("绑定成功！");
            getBindPhoneNum();
            BindPhoneSucc(phoneNum, who);
            setEditNull();
            // A running countdown is set to 0, so its next tick drops to -1, meets the <= 0 test
            // and restores the button and 60.
            if (times != 60) {
                times = 0;
            }
            MenuManager.onDismiss();
        } else {
            showToast("验证码不正确或绑定失败！");
        }
    }


    /**
     * Uses mContext, so init must have run first.
     */
    private void showToast(String msg) {
        Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
    }


    //实名认证
    private void affirmRealName() {
        // Both fields must be filled. The confirm button's listener is removed after the request,
        // so taps do nothing until onCertificationResult puts it back.
        String name = et_menu_user_real_name.getText().toString();
        String code = et_menu_user_real_code.getText().toString();
        MenuManager.hideSoftKeyboard();
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(code)) {
            showToast("请输入完整的实名认证信息");
            return;
        }

        mListener.onCertification(mDkmUserInfo, name, code);
        //防止点击事件重复
        tv_menu_user_real_affirm.setOnClickListener(null);
    }

    /**
     * On success the user is marked as verified locally and the entries are rebuilt, which drops
     * the real-name row. The view then returns to the account panel and the fields are cleared.
     * Either outcome re-attaches the confirm button's listener.
     */
    public void onCertificationResult(boolean success) {
        if (success) {
            showToast("实名认证成功");
            mDkmUserInfo.setIdCheck(1);//成功后将数据更新到userinfo

            initUserVisView();

            goToUserMenu();
            TimeDifferenceCls.setViewVis(menuUserView, View.VISIBLE, "userCenter");
            setEditNull();
        } else {
            showToast("身份证输入有误");
            mDkmUserInfo.setIdCheck(0);
        }

        tv_menu_user_real_affirm.setOnClickListener(MenuBackgroundCls.this);
    }

    /**
     * Resets the panels, shows the account panel directly and shows the stored user name.
     */
    private void goToUserMenu() {

        setLayoutVisGone();
        menuUserView.setVisibility(View.VISIBLE);//显示账户

        setUserNameText(mDkmUserInfo.getUserName());//显示账户名

    }

    //修改密码用旧密码
    private void changePswByOld() {
        // Checks in order: all three filled, new equals confirm, then at least 6 characters. For
        // example, "abc12" twice passes the match but fails on length 5.
        String oldpsw = et_menu_user_pswmodify_psw_oldpsw.getText().toString();
        String newpsw = et_menu_user_pswmodify_psw_newpsw.getText().toString();
        String confirm = et_menu_user_pswmodify_psw_confirm.getText().toString();
        MenuManager.hideSoftKeyboard();
        if (TextUtils.isEmpty(oldpsw) || TextUtils.isEmpty(newpsw) || TextUtils.isEmpty(confirm)) {
            showToast("请输入完整的密码信息");
            return;
        }
        if (!newpsw.equals(confirm)) {
            showToast("两次密码输入不相同");
            return;
        }
        if (newpsw.length() < 6) {
            showToast("新密码的长度不能少于6位");
            return;
        }

        mListener.onModifyPasswordByOld(mDkmUserInfo, oldpsw, newpsw);
    }

    /**
     * Success resets the whole menu through prepare, stops a running countdown the same way a bind
     * does, and dismisses the menu.
     */
    public void onModifyPasswordResult(boolean success) {
        if (success) {
            prepare();
            showToast("修改密码成功");
            if (times != 60) {
                times = 0;
            }
            MenuManager.onDismiss();
        } else {
            showToast("修改密码失败");
        }
    }

    //修改密码用手机
    private void changePswByPhone() {
        // Picks the phone the same way getVerificationCode does for "editpwd". There is no
        // confirmation field, only the 6-character minimum.
        String phone = isSuccGetPhone ? mBindPhoneNumber : et_menu_user_pswmodify_phone_phonenumber.getText().toString();
        String newpsw = et_menu_user_pswmodify_phone_newpassword.getText().toString();
        String smsCode = et_menu_user_pswmodify_phone_code.getText().toString();
        MenuManager.hideSoftKeyboard();
        if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(smsCode) || TextUtils.isEmpty(newpsw)) {
            showToast("请输入完整的信息");
            return;
        }
        if (newpsw.length() < 6) {
            showToast("新密码的长度不能少于6位");
            return;
        }
        mListener.onModifyPasswordByMob(mDkmUserInfo, smsCode, phone, newpsw);
    }

    //游客账号显示新密码输入框
    private void setBindMenuEditPswVis() {
        // User type 5 shows the extra password field on the bind form; bindPhone checks that
        // visibility to decide whether a password is required.
        if (mDkmUserInfo.getUserType() == 5) {
            et_menu_user_bind_newpsw.setVisibility(View.VISIBLE);
        } else {
            et_menu_user_bind_newpsw.setVisibility(View.GONE);
        }
    }

    /**
     * Call before each showing. setEditNull runs before checkChangePswState, so a number returned
     * by the listener during that call is not wiped afterwards. The icon and bind form then follow
     * the freshly loaded user.
     */
    public void prepare() {
        mDkmUserInfo = DkmUserModel.getLoginUserInfo();

        initUserVisView();
        goToUserMenu();
        onMainMenu(rb_user);
        setEditNull();
        checkChangePswState();
        setBindMenuEditPswVis();
        initUserIcon();
    }

    /**
     * Clears ten inputs; the bind form's new-password field and the phone field's enabled state
     * are left as they are.
     */
    public void setEditNull() {
        et_menu_user_bind_code.setText(null);
        et_menu_user_bind_phonenumber.setText(null);
        et_menu_user_pswmodify_phone_code.setText(null);
        et_menu_user_pswmodify_phone_newpassword.setText(null);
        et_menu_user_pswmodify_phone_phonenumber.setText(null);
        et_menu_user_pswmodify_psw_confirm.setText(null);
        et_menu_user_pswmodify_psw_newpsw.setText(null);
        et_menu_user_pswmodify_psw_oldpsw.setText(null);
        et_menu_user_real_code.setText(null);
        et_menu_user_real_name.setText(null);
    }

    /**
     * Shows the listener's message unchanged.
     */
    public void getVerificationFail(String info) {
        showToast(info);
    }

    /**
     * 内部类。JavaScript与android交互
     */
    public class webplugin {
        /**
         * Page scripts call these methods off the UI thread, so each posts its work to the UI
         * thread with runOnUiThread. refresh reloads the current WebView and back goes back when
         * there is history. Errors are printed or dropped.
         */
        public static final String ANDROIDJSPLUG = "webplugin";

        @JavascriptInterface
        public void refresh() {
            ((Activity) mContext).runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        mWebView.reload();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

        }

        @JavascriptInterface
        public void back() {
            ((Activity) mContext).runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        if (mWebView != null && mWebView.canGoBack())
                            mWebView.goBack();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

        }

        @JavascriptInterface
        public void copy(final String str) {


            ((Activity) mContext).runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        // The service object is android.content.ClipboardManager, which extends
                        // android.text.ClipboardManager, so this cast holds.
                        ClipboardManager cm = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                        cm.setText(str);
                    } catch (Exception e) {

                    }
                }
            });
        }
    }

    /**
     * Handles page alerts and image upload requests for every WebView built by initWebView.
     */
    public class MyWebChromeClient extends WebChromeClient {

        /**
         * Confirms the alert at once so the page script continues, then returns the superclass
         * result.
         */
        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            result.confirm();

            return super.onJsAlert(view, url, message, result);
        }

        /**
         * These overloads override nothing; older WebView versions look them up by name. Each one
         * funnels into onShowFileChooser and passes the first chosen Uri, or null, to the
         * single-Uri callback.
         */
        public void openFileChooser(ValueCallback<Uri> uploadMsg) {
            openFileChooser(uploadMsg, "");
        }

        public void openFileChooser(final ValueCallback<Uri> uploadMsg, String acceptType) {
            onShowFileChooser(mWebView, new ValueCallback<Uri[]>() {
                @Override
                public void onReceiveValue(Uri[] value) {
                    uploadMsg.onReceiveValue(value == null ? null : value[0]);
                }
            }, null);
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            openFileChooser(uploadMsg, acceptType);
        }

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                FileChooserParams fileChooserParams) {
            if (mFilePathCallback != null) {
                mFilePathCallback.onReceiveValue(null);
            }
            mFilePathCallback = filePathCallback;

            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            if (takePictureIntent.resolveActivity(mContext.getPackageManager()) != null) {
                File photoFile = null;
                try {
                    photoFile = createImageFile();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }

                if (photoFile != null) {
                    mCameraPhotoPath = "file:" + photoFile.getAbsolutePath();
                    takePictureIntent.putExtra("PhotoPath", mCameraPhotoPath);
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
                } else {
                    takePictureIntent = null;
                }
            }

            Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
            contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
            contentSelectionIntent.setType("image/*");

            Intent[] intentArray;
            if (takePictureIntent != null) {
                intentArray = new Intent[]{takePictureIntent};
            } else {
                intentArray = new Intent[0];
            }

            Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
            chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent);
            chooserIntent.putExtra(Intent.EXTRA_TITLE, "Image Chooser");
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray);

            ((Activity) mContext).startActivityForResult(chooserIntent, INPUT_FILE_REQUEST_CODE);

            return true;
        }
    }

    //选择的图片（或拍的照片）交回网页
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Ignores other request codes and results that arrive with no pending callback. With
        // RESULT_OK, the returned data URI wins, and the camera file path is the fallback. Any
        // other result delivers null. The callback is then released.
        if (requestCode != INPUT_FILE_REQUEST_CODE || mFilePathCallback == null) {
            return;
        }
        Uri[] results = null;
        if (resultCode == Activity.RESULT_OK) {
            if (data != null && data.getData() != null) {
                results = new Uri[]{data.getData()};
            } else if (mCameraPhotoPath != null) {
                results = new Uri[]{Uri.parse(mCameraPhotoPath)};
            }
        }
        mFilePathCallback.onReceiveValue(results);
        mFilePathCallback = null;
    }

    /**
     * Delegates the call entirely to the listener with the current context and user.
     */
    private void callPhone() {
        mListener.callServerPhone(mContext, mDkmUserInfo);
    }

}
