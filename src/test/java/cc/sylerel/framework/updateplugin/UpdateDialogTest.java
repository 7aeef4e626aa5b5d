/*
 * Exercises the update dialog end to end: SdkServer's init answer carries an update entry,
 * Game.start launches the game, and the test captures the MyActivity intent the SDK starts. open
 * creates MyActivity, hands any DownloadService start to the service built in setUp, then brings
 * the activity to the screen; the service's binder is registered for binding beforehand. Tests tap
 * the DownloadProgressButton and the close view found in the latest dialog, then check button text
 * and state, toasts, Range headers, the saved file and the install intent. tearDown restores the
 * log stream and resets BaseModule, DialogManager and ServiceImplement statics through reflection.
 */
package cc.sylerel.framework.updateplugin;

import static cc.sylerel.framework.updateplugin.Kit.*;
import static com.pelvero.Game.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.text.format.Formatter;
import android.view.View;
import android.view.ViewGroup;

import cc.sylerel.framework.updateplugin.view.DownloadProgressButton;
import cc.sylerel.framework.util.dkmHttp;

import com.pelvero.GYActivity;
import com.pelvero.Game;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import sdkserver.SdkServer;

/** The update dialog (the updater's pipeline A): the SDK's init answer carries the update, MyActivity shows it. */
@RunWith(RobolectricTestRunner.class)
public class UpdateDialogTest {
  SdkServer server;
  /**
   * 1 << 20 | 4321 is 1048576 + 4321 = 1052897 bytes, so the last byte is 1052896.
   */
  byte[] apk = Kit.apk(1 << 20 | 4321); // more than the 1 MB the download reads at a time
  String url;
  Application app;
  ServiceController<DownloadService> svc;
  ActivityController<MyActivity> my;
  ActivityController<GYActivity> game;
  /**
   * Kept so tearDown can restore it after pauseThenResumeAsksForTheRest replaces it.
   */
  PrintStream log = ShadowLog.stream;

  @Before public void setUp() throws Exception {
    app = RuntimeEnvironment.getApplication();
    server = SdkServer.start();
    url = server.serveFile("game-v2.apk", apk);
    // the system starts DownloadService first, then hands its binder to the bind
    svc = Robolectric.buildService(DownloadService.class).create();
    // Any bind to DownloadService then receives this one service's binder.
    shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DownloadService.class), svc.get().onBind(null));
  }

  @After public void tearDown() throws Exception {
    ShadowLog.stream = log;
    server.stop();
    // Puts back the updater's statics and the FileProvider cache, which would otherwise carry one
    // test's state into the next.
    resetUpdate();
  }

  /** the game starts with an init answer that carries this update; returns the intent the SDK starts */
  Intent init(int updateType, String md5) throws Exception {
    // updateType 0, 1 and 2 are used below for no update, an optional update and a forced one.
    server.initData().put("update", new JSONObject().put("updateType", updateType).put("type", 1).put("url", url)
        .put("md5", md5).put("apkSize", apk.length).put("version", "2").put("content", "新玩法"));
    game = Game.start();
    Intent[] i = new Intent[1];
    // getNextStartedActivity consumes what it returns, so other started activities are dropped
    // while polling until MyActivity appears.
    waitFor(() -> (i[0] = shadowOf(game.get()).getNextStartedActivity()) != null
        && MyActivity.class.getName().equals(i[0].getComponent().getClassName()));
    return i[0];
  }

  MyActivity open(Intent i) {
    // Only create runs first, so a DownloadService start asked for during creation reaches the
    // service built in setUp before the activity starts and resumes.
    my = Robolectric.buildActivity(MyActivity.class, i).create();
    Intent started = downloadService();
    if (started != null) svc.withIntent(started).startCommand(0, 1);
    my.start().resume().visible();
    idle();
    return my.get();
  }

  MyActivity open(int updateType, String md5) throws Exception {
    return open(init(updateType, md5));
  }

  /**
   * Depth-first: v itself is checked before its children, and the first match in child order wins;
   * null when none is found.
   */
  static <T extends View> T find(View v, Class<T> c) {
    if (c.isInstance(v)) return c.cast(v);
    for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
      T t = find(((ViewGroup) v).getChildAt(i), c);
      if (t != null) return t;
    }
    return null;
  }

  DownloadProgressButton button() {
    android.app.Dialog d = ShadowDialog.getLatestDialog();
    return d == null ? null : find(d.getWindow().getDecorView(), DownloadProgressButton.class);
  }

  View close() { // the "X" beside the title
    // The button's parent holds the title row as child 0, whose child 1 is the close view.
    return ((ViewGroup) ((ViewGroup) button().getParent()).getChildAt(0)).getChildAt(1);
  }

  File saved() {
    return new File(Environment.getExternalStorageDirectory(), "game-v2.apk");
  }

  @Test public void optionalUpdateShowsDownloadsInstallsOrCancels() throws Exception {
    Intent update = init(1, md5(apk));
    MyActivity a = open(update);
    String screen = Game.screen(a);
    assertTrue(screen, screen.contains("新玩法"));
    // The size text uses the same Formatter output the activity would produce for 1052897 bytes.
    assertTrue(screen, screen.contains("更新大小为：" + Formatter.formatFileSize(a, apk.length) + " ( v2 )"));
    assertEquals("安装", button().getText().toString());
    close().performClick();
    idle();
    assertEquals("取消更新", ShadowToast.getTextOfLatestToast());
    assertTrue(a.isFinishing());
    // Destroying the closed activity lets the next line check that nothing starts it again.
    my.pause().stop().destroy();
    assertNull(shadowOf(app).getNextStartedActivity()); // closed for good: not started again

    // The same intent again, this time to download.
    MyActivity b = open(update);
    button().performClick();
    // Right after the tap the button shows the connecting text before any bytes arrive.
    assertEquals("正在建立连接", button().getText().toString());
    waitFor(b::isFinishing);
    assertArrayEquals(apk, Files.readAllBytes(saved().toPath()));
    assertEquals("下载成功", ShadowToast.getTextOfLatestToast());
    // The install intent's URI must read back the exact served bytes.
    assertArrayEquals(apk, app.getContentResolver().openInputStream(install().getData()).readAllBytes());
  }

  @Test public void forcedUpdateKeepsTheInstallButton() throws Exception {
    MyActivity a = open(2, md5(apk));
    button().performClick();
    Intent[] inst = new Intent[1];
    waitFor(() -> (inst[0] = install()) != null);
    idle();
    assertEquals("安装", button().getText().toString());
    // State 0 and text 安装 again: the forced dialog stays open and returns to its install state.
    assertEquals(0, button().getState());
    assertEquals(View.VISIBLE, close().getVisibility());
    assertFalse(a.isFinishing());
    int requests = ranges(server).size();
    button().performClick(); // the whole file is there: installs again without a request
    assertNotNull(install());
    assertEquals(requests, ranges(server).size());
  }

  @Test public void destroyingTheGameReleasesTheUpdater() throws Exception {
    open(2, md5(apk));
    // Exactly one bound connection exists while the update is open; destroying the game activity
    // must unbind it.
    assertEquals(1, shadowOf(app).getBoundServiceConnections().size());
    game.pause().stop().destroy();
    assertTrue(shadowOf(app).getBoundServiceConnections().isEmpty());
  }

  @Test public void forcedUpdateWithWrongMd5RetriesOnceThenOpensTheSite() throws Exception {
    // An md5 that cannot match the APK, so every download fails the check.
    open(2, "0123456789abcdef0123456789abcdef");
    button().performClick();
    waitFor(() -> "重新下载".contentEquals(button().getText()));
    // Two requests, the first download and one retry; the mismatching file is then removed.
    assertEquals(2, ranges(server).size());
    assertFalse(saved().exists());
    assertTrue(ShadowToast.showedToast("安装包指纹不一致。安装失败"));
    assertTrue(ShadowToast.showedToast("正在为您重新下载。"));
    Intent web = shadowOf(app).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, web.getAction());
    // After the retry also fails, the site address from dkmHttp.SdkOpenUrl is opened with
    // ACTION_VIEW and nothing is installed.
    assertEquals(dkmHttp.SdkOpenUrl("", "", "website"), web.getDataString());
    assertNull(install());
  }

  @Test public void pauseThenResumeAsksForTheRest() throws Exception {
    MyActivity a = open(1, md5(apk));
    // hold the download thread where the 206 has come and the body is not read yet, tap pause there
    CountDownLatch inFlight = new CountDownLatch(1), tapped = new CountDownLatch(1);
    // Every log line now passes through here; the first one with the partial-content success text
    // parks the download thread until tapped opens.
    ShadowLog.stream = new PrintStream(OutputStream.nullOutputStream()) {
      @Override public void println(String s) {
        if (s.contains("请求部分资源成功") && inFlight.getCount() > 0) {
          inFlight.countDown();
          try { tapped.await(); } catch (InterruptedException e) { }
        }
      }
    };
    button().performClick();
    // The thread is parked, so the next tap lands mid-download.
    inFlight.await();
    button().performClick();
    // Release the thread only after the pause tap.
    tapped.countDown();
    waitFor(() -> "暂停".contentEquals(button().getText()));
    // State 2 with the pause text, and close stays reachable.
    assertEquals(2, button().getState());
    assertEquals(View.VISIBLE, close().getVisibility());

    // A third tap resumes the download.
    button().performClick();
    waitFor(a::isFinishing);
    List<String> r = ranges(server);
    assertEquals(2, r.size());
    // Takes the start between '=' and the last '-' of the second Range: "bytes=524288-1052896"
    // gives 524288.
    long from = Long.parseLong(r.get(1).substring(r.get(1).indexOf('=') + 1, r.get(1).lastIndexOf('-')));
    // The resume asks from a nonzero offset up to the last byte, 1052896.
    assertTrue(r.toString(), from > 0 && r.get(1).endsWith("-" + (apk.length - 1)));
    assertArrayEquals(apk, Files.readAllBytes(saved().toPath()));
    assertNotNull(install());
  }

  @Test public void tapsBeforeTheServiceAnswersDoNotCrash() throws Exception {
    my = Robolectric.buildActivity(MyActivity.class, init(1, md5(apk))).create(); // the bind's answer still queued
    button().performClick();
    // A tap before the service answers leaves the button at its install text.
    assertEquals("安装", button().getText().toString());
    close().performClick();
    assertTrue(my.get().isFinishing());
  }

  @Test public void noUpdateNeededFinishesAtOnce() throws Exception {
    // updateType 0: open returns an activity already finishing, with no dialog, no service start
    // and no file request.
    MyActivity a = open(0, md5(apk));
    assertTrue(a.isFinishing());
    assertNull(button());
    assertNull(downloadService());
    assertTrue(ranges(server).isEmpty());
  }
}
