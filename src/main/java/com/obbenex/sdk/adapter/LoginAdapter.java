/*
 * Backs the drop-down list of saved accounts on the login and binding screens, writing directly
 * into the host screen's views passed through its constructors. Tapping a row's name stores that
 * UserData on DKMPlatform, fills the user name and password fields and dismisses the drop-down
 * popup. The row's side button depends on the stored "partner_out" preference: with "1" it shows a
 * role-info icon, otherwise a click deletes the account from the data file, the platform's account
 * list and this adapter's list. In both modes, holding the button shows the account's server, role
 * name and level over the user name area.
 */
package com.obbenex.sdk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cc.sylerel.framework.util.AppUtil;
import cc.sylerel.framework.util.ResourcesUtil;
import cc.sylerel.framework.util.SharePreferencesHelper;
import cc.sylerel.framework.util.StringUtil;
import cc.sylerel.framework.util.UserData;
import cc.sylerel.openapi.AkSDK;

import com.obbenex.sdk.DKMPlatform;
import com.obbenex.sdk.activity.DkmDialogManager;

import java.util.ArrayList;

public class LoginAdapter extends BaseAdapter {
    private static final String TAG = "LoginAdapter";
    /**
     * Backing list. Every constructor replaces this initial empty list with the caller's list, so
     * deletions here also shrink the caller's list.
     */
    private ArrayList<UserData> mUsers = new ArrayList<UserData>();
    private Context context;
    private TextView mUserName;
    private TextView mPassword;
    /**
     * Drop-down popup that holds the list. It is dismissed after a row is chosen and when the last
     * account is deleted.
     */
    private PopupWindow popView;
    private CheckBox cb_mindPassword;
    /**
     * Arrow that opens the drop-down. It is hidden once the list becomes empty.
     */
    private ImageView mAccountSelect;
    //绑定界面布局，判断绑定的 TextView id
    private TextView mBind;
    //登录使用，popuwindow布局
    private LinearLayout llUserName, llPassword;
    private LinearLayout dkm_role_info_layout;
    /**
     * The role-info popup and the three text views below it are shared by all rows. Each newly
     * inflated row builds a new popup and overwrites these fields, so every row's touch listener
     * uses whichever set was built last.
     */
    private PopupWindow loginRoleInfoPopView;
    private TextView dkm_service_name_tv;
    private TextView dkm_role_name_tv;
    private TextView dkm_role_level_tv;
    private ImageView iv_password_delete;
    /**
     * Name of the hosting screen. When it is "DkmLoginActivity", deleting the last account opens
     * the login menu dialog instead of clearing the user name.
     */
    private String activityName;

    /**
     * Minimal form: llUserName, activityName and iv_password_delete stay null. The role popup
     * therefore anchors to mUserName, and deleting the last account just clears the user name.
     */
    public LoginAdapter(Context context, ArrayList<UserData> mUsers, TextView mUserName, TextView mPassword, CheckBox cb_mindPassword,
                        ImageView mAccountSelect, PopupWindow popView) {
        this.mUsers = mUsers;
        this.context = context;
        this.mUserName = mUserName;
        this.mPassword = mPassword;
        this.cb_mindPassword = cb_mindPassword;
        this.popView = popView;
        this.mAccountSelect = mAccountSelect;
    }

    /**
     * Binding-screen form. It is the only constructor that sets mBind; the other view references
     * are set as in the full login form.
     */
    public LoginAdapter(
            TextView bind,
            String activityName,
            Context context,
            ArrayList<UserData> mUsers,
            TextView mUserName,
            TextView mPassword,
            LinearLayout llUserName,
            LinearLayout llPassword,
            ImageView iv_password_delete,
            CheckBox cb_mindPassword,
            ImageView mAccountSelect,
            PopupWindow popView) {
        this.mBind = bind;
        this.mUsers = mUsers;
        this.activityName = activityName;
        this.context = context;
        this.mUserName = mUserName;
        this.mPassword = mPassword;
        this.llUserName = llUserName;
        this.llPassword = llPassword;
        this.iv_password_delete = iv_password_delete;
        this.cb_mindPassword = cb_mindPassword;
        this.popView = popView;
        this.mAccountSelect = mAccountSelect;
    }

    /**
     * Form without the row layouts: llUserName stays null, so the role popup covers the user name
     * field itself.
     */
    public LoginAdapter(
            String activityName,
            Context context,
            ArrayList<UserData> mUsers,
            TextView mUserName,
            TextView mPassword,
            ImageView iv_password_delete,
            CheckBox cb_mindPassword,
            ImageView mAccountSelect,
            PopupWindow popView) {
        this.mUsers = mUsers;
        this.activityName = activityName;
        this.context = context;
        this.mUserName = mUserName;
        this.mPassword = mPassword;
        this.iv_password_delete = iv_password_delete;
        this.cb_mindPassword = cb_mindPassword;
        this.popView = popView;
        this.mAccountSelect = mAccountSelect;
    }

    /**
     * Full login form with both row layouts, so the role popup covers the whole user name row.
     */
    public LoginAdapter(
            String activityName,
            Context context,
            ArrayList<UserData> mUsers,
            TextView mUserName,
            TextView mPassword,
            LinearLayout llUserName,
            LinearLayout llPassword,
            ImageView iv_password_delete,
            CheckBox cb_mindPassword,
            ImageView mAccountSelect,
            PopupWindow popView) {
        this.mUsers = mUsers;
        this.activityName = activityName;
        this.context = context;
        this.mUserName = mUserName;
        this.mPassword = mPassword;
        this.llUserName = llUserName;
        this.llPassword = llPassword;
        this.iv_password_delete = iv_password_delete;
        this.cb_mindPassword = cb_mindPassword;
        this.popView = popView;
        this.mAccountSelect = mAccountSelect;
    }


    /**
     * Lets the host swap in the drop-down popup after construction. Later row clicks and deletions
     * dismiss the new popup.
     */
    public void setPopView(PopupWindow popView) {
        this.popView = popView;
    }

    public int getCount() {
        return mUsers.size();
    }

    public Object getItem(int position) {
        return mUsers.get(position);
    }

    /**
     * Ids are the row positions, so they shift when an account is deleted.
     */
    public long getItemId(int position) {
        return position;
    }

    /**
     * Binds one account row, reusing a recycled row's ViewHolder when convertView is given.
     * Listeners are set again on every call, so they capture this call's position and UserData
     * rather than those from the row's earlier use.
     */
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        //角色信息弹窗盖在用户名一栏上，没有传入该布局时盖在用户名输入框上
        final View userNameView = llUserName != null ? llUserName : mUserName;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(ResourcesUtil.getLayoutId(context, "dkm_login_dropdown_item"), null);
            // Read once per inflation, so a recycled row keeps the icon chosen when it was first
            // inflated.
            String partner_out = SharePreferencesHelper.getInstance().getCommonPreferences(AkSDK.getInstance().getActivity(), Context.MODE_PRIVATE, "data", "partner_out", "");
            holder.btn = convertView.findViewById(ResourcesUtil.getViewID(context, "dkm_login_dropdown_delete"));
            dkm_role_info_layout = convertView.findViewById(ResourcesUtil.getViewID(context, "dkm_role_info_layout"));
            // Only the exact value "1" switches the button to the role-info icon. An absent
            // preference reads as "" and keeps the layout's default icon.
            if (!StringUtil.isEmpty(partner_out) && partner_out.equals("1")) {
                holder.btn.setImageResource(ResourcesUtil.getDrawableId(context, "dkm_login_dropdown_iv_roleinfo"));
                holder.btn.setContentDescription("角色信息");

            }
            holder.tv = convertView.findViewById(ResourcesUtil.getViewID(context, "dkm_login_dropdown_text"));

            //初始化pop
            View loginRoleInfoPopWindowView = LayoutInflater.from(context).inflate(ResourcesUtil.getLayoutId(context, "dkm_login_role_info_popwindow"), null);
            dkm_service_name_tv = loginRoleInfoPopWindowView.findViewById(ResourcesUtil.getViewID(context, "dkm_service_name_tv"));
            dkm_role_name_tv = loginRoleInfoPopWindowView.findViewById(ResourcesUtil.getViewID(context, "dkm_role_name_tv"));
            dkm_role_level_tv = loginRoleInfoPopWindowView.findViewById(ResourcesUtil.getViewID(context, "dkm_role_level_tv"));
            // Width and height are taken from the anchor at the moment this row is inflated. An
            // anchor that has not been laid out yet reports 0 for both.
            loginRoleInfoPopView = new PopupWindow(loginRoleInfoPopWindowView, userNameView.getWidth(), userNameView.getHeight(), true);
            loginRoleInfoPopView.setFocusable(true);
            loginRoleInfoPopView.setOutsideTouchable(true);

            // Stores the holder so the else branch can recover it from a recycled row.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final UserData userData = mUsers.get(position);
        holder.tv.setText(userData.getUserName());
        holder.tv.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // Sets the platform's current account before filling the fields, then closes the
                // list.
                DKMPlatform.getInstance().setUserData(userData);
                fillUserNameAndPassword(userData);
                popView.dismiss();
            }
        });
        // Runs for every touch in both button modes, before the click listener. Returning false
        // lets the click still be delivered, so in delete mode a press shows the role popup and
        // the release deletes the row.
        holder.btn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                String serviceName = userData.getServerName();
                String roleName = userData.getRoleName();
                String roleLevel = userData.getRoleLevel();
                // Each missing field is shown as the "获取失败" placeholder. A present level gets the
                // "级" suffix, e.g. "35" becomes "35级".
                if (StringUtil.isEmpty(serviceName)) {
                    serviceName = "获取失败";
                }
                if (StringUtil.isEmpty(roleName)) {
                    roleName = "获取失败";
                }
                if (StringUtil.isEmpty(roleLevel)) {
                    roleLevel = "获取失败";
                } else {
                    roleLevel = roleLevel + "级";

                }
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        dkm_service_name_tv.setText(serviceName);
                        dkm_role_name_tv.setText(roleName);
                        dkm_role_level_tv.setText(roleLevel);
                        // A y offset of minus the anchor's height lifts the popup from below the
                        // anchor onto it. For example, with a 120-pixel anchor the offset is -120
                        // and the popup's top lands on the anchor's top.
                        loginRoleInfoPopView.showAsDropDown(userNameView, 0, 0 - userNameView.getHeight());
                        break;
                    // Release or cancel closes the popup, so it is visible only while the button
                    // is held.
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        if (loginRoleInfoPopView.isShowing()) {
                            loginRoleInfoPopView.dismiss();
                        }
                        break;
                }
                return false;
            }
        });
        holder.btn.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                String partner_out = SharePreferencesHelper.getInstance().getCommonPreferences(AkSDK.getInstance().getActivity(), Context.MODE_PRIVATE, "data", "partner_out", "");
                // Deletion runs only when the button is not in role-info mode; with "1" a click
                // does nothing here.
                if (StringUtil.isEmpty(partner_out) || !partner_out.equals("1")) {
                    if (mUsers != null && mUsers.size() >= 1) {
                        AppUtil.deleteDataFile(mUsers.get(position));
                        if (null != mPassword) {
                            // AppUtil.getUserData() is called only when the removed account is the
                            // one currently typed in the user name field.
                            if (mUsers.get(position).getUserName().equals(mUserName.getText().toString())) {
                                AppUtil.getUserData();
                            }
                        }
                        // The account is removed from the platform-wide list by object before this
                        // list drops it by index. In the reverse order, mUsers.get(position) would
                        // return the next account.
                        DKMPlatform.getInstance().getmAllUsers().remove(mUsers.get(position));
                        mUsers.remove(position);
                        // Emptying the list hides the selector and closes the popup. On the login
                        // screen it then opens the login menu dialog and returns without a
                        // refresh; elsewhere it clears the typed user name.
                        if (mUsers.size() < 1) {
                            mAccountSelect.setVisibility(View.INVISIBLE);
                            popView.dismiss();
                            if (activityName != null && activityName.equals("DkmLoginActivity")) {
                                DkmDialogManager.show(context, DkmDialogManager.MenuLogin);
                                return;
                            } else {
                                mUserName.setText(null);
                            }
                        }
                        // Rebinds the remaining rows so their positions and listeners match the
                        // shortened list.
                        notifyDataSetChanged();
                    }
                }

            }
        });
        return convertView;
    }

    /**
     * 将选中账号的用户名和密码填入输入框
     *
     * @param userData 选中的账号
     * @return boolean    返回类型
     */
    private boolean fillUserNameAndPassword(UserData userData) {
        mUserName.setText(userData.getUserName());
        mUserName.setEnabled(true);
        // The password field is optional; when it is null, only the user name is filled.
        if (mPassword != null) {
            // A 13-character stored password leaves the field empty, while one of 12 or fewer
            // characters is copied in.
            if (userData.getPassword().length() > 12) {
                mPassword.setText("");
            } else {
                mPassword.setText(userData.getPassword());
            }
            mPassword.setEnabled(true);
        }
        return true;
    }


    /**
     * Caches a row's button and name views so recycled rows skip the findViewById lookups.
     */
    class ViewHolder {
        private ImageView btn;
        private TextView tv;
    }
}
