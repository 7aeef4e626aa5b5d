/*
 * Drives the SDK the way the game does. SdkKit.startGame launches the game activity and waits for
 * its init callback. UserSystemManager calls start login, logout and role reports. SdkKit helpers
 * tap views in the latest dialog by resource name. The game's callbacks are read with
 * calls(prefix), which filters recorded strings such as "init:", "login:" and "logout:". Each test
 * starts from reset SDK statics and a fresh SdkServer and ends by stopping the server and
 * resetting again, so saved preferences persist within a test while in-memory login state does
 * not. Answers arrive from worker threads, so checks wait with waitFor or idle the main looper.
 */
package cc.sylerel.openapi;

import static cc.sylerel.openapi.SdkKit.calls;
import static cc.sylerel.openapi.SdkKit.click;
import static cc.sylerel.openapi.SdkKit.dialog;
import static cc.sylerel.openapi.SdkKit.type;
import static com.pelvero.Game.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import cc.sylerel.framework.AkSDKConfig;
import cc.sylerel.framework.floatballplugin.newcenter.FloatBallManager;
import cc.sylerel.framework.util.AppUtil;
import cc.sylerel.framework.util.ResourcesUtil;
import cc.sylerel.framework.util.UserDateCacheUtil;

import com.obbenex.sdk.activity.DkmFastLogin;
import com.obbenex.sdk.activity.DkmForgetpwd;
import com.obbenex.sdk.activity.DkmLoginActivity;
import com.obbenex.sdk.activity.DkmLoginTypeSelect;
import com.obbenex.sdk.model.DkmBuriedPointConstant;
import com.obbenex.sdk.model.DkmUserModel;
import com.obbenex.sdk.view.TipsDialog;
import com.pelvero.GYActivity;
import com.pelvero.usersystem.UserSystemManager;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import sdkserver.SdkServer;

/** Jobs, started as the game starts them: GYActivity -> UserSystemManager -> ChannelInterface -> DkmChannelAPI -> AkSDK. */
@RunWith(RobolectricTestRunner.class)
public class AkSDKJobsTest {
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
     * Does the same as SdkKit.gameLogin: the game's login call, then an idle so the chosen dialog
     * exists before dialog() is read.
     */
    private static void login() {
        UserSystemManager.login();
        shadowOf(Looper.getMainLooper()).idle();
    }

    // 初始化：游戏收到 kActionInit，初始化数据保存在 AK_INITDATA
    @Test
    public void initReachesTheGameAndKeepsInitData() {
        SdkKit.startGame();
        // Expects exactly one init callback. AK_INITDATA keeps the init response, including the
        // service_phone the server sends.
        assertEquals(1, calls("init:").size());
        assertEquals("4008001234", AkSDKConfig.AK_INITDATA.optString("service_phone"));
    }

    // 选择登录方式：没有保存的账号时弹登录方式；注销后再登录弹快速登录
    @Test
    public void loginChooserThenFastReloginAfterLogout() throws Exception {
        // The account exists on the server but is not saved in this install, so the first login
        // shows the login-type chooser.
        SdkKit.registerOnServer("player01", "secret1");
        SdkKit.startGame();
        login();
        assertTrue(dialog() instanceof DkmLoginTypeSelect && dialog().isShowing());

        SdkKit.passwordLogin("player01", "secret1");
        // Logout completes asynchronously, and waiting for one "logout:" call keeps the next login
        // from racing it.
        UserSystemManager.logout();
        waitFor(() -> calls("logout:").size() == 1);
        login();
        // The password login saved the account locally, so the next login offers the fast-login
        // dialog instead.
        assertTrue(dialog() instanceof DkmFastLogin && dialog().isShowing());
    }

    // 账号密码登录：游戏收到服务器发的 uid 和 token；账号保存；悬浮球显示。密码错 → 服务器的消息，
    //    错满次数 → 重置密码提示框；空输入 → 提示
    @Test
    public void passwordLoginWithErrors() throws Exception {
        String uid = SdkKit.registerOnServer("player02", "secret2");
        SdkKit.startGame();
        login();
        click(dialog(), "dkm_login_type_ll_account_login");
        DkmLoginActivity loginDialog = (DkmLoginActivity) dialog();
        // With both fields empty, the click is refused locally with a toast and no request is
        // sent.
        click(loginDialog, "btn_login");
        assertEquals("请输入用户名", ShadowToast.getTextOfLatestToast());

        type(loginDialog, "et_username", "player02");
        type(loginDialog, "et_pwd", "wrong99");
        // toasts is the count before the loop. Attempt i must raise it to exactly toasts + i,
        // which ties each click to one new toast.
        int toasts = ShadowToast.shownToastCount();
        // Four wrong attempts (i = 1..4) each show the server's message and no tips dialog. The
        // fifth click below reaches the server's limit and opens the reset-password tips dialog.
        for (int i = 1; i < 5; i++) { // 服务器还允许再试
            click(loginDialog, "btn_login");
            int shown = toasts + i;
            waitFor(() -> ShadowToast.shownToastCount() == shown);
            assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
            assertFalse(dialog() instanceof TipsDialog);
        }
        click(loginDialog, "btn_login");
        waitFor(() -> dialog() instanceof TipsDialog);
        assertEquals(ResourcesUtil.getStringFormResouse(loginDialog.getContext(), "dkm_reset_pwd_error_tips"),
                ((android.widget.TextView) SdkKit.view(dialog(), "dialog_message")).getText().toString());
        // The tips dialog's negative button opens the forgot-password dialog and hides the login
        // dialog. That dialog's back arrow brings the login dialog back.
        click(dialog(), "btn_dialog_negative");
        assertTrue(dialog() instanceof DkmForgetpwd && dialog().isShowing());
        assertFalse(loginDialog.isShowing());
        click(dialog(), "iv_callback");
        assertTrue(loginDialog.isShowing());
        assertTrue(calls("login:").isEmpty());

        type(loginDialog, "et_pwd", "secret2");
        click(loginDialog, "btn_login");
        waitFor(() -> calls("login:").size() == 1);
        String msg = calls("login:").get(0);
        // The game's login call must carry the server's user id and AkSDKConfig.sToken. The token
        // must be non-empty so that contains() proves something.
        assertTrue(msg, msg.contains(uid) && msg.contains(AkSDKConfig.sToken) && !AkSDKConfig.sToken.isEmpty());
        assertFalse(loginDialog.isShowing());
        assertEquals("player02", AppUtil.getAllUserData(loginDialog.getContext()).get(0).getUserName());
        assertTrue(FloatBallManager.getCurrentFloatBall().isVisible());
    }

    // 注册用户名账号 → 登录；用户名太短 → 提示
    @Test
    public void registerUsernameAccount() {
        SdkKit.startGame();
        login();
        click(dialog(), "dkm_login_type_ll_account_login");
        click(dialog(), "tv_register");
        // "abc" has 3 characters, below the 6-12 range in the toast, so registration is refused
        // locally.
        type(dialog(), "et_account", "abc");
        type(dialog(), "et_pwd", "secret4");
        click(dialog(), "btn_register");
        assertEquals("用户名过短,用户名为6-12个字母或数字", ShadowToast.getTextOfLatestToast());

        type(dialog(), "et_account", "newbie04");
        click(dialog(), "btn_register");
        // A successful registration logs in at once: the game gets one login callback with the new
        // user's id.
        waitFor(() -> calls("login:").size() == 1);
        assertEquals("newbie04", DkmUserModel.getLoginUserInfo().getUserName());
        assertTrue(calls("login:").get(0).contains(DkmUserModel.getLoginUserInfo().getUserId()));
    }

    // 下次启动自动登录（令牌）；令牌被拒 → 登录框
    @Test
    public void autoLoginAtNextStartAndRefusedToken() throws Exception {
        SdkKit.registerOnServer("player06", "secret6");
        SdkKit.startGame();
        login();
        // This one login saves the account and enables auto-login for the next start.
        SdkKit.passwordLogin("player06", "secret6");

        // restartProcess clears SDK statics but keeps preferences, like a new process on the same
        // device.
        SdkKit.restartProcess();
        GYActivity activity = SdkKit.startGame();
        login();
        // The auto-login notice with the saved name is on screen before the token login finishes.
        assertTrue(com.pelvero.Game.screen(activity).contains("player06 正在登录"));
        // Advancing the looper by 2 s of fake time lets any delayed work of the auto-login notice
        // run. The login itself then answers from a network thread.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        waitFor(() -> calls("login:").size() == 1);
        assertEquals("player06", DkmUserModel.getLoginUserInfo().getUserName());

        // The restarted server refuses the saved token, so the login dialog appears and the game
        // gets no login callback.
        server.stop();
        server = SdkServer.start();
        SdkKit.restartProcess();
        SdkKit.startGame();
        login();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        waitFor(() -> dialog() instanceof DkmLoginActivity && dialog().isShowing());
        assertTrue(calls("login:").isEmpty());
    }

    // 自动登录提示上点“切换账号”：不用令牌登录，改弹登录框
    @Test
    public void switchAccountOnTheLoadingToast() throws Exception {
        SdkKit.registerOnServer("player16", "secret6");
        SdkKit.startGame();
        login();
        SdkKit.passwordLogin("player16", "secret6");
        SdkKit.restartProcess();
        SdkKit.startGame();
        login();
        // Switch account on the auto-login notice cancels the token login. After 3 s of looper
        // time, the login dialog shows the saved name.
        click(dialog(), "btn_dkm_swtich_account");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(dialog() instanceof DkmLoginActivity && dialog().isShowing());
        assertEquals("player16", ((android.widget.TextView) SdkKit.view(dialog(), "et_username")).getText().toString());
        // The real 300 ms sleep gives any token request still in flight time to answer, so an
        // unwanted login would show up in calls.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(calls("login:").isEmpty());
    }

    // 游客登录 → 用户类型 5；下次启动不弹框，直接以同一游客登录
    @Test
    public void guestAutoLoginAtNextStart() {
        SdkKit.startGame();
        login();
        // Fast login on the chooser logs in as a guest. The second start logs in the same guest
        // with no dialog, and the user type is 5.
        click(dialog(), "dkm_login_type_ll_fast_login");
        waitFor(() -> calls("login:").size() == 1);
        String uid = DkmUserModel.getLoginUserInfo().getUserId();
        assertTrue(calls("login:").get(0).contains(uid));

        SdkKit.restartProcess();
        SdkKit.startGame();
        login();
        waitFor(() -> calls("login:").size() == 1);
        assertEquals(uid, DkmUserModel.getLoginUserInfo().getUserId());
        assertEquals(5, DkmUserModel.getLoginUserInfo().getUserType());
    }

    // 游戏注销 → kActionLogout；悬浮球隐藏；不再自动登录
    @Test
    public void logoutFromTheGame() {
        SdkKit.startGame();
        login();
        click(dialog(), "dkm_login_type_ll_fast_login");
        waitFor(() -> calls("login:").size() == 1);
        assertTrue(FloatBallManager.getCurrentFloatBall().isVisible());

        // Logout hides the float ball, turns off auto-login and clears the in-memory user.
        UserSystemManager.logout();
        waitFor(() -> calls("logout:").size() == 1);
        assertFalse(FloatBallManager.getCurrentFloatBall().isVisible());
        assertFalse(UserDateCacheUtil.getCanAutoLogin());
        assertEquals(null, DkmUserModel.getLoginUserInfo());
    }

    // 角色上报 100/101/102 → createRole/enterGame/roleUpLevel
    @Test
    public void roleReports() {
        SdkKit.startGame();
        // One role JSON template in which %d fills roleLevel: level 1 for create and enter, level
        // 7 for the level-up.
        String role = "{\"uServerId\":\"s1\",\"serverName\":\"一区\",\"roleId\":\"r9\",\"roleName\":\"阿九\",\"roleLevel\":\"%d\","
                + "\"vipLevel\":\"0\",\"roleCreateTime\":\"1700000000\",\"serverTime\":\"1700000100\",\"remainGold\":\"5\",\"remainGoldBind\":\"0\"}";
        // Codes 100, 101 and 102 map to create role, enter game and level up. Each call is
        // followed by an idle, so any main-looper work it posts has run before the check.
        UserSystemManager.extraAPI(100, String.format(role, 1));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(DkmBuriedPointConstant.DKM_CREATE_ROLE_SUCCESS);
        UserSystemManager.extraAPI(101, String.format(role, 1));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(DkmBuriedPointConstant.DKM_ENTER_GAME_SUCCESS);
        UserSystemManager.extraAPI(102, String.format(role, 7));
        shadowOf(Looper.getMainLooper()).idle();
        // The level-up report replaces onEnterRoleInfo, and roleLevel is parsed from the string
        // "7" into the int 7.
        assertEquals("r9", AkSDKConfig.onEnterRoleInfo.getRoleId());
        assertEquals("一区", AkSDKConfig.onEnterRoleInfo.getServerName());
        assertEquals(7, AkSDKConfig.onEnterRoleInfo.getRoleLevel());
    }
}
