package cc.sylerel.notice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;

import cc.sylerel.framework.recharge.AppProgressDialog;
import cc.sylerel.framework.util.PlatformConfig;
import cc.sylerel.framework.util.ResourcesUtil;
import cc.sylerel.openapi.SdkKit;

import com.pelvero.GYActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import sdkserver.SdkServer;

/** The notice page (a WebView dialog) loads its address and closes from the page. */
@RunWith(RobolectricTestRunner.class)
public class DkmNoticeActivityTest {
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

    private static WebView show(DkmNoticeActivity notice, String url) {
        notice.setWebUrl(url);
        notice.show();
        // Idling runs the main-looper work that show() posted before the WebView is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        return (WebView) notice.findViewById(ResourcesUtil.getViewID(notice.getContext(), "sylerel_notice_webview"));
    }

    // 公告页加载地址（不读本地文件）；页面的 backGame 或 dkmweb://back 关闭它（连同 openwin 打开的子页面）
    @Test
    public void noticeLoadsItsAddressAndClosesFromThePage() {
        GYActivity activity = SdkKit.startGame();
        String url = PlatformConfig.getInstance().getData("AK_SERVER_URL", "") + "/web/notice";
        DkmNoticeActivity notice = new DkmNoticeActivity(activity);
        WebView web = show(notice, url);
        assertTrue(notice.isShowing());
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        assertFalse(web.getSettings().getAllowFileAccess() || web.getSettings().getAllowFileAccessFromFileURLs());
        ((NoticeJsplugin) shadowOf(web).getJavascriptInterface(NoticeJsplugin.ANDROIDJSPLUG)).backGame();
        assertFalse(notice.isShowing());

        notice = new DkmNoticeActivity(activity);
        web = show(notice, url);
        // A true return means the client handled the dkmweb scheme itself. The url parameter is
        // encoded so that the inner address (url + "2") survives as one query value.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "dkmweb://openwin?url=" + Uri.encode(url + "2")));
        shadowOf(Looper.getMainLooper()).idle();
        // The openwin page is a second DkmNoticeActivity, so it is the latest dialog created.
        DkmNoticeActivity inner = (DkmNoticeActivity) ShadowDialog.getLatestDialog();
        assertTrue(inner != notice && inner.isShowing());
        assertEquals(url + "2", inner.getWebUrl());
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "dkmweb://back");
        assertFalse(notice.isShowing());
        assertFalse(inner.isShowing());

        // 页面出错返回：连 SDK 的加载框一起关闭
        AppProgressDialog.showSecDialog(activity);
        android.app.Dialog loading = ShadowDialog.getLatestDialog();
        notice = new DkmNoticeActivity(activity);
        web = show(notice, url);
        ((NoticeJsplugin) shadowOf(web).getJavascriptInterface(NoticeJsplugin.ANDROIDJSPLUG)).errorBackGame();
        // The idle runs any closing work errorBackGame posted to the main looper before the
        // checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(notice.isShowing());
        assertFalse(loading.isShowing());
    }
}
