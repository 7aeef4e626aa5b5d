/*
 * Drives the push feature end to end. Each test starts the local SdkServer, starts the game
 * through SdkKit.startGame, and then does the host's work that Robolectric leaves undone: it runs
 * the started services, the scheduled job, the broadcasts and the activities. It then checks
 * notifications, log lines and the events the server recorded. Requests run on other threads, so
 * results are awaited with Game.waitFor, which idles the main looper between checks. tearDown puts
 * back the statics that the tests change: the JobPushService flags and id counter, PlatformConfig,
 * the download URLs and the default time zone.
 */
package com.sylerel.push;

import static cc.sylerel.openapi.SdkKit.calls;
import static cc.sylerel.openapi.SdkKit.click;
import static cc.sylerel.openapi.SdkKit.dialog;
import static com.pelvero.Game.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import cc.sylerel.framework.floatballplugin.newcenter.FloatBallManager;
import cc.sylerel.framework.updateplugin.DownloadService;
import cc.sylerel.framework.updateplugin.export.JDownloadManager;
import cc.sylerel.framework.util.PlatformConfig;
import cc.sylerel.openapi.SdkKit;

import com.huawei.android.pushagent.PushReceiver;
import com.pelvero.GYActivity;
import com.pelvero.usersystem.UserSystemManager;
import com.sylerel.getui.push.DkmGetuiIntentService;
import com.sylerel.getui.push.DkmGetuiPushService;
import com.sylerel.huawei.push.DkmHuaweiPushiMessageReceiver;
import com.sylerel.mi.push.DkmMiPushMessageReceiver;
import com.sylerel.model.PushBean;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import sdkserver.SdkServer;

/** The push jobs: the game starts the SDK (GYActivity -> ... -> AkSDK), which starts push; the test plays the host. */
@RunWith(RobolectricTestRunner.class)
public class PushJobsTest {
    private SdkServer server;
    private Application app;
    private NotificationManager nm;
    /**
     * Saved before offlinePushInTheBackgroundOncePerDay changes the default zone, and restored in
     * tearDown.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @Before
    public void setUp() {
        // SdkKit.restartProcess runs at both ends of each test, so each test starts from the same
        // SDK state whatever ran before it.
        SdkKit.restartProcess();
        server = SdkServer.start();
        app = RuntimeEnvironment.getApplication();
        nm = app.getSystemService(NotificationManager.class);
    }

    @After
    public void tearDown() {
        server.stop();
        SdkKit.restartProcess();
        ReflectionHelpers.setStaticField(PlatformConfig.class, "sInstance", null);
        // The first notification of a test gets id 1000, so later ids count up from there; the
        // fourth one is 1003.
        ReflectionHelpers.setStaticField(JobPushService.class, "messageNotificationID", 1000);
        JobPushService.hasPushOnFailure = JobPushService.hasSetPushInterval = JobPushService.isLaunching = false;
        JDownloadManager.urls.clear();
        TimeZone.setDefault(zone);
    }

    /**
     * Writes straight into PlatformConfig's Properties. tearDown drops the instance, so the change
     * lasts only for this test.
     */
    private static void setConfig(String key, String value) {
        ((Properties) ReflectionHelpers.getField(PlatformConfig.getInstance(), "mData")).setProperty(key, value);
    }

    /** The next start request for this service (others skipped), or null. */
    private Intent startedService(Class<?> service) {
        Intent intent;
        // Start requests for other services are popped and dropped here, so a later call cannot
        // see them.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (service.getName().equals(intent.getComponent().getClassName())) return intent;
        }
        return null;
    }

    /** The service the ON_START broadcast asked for, run as the host runs it. */
    private JobPushService startedPushService() {
        Intent intent = startedService(JobPushService.class);
        // Returns the running instance, so a test can call onStartJob on the same service again.
        return Robolectric.buildService(JobPushService.class, intent).create().startCommand(0, 1).get();
    }

    /** The host runs the scheduled job (a new service instance, as after the system let the last one go). */
    private static void poll() {
        // onStartJob is called with null parameters, on a new instance each time, so it keeps no
        // state in fields.
        Robolectric.buildService(JobPushService.class).create().get().onStartJob(null);
    }

    private List<JSONObject> events(String path, String... kv) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject e : server.events()) {
            boolean match = path.equals(e.optString("path"));
            // kv holds key, value, key, value. For example, ("msg_id", "7", "type", "1") keeps the
            // events whose msg_id and type read as "7" and "1" through optString. An odd count
            // throws on kv[i + 1].
            for (int i = 0; i < kv.length; i += 2) match &= kv[i + 1].equals(e.optString(kv[i]));
            if (match) list.add(e);
        }
        return list;
    }

    private List<Notification> notifications() {
        return shadowOf(nm).getAllNotifications();
    }

    /**
     * The fields are derived from msgId, so push(7, 4) gives title 标题7, desc 内容7, and the URLs
     * ending in /h5/7 and /notice/7.
     */
    private static JSONObject push(int msgId, int type) throws Exception {
        return new JSONObject().put("msgId", msgId).put("title", "标题" + msgId).put("desc", "内容" + msgId).put("type", type)
                .put("url_game", "http://127.0.0.1/h5/" + msgId).put("url_notice", "http://127.0.0.1/notice/" + msgId);
    }

    private static void guestLogin() {
        UserSystemManager.login();
        // The login dialog is posted to the main looper, so it must be idled before the dialog can
        // be clicked.
        shadowOf(Looper.getMainLooper()).idle();
        click(dialog(), "dkm_login_type_ll_fast_login");
        // The login answer comes back after a server round trip, on another thread.
        waitFor(() -> calls("login:").size() == 1);
    }

    private void importance(int importance) {
        // Replaces the process list with this single record, so whatever the SDK reads of
        // foreground or background follows the given importance.
        ActivityManager.RunningAppProcessInfo p = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), 1, null);
        p.importance = importance;
        shadowOf(app.getSystemService(ActivityManager.class)).setProcesses(Collections.singletonList(p));
    }

    private static String url(WebView web) {
        return shadowOf(web).getLastLoadedUrl();
    }

    private static WebView webOf(android.app.Activity activity) {
        // The page's WebView is taken to be the first child of the content view.
        return (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    // 1. SDK 初始化：发 ON_START 广播；默认（非 MIUI/EMUI 手机）注册个推；广播启动轮询服务，服务用 JobScheduler 定时
    @Test
    public void initStartsPushAndSchedulesThePoller() {
        SdkKit.startGame();
        assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> "dkmsdk.action.ON_START".equals(i.getAction())));
        assertEquals(Arrays.asList("initialize " + DkmGetuiPushService.class.getName(),
                "registerPushIntentService " + DkmGetuiIntentService.class.getName()),
                logs("GetuiPushManager"));
        // With no flag set and the default brand, only GetuiPushManager registers.
        assertTrue(logs("MiPushClient").isEmpty() && logs("HuaweiPushManager").isEmpty());
        // The ON_START broadcast only queues the service start; running it here is what schedules
        // the job.
        startedPushService();
        List<JobInfo> jobs = app.getSystemService(JobScheduler.class).getAllPendingJobs();
        assertEquals(1, jobs.size());
        assertEquals(JobPushService.class.getName(), jobs.get(0).getService().getClassName());
        // The interval is the larger of 5 minutes and the platform minimum: when that minimum is
        // 15 minutes, max(300000, 900000) = 900000 ms.
        assertEquals(Math.max(5 * 60000L, JobInfo.getMinPeriodMillis()), jobs.get(0).getIntervalMillis());
        assertTrue(JobPushService.hasSetPushInterval);
    }

    private static List<String> logs(String tag) {
        List<String> list = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) list.add(item.msg);
        return list;
    }

    // 厂商的选择：AK_CHANNEL_PUSH_FLAG 优先（xiaomi 要 app id/key），否则看手机品牌；小米没有 app id 时不注册
    @Test
    public void vendorFollowsTheFlagThenTheBrand() throws Exception {
        setConfig("AK_CHANNEL_PUSH_FLAG", "xiaomi");
        // initData is the server's init answer. The Mi id and key set here stay for the later
        // phases, which start against the same server.
        server.initData().put("push_mi_app_id", "2882303").put("push_mi_app_key", "5551234");
        SdkKit.startGame();
        List<String> mi = logs("MiPushClient");
        assertEquals(2, mi.size());
        assertEquals("registerPush 2882303 5551234", mi.get(0));
        // The alias line ends in " null", so no alias value was available at start.
        assertTrue(mi.get(1).startsWith("setAlias ") && mi.get(1).endsWith(" null"));

        // Between phases the process state is restarted and the log cleared, so each phase counts
        // only its own lines.
        SdkKit.restartProcess();
        ShadowLog.clear();
        setConfig("AK_CHANNEL_PUSH_FLAG", "");
        ShadowBuild.setBrand("HUAWEI");
        SdkKit.startGame();
        assertEquals(1, logs("HuaweiPushManager").size());
        assertTrue(logs("GetuiPushManager").isEmpty());

        SdkKit.restartProcess();
        ShadowLog.clear();
        ShadowBuild.setBrand("Xiaomi");
        // Even with the brand set to Xiaomi, an empty app id stops every vendor from registering.
        server.initData().put("push_mi_app_id", "");
        SdkKit.startGame();
        assertTrue(logs("MiPushClient").isEmpty() && logs("HuaweiPushManager").isEmpty() && logs("GetuiPushManager").isEmpty());
    }

    // 2. 轮询：服务器排队的推送成为通知（标题、内容），上报 type 1；间隔太短不再请求；没有网络不请求并记下失败
    @Test
    public void pollShowsTheQueuedPush() throws Exception {
        SdkKit.startGame();
        JobPushService service = startedPushService();
        server.queuePush(push(7, 4));
        service.onStartJob(null);
        // The test expects two type-1 reports for message 7, then exactly one /log/online.
        waitFor(() -> events("/push/report", "msg_id", "7", "type", "1").size() == 2);
        assertEquals(1, events("/log/online").size());
        assertEquals(1, notifications().size());
        Notification n = shadowOf(nm).getNotification(1000);
        assertEquals("标题7", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("内容7", n.extras.getString(Notification.EXTRA_TEXT));

        // An immediate second poll on the same service, which must not reach the server (still one
        // /log/online below).
        service.onStartJob(null);
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        poll();
        // Nothing is left to wait for when no request is sent, so a fixed pause gives the poll
        // thread time to set the failure flag.
        Thread.sleep(300);
        assertTrue(JobPushService.hasPushOnFailure);
        assertEquals(1, events("/log/online").size());
    }

    // 3. 红点：轮询答 is_bind=1（游客没绑手机），前台、渠道 250 → 悬浮球显示红点并上报 float_red_point_show；后台不显示
    @Test
    public void pollAnswerShowsTheRedDot() throws Exception {
        setConfig("AK_PARTNERID", "250");
        SdkKit.startGame();
        guestLogin();
        // With the process cached, the push still becomes a notification, but no red dot shows.
        importance(ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED);
        server.queuePush(push(8, 4));
        poll();
        waitFor(() -> notifications().size() == 1);
        assertFalse(FloatBallManager.isShowDot());

        importance(ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
        poll();
        waitFor(FloatBallManager::isShowDot);
        waitFor(() -> events("/log/event", "event_name", "float_red_point_show").size() == 1);
        // ext1 is a JSON string with the account flags: a guest has is_bind 1 and is_email 0.
        JSONObject flags = new JSONObject(events("/log/event", "event_name", "float_red_point_show").get(0).getString("ext1"));
        assertEquals(1, flags.getInt("is_bind"));
        assertEquals(0, flags.getInt("is_email"));
    }

    // 4. 离线通知：前台时只存下；后台且在时段内 → 通知（同类的两条都发；每天的按当地日期，当地与UTC不同日）；同一天不再发；服务器不通时用存下的列表
    @Test
    public void offlinePushInTheBackgroundOncePerDay() throws Exception {
        SdkKit.startGame();
        // utc is the number of milliseconds since UTC midnight.
        long now = Calendar.getInstance().getTimeInMillis(), day = 24 * 3600000L, utc = now % day;
        // Before UTC noon the offset is -(utc + 2 h), so local time is 22:00 of the previous day;
        // otherwise it is day + 2 h - utc, giving 02:00 of the next day. For example, utc 09:00
        // gives -11 h, and 15:00 gives +11 h.
        int offset = (int) (utc < day / 2 ? -(utc + 7200000) : day + 7200000 - utc); // 当地 22:00 或 02:00
        TimeZone.setDefault(new SimpleTimeZone(offset, "test"));
        // local is the local time of day: 22:00 or 02:00 in milliseconds.
        long local = (now + offset) % day;
        server.queuePush(push(21, 4).put("offline_type", 1).put("offline_time", now - 3600000).put("offline_end_time", now + 3600000));
        server.queuePush(push(23, 4).put("offline_type", 1).put("offline_time", now - 3600000).put("offline_end_time", now + 3600000));
        // Type 3 uses a time-of-day window (local ± 1 h) where type 1 uses absolute times, so the
        // local date and the UTC date differ here.
        server.queuePush(push(24, 4).put("offline_type", 3).put("offline_time", local - 3600000).put("offline_end_time", local + 3600000));
        poll();
        // The poll runs before the process is set to the background, so the list is only stored in
        // the "data" preferences.
        waitFor(() -> !app.getSharedPreferences("data", 0).getString("pushOfflineArrays", "").isEmpty());
        assertTrue(notifications().isEmpty());

        importance(ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED);
        // With the server stopped, the poll must fall back on the stored list.
        server.stop();
        poll();
        waitFor(() -> notifications().size() == 3);
        assertEquals("标题21", notifications().get(0).extras.getString(Notification.EXTRA_TITLE));
        assertTrue(app.getSharedPreferences("data", 0).getString("pushOfflineSpecialDayLog21", "").endsWith("21"));

        server = SdkServer.start();
        server.queuePush(push(22, 4));
        poll();
        // Waits for at least 4 and then asserts exactly 4, so an offline notification sent again
        // on the same day would show up.
        waitFor(() -> notifications().size() >= 4);
        assertEquals(4, notifications().size());
        // The fourth notification made in this test, so its id is 1000 + 3.
        assertEquals("标题22", shadowOf(nm).getNotification(1003).extras.getString(Notification.EXTRA_TITLE));
    }

    // 5. 点通知：上报 type 5，type 1 在应用内打开 H5 游戏页；两条通知时点第一条，打开并上报的是第一条
    @Test
    public void clickOpensTheH5GamePage() throws Exception {
        SdkKit.startGame();
        server.queuePush(push(9, 1));
        server.queuePush(push(10, 1));
        poll();
        // The test expects one notification for each poll, so the two polls are awaited one after
        // the other.
        waitFor(() -> notifications().size() == 1);
        poll();
        waitFor(() -> notifications().size() == 2);
        // Id 1000 is the first notification, so its click must open and report message 9, not 10.
        shadowOf(nm).getNotification(1000).contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        waitFor(() -> events("/push/report", "msg_id", "9", "type", "5").size() == 1);
        assertEquals(1, events("/push/report", "type", "5").size());
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(PushH5WebActivity.class.getName(), started.getComponent().getClassName());
        PushH5WebActivity page = Robolectric.buildActivity(PushH5WebActivity.class, started).setup().get();
        assertEquals("http://127.0.0.1/h5/9", url(webOf(page)));
        assertTrue(webOf(page).getSettings().getJavaScriptEnabled());
    }

    private Intent tap(PushBean bean) {
        // The click goes through NotificationBroadcastReceiver, as a notification tap would.
        app.sendBroadcast(new Intent(app, NotificationBroadcastReceiver.class).setAction("notification_clicked").putExtra("pushbean", bean));
        shadowOf(Looper.getMainLooper()).idle();
        // Returns null when the click started no activity.
        return shadowOf(app).getNextStartedActivity();
    }

    private static PushBean bean(int type) {
        PushBean bean = new PushBean();
        // bean(3) gets message id 33; each type gets its own id.
        bean.setMessageID(30 + type);
        bean.setType(type);
        bean.setH5GameUrl("http://127.0.0.1/h5");
        bean.setH5NoticeUrl("http://127.0.0.1/notice");
        bean.setPackageName("com.other.game");
        bean.setGameDownLoadUrl("http://127.0.0.1/files/other.apk");
        bean.setGameDownLoadClick(1);
        bean.setGameDownLoadShow(1);
        bean.setGameDownLoadType(2);
        // 5 * 1024 * 1024 bytes appears as "5M" in the download prompt.
        bean.setSize(5 * 1024 * 1024);
        return bean;
    }

    // 点击的各类：浏览器打开 H5、公告页、下载（流量下先问）、下载（不问）、已安装则启动、本游戏
    @Test
    public void clickByType() throws Exception {
        SdkKit.startGame();
        PushBean browser = bean(1);
        browser.setIsBrowser(1);
        Intent i = tap(browser);
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        assertEquals("http://127.0.0.1/h5", i.getDataString());

        i = tap(bean(2));
        // Type 2 carries the H5 URL as an extra, while the page it opens loads the notice URL.
        assertEquals("http://127.0.0.1/h5", i.getStringExtra("pushh5weburl"));
        assertEquals("http://127.0.0.1/notice", url(webOf(Robolectric.buildActivity(PushWebActivity.class, i).setup().get())));

        i = tap(bean(3));
        PushDownLoadTipsActivity tips = Robolectric.buildActivity(PushDownLoadTipsActivity.class, i).setup().get();
        assertEquals("当前为非wifi环境，是否使用流量下载5M的游戏",
                ((TextView) SdkKit.view(dialog(), "dialog_content")).getText().toString());
        click(dialog(), "btn_dialog_positive");
        assertTrue(tips.isFinishing());
        assertNotNull(startedService(DownloadService.class));
        // A second prompt from the same intent, this time declined; it must also finish.
        tips = Robolectric.buildActivity(PushDownLoadTipsActivity.class, i).setup().get();
        click(dialog(), "btn_dialog_negative");
        assertTrue(tips.isFinishing());

        PushBean noAsk = bean(3);
        noAsk.setGameDownLoadUrl("http://127.0.0.1/files/other2.apk");
        noAsk.setGameDownLoadType(1);
        // Download type 1 starts the download with no activity.
        assertNull(tap(noAsk));
        assertNotNull(startedService(DownloadService.class));

        android.content.pm.PackageInfo other = new android.content.pm.PackageInfo();
        other.packageName = "com.other.game";
        shadowOf(app.getPackageManager()).installPackage(other);
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.other.game");
        // With the package installed and its launcher activity resolvable, type 3 launches that
        // package instead of downloading.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(launcher, resolve("com.other.game", "com.other.game.Main"));
        assertEquals("com.other.game", tap(bean(3)).getPackage());

        assertEquals(GYActivity.class.getName(), tap(bean(4)).getComponent().getClassName());
        // Each of the six taps reports type 5.
        assertEquals(6, events("/push/report", "type", "5").size());
    }

    private static android.content.pm.ResolveInfo resolve(String pkg, String cls) {
        android.content.pm.ResolveInfo info = new android.content.pm.ResolveInfo();
        info.activityInfo = new android.content.pm.ActivityInfo();
        info.activityInfo.packageName = pkg;
        info.activityInfo.name = cls;
        return info;
    }

    // 6. 登录时：初始化答 open_msg=1 且通知被关 → 提示打开；“立即打开”进设置并上报；两天内再登录不再提示
    @Test
    public void loginAsksToEnableNotifications() throws Exception {
        server.initData().put("open_msg", 1);
        // Sets post-notification permission to ignored for this app, so notifications count as
        // turned off.
        app.getSystemService(AppOpsManager.class).setMode(AppOpsManager.OP_POST_NOTIFICATION, app.getApplicationInfo().uid,
                app.getPackageName(), AppOpsManager.MODE_IGNORED);
        GYActivity activity = SdkKit.startGame();
        guestLogin();
        assertTrue(dialog() instanceof DkmpsdkAlertDailog && dialog().isShowing());
        assertEquals("温馨提示", ((TextView) SdkKit.view(dialog(), "dialog_title")).getText().toString());
        click(dialog(), "btn_dialog_positive");
        assertFalse(dialog().isShowing());
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals("android.settings.APP_NOTIFICATION_SETTINGS", settings.getAction());
        assertEquals(app.getPackageName(), settings.getStringExtra("app_package"));
        waitFor(() -> events("/log/event", "event_name", "push_notification_dialog_click_open").size() == 1);

        // A restart and a second login in the same test: the prompt must not appear again.
        SdkKit.restartProcess();
        SdkKit.startGame();
        UserSystemManager.login();
        // No fast-login click is needed here; the test expects the login callback directly.
        waitFor(() -> calls("login:").size() == 1);
        assertFalse(dialog() instanceof DkmpsdkAlertDailog);
    }

    // 7. 小米/华为：token 注册失败（没有网络）下次再报，成功后同一 token 不再报；它们的通知点击上报并走点击流程
    @Test
    public void vendorTokensAndClicks() throws Exception {
        SdkKit.startGame();
        DkmMiPushMessageReceiver mi = new DkmMiPushMessageReceiver();
        MiPushCommandMessage register = new MiPushCommandMessage();
        register.setCommand("register");
        register.setCommandArguments(Arrays.asList("mi-reg-1"));
        DkmHuaweiPushiMessageReceiver huawei = new DkmHuaweiPushiMessageReceiver();
        Bundle belong = new Bundle();
        belong.putString("belongId", "1");
        // Both token reports are sent while the server is down, so both fail and are logged under
        // AKSDK.
        server.stop();
        mi.onReceiveRegisterResult(app, register);
        huawei.onToken(app, "hw-token-1", belong);
        waitFor(() -> logs("AKSDK").containsAll(Arrays.asList("xiaomi SdkPushSign onFail", "huawei SdkPushSign onFail")));
        server = SdkServer.start();
        for (int n = 0; n < 2; n++) {
            mi.onReceiveRegisterResult(app, register);
            huawei.onToken(app, "hw-token-1", belong);
            // On the second pass the success lines are already logged, so this wait returns at
            // once.
            waitFor(() -> logs("AKSDK").containsAll(Arrays.asList("xiaomi SdkPushSign onSuccess", "huawei SdkPushSign onSuccess")));
        }
        // The pause catches a duplicate report from the second pass before the exact counts are
        // checked.
        Thread.sleep(300);
        // Type 2 marks the Mi token report and type 3 the Huawei one.
        assertEquals(1, events("/push/sign", "push_id", "mi-reg-1", "type", "2").size());
        assertEquals(1, events("/push/sign", "push_id", "hw-token-1", "type", "3").size());

        MiPushMessage msg = new MiPushMessage();
        // The Mi click carries the push JSON as its content; type 1 opens the H5 URL.
        msg.setContent(push(41, 1).toString());
        mi.onNotificationMessageClicked(app, msg);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("http://127.0.0.1/h5/41", shadowOf(app).getNextStartedActivity().getStringExtra("pushh5weburl"));

        nm.notify(77, new Notification());
        Bundle opened = new Bundle();
        opened.putInt("pushNotifyId", 77);
        // The Huawei click carries a JSON array of pushes and the id of the notification to
        // cancel.
        opened.putString("pushMsg", new JSONArray().put(push(42, 2)).toString());
        huawei.onEvent(app, PushReceiver.Event.NOTIFICATION_OPENED, opened);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(nm).getNotification(77));
        assertEquals("http://127.0.0.1/notice/42", shadowOf(app).getNextStartedActivity().getStringExtra("pushweburl"));
        // Four reports are expected: each vendor receipt (type 2 for Mi, 3 for Huawei) plus a
        // click report of type 5 for each message.
        waitFor(() -> events("/push/report").size() == 4);
        assertEquals(1, events("/push/report", "msg_id", "41", "type", "2").size());
        assertEquals(1, events("/push/report", "msg_id", "41", "type", "5").size());
        assertEquals(1, events("/push/report", "msg_id", "42", "type", "3").size());
        assertEquals(1, events("/push/report", "msg_id", "42", "type", "5").size());
    }
}
