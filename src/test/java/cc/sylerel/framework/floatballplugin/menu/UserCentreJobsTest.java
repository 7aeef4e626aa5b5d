package cc.sylerel.framework.floatballplugin.menu;

import static cc.sylerel.openapi.SdkKit.calls;
import static cc.sylerel.openapi.SdkKit.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import cc.sylerel.framework.floatballplugin.newcenter.FloatBall;
import cc.sylerel.framework.floatballplugin.newcenter.FloatBallManager;
import cc.sylerel.framework.util.ResourcesUtil;
import cc.sylerel.openapi.SdkKit;

import com.pelvero.usersystem.UserSystemManager;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import sdkserver.SdkServer;

/** Issue 7's jobs on the float ball and the user centre: the game logs in, then the user touches the ball and the centre. */
@RunWith(RobolectricTestRunner.class)
public class UserCentreJobsTest {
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

    /** The game starts and logs in with a password account made on the server. */
    static void loginAs(String name, String password) throws Exception {
        SdkKit.registerOnServer(name, password);
        SdkKit.startGame();
        UserSystemManager.login();
        idle();
        SdkKit.passwordLogin(name, password);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static FloatBall ball() {
        return FloatBallManager.getCurrentFloatBall();
    }

    static void touch(View v, int action, int x, int y) {
        long now = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    /** A tap on the ball (no move) opens the user centre. */
    static void tapBall() {
        View v = ball().getMainFloatBall();
        touch(v, MotionEvent.ACTION_DOWN, 5, 200);
        touch(v, MotionEvent.ACTION_UP, 5, 200);
        idle();
    }

    static View menu(String id) {
        View bg = MenuBackgroundCls.getInstance().getBackground();
        return bg.findViewById(ResourcesUtil.getViewID(bg.getContext(), id));
    }

    static void click(String id) {
        menu(id).performClick();
        idle();
    }

    static void type(String id, String text) {
        ((TextView) menu(id)).setText(text);
    }

    static String text(String id) {
        return ((TextView) menu(id)).getText().toString();
    }

    static boolean centreShown() {
        return MenuBackgroundCls.getInstance().getBackground().isAttachedToWindow();
    }

    static void waitToast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    // 1. 登录后显示悬浮球，注销后隐藏；拖动后贴边并保存位置
    @Test
    public void ballShowsAfterLoginSnapsToAnEdgeAndHidesAfterLogout() throws Exception {
        loginAs("ball01", "secret1");
        assertTrue(ball().isVisible());

        View v = ball().getMainFloatBall();
        touch(v, MotionEvent.ACTION_DOWN, 5, 200);
        touch(v, MotionEvent.ACTION_MOVE, 250, 150);
        touch(v, MotionEvent.ACTION_UP, 250, 150);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        android.content.SharedPreferences sp = v.getContext().getSharedPreferences("floatball_val", Context.MODE_PRIVATE);
        int width = v.getContext().getResources().getDisplayMetrics().widthPixels;
        assertEquals(2, sp.getInt("floatball_val_location", 0));
        assertEquals(width, sp.getInt("floatball_val_x", 0));

        UserSystemManager.logout();
        waitFor(() -> calls("logout:").size() == 1);
        assertFalse(ball().isVisible());
    }

    // 2. 点悬浮球打开用户中心（账户中心，显示账号）；关闭后悬浮球回来
    @Test
    public void tapOpensTheCentreAndClosingBringsTheBallBack() throws Exception {
        loginAs("ball02", "secret2");
        tapBall();
        assertTrue(centreShown());
        assertFalse(ball().isVisible());
        assertEquals("账户中心", text("tv_menu_text"));
        assertEquals("账号：ball02", text("tv_username"));
        assertTrue(menu("rl_menu_user_logout").isShown());

        click("vi");
        assertFalse(centreShown());
        assertTrue(ball().isVisible());
    }

    // 3. 在用户中心注销：游戏收到 kActionLogout，悬浮球保持隐藏
    @Test
    public void logoutFromTheCentreKeepsTheBallHidden() throws Exception {
        loginAs("ball03", "secret3");
        tapBall();
        click("rl_menu_user_logout");
        waitFor(() -> calls("logout:").size() == 1);
        assertFalse(centreShown());
        assertFalse(ball().isVisible());
        assertEquals(null, com.obbenex.sdk.model.DkmUserModel.getLoginUserInfo());
    }

    // 4. 实名认证：空 → 提示；被拒 → “身份证输入有误”；通过 → “实名认证成功”，实名行消失
    @Test
    public void realNameCheck() throws Exception {
        loginAs("ball04", "secret4");
        tapBall();
        click("rl_menu_user_real");
        assertEquals("实名认证", text("tv_menu_text"));
        click("tv_menu_user_real_affirm");
        assertEquals("请输入完整的实名认证信息", ShadowToast.getTextOfLatestToast());

        type("et_menu_user_real_name", "张三");
        type("et_menu_user_real_code", "110105194912310021");
        click("tv_menu_user_real_affirm");
        waitToast("身份证输入有误");

        type("et_menu_user_real_code", "11010519491231002X");
        click("tv_menu_user_real_affirm");
        waitToast("实名认证成功");
        assertEquals(null, menu("rl_menu_user_real"));
        assertTrue(menu("layout_menu_user").isShown());
    }

    // 5. 绑定手机：号码不全 → 提示；发送验证码 → 倒计时；绑定 → “绑定成功！”，显示绑定的号码
    @Test
    public void bindPhone() throws Exception {
        loginAs("ball05", "secret5");
        tapBall();
        click("rl_menu_user_bind");
        type("et_menu_user_bind_phonenumber", "1380013");
        click("tv_menu_user_bind_code");
        assertEquals("请输入完整的手机号码", ShadowToast.getTextOfLatestToast());

        type("et_menu_user_bind_phonenumber", "13800138005");
        click("tv_menu_user_bind_code");
        waitToast("已发送验证码");
        assertEquals("59秒", text("tv_menu_user_bind_code"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        assertEquals("57秒", text("tv_menu_user_bind_code"));

        type("et_menu_user_bind_code", server.smsCode("13800138005"));
        click("tv_menu_user_bind_affirm");
        waitToast("绑定成功！");
        assertFalse(centreShown());
        tapBall();
        assertEquals(null, menu("rl_menu_user_bind"));
        assertEquals("138****8005", text("et_menu_user_pswmodify_phone_phonenumber"));
    }
}
