/*
 * Drives the SDK's float ball and user centre end to end under Robolectric against a local
 * SdkServer. Each test logs a game in through UserSystemManager, touches the ball, acts on the
 * centre's views by resource id, and then checks toasts, the calls the game received, the events
 * the server recorded and which passwords the server now accepts. The helpers find views inside
 * the MenuBackgroundCls background and run the paused main looper by hand. Every test taps the
 * ball before it reads menu views, and waits with waitFor or waitToast wherever a result comes
 * back from the server.
 */
package cc.sylerel.framework.floatballplugin.menu;

import static cc.sylerel.openapi.SdkKit.calls;
import static cc.sylerel.openapi.SdkKit.post;
import static com.pelvero.Game.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import cc.sylerel.framework.floatballplugin.newcenter.FloatBall;
import cc.sylerel.framework.floatballplugin.newcenter.FloatBallManager;
import cc.sylerel.framework.util.ResourcesUtil;
import cc.sylerel.framework.util.dkmHttp;
import cc.sylerel.openapi.SdkKit;

import com.pelvero.usersystem.UserSystemManager;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import org.json.JSONObject;

import sdkserver.SdkServer;

/** The float ball and the user centre: the game logs in, then the user touches the ball and the centre. */
@RunWith(RobolectricTestRunner.class)
public class UserCentreJobsTest {
    /**
     * A new server per test, stopped in tearDown; tests read its recorded events and SMS codes,
     * set its notices, and can make a path fail.
     */
    private SdkServer server;

    /**
     * SdkKit.restartProcess runs before the server starts here and again after it stops in
     * tearDown, so every test begins and ends with it.
     */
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

    /**
     * Robolectric's paused main looper runs posted tasks only when asked. idle runs the tasks
     * already due without moving the clock, so delayed work needs idleFor.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static FloatBall ball() {
        return FloatBallManager.getCurrentFloatBall();
    }

    /**
     * Uses the same uptime for down time and event time, with meta state 0, and sends the event
     * straight to the view so its own touch handling runs.
     */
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

    /**
     * Looks the id up inside the centre's background tree. It returns null when no such view is in
     * the tree, which tests use to show a row was removed.
     */
    static View menu(String id) {
        View bg = MenuBackgroundCls.getInstance().getBackground();
        return bg.findViewById(ResourcesUtil.getViewID(bg.getContext(), id));
    }

    /**
     * Idles after the click so work the click posted runs before the next assertion; server
     * answers still need waitFor or waitToast.
     */
    static void click(String id) {
        menu(id).performClick();
        idle();
    }

    /**
     * Sets the text directly with no key events; the view must be a TextView, as EditText is.
     */
    static void type(String id, String text) {
        ((TextView) menu(id)).setText(text);
    }

    static String text(String id) {
        return ((TextView) menu(id)).getText().toString();
    }

    /**
     * Judged by whether the background is attached to a window, not by its visibility.
     */
    static boolean centreShown() {
        return MenuBackgroundCls.getInstance().getBackground().isAttachedToWindow();
    }

    /** Which of the two passwords the server accepts now for this account. */
    static String accepted(String name, String oldPassword, String newPassword) throws Exception {
        return post("/user/login", "username=" + name + "&password=" + oldPassword).getInt("state") + ","
                + post("/user/login", "username=" + name + "&password=" + newPassword).getInt("state");
    }

    /**
     * The page layout is found by id, then its fl_menu_web container, whose child at index 0 is
     * taken as the page's WebView.
     */
    static WebView web(String page) {
        View container = menu(page).findViewById(ResourcesUtil.getViewID(menu(page).getContext(), "fl_menu_web"));
        return (WebView) ((ViewGroup) container).getChildAt(0);
    }

    /**
     * The last URL that loadUrl received on that page's WebView, as the Robolectric shadow records
     * it.
     */
    static String loaded(String page) {
        return shadowOf(web(page)).getLastLoadedUrl();
    }

    /**
     * Scans every event the server recorded. It returns true on the first one whose event_name and
     * username both match, and false when none does.
     */
    static boolean eventSent(SdkServer server, String user, String name) {
        for (JSONObject e : server.events()) {
            if (name.equals(e.optString("event_name")) && user.equals(e.optString("username"))) return true;
        }
        return false;
    }

    /**
     * Polls because toasts for server answers appear after the click returns.
     */
    static void waitToast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    // 登录后显示悬浮球，注销后隐藏；拖动后贴边并保存位置
    @Test
    public void ballShowsAfterLoginSnapsToAnEdgeAndHidesAfterLogout() throws Exception {
        // The drag goes from x=5 to x=250 and is released there. idleFor advances the looper clock
        // one second so the delayed snap finishes. The test then expects floatball_val to hold
        // location 2 and an x equal to the display width.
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

        // Waits for the game's single logout call before checking that the ball is hidden.
        UserSystemManager.logout();
        waitFor(() -> calls("logout:").size() == 1);
        assertFalse(ball().isVisible());
    }

    // 点悬浮球打开用户中心（账户中心，显示账号）；关闭后悬浮球回来
    @Test
    public void tapOpensTheCentreAndClosingBringsTheBallBack() throws Exception {
        loginAs("ball02", "secret2");
        tapBall();
        // While the centre is open the ball is hidden; the two are never shown together in these
        // checks.
        assertTrue(centreShown());
        assertFalse(ball().isVisible());
        assertEquals("账户中心", text("tv_menu_text"));
        assertEquals("账号：ball02", text("tv_username"));
        assertTrue(menu("rl_menu_user_logout").isShown());

        // "vi" closes the centre, and the ball comes back.
        click("vi");
        assertFalse(centreShown());
        assertTrue(ball().isVisible());
    }

    // 在用户中心注销：游戏收到 kActionLogout，悬浮球保持隐藏
    @Test
    public void logoutFromTheCentreKeepsTheBallHidden() throws Exception {
        loginAs("ball03", "secret3");
        tapBall();
        click("rl_menu_user_logout");
        waitFor(() -> calls("logout:").size() == 1);
        assertFalse(centreShown());
        assertFalse(ball().isVisible());
        // Logging out from the centre also clears the stored login user to null.
        assertEquals(null, com.obbenex.sdk.model.DkmUserModel.getLoginUserInfo());
    }

    // 实名认证：空 → 提示；被拒 → “身份证输入有误”；通过 → “实名认证成功”，实名行消失
    @Test
    public void realNameCheck() throws Exception {
        loginAs("ball04", "secret4");
        tapBall();
        click("rl_menu_user_real");
        assertEquals("实名认证", text("tv_menu_text"));
        // The empty form is refused without waiting, so this check is made locally before any
        // request.
        click("tv_menu_user_real_affirm");
        assertEquals("请输入完整的实名认证信息", ShadowToast.getTextOfLatestToast());

        type("et_menu_user_real_name", "张三");
        type("et_menu_user_real_code", "110105194912310021");
        click("tv_menu_user_real_affirm");
        // The first ID number is refused by the server, so the toast is awaited. The second
        // differs only in its last character and is accepted.
        waitToast("身份证输入有误");

        type("et_menu_user_real_code", "11010519491231002X");
        click("tv_menu_user_real_affirm");
        waitToast("实名认证成功");
        // After success the real-name row is removed from the tree and the user page is shown
        // again.
        assertEquals(null, menu("rl_menu_user_real"));
        assertTrue(menu("layout_menu_user").isShown());
    }

    // 绑定手机：号码不全 → 提示；发送验证码 → 倒计时；绑定 → “绑定成功！”，显示绑定的号码
    @Test
    public void bindPhone() throws Exception {
        loginAs("ball05", "secret5");
        tapBall();
        click("rl_menu_user_bind");
        type("et_menu_user_bind_phonenumber", "1380013");
        click("tv_menu_user_bind_code");
        // A 7-digit number is refused at once, with no request.
        assertEquals("请输入完整的手机号码", ShadowToast.getTextOfLatestToast());

        type("et_menu_user_bind_phonenumber", "13800138005");
        click("tv_menu_user_bind_code");
        waitToast("已发送验证码");
        // The countdown reads 59 right after sending. After 2.5 s of looper time two one-second
        // ticks have passed: 59 → 58 → 57.
        assertEquals("59秒", text("tv_menu_user_bind_code"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        assertEquals("57秒", text("tv_menu_user_bind_code"));

        // The server's record of the code it sent to that number serves as the user's SMS.
        type("et_menu_user_bind_code", server.smsCode("13800138005"));
        click("tv_menu_user_bind_affirm");
        waitToast("绑定成功！");
        // A successful bind closes the centre. Reopening it shows no bind row and the number
        // masked as 3 digits, ****, last 4.
        assertFalse(centreShown());
        tapBall();
        assertEquals(null, menu("rl_menu_user_bind"));
        waitFor(() -> text("et_menu_user_pswmodify_phone_phonenumber").equals("138****8005"));
    }

    // 用原密码修改（含输入校验提示）：之后服务器只认新密码
    @Test
    public void changePasswordWithTheOldOne() throws Exception {
        loginAs("ball06", "secret6");
        tapBall();
        click("rl_menu_user_pswmodify");
        assertEquals("密码修改", text("tv_menu_text"));
        // Three local checks in order: empty fields, new and confirm differing, then a new
        // password under 6 characters ("new6" has 4).
        click("tv_menu_user_pswmodify_psw_affirm");
        assertEquals("请输入完整的密码信息", ShadowToast.getTextOfLatestToast());
        type("et_menu_user_pswmodify_psw_oldpsw", "secret6");
        type("et_menu_user_pswmodify_psw_newpsw", "newpass6");
        type("et_menu_user_pswmodify_psw_confirm", "newpass7");
        click("tv_menu_user_pswmodify_psw_affirm");
        assertEquals("两次密码输入不相同", ShadowToast.getTextOfLatestToast());
        type("et_menu_user_pswmodify_psw_newpsw", "new6");
        type("et_menu_user_pswmodify_psw_confirm", "new6");
        click("tv_menu_user_pswmodify_psw_affirm");
        assertEquals("新密码的长度不能少于6位", ShadowToast.getTextOfLatestToast());

        type("et_menu_user_pswmodify_psw_newpsw", "newpass6");
        type("et_menu_user_pswmodify_psw_confirm", "newpass6");
        click("tv_menu_user_pswmodify_psw_affirm");
        waitToast("修改密码成功");
        // A successful change closes the centre, and the server then takes only the new password.
        assertFalse(centreShown());
        assertEquals("0,1", accepted("ball06", "secret6", "newpass6"));
    }

    // 以前（进程重启前）绑定了手机的账号用短信验证码修改密码：号码取自服务器，验证码发到该手机；之后服务器只认新密码
    @Test
    public void changePasswordBySmsCode() throws Exception {
        openSmsChange("ball16", "13900139006");
        waitFor(() -> text("et_menu_user_pswmodify_phone_phonenumber").equals("139****9006"));
        changeBySms("ball16", "13900139006");
    }

    // 绑了手机但取号失败：用手动填的号码发验证码、修改密码
    @Test
    public void changePasswordBySmsCodeWithTheNumberTyped() throws Exception {
        // With the phone-info request failing, the number cannot be filled in, so the field is
        // left editable for the user to type the number.
        server.fail("/user/bind_phone_info");
        openSmsChange("ball17", "13900139007");
        waitFor(() -> menu("et_menu_user_pswmodify_phone_phonenumber").isEnabled());
        type("et_menu_user_pswmodify_phone_phonenumber", "13900139007");
        changeBySms("ball17", "13900139007");
    }

    /** An account bound to the phone before the process started logs in and opens the change by SMS code. */
    void openSmsChange(String name, String phone) throws Exception {
        JSONObject user = post("/user/register", "username=" + name + "&password=secret6").getJSONObject("data");
        post("/sms/send", "phone=" + phone);
        post("/user/bind_phone", "phone=" + phone + "&code=" + server.smsCode(phone) + "&user_id="
                + user.getString("user_id") + "&sdk_token=" + user.getString("sdk_token"));
        SdkKit.startGame();
        UserSystemManager.login();
        idle();
        SdkKit.passwordLogin(name, "secret6");
        tapBall();
        click("rl_menu_user_pswmodify");
        click("rb_menu_user_pswmodify_phone");
        assertTrue(menu("layout_menu_user_pswmodify_phone").isShown());
    }

    /** The code goes to the phone; afterwards the server takes only the new password. */
    void changeBySms(String name, String phone) throws Exception {
        click("tv_menu_user_pswmodify_phone_code");
        waitToast("已发送验证码");
        type("et_menu_user_pswmodify_phone_code", server.smsCode(phone));
        type("et_menu_user_pswmodify_phone_newpassword", "newpass6");
        click("tv_menu_user_pswmodify_phone_affirm");
        waitToast("修改密码成功");
        assertEquals("0,1", accepted(name, "secret6", "newpass6"));
    }

    // 邮件、礼包、官网、客服页面在 WebView 里加载各自地址；页面的 webplugin 刷新/返回/复制，选图片；电话按钮拨号
    @Test
    public void pagesLoadTheirAddressesAndCallDials() throws Exception {
        loginAs("ball07", "secret7");
        // Taken after login so the expected URLs below use the same id and sdk token the centre
        // used.
        com.obbenex.sdk.bean.DkmUserInfo user = com.obbenex.sdk.model.DkmUserModel.getLoginUserInfo();
        tapBall();
        click("rl_menu_user_email");
        // Each expected address is built by the same dkmHttp.SdkOpenUrl from the user's id, token
        // and a page key.
        assertEquals(dkmHttp.SdkOpenUrl(user.getUserId(), user.getSdkToken(), "email"), loaded("layout_menu_web_email"));
        click("rb_menu_gift");
        assertEquals("礼包中心", text("tv_menu_text"));
        assertEquals(dkmHttp.SdkOpenUrl(user.getUserId(), user.getSdkToken(), "gift"), loaded("layout_menu_web_gift"));
        click("rb_menu_rootWeb");
        assertEquals(dkmHttp.SdkOpenUrl(user.getUserId(), user.getSdkToken(), "website"), loaded("layout_menu_web_rootweb"));
        click("rb_menu_server");
        click("rl_menu_server_ask");
        assertEquals(dkmHttp.SdkOpenUrl(user.getUserId(), user.getSdkToken(), "kefuonline"), loaded("layout_menu_web_ask"));
        // Goes back to the service menu before opening the next row there.
        click("iv_menu_back");
        click("rl_menu_server_prefecture");
        WebView page = web("layout_menu_web_prefecture");
        assertEquals(dkmHttp.SdkOpenUrl(user.getUserId(), user.getSdkToken(), "kefuzone"), shadowOf(page).getLastLoadedUrl());

        // The page's registered "webplugin" object, called as the page's script would. Two history
        // entries are pushed first so back has somewhere to go; each call is then counted once.
        MenuBackgroundCls.webplugin js = (MenuBackgroundCls.webplugin) shadowOf(page).getJavascriptInterface("webplugin");
        js.copy("QQ群 123456");
        js.refresh();
        shadowOf(page).pushEntryToHistory("http://127.0.0.1/a");
        shadowOf(page).pushEntryToHistory("http://127.0.0.1/b");
        js.back();
        idle();
        android.content.ClipboardManager cm = (android.content.ClipboardManager) page.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("QQ群 123456", cm.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(1, shadowOf(page).getReloadInvocations());
        assertEquals(1, shadowOf(page).getGoBackInvocations());

        // 页面的文件输入：选中的图片交回页面
        Uri[][] picked = {null};
        shadowOf(page).getWebChromeClient().onShowFileChooser(page, v -> picked[0] = v, null);
        android.app.Activity act = cc.sylerel.openapi.AkSDK.getInstance().getActivity();
        // Answers the chooser's activity with result code -1 (RESULT_OK) and one content Uri; the
        // page's callback gets it as its first element.
        shadowOf(act).receiveResult(shadowOf(act).getNextStartedActivityForResult().intent, -1, new android.content.Intent().setData(Uri.parse("content://media/1")));
        assertEquals("content://media/1", picked[0][0].toString());

        click("iv_menu_back");
        // The phone row starts an ACTION_DIAL intent and closes the centre.
        click("rl_menu_server_callphone");
        android.content.Intent dial = shadowOf(act).getNextStartedActivity();
        assertEquals(android.content.Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:4008001234", dial.getDataString());
        assertFalse(centreShown());
    }

    // 红点：服务器的 is_email/is_gift 在悬浮球和对应行显示红点，打开后清除；停留时长事件上报
    @Test
    public void redDotsAndStayTimeEvents() throws Exception {
        // Notices are set before login so the first centre shows the email, user and gift dots.
        server.notices().put("is_email", 1).put("is_gift", 1);
        loginAs("ball08", "secret8");
        tapBall();
        waitFor(() -> menu("iv_menu_user_dot_email").isShown());
        assertTrue(menu("iv_dot_user").isShown());
        assertTrue(menu("iv_dot_gift").isShown());
        // A short real wait between opening and closing, so the centre has been open for some time
        // before the stay-time event is sent.
        Thread.sleep(20);
        click("vi");
        // Closing the centre leaves the ball's dot on, because nothing has been opened yet.
        assertTrue(FloatBallManager.isShowDot());
        waitFor(() -> eventSent(server, "ball08", "time_user_center"));

        // Notices are cleared first so the later opens are not shown new dots again.
        server.notices().put("is_email", 0).put("is_gift", 0);
        tapBall();
        Thread.sleep(20);
        click("rl_menu_user_email");
        assertFalse(menu("iv_menu_user_dot_email").isShown());
        assertFalse(menu("iv_dot_user").isShown());
        // Opening email clears the email and user dots, but the ball's dot stays until the gift
        // page is opened too.
        assertTrue(FloatBallManager.isShowDot());
        click("rb_menu_gift");
        assertFalse(menu("iv_dot_gift").isShown());
        assertFalse(FloatBallManager.isShowDot());
        waitFor(() -> eventSent(server, "ball08", "time_myEmail_red_click") && eventSent(server, "ball08", "time_center_myEmail"));
    }

    // 游客在用户中心绑定手机（须设密码）→ 成为手机账号：显示号码，服务器认号码和新密码
    @Test
    public void guestBindsAPhoneAndBecomesAPhoneAccount() throws Exception {
        SdkKit.startGame();
        UserSystemManager.login();
        idle();
        // Guest (fast) login instead of a password account.
        SdkKit.click(SdkKit.dialog(), "dkm_login_type_ll_fast_login");
        waitFor(() -> calls("login:").size() == 1);
        tapBall();
        // A guest has no password-change row. The bind form shows a new-password field, since
        // binding turns the guest into a phone account with that password.
        assertEquals(null, menu("rl_menu_user_pswmodify"));
        click("rl_menu_user_bind");
        assertTrue(menu("et_menu_user_bind_newpsw").isShown());
        type("et_menu_user_bind_phonenumber", "13800138012");
        click("tv_menu_user_bind_code");
        waitToast("已发送验证码");
        type("et_menu_user_bind_code", server.smsCode("13800138012"));
        type("et_menu_user_bind_newpsw", "secret12");
        click("tv_menu_user_bind_affirm");
        waitToast("绑定成功！");
        assertEquals("账号：13800138012", text("tv_username"));
        // Logging in with the phone number as the user name and the new password returns state 1.
        assertEquals(1, post("/user/login", "username=13800138012&password=secret12").getInt("state"));
    }

    // 失败分支：服务器拒发验证码 → 它的消息；验证码错 → 绑定失败；未绑手机选短信修改 → 提示；原密码错 → 修改失败
    @Test
    public void refusalsReachTheUser() throws Exception {
        loginAs("ball13", "secret3");
        tapBall();
        click("rl_menu_user_bind");
        type("et_menu_user_bind_phonenumber", "23800138013");
        click("tv_menu_user_bind_code");
        // The server's refusal message for the malformed number reaches the user as the toast.
        waitToast("手机号格式错误");
        type("et_menu_user_bind_phonenumber", "13800138013");
        type("et_menu_user_bind_code", "000000");
        click("tv_menu_user_bind_affirm");
        waitToast("验证码不正确或绑定失败！");
        // A wrong code fails the bind, and the centre stays open.
        assertTrue(centreShown());

        click("iv_menu_back");
        click("rl_menu_user_pswmodify");
        click("rb_menu_user_pswmodify_phone");
        // Shown at once: choosing the SMS change with no bound phone is refused locally.
        assertEquals("请先绑定手机号码！", ShadowToast.getTextOfLatestToast());
        click("rb_menu_user_pswmodify_psw");
        type("et_menu_user_pswmodify_psw_oldpsw", "wrong13");
        type("et_menu_user_pswmodify_psw_newpsw", "newpass13");
        type("et_menu_user_pswmodify_psw_confirm", "newpass13");
        click("tv_menu_user_pswmodify_psw_affirm");
        waitToast("修改密码失败");
        assertTrue(centreShown());
        // A wrong old password leaves the server accepting only the old one ("1,0").
        assertEquals("1,0", accepted("ball13", "secret3", "newpass13"));
    }
}
