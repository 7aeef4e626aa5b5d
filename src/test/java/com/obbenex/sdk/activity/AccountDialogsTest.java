/*
 * Walks through the SDK's account dialogs as a user would, starting after the game's login call
 * opens the login-type chooser. Helpers read text by resource name from the latest dialog and move
 * from the chooser through the phone-number step to the code dialog. They also tap "get code" and
 * then read the code the server recorded for that phone. The tests cover phone login by code and
 * by password, password reset, help and agreement pages, phone and username binding, and the
 * real-name check. They also cover the saved-account list and refused or busy-server cases. Every
 * test first resets SDK statics and starts a fresh server, and stops and resets again afterwards.
 */
package com.obbenex.sdk.activity;

import static cc.sylerel.openapi.SdkKit.calls;
import static cc.sylerel.openapi.SdkKit.click;
import static cc.sylerel.openapi.SdkKit.dialog;
import static cc.sylerel.openapi.SdkKit.gameLogin;
import static cc.sylerel.openapi.SdkKit.type;
import static cc.sylerel.openapi.SdkKit.view;
import static com.pelvero.Game.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cc.sylerel.framework.extend.AkCustomerAct;
import cc.sylerel.framework.util.AppUtil;
import cc.sylerel.framework.util.ResourcesUtil;
import cc.sylerel.framework.util.dkmHttp;
import cc.sylerel.openapi.SdkKit;

import com.obbenex.sdk.DKMPlatform;
import com.obbenex.sdk.bean.DkmUserInfo;
import com.obbenex.sdk.model.DkmUserModel;
import com.obbenex.sdk.view.TipsDialog;
import com.pelvero.GYActivity;
import com.pelvero.usersystem.UserSystemManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import sdkserver.SdkServer;

/** The account dialogs, started as the game starts them (its login call), then the user's taps. */
@RunWith(RobolectricTestRunner.class)
public class AccountDialogsTest {
    /**
     * This is an instance field because smsCode and the tests read the server's recorded codes,
     * events and init data.
     */
    private SdkServer server;

    @Before
    public void setUp() {
        SdkKit.restartProcess();
        server = SdkServer.start();
    }

    @After
    public void tearDown() {
        server.stop();
        SdkKit.restartProcess();
    }

    /**
     * Always reads from the latest dialog, so the caller must know which dialog is on top.
     */
    private static String text(String id) {
        return ((TextView) view(dialog(), id)).getText().toString();
    }

    /** Login-type dialog → phone login → the number → the code dialog. */
    private static void phoneNumber(String phone) {
        click(dialog(), "dkm_login_type_ll_mobile_login");
        nextWith(phone);
    }

    /**
     * Returns once the code dialog is on top. The phone lookup answers from a network thread, so
     * this waits instead of only idling.
     */
    private static void nextWith(String phone) {
        type(dialog(), "et_account", phone);
        click(dialog(), "btn_mobile_login_next");
        waitFor(() -> dialog() instanceof DkmMobileLoginWithCode);
    }

    /** Taps "get code" and reads the code the server sent to the phone. */
    private String smsCode(String phone) {
        // The code exists on the server only after the request arrives. Waiting for a non-null
        // value means the return reads the same code.
        click(dialog(), "dkm_get_veticode");
        waitFor(() -> server.smsCode(phone) != null);
        return server.smsCode(phone);
    }

    // 1. 手机号登录第一步：空号码、格式错 → 提示；号码 → 查询是否注册 → 验证码框（已注册的有“密码登录”入口）
    @Test
    public void phoneNumberStep() throws Exception {
        // Only the number ending 011 is registered beforehand, while 012 is new, and that decides
        // whether the code dialog offers password login.
        SdkKit.registerPhoneOnServer(server, "13800000011", "secret1");
        SdkKit.startGame();
        gameLogin();
        click(dialog(), "dkm_login_type_ll_mobile_login");
        DkmMobileLogin mobile = (DkmMobileLogin) dialog();
        // The empty number and the malformed 10-digit number are both refused locally with toasts.
        click(mobile, "btn_mobile_login_next");
        assertEquals("手机号码不能为空", ShadowToast.getTextOfLatestToast());
        type(mobile, "et_account", "2380000001");
        click(mobile, "btn_mobile_login_next");
        assertEquals("手机号码格式不正确", ShadowToast.getTextOfLatestToast());

        type(mobile, "et_account", "13800000012");
        click(mobile, "btn_mobile_login_next");
        waitFor(() -> dialog() instanceof DkmMobileLoginWithCode);
        assertFalse(mobile.isShowing());
        assertEquals("13800000012", text("tv_account"));
        // For an unregistered number, the password-login link is hidden.
        assertFalse(view(dialog(), "dkm_tv_mobile_pwd_login").isShown());

        // The back arrow returns to the same phone-number dialog instance.
        click(dialog(), "iv_callback");
        assertTrue(mobile.isShowing());
        type(mobile, "et_account", "13800000011");
        click(mobile, "btn_mobile_login_next");
        waitFor(() -> dialog() instanceof DkmMobileLoginWithCode && dialog().isShowing());
        assertEquals("13800000011", text("tv_account"));
        click(dialog(), "dkm_tv_mobile_pwd_login");
        assertTrue(dialog() instanceof DkmMobileLoginWithPwd && dialog().isShowing());
        assertEquals("13800000011", text("tv_account"));
    }

    // 2. 验证码登录：新号码设密码注册并登录；注销后同一号码用验证码登录
    @Test
    public void phoneLoginWithCode() {
        SdkKit.startGame();
        gameLogin();
        phoneNumber("13800000021");
        // A new number's confirmed code leads to setting a password, and setting it registers and
        // logs in.
        type(dialog(), "dkm_edt_veficode", smsCode("13800000021"));
        click(dialog(), "btn_mobile_login_sure");
        assertTrue(dialog() instanceof DkmSetPwd && dialog().isShowing());
        type(dialog(), "et_pwd", "secret2");
        click(dialog(), "btn_sure_pwd");
        waitFor(() -> calls("login:").size() == 1);
        String uid = DkmUserModel.getLoginUserInfo().getUserId();
        assertTrue(calls("login:").get(0).contains(uid));
        // A phone account gets user type 2 here; in these tests a username account gets 1 and a
        // guest gets 5.
        assertEquals(2, DkmUserModel.getLoginUserInfo().getUserType());

        UserSystemManager.logout();
        waitFor(() -> calls("logout:").size() == 1);
        gameLogin();
        // After logout, this link on the dialog shown leads back to the login-type chooser.
        click(dialog(), "tv_otherlogintip");
        phoneNumber("13800000021");
        type(dialog(), "dkm_edt_veficode", smsCode("13800000021"));
        click(dialog(), "btn_mobile_login_sure");
        waitFor(() -> calls("login:").size() == 2);
        // The second code login reaches the same user id, so no new account was made.
        assertTrue(calls("login:").get(1).contains(uid));
    }

    // 3. 手机号 + 密码登录：空密码 → 提示；正确密码 → 游戏收到登录
    @Test
    public void phoneLoginWithPassword() throws Exception {
        String uid = SdkKit.registerPhoneOnServer(server, "13800000031", "secret3");
        SdkKit.startGame();
        gameLogin();
        phoneNumber("13800000031");
        click(dialog(), "dkm_tv_mobile_pwd_login");
        // Confirming with the password field empty is refused locally.
        click(dialog(), "btn_mobile_login_sure");
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        type(dialog(), "et_pwd_phone", "secret3");
        click(dialog(), "btn_mobile_login_sure");
        waitFor(() -> calls("login:").size() == 1);
        assertTrue(calls("login:").get(0).contains(uid));
        assertEquals("13800000031", DkmUserModel.getLoginUserInfo().getUserName());
        assertFalse(dialog().isShowing());
    }

    // 4. 忘记密码：验证码 + 新密码 → “修改密码成功！”，3 秒后回到手机登录；旧密码被拒，新密码可登录
    @Test
    public void forgotPassword() throws Exception {
        SdkKit.registerPhoneOnServer(server, "13800000041", "oldpw4");
        SdkKit.startGame();
        gameLogin();
        click(dialog(), "dkm_login_type_ll_account_login");
        // Forgot password is reached from the account login dialog. The phone number plus the
        // server's code lead to DkmSetPwd, the same dialog used for new numbers.
        click(dialog(), "tv_forgetpwd");
        assertTrue(dialog() instanceof DkmForgetpwd);
        type(dialog(), "ed_phonenum", "13800000041");
        type(dialog(), "dkm_edt_veficode", smsCode("13800000041"));
        click(dialog(), "btn_sure");
        assertTrue(dialog() instanceof DkmSetPwd && dialog().isShowing());
        type(dialog(), "et_pwd", "newpw4");
        click(dialog(), "btn_sure_pwd");
        waitFor(() -> "修改密码成功！".equals(ShadowToast.getTextOfLatestToast()));
        waitFor(() -> dialog() instanceof DkmMobileLogin && dialog().isShowing());

        nextWith("13800000041");
        click(dialog(), "dkm_tv_mobile_pwd_login");
        DkmMobileLoginWithPwd pwdDialog = (DkmMobileLoginWithPwd) dialog();
        // The old password must now be refused with the server's message, and no login may happen.
        type(pwdDialog, "et_pwd_phone", "oldpw4");
        click(pwdDialog, "btn_mobile_login_sure");
        waitFor(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(calls("login:").isEmpty());
        type(pwdDialog, "et_pwd_phone", "newpw4");
        click(pwdDialog, "btn_mobile_login_sure");
        waitFor(() -> calls("login:").size() == 1);
    }

    // 5. 帮助页：在线客服打开网页（SdkOpenUrl 的地址），电话客服拨 service_phone
    @Test
    public void helpPage() {
        GYActivity activity = SdkKit.startGame();
        gameLogin();
        click(dialog(), "dkm_login_type_ll_account_login");
        click(dialog(), "tv_forgetpwd");
        click(dialog(), "dkm_tv_custom");
        assertTrue(dialog() instanceof DkmForgetPwdCustom && dialog().isShowing());
        // The online button starts DkmGoWebsiteActivity with the url SdkOpenUrl builds for
        // "kefuonline" with an empty id and token. Building that activity then shows the page
        // loads the same url.
        click(dialog(), "btn_online");
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(DkmGoWebsiteActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(dkmHttp.SdkOpenUrl("", "", "kefuonline"), web.getStringExtra("url"));
        DkmGoWebsiteActivity page = Robolectric.buildActivity(DkmGoWebsiteActivity.class, web).setup().get();
        WebView webView = page.findViewById(ResourcesUtil.getViewID(page, "sylerel_webview"));
        assertEquals(web.getStringExtra("url"), shadowOf(webView).getLastLoadedUrl());

        // The phone button dials the init data's service_phone as a tel: URI.
        click(dialog(), "btn_phone");
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:4008001234", dial.getDataString());
    }

    // 6. 登录后绑定手机：账号第 5 次登录弹出绑定框；获取验证码后倒计时；绑定 → “绑定成功”，游戏再次收到登录
    @Test
    public void bindPhoneAfterLogin() throws Exception {
        String uid = SdkKit.registerOnServer("player61", "secret6");
        SdkKit.startGame();
        gameLogin();
        SdkKit.passwordLogin("player61", "secret6");
        // Logins 2 to 5 each log out, wait for logout number n - 1, and log in again with the
        // login dialog's button using the saved fields. The bind dialog must not appear before the
        // fifth.
        for (int i = 2; i <= 5; i++) {
            assertFalse(dialog() instanceof DkmSaftbind);
            final int n = i;
            UserSystemManager.logout();
            waitFor(() -> calls("logout:").size() == n - 1);
            gameLogin();
            click(dialog(), "btn_login");
            waitFor(() -> calls("login:").size() == n);
        }
        assertTrue(dialog() instanceof DkmSaftbind && dialog().isShowing());
        type(dialog(), "et_phonenum", "13800000061");
        String code = smsCode("13800000061");
        // Requesting the code starts a countdown on the button. The wait for "59秒" shows it has
        // started, and the button is not clickable while it runs.
        waitFor(() -> text("dkm_get_veticode").equals("59秒"));
        assertFalse(view(dialog(), "dkm_get_veticode").isClickable());
        type(dialog(), "dkm_edt_veficode", code);
        click(dialog(), "btn_bind");
        // Binding logs the game in again, so the sixth login callback carries the same uid, and
        // the user is then marked as phone-bound.
        waitFor(() -> calls("login:").size() == 6);
        assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
        assertFalse(dialog().isShowing());
        assertTrue(calls("login:").get(5).contains(uid));
        assertEquals(1, DkmUserModel.getLoginUserInfo().getBindPhone());
    }

    /** A guest's second start: the bind hint, then "bind now" opens the bind dialog. */
    private static void guestToBindDialog() {
        // The guest login saves the guest. After a restart, the auto-login shows a tips dialog
        // whose negative button opens the bind dialog.
        SdkKit.startGame();
        gameLogin();
        click(dialog(), "dkm_login_type_ll_fast_login");
        waitFor(() -> calls("login:").size() == 1);
        SdkKit.restartProcess();
        SdkKit.startGame();
        gameLogin();
        waitFor(() -> dialog() instanceof TipsDialog);
        click(dialog(), "btn_dialog_negative");
        assertTrue(dialog() instanceof DkmSaftbind && dialog().isShowing());
    }

    // 游客绑定手机：绑定框 → 设置密码（flag 3）→ “绑定成功”，账号变成手机号账号
    @Test
    public void guestBindsPhone() {
        guestToBindDialog();
        String uid = DkmUserModel.getLoginUserInfo().getUserId();
        type(dialog(), "et_phonenum", "13800000062");
        type(dialog(), "dkm_edt_veficode", smsCode("13800000062"));
        click(dialog(), "btn_bind");
        // A guest binding a phone must also set a password, so binding goes through DkmSetPwd
        // first.
        assertTrue(dialog() instanceof DkmSetPwd && dialog().isShowing());
        type(dialog(), "et_pwd", "secret6");
        click(dialog(), "btn_sure_pwd");
        // The bind logs in again as the same user id, now with the phone as user name and type 2.
        waitFor(() -> calls("login:").size() == 2);
        assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
        assertEquals(uid, DkmUserModel.getLoginUserInfo().getUserId());
        assertEquals("13800000062", DkmUserModel.getLoginUserInfo().getUserName());
        assertEquals(2, DkmUserModel.getLoginUserInfo().getUserType());
    }

    // 7. 游客绑定用户名账号：手机号作用户名被拒；用户名 → “绑定成功”
    @Test
    public void guestBindsUsername() {
        guestToBindDialog();
        String uid = DkmUserModel.getLoginUserInfo().getUserId();
        click(dialog(), "tv_account_bird");
        assertTrue(dialog() instanceof DkmAccountSaftbind && dialog().isShowing());
        // Using a phone number as the user name is refused locally with a toast.
        type(dialog(), "et_account", "13800000071");
        type(dialog(), "et_pwd", "secret7");
        click(dialog(), "btn_account_bind");
        assertEquals("请使用手机注册", ShadowToast.getTextOfLatestToast());
        type(dialog(), "et_account", "guest007");
        click(dialog(), "btn_account_bind");
        waitFor(() -> calls("login:").size() == 2);
        assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
        assertEquals(uid, DkmUserModel.getLoginUserInfo().getUserId());
        assertEquals("guest007", DkmUserModel.getLoginUserInfo().getUserName());
        assertEquals(1, DkmUserModel.getLoginUserInfo().getUserType());
    }

    // 8. 实名认证：登录后弹出；空姓名 → 提示；服务器拒绝 → 其消息，4 秒内不再请求；有效 → 确认框，用户记为已实名
    @Test
    public void realNameCheck() throws Exception {
        // Turning on open_id_check in the server's init data before the game starts makes the
        // real-name dialog appear after login.
        server.initData().put("open_id_check", 1);
        SdkKit.registerOnServer("player81", "secret8");
        SdkKit.startGame();
        gameLogin();
        SdkKit.passwordLogin("player81", "secret8");
        assertTrue(dialog() instanceof DkmAuth && dialog().isShowing());
        DkmAuth auth = (DkmAuth) dialog();
        // An empty name shows its error in the dialog's own tips field, not in a toast.
        click(auth, "btn_auth");
        assertEquals("请输入正确的中文姓名", text("ed_errortips"));
        type(auth, "ed_name", "张三");
        // "12345" passes the local check but the server refuses it, and the user stays unchecked
        // (0).
        type(auth, "ed_idcard", "12345");
        click(auth, "btn_auth");
        waitFor(() -> text("ed_errortips").equals("姓名或身份证号码有误"));
        assertEquals(0, DkmUserModel.getLoginUserInfo().getIdCheck());

        // requests is the event count before the retry. A click within 300 ms must add no events,
        // showing the client holds off for a while after a refusal.
        int requests = server.events().size();
        type(auth, "ed_idcard", "11010519491231002X");
        click(auth, "btn_auth");
        Thread.sleep(300);
        assertEquals(requests, server.events().size());
        // After 4 s more of real time, the same click is sent and accepted.
        Thread.sleep(4000);
        click(auth, "btn_auth");
        waitFor(() -> dialog() instanceof DkmAuthSureDialog);
        assertEquals(1, DkmUserModel.getLoginUserInfo().getIdCheck());
        // The sure button closes both the confirmation dialog and the real-name dialog.
        click(dialog(), "btn_sure");
        assertFalse(auth.isShowing());
        assertFalse(dialog().isShowing());
    }

    // 9. 注册框的服务协议页：网页打开协议地址；返回 → 注册框
    @Test
    public void serviceAgreement() {
        SdkKit.startGame();
        gameLogin();
        click(dialog(), "dkm_login_type_ll_account_login");
        click(dialog(), "tv_register");
        DkmRegistertActivity register = (DkmRegistertActivity) dialog();
        click(register, "licese");
        // getInstance with null is used here to reach the page that the click created.
        DkmRegisterService page = DkmRegisterService.getInstance(null);
        assertTrue(page.isShowing());
        assertFalse(register.isShowing());
        WebView webView = (WebView) view(page, "sylerel_register_service_webview");
        assertEquals(dkmHttp.SdkOpenUrl(null, null, "agreement"), shadowOf(webView).getLastLoadedUrl());
        // The latest dialog stays showing until the page reports that it finished. Calling
        // onPageFinished by hand and idling closes it.
        assertTrue(dialog().isShowing());
        shadowOf(webView).getWebViewClient().onPageFinished(webView, shadowOf(webView).getLastLoadedUrl());
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog().isShowing());
        click(page, "iv_callback");
        assertTrue(register.isShowing());
        assertFalse(page.isShowing());
    }

    // 10. 登录框的已存账号列表：两个账号，各带游戏上报的角色；点删除图标删掉一个；选另一个 → 填入表单并用它登录
    @Test
    public void savedAccountList() throws Exception {
        String uid1 = SdkKit.registerOnServer("player101", "secret10");
        SdkKit.registerOnServer("player102", "secret10");
        SdkKit.startGame();
        gameLogin();
        SdkKit.passwordLogin("player101", "secret10");
        // Role report 101, sent while player101 is logged in, attaches the role to that saved
        // account.
        UserSystemManager.extraAPI(101, "{\"uServerId\":\"s1\",\"serverName\":\"一区\",\"roleId\":\"r1\",\"roleName\":\"阿九\","
                + "\"roleLevel\":\"7\",\"vipLevel\":\"0\",\"roleCreateTime\":\"1700000000\",\"serverTime\":\"1700000100\","
                + "\"remainGold\":\"5\",\"remainGoldBind\":\"0\"}");
        UserSystemManager.logout();
        waitFor(() -> calls("logout:").size() == 1);
        gameLogin();
        // Leaves the dialog shown after logout for the chooser, so the second account can log in
        // by password.
        click(dialog(), "tv_otherlogintip");
        SdkKit.passwordLogin("player102", "secret10");
        UserSystemManager.logout();
        waitFor(() -> calls("logout:").size() == 2);

        // After a restart, the login dialog shows the last account used, player102.
        SdkKit.restartProcess();
        SdkKit.startGame();
        gameLogin();
        DkmLoginActivity login = (DkmLoginActivity) dialog();
        assertEquals("player102", text("et_username"));
        click(login, "dkm_login_iv_more");
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView list = (ListView) popup.getContentView();
        assertEquals(2, list.getAdapter().getCount());
        // Row 0 is player102 and row 1 is player101, so the most recent login comes first.
        View row = list.getChildAt(1);
        TextView name = row.findViewById(ResourcesUtil.getViewID(login.getContext(), "dkm_login_dropdown_text"));
        assertEquals("player101", name.getText().toString());
        // A touch-down alone on row 1's delete icon shows the role popup with that account's
        // reported server, role name and level.
        row.findViewById(ResourcesUtil.getViewID(login.getContext(), "dkm_login_dropdown_delete"))
                .dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        View role = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        for (String[] shown : new String[][] {{"dkm_service_name_tv", "一区"}, {"dkm_role_name_tv", "阿九"}, {"dkm_role_level_tv", "7级"}}) {
            assertEquals(shown[1], ((TextView) role.findViewById(ResourcesUtil.getViewID(login.getContext(), shown[0]))).getText().toString());
        }
        // A full down and up on row 0's icon deletes player102, leaving one saved account.
        View delete = list.getChildAt(0).findViewById(ResourcesUtil.getViewID(login.getContext(), "dkm_login_dropdown_delete"));
        delete.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        delete.dispatchTouchEvent(MotionEvent.obtain(0, 9, MotionEvent.ACTION_UP, 0, 0, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, AppUtil.getAllUserData(login.getContext()).size());
        // Clicking player101's name closes the popup and fills both fields with its saved name and
        // password.
        name.performClick();
        assertFalse(popup.isShowing());
        assertEquals("player101", text("et_username"));
        assertEquals("secret10", text("et_pwd"));
        click(login, "btn_login");
        waitFor(() -> calls("login:").size() == 1);
        assertTrue(calls("login:").get(0).contains(uid1));
    }

    // 11. 客服中心（DKMPlatform.openCustomerserviceCenter）：打开在线客服网页，带登录用户
    @Test
    public void customerServiceCentre() {
        GYActivity activity = SdkKit.startGame();
        gameLogin();
        click(dialog(), "dkm_login_type_ll_fast_login");
        waitFor(() -> calls("login:").size() == 1);
        // Logged in as a guest, the customer service centre starts AkCustomerAct. Its page loads
        // the kefuonline url built with the user's id and SDK token.
        DKMPlatform.getInstance().openCustomerserviceCenter(activity);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(AkCustomerAct.class.getName(), intent.getComponent().getClassName());
        Activity page = Robolectric.buildActivity(AkCustomerAct.class, intent).setup().get();
        WebView webView = page.findViewById(ResourcesUtil.getViewID(page, "sylerel_webview"));
        DkmUserInfo user = DkmUserModel.getLoginUserInfo();
        assertEquals(dkmHttp.SdkOpenUrl(user.getUserId(), user.getSdkToken(), "kefuonline"),
                shadowOf(webView).getLastLoadedUrl());
    }

    // 验证码错误：验证码登录、新号码注册、找回密码都提示服务器的消息，不登录，可在原框重试
    @Test
    public void wrongSmsCodesAreRefused() throws Exception {
        SdkKit.registerPhoneOnServer(server, "13800000091", "secret9");
        SdkKit.startGame();
        gameLogin();
        phoneNumber("13800000091");
        smsCode("13800000091");
        DkmMobileLoginWithCode codeDialog = (DkmMobileLoginWithCode) dialog();
        // A wrong code keeps the code dialog open so the user can retry.
        type(codeDialog, "dkm_edt_veficode", "x1");
        click(codeDialog, "btn_mobile_login_sure");
        waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(codeDialog.isShowing());

        click(codeDialog, "iv_callback");
        // For a new number, a wrong code still leads to DkmSetPwd. There "12345" (5 characters) is
        // refused locally before the server refuses the code.
        nextWith("13800000092");
        smsCode("13800000092");
        type(dialog(), "dkm_edt_veficode", "x2");
        click(dialog(), "btn_mobile_login_sure");
        DkmSetPwd setPwd = (DkmSetPwd) dialog();
        type(setPwd, "et_pwd", "12345");
        click(setPwd, "btn_sure_pwd");
        assertEquals("密码过短,密码为6-12个字母或数字", ShadowToast.getTextOfLatestToast());
        type(setPwd, "et_pwd", "secret9");
        click(setPwd, "btn_sure_pwd");
        waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(setPwd.isShowing());

        click(setPwd, "iv_callback");
        // Backing out of the password dialog and then the code dialog, reached through
        // getInstance(null), returns toward the chooser.
        click(DkmMobileLoginWithCode.getInstance(null), "iv_callback");
        click(dialog(), "tv_otherlogintip");
        click(dialog(), "dkm_login_type_ll_account_login");
        click(dialog(), "tv_forgetpwd");
        type(dialog(), "ed_phonenum", "13800000091");
        type(dialog(), "dkm_edt_veficode", "x3");
        click(dialog(), "btn_sure");
        // The forgot-password flow brings back the same DkmSetPwd instance.
        assertTrue(dialog() == setPwd && setPwd.isShowing());
        // The latest toast already reads "验证码错误", so resetting makes the wait below see only the
        // new refusal.
        ShadowToast.reset();
        click(setPwd, "btn_sure_pwd");
        waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        // The confirm button is enabled again after the refusal, so the user can retry.
        assertTrue(view(setPwd, "btn_sure_pwd").isEnabled());
        assertTrue(setPwd.isShowing());
        assertTrue(calls("login:").isEmpty());
    }

    // 快速登录框（注销后）输入本地没有的账号：不拿第一个已存账号的凭证登录，回到账号登录框
    @Test
    public void fastLoginWithUnsavedName() throws Exception {
        SdkKit.registerOnServer("player41", "secret4");
        SdkKit.startGame();
        gameLogin();
        SdkKit.passwordLogin("player41", "secret4");
        UserSystemManager.logout();
        waitFor(() -> calls("logout:").size() == 1);
        gameLogin();
        // A name that is not saved must not log in with another saved account's credentials. The
        // wait ends on either a second login or the login dialog, and the count tells which
        // happened.
        type(dialog(), "et_username", "nobody41");
        click(dialog(), "btn_login");
        waitFor(() -> calls("login:").size() == 2 || dialog() instanceof DkmLoginActivity);
        assertEquals(1, calls("login:").size());
    }

    // 服务器繁忙（state -2）：登录重试 3 次，之后才提示一次；服务器恢复后再点登录即成功
    @Test
    public void busyServerLoginRetries() throws Exception {
        SdkKit.registerOnServer("player42", "secret4");
        SdkKit.startGame();
        gameLogin();
        click(dialog(), "dkm_login_type_ll_account_login");
        DkmLoginActivity login = (DkmLoginActivity) dialog();
        type(login, "et_username", "player42");
        type(login, "et_pwd", "secret4");
        // With server.busy set to 4, one click gives 4 /user/login requests, the first plus 3
        // retries, before the busy toast appears.
        server.busy = 4;
        click(login, "btn_login");
        waitFor(() -> ShadowToast.showedToast("服务器繁忙"));
        assertEquals(4, server.events().stream().filter(e -> "/user/login".equals(e.optString("path"))).count());
        // With busy lowered to 1, the next click ends in a login.
        server.busy = 1;
        click(login, "btn_login");
        waitFor(() -> calls("login:").size() == 1);
    }
}
