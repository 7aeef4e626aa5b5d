package cc.sylerel.framework.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static cc.sylerel.openapi.SdkKit.view;
import static com.pelvero.Game.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.obbenex.sdk.model.DkmUserModel;
import com.pelvero.GYActivity;
import com.pelvero.Game;
import com.pelvero.usersystem.ShadowUserSystemCallback;
import com.pelvero.usersystem.UserSystemManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import cc.sylerel.framework.plugin.ImplPublicPayPlugin;
import cc.sylerel.framework.recharge.wap.wapPaymentActivity;
import cc.sylerel.framework.util.ResourcesUtil;
import cc.sylerel.framework.util.checkOrderId;
import cc.sylerel.openapi.SdkKit;
import sdkserver.SdkServer;

/**
 * Payment jobs as the game starts them: after login the game calls UserSystemManager.purchase with a
 * product JSON; the user then acts on the pay dialogs; the game reads kActionPurchase ("purchase:" calls).
 */
@RunWith(RobolectricTestRunner.class)
public class PayTest {
    /**
     * The tests edit this text with replace, so "\"payMoney\":6," must stay exactly as written.
     * payMoney 6 shows as "6元" and is sent as money 6. orderId cp1 is sent as cp_bill.
     */
    private static final String PRODUCT = "{\"roleId\":\"r1\",\"roleName\":\"张三\",\"uServerId\":\"s1\",\"orderId\":\"cp1\","
            + "\"productId\":\"p1\",\"productName\":\"元宝\",\"productDesc\":\"60元宝\",\"payMoney\":6,"
            + "\"productCount\":1,\"notifyURL\":\"http://127.0.0.1/notify\"}";
    /**
     * The exact calls the game receives: code 0 when paid, code 11 when the purchase fails or is
     * given up.
     */
    private static final String PAID = "purchase:{\"code\":0}";
    private static final String FAILED = "purchase:{\"code\":11}";

    private SdkServer server;
    private ActivityController<GYActivity> game;
    private GYActivity activity;

    @Before
    public void setUp() {
        // Each test starts from a fresh process state. Nothing may call login before init has been
        // reported.
        SdkKit.restartProcess();
        server = SdkServer.start();
        game = Game.start();
        activity = game.get();
        waitFor(() -> calls().stream().anyMatch(c -> c.startsWith("init:")));
    }

    @After
    public void tearDown() throws InterruptedException {
        // the last events are still on their way: let them reach this test's server
        for (int n = -1; n != server.events().size(); Game.idle()) {
            n = server.events().size();
            Thread.sleep(300);
        }
        server.stop();
        // The dialogers and the pay flags are static and outlive the test. Reset them so the next
        // test sees none of this test's dialogs, pay state or checked orders.
        NativePayDialoger.getInstance().dismiss();
        PayTipsDialoger.getInstance().dismiss();
        NativePayDialoger.sNowPayType = "";
        PayTipsDialoger.sCurrPayNow = "";
        ImplPublicPayPlugin.sPayNow = ImplPublicPayPlugin.sTipsPayNow = ImplPublicPayPlugin.sTipsNextPayNow = 0;
        ReflectionHelpers.<java.util.Map<?, ?>>getStaticField(checkOrderId.class, "sOrders").clear();
        SdkKit.restartProcess();
    }

    /** The game's login call; the user picks the guest (quick) login. */
    private void login() {
        // The idle lets the login dialog appear before it is clicked.
        UserSystemManager.login();
        Game.idle();
        SdkKit.click(SdkKit.dialog(), "dkm_login_type_ll_fast_login");
        waitFor(() -> calls().stream().anyMatch(c -> c.startsWith("login:{\"code\":0")));
    }

    /** The game's purchase call; waits for the recharge centre. */
    private Dialog purchase() {
        // A purchase always logs in first; every test here starts from a logged-in guest.
        login();
        UserSystemManager.purchase(PRODUCT);
        waitFor(() -> centre() != null);
        return centre();
    }

    /**
     * Returns null when the centre is not showing, so tests can assert that it has closed.
     */
    private static Dialog centre() {
        Dialog d = NativePayDialoger.getInstance().getPayDialog();
        return d != null && d.isShowing() ? d : null;
    }

    /**
     * Changes whenever a new order is made, so read it after the step that made the order.
     */
    private static String orderId() {
        return NativePayDialoger.getInstance().getPayParam().getOrderID();
    }

    /** The radio button of the channel row showing this name. */
    private RadioButton channel(Dialog centre, String name) {
        // Collects every channel row and matches on the shown name. Throws with a dump of the
        // screen if no row matches.
        List<View> rows = new ArrayList<>();
        collect(centre.getWindow().getDecorView(), ResourcesUtil.getViewID(activity, "rl_recharge_center"), rows);
        for (View row : rows) {
            TextView tv = row.findViewById(ResourcesUtil.getViewID(activity, "tv_recharge_center_payname"));
            if (name.equals(tv.getText().toString())) {
                return row.findViewById(ResourcesUtil.getViewID(activity, "rb_recharge_center_channel"));
            }
        }
        throw new AssertionError("no channel " + name + " in" + Game.screen(activity));
    }

    /**
     * Depth-first walk over all views. findViewById would return only the first row with this id.
     */
    private static void collect(View v, int id, List<View> out) {
        if (v.getId() == id) out.add(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), id, out);
        }
    }

    /** Chooses a channel and taps "立即充值". */
    private void pay(Dialog centre, String name) {
        channel(centre, name).performClick();
        view(centre, "rl_recharge_center_onpay").performClick();
        Game.idle();
    }

    private WebView payPage() {
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue("pay page expected:" + Game.screen(activity), d instanceof wapPaymentActivity && d.isShowing());
        return d.findViewById(ResourcesUtil.getViewID(activity, "sylerel_pay_webview"));
    }

    /** The pay page follows a link (as the H5 page does after the user picks the app). */
    private static void follow(WebView page, String url) {
        // Calls the page's client directly, as a real link click would reach it.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, url);
        Game.idle();
    }

    /** The user comes back from the pay app. */
    private void returnToGame() {
        // Mimics leaving for the pay app and coming back. The order check on return runs off this.
        game.pause().stop().restart().resume();
        Game.idle();
    }

    private static List<String> calls() {
        // Copied under the lock so callers can iterate while callbacks keep arriving.
        synchronized (ShadowUserSystemCallback.calls) {
            return new ArrayList<>(ShadowUserSystemCallback.calls);
        }
    }

    private List<JSONObject> requests(String path) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject e : server.events()) if (path.equals(e.optString("path"))) out.add(e);
        return out;
    }

    private void waitForScreen(String text) {
        waitFor(() -> Game.screen(activity).contains(text));
    }

    /** The centre shows the game, role, price and the server's channels; a channel can be chosen. */
    @Test
    public void rechargeCentreShowsTheOrderAndTheServersChannels() {
        Dialog centre = purchase();
        String screen = Game.screen(activity);
        for (String text : new String[] {"九州行", "充值角色：张三", "6元", "立即充值 6 元", "微信支付", "支付宝", "银联支付", "游娱支付"}) {
            assertTrue(text + " in" + screen, screen.contains(text));
        }
        List<JSONObject> orders = requests("/pay/order");
        // One purchase makes exactly one order request.
        assertEquals(1, orders.size());
        assertEquals("6", orders.get(0).optString("money"));
        assertEquals("cp1", orders.get(0).optString("cp_bill"));

        RadioButton wx = channel(centre, "微信支付");
        RadioButton ali = channel(centre, "支付宝");
        // each channel's icon comes from its ico_url
        ImageView icon = ((View) wx.getParent()).findViewById(ResourcesUtil.getViewID(activity, "iv_recharge_center_channel"));
        waitFor(() -> icon.getDrawable() != null);
        // The first channel starts checked, and choosing another unchecks it.
        assertTrue(wx.isChecked());
        ali.performClick();
        assertTrue(ali.isChecked());
        assertFalse(wx.isChecked());
    }

    /** A web channel opens the pay page at the SdkPay address of this order and channel; its app link goes out. */
    @Test
    public void webChannelOpensThePayPageForTheOrder() {
        pay(purchase(), "支付宝");
        WebView page = payPage();
        String url = shadowOf(page).getLastLoadedUrl();
        assertTrue(url, url.startsWith("http://127.0.0.1:") && url.contains("/pay/h5?"));
        assertTrue(url, url.contains("order_id=" + orderId()) && url.contains("pay_type=alipay") && url.contains("is_native=1"));

        follow(page, "alipays://platformapi/startapp?appId=1");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("alipays://platformapi/startapp?appId=1", intent.getDataString());
        // The pay page closes on the hand-off while the centre stays up.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNotNull(centre()); // 支付应用返回前充值中心仍在
    }

    /** The order marked paid on the server; back in the game the success dialog shows and the game gets code 0. */
    @Test
    public void paidOrderFoundOnReturnEndsThePurchase() {
        pay(purchase(), "微信支付");
        follow(payPage(), "weixin://wap/pay?prepayid=1");
        server.markPaid(orderId());
        returnToGame();
        waitFor(() -> calls().contains(PAID));
        assertTrue(Game.screen(activity).contains("您已支付成功！"));
        assertEquals(null, centre());
        view(ShadowDialog.getLatestDialog(), "rl_recharge_center_sure").performClick();
        // The second return must not check again: one /pay/check in total.
        returnToGame(); // 订单已结束：不再查询
        assertEquals(1, calls().stream().filter(c -> c.startsWith("purchase:")).count());
        assertEquals(1, requests("/pay/check").size());
    }

    /** Unpaid on return → the tips dialog; "已完成支付" on an unpaid order → the fail dialog and code 11,
     *  the purchase's only answer. */
    @Test
    public void unpaidOrderShowsTipsThenFailOnFinishedPay() throws InterruptedException {
        pay(purchase(), "微信支付");
        follow(payPage(), "weixin://wap/pay?prepayid=1");
        returnToGame();
        waitForScreen("前往微信");
        String screen = Game.screen(activity);
        assertTrue(screen, screen.contains("已完成支付") && screen.contains("其他支付方式"));
        assertEquals(null, centre());
        // While the tips dialog shows, the game has had no purchase answer yet.
        assertFalse(calls().toString(), calls().stream().anyMatch(c -> c.startsWith("purchase:")));

        view(ShadowDialog.getLatestDialog(), "tv_recharge_center_fail_finishpay").performClick();
        waitFor(() -> calls().contains(FAILED));
        assertTrue(Game.screen(activity).contains("支付失败"));
        assertFalse(Game.screen(activity).contains("前往微信"));

        server.markPaid(orderId()); // 之后到账：购买已结束，回到游戏不再查询
        returnToGame();
        Thread.sleep(500);
        Game.idle();
        // Two checks: one on the first return and one from "已完成支付". The return after the purchase
        // ended adds none.
        assertEquals(2, requests("/pay/check").size());
        assertEquals(1, calls().stream().filter(c -> c.startsWith("purchase:")).count());
    }

    /** After the game's logout a purchase answers the failure code and makes no order, as before a login. */
    @Test
    public void purchaseAfterLogoutMakesNoOrder() {
        login();
        UserSystemManager.logout();
        waitFor(() -> calls().stream().anyMatch(c -> c.startsWith("logout:")));
        UserSystemManager.purchase(PRODUCT);
        waitFor(() -> calls().contains(FAILED));
        assertEquals(0, requests("/pay/order").size());
        assertEquals(null, centre());
    }

    /** Leaving the centre asks; "继续支付" reopens it, "放弃支付" ends the purchase with the failure code. */
    @Test
    public void leavingTheCentreAsksToConfirm() {
        Dialog centre = purchase();
        String order = orderId();
        view(centre, "iv_recharge_center_back").performClick();
        waitForScreen("确定放弃本次支付吗");
        // The confirm dialog takes the centre's place while it shows.
        assertEquals(null, centre());
        view(ShadowDialog.getLatestDialog(), "tv_recharge_center_go").performClick();
        centre = centre();
        assertNotNull(centre);
        // Continuing reuses the same order. One order is counted at the end.
        assertEquals(order, orderId());
        assertTrue(Game.screen(activity).contains("游娱支付"));

        centre.onBackPressed(); // the back key asks the same
        waitForScreen("确定放弃本次支付吗");
        view(ShadowDialog.getLatestDialog(), "tv_recharge_center_no").performClick();
        waitFor(() -> calls().contains(FAILED));
        assertEquals(null, centre());
        assertEquals(1, requests("/pay/order").size());
    }

    /** The YouYu channel pays through the joyspay SDK stand-in, which answers unpaid: the unpaid path follows. */
    @Test
    public void youyuChannelFollowsTheUnpaidPath() {
        pay(purchase(), "游娱支付");
        waitForScreen("前往游娱玩");
        List<JSONObject> h5 = requests("/pay/h5");
        assertEquals(1, h5.size());
        assertEquals("youyu", h5.get(0).optString("pay_type"));
        // This channel checks the order without any return to the game.
        assertEquals(orderId(), requests("/pay/check").get(0).optString("order_id"));
        assertFalse(calls().stream().anyMatch(c -> c.startsWith("purchase:")));
    }

    /** Each pay step sends its event, the order steps with the order id and pay type. */
    @Test
    public void payStepsSendEvents() {
        Dialog centre = purchase();
        view(centre, "iv_recharge_center_back").performClick();
        view(ShadowDialog.getLatestDialog(), "tv_recharge_center_go").performClick();
        pay(centre(), "支付宝");
        // pay_back_choose comes from the back click followed by "继续支付". The order steps also carry
        // ext1 = order id and ext2 = pay type.
        List<String> steps = List.of("pay_back_choose", "pay_open_alipay_success", "pay_click_pay", "pay_make_order_success");
        waitFor(() -> names().containsAll(steps));
        for (JSONObject e : requests("/log/event")) {
            String name = e.optString("event_name");
            if (steps.contains(name)) {
                assertEquals(DkmUserModel.getLoginUserInfo().getUserId(), e.optString("user_id"));
            }
            if (name.startsWith("pay_open") || name.startsWith("pay_click") || name.startsWith("pay_make")) {
                assertEquals(name, orderId(), e.optString("ext1"));
                assertEquals(name, "alipay", e.optString("ext2"));
            }
        }
    }

    private List<String> names() {
        List<String> names = new ArrayList<>();
        for (JSONObject e : requests("/log/event")) names.add(e.optString("event_name"));
        return names;
    }

    /** A product JSON missing a field: no crash, no order, no pay dialog. */
    @Test
    public void productMissingAFieldMakesNoOrder() throws InterruptedException {
        login();
        // No callback is expected here, so a fixed sleep then idle gives the SDK time to act if it
        // would.
        UserSystemManager.purchase(PRODUCT.replace("\"payMoney\":6,", ""));
        Thread.sleep(300);
        Game.idle();
        assertEquals(0, requests("/pay/order").size());
        assertEquals(null, centre());
        assertFalse(calls().stream().anyMatch(c -> c.startsWith("purchase:")));
    }

    /** No order when the server refuses it (its message shown): the game gets the failure code. */
    @Test
    public void purchaseFailsWithoutAnOrder() {
        login();
        // payMoney 0 is refused by the server after the order request. Its message is shown as a
        // toast.
        UserSystemManager.purchase(PRODUCT.replace("\"payMoney\":6", "\"payMoney\":0"));
        waitFor(() -> calls().contains(FAILED));
        assertEquals("金额错误", ShadowToast.getTextOfLatestToast());
        assertEquals(1, requests("/pay/order").size());
        assertEquals(null, centre());
    }

    /** The tips' other choices: "前往微信" pays the same order again; "其他支付方式" opens a new order while
     *  unpaid, and ends the purchase ("无需支付") once the order is found paid. */
    @Test
    public void tipsPayTheSameOrderAgainOrAnotherWay() {
        pay(purchase(), "微信支付");
        String first = orderId();
        follow(payPage(), "weixin://wap/pay?prepayid=1");
        returnToGame();
        waitForScreen("前往微信");
        view(ShadowDialog.getLatestDialog(), "tv_recharge_center_desc").performClick();
        WebView page = payPage();
        // The trailing "&" makes the check match the whole id, not a prefix of a longer one.
        assertTrue(shadowOf(page).getLastLoadedUrl().contains("order_id=" + first + "&"));
        follow(page, "weixin://wap/pay?prepayid=2");
        returnToGame();
        // The second return checks again, finds the order still unpaid, and shows the tips again
        // without a new order.
        waitFor(() -> requests("/pay/check").size() == 2);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof PayTipsDialog && ShadowDialog.getLatestDialog().isShowing());
        assertEquals(1, requests("/pay/order").size());

        view(ShadowDialog.getLatestDialog(), "tv_recharge_center_fail_otherpay").performClick();
        waitFor(() -> centre() != null);
        assertEquals(2, requests("/pay/order").size());
        // "其他支付方式" on an unpaid order makes a fresh order with a new id.
        assertFalse(first.equals(orderId()));

        pay(centre(), "微信支付");
        follow(payPage(), "weixin://wap/pay?prepayid=3");
        returnToGame();
        waitForScreen("前往微信");
        // Marked paid before "其他支付方式", so that choice finds the order paid and answers PAID
        // instead of making a third order.
        server.markPaid(orderId());
        view(ShadowDialog.getLatestDialog(), "tv_recharge_center_fail_otherpay").performClick();
        waitFor(() -> calls().contains(PAID));
        assertTrue(Game.screen(activity).contains("您已支付完成，无需支付。"));
        assertEquals(2, requests("/pay/order").size());
    }
}
