/*
 * Runs JDownloadManager downloads against a local SdkServer that serves one generated APK. Each
 * test queues a request through startDownload, then plays the system's part itself by taking the
 * DownloadService start the plugin asked for and running one start command. It checks the saved
 * file, the Range headers the server saw, the toast, notifications and the install or launch
 * intent. setUp and tearDown reset the manager's static queues and prefs, since they outlive a
 * single test.
 */
package cc.sylerel.framework.updateplugin;

import static cc.sylerel.framework.updateplugin.Kit.*;
import static com.pelvero.Game.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;

import cc.sylerel.framework.updateplugin.export.JDownloadManager;
import cc.sylerel.framework.utils.x;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;

import sdkserver.SdkServer;

/** Push-driven downloads (JDownloadManager, the updater's pipeline B) against the stand-in server's files. */
@RunWith(RobolectricTestRunner.class)
public class PushDownloadTest {
  SdkServer server;
  /**
   * 300000 bytes from a Random seeded with the size, so every run serves the same content.
   */
  byte[] apk = Kit.apk(300000);
  String url;
  Application app;
  NotificationManager nm;
  /**
   * Set by the completion callback; tests poll it with waitFor.
   */
  File done;

  @Before public void setUp() throws Exception {
    app = RuntimeEnvironment.getApplication();
    x.Ext.init(app);
    server = SdkServer.start();
    url = server.serveFile("game-v2.apk", apk);
    nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    // Points the manager's prefs at this test's application and empties its queues, so an earlier
    // test leaves nothing behind.
    newPushApp();
  }

  @After public void tearDown() throws Exception {
    server.stop();
    resetPush();
  }

  /**
   * type goes straight to startDownload: 3 in most tests, 1 in the Wi-Fi-only test, where the
   * download waits.
   */
  void start(String url, int type) {
    JDownloadManager.startDownload(url, true, type, apk.length, "新游戏", "com.other.game", new JDownloadManager.ICompleteCallback() {
      @Override public void onComplete(File file) { done = file; }
    });
  }

  /** the system runs the service the plugin asked for */
  boolean runService() {
    // Robolectric records service starts without running them, so the test builds the service and
    // delivers one start command itself; false means no start was asked for.
    Intent i = downloadService();
    if (i == null) return false;
    Robolectric.buildService(DownloadService.class, i).create().startCommand(0, 1);
    return true;
  }

  /**
   * The APK is saved in external storage under the file name taken from the URL.
   */
  File saved() { return new File(Environment.getExternalStorageDirectory(), "game-v2.apk"); }

  String title(int id) {
    // null when no notification was posted under that id.
    Notification n = shadowOf(nm).getNotification(id);
    return n == null ? null : n.extras.getString(Notification.EXTRA_TITLE);
  }

  @Test public void pushDownloadSavesNotifiesAndInstallsOrLaunches() throws Exception {
    start(url, 3);
    start(url, 3); // the same request again while the first is queued: ignored
    assertTrue(runService());
    // The duplicate request asked for no second start, so nothing is left to run.
    assertFalse(runService());
    waitFor(() -> done != null);
    assertArrayEquals(apk, Files.readAllBytes(saved().toPath()));
    // A single file request means the whole APK came in one response.
    assertEquals(1, ranges(server).size());
    assertEquals("下载成功", ShadowToast.getTextOfLatestToast());
    assertNotNull(install());
    waitFor(() -> "下载完成".equals(title(1)));

    // tapping "下载完成": not installed yet -> install; installed -> launch it
    shadowOf(nm).getNotification(1).contentIntent.send();
    idle();
    // The install intent's content URI must read back exactly the served bytes.
    assertArrayEquals(apk, app.getContentResolver().openInputStream(install().getData()).readAllBytes());
    // Registering the package with a launcher activity makes the second tap find it installed, so
    // the notification launches it instead of installing.
    PackageInfo pi = new PackageInfo();
    pi.packageName = "com.other.game";
    shadowOf(app.getPackageManager()).installPackage(pi);
    ComponentName main = new ComponentName("com.other.game", "com.other.game.Main");
    shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
    IntentFilter f = new IntentFilter(Intent.ACTION_MAIN);
    f.addCategory(Intent.CATEGORY_LAUNCHER);
    shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, f);
    shadowOf(nm).getNotification(1).contentIntent.send();
    idle();
    assertEquals(main, shadowOf(app).getNextStartedActivity().getComponent());
  }

  @Test public void downloadRunsWhereReceiversMustSayIfExported() throws Exception {
    // Robolectric then rejects receiver registrations that do not state whether they are exported,
    // so reaching the done notification shows the download's registrations state it.
    System.setProperty("robolectric.validateReceiverExportFlags", "true"); // Android 14's rule
    try {
      start(url, 3);
      assertTrue(runService());
    } finally {
      // Cleared in finally so later tests run with the default.
      System.clearProperty("robolectric.validateReceiverExportFlags");
    }
    waitFor(() -> "下载完成".equals(title(1)));
  }

  @Test public void serverThatIgnoresTheRangeStillGivesTheFile() throws Exception {
    // The server now answers with the whole file whatever the Range asks; the saved file must
    // still match byte for byte.
    server.wholeFiles = true;
    start(url, 3);
    runService();
    waitFor(() -> done != null);
    assertArrayEquals(apk, Files.readAllBytes(saved().toPath()));
  }

  @Test public void badAddressLeavesNoNotification() throws Exception {
    // A name the server does not serve, so the request fails.
    String bad = url.replace("game-v2", "gone");
    start(bad, 3);
    runService();
    // Leaving the queue marks the end of the failed attempt.
    waitFor(() -> !JDownloadManager.urls.contains(bad));
    // Exactly one request: the failure is not retried.
    assertEquals(1, ranges(server).size());
    assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
    assertNull(done);
    start(bad, 3); // out of the queue: a new request is taken
    assertNotNull(downloadService());
  }

  @Test public void wifiOnlyWaitsOnMobileDataThenDownloadsOnWifi() throws Exception {
    start(url, 1);
    runService();
    waitFor(() -> {
      // Each poll advances the main looper 3 seconds so main-thread work can post the waiting
      // notification, id 0.
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
      return "正在等待建立连接...".equals(title(0));
    });
    // No file request has been made while waiting.
    assertTrue(ranges(server).isEmpty());
    NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true);
    ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
    // Making a connected Wi-Fi network active and running the main looper delivers the change that
    // ends the wait.
    shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
    shadowOf(cm).setActiveNetworkInfo(wifi);
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    waitFor(() -> done != null);
    assertArrayEquals(apk, Files.readAllBytes(saved().toPath()));
  }

  @Test public void loginResumesAnUnfinishedDownload() throws Exception {
    start(url, 3); // queued and journalled, but the process ends before the service runs
    // The journal in downloadInfo maps the APK name to the name of a marker file.
    String mark = app.getSharedPreferences("downloadInfo", 0).getString("game-v2.apk", "");
    // 1000 bytes of the APK plus a marker holding "1000" recreate what an interrupted download
    // leaves on disk.
    try (FileOutputStream o = new FileOutputStream(saved())) { o.write(apk, 0, 1000); }
    try (FileOutputStream o = new FileOutputStream(new File(Environment.getExternalStorageDirectory(), mark))) { o.write("1000".getBytes()); }
    // Empty static queues and no recorded service starts, as in a freshly started process.
    resetPush();
    shadowOf(app).clearStartedServices();

    // prepare reads the journal and asks for the service again.
    JDownloadManager.prepare();
    assertTrue(runService());
    // Done when the flag under the name plus "b" is true and the URL has left the queue.
    waitFor(() -> app.getSharedPreferences("downloadInfo", 0).getBoolean("game-v2.apk" + "b", false)
        && !JDownloadManager.urls.contains(url));
    // The resumed request starts at byte 1000, the length the marker gave, and runs to the last
    // byte, 299999.
    assertEquals("/files/game-v2.apk bytes=1000-" + (apk.length - 1), ranges(server).get(0));
    assertArrayEquals(apk, Files.readAllBytes(saved().toPath()));
  }
}
