package com.obbenex.sdk.activity;

import static cc.sylerel.openapi.SdkKit.calls;
import static cc.sylerel.openapi.SdkKit.click;
import static cc.sylerel.openapi.SdkKit.dialog;
import static cc.sylerel.openapi.SdkKit.gameLogin;
import static cc.sylerel.openapi.SdkKit.type;
import static cc.sylerel.openapi.SdkKit.view;
import static cc.sylerel.openapi.SdkKit.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import cc.sylerel.openapi.SdkKit;

import com.obbenex.sdk.model.DkmUserModel;
import com.obbenex.sdk.view.TipsDialog;
import com.pelvero.GYActivity;
import com.pelvero.usersystem.UserSystemManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import sdkserver.SdkServer;

/** Issue 6: the account dialogs, started as the game starts them (its login call), then the user's taps. */
@RunWith(RobolectricTestRunner.class)
public class AccountDialogsTest {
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

    private static String text(String id) {
        return ((TextView) view(dialog(), id)).getText().toString();
    }

    /** Login-type dialog → phone login → the number → the code dialog. */
    private static void phoneNumber(String phone) {
        click(dialog(), "dkm_login_type_ll_mobile_login");
        nextWith(phone);
    }

    private static void nextWith(String phone) {
        type(dialog(), "et_account", phone);
        click(dialog(), "btn_mobile_login_next");
        waitFor(() -> dialog() instanceof DkmMobileLoginWithCode);
    }

    /** Taps "get code" and reads the code the server sent to the phone. */
    private String smsCode(String phone) {
        click(dialog(), "dkm_get_veticode");
        waitFor(() -> server.smsCode(phone) != null);
        return server.smsCode(phone);
    }

    // 1. 手机号登录第一步：空号码、格式错 → 提示；号码 → 查询是否注册 → 验证码框（已注册的有“密码登录”入口）
    @Test
    public void phoneNumberStep() throws Exception {
        SdkKit.registerPhoneOnServer(server, "13800000011", "secret1");
        SdkKit.startGame();
        gameLogin();
        click(dialog(), "dkm_login_type_ll_mobile_login");
        DkmMobileLogin mobile = (DkmMobileLogin) dialog();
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
        assertFalse(view(dialog(), "dkm_tv_mobile_pwd_login").isShown());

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
        type(dialog(), "dkm_edt_veficode", smsCode("13800000021"));
        click(dialog(), "btn_mobile_login_sure");
        assertTrue(dialog() instanceof DkmSetPwd && dialog().isShowing());
        type(dialog(), "et_pwd", "secret2");
        click(dialog(), "btn_sure_pwd");
        waitFor(() -> calls("login:").size() == 1);
        String uid = DkmUserModel.getLoginUserInfo().getUserId();
        assertTrue(calls("login:").get(0).contains(uid));
        assertEquals(2, DkmUserModel.getLoginUserInfo().getUserType());

        UserSystemManager.logout();
        waitFor(() -> calls("logout:").size() == 1);
        gameLogin();
        click(dialog(), "tv_otherlogintip");
        phoneNumber("13800000021");
        type(dialog(), "dkm_edt_veficode", smsCode("13800000021"));
        click(dialog(), "btn_mobile_login_sure");
        waitFor(() -> calls("login:").size() == 2);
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
        type(pwdDialog, "et_pwd_phone", "oldpw4");
        click(pwdDialog, "btn_mobile_login_sure");
        waitFor(() -> dialog() instanceof TipsDialog);
        click(dialog(), "btn_dialog_positive");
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
        click(dialog(), "btn_online");
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(DkmGoWebsiteActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(cc.sylerel.framework.util.dkmHttp.SdkOpenUrl("", "", "kefuonline"), web.getStringExtra("url"));
        DkmGoWebsiteActivity page = org.robolectric.Robolectric.buildActivity(DkmGoWebsiteActivity.class, web).setup().get();
        WebView webView = page.findViewById(cc.sylerel.framework.util.ResourcesUtil.getViewID(page, "sylerel_webview"));
        assertEquals(web.getStringExtra("url"), shadowOf(webView).getLastLoadedUrl());

        click(dialog(), "btn_phone");
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:4008001234", dial.getDataString());
    }
}
