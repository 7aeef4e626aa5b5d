package cc.sylerel.framework.updateplugin;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import cc.sylerel.framework.updateplugin.core.ServiceImplement;
import cc.sylerel.framework.updateplugin.entity.DialogViewEntity;
import cc.sylerel.framework.updateplugin.export.JDownloadManager;
import cc.sylerel.framework.updateplugin.export.JServiceImplement;
import cc.sylerel.framework.updateplugin.inter.AbsServiceImplement;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Map;
import java.util.Random;

/** shared by the updater tests: waiting, the install intent, and the plugin's statics put back */
class Kit {
  static byte[] apk(int size) {
    byte[] b = new byte[size];
    // Seeding with the size makes the bytes the same on every run for a given size, so a failure
    // repeats exactly.
    new Random(size).nextBytes(b);
    return b;
  }

  static String md5(byte[] b) throws Exception {
    // Signum 1 keeps the digest positive, and %032x restores leading zeros, so the result is
    // always 32 hex digits.
    return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(b)));
  }

  /** the Range header of each file request the server received */
  static java.util.List<String> ranges(sdkserver.SdkServer server) {
    java.util.List<String> r = new java.util.ArrayList<>();
    // Only requests under /files/ count. Each entry reads "path range", e.g. "/files/game-v2.apk
    // bytes=0-".
    for (org.json.JSONObject e : server.events())
      if (e.optString("path").startsWith("/files/")) r.add(e.optString("path") + " " + e.optString("range"));
    return r;
  }

  static void idle() {
    shadowOf(Looper.getMainLooper()).idle();
  }

  /** next start of DownloadService asked of the system, or null */
  static Intent downloadService() {
    // getNextStartedService takes intents off the queue, so unrelated starts skipped here are gone
    // for later calls.
    for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; )
      if (DownloadService.class.getName().equals(i.getComponent().getClassName())) return i;
    return null;
  }

  /** next started activity that installs an APK, or null */
  static Intent install() {
    // This consumes started activities the same way, up to and including the install.
    for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; )
      if ("application/vnd.android.package-archive".equals(i.getType())) return i;
    return null;
  }

  static Field field(Class<?> c, String f) throws Exception {
    Field fd = c.getDeclaredField(f);
    fd.setAccessible(true);
    return fd;
  }

  static void set(Object o, Class<?> c, String f, Object v) throws Exception {
    field(c, f).set(o, v);
  }

  static Object get(Class<?> c, String f) throws Exception {
    // The receiver is null, so this reads static fields only.
    return field(c, f).get(null);
  }

  /** FileProvider keeps the folders it read for the process; each test has its own */
  static void newStorage() throws Exception {
    ((Map<?, ?>) get(android.support.v4.content.FileProvider.class, "sCache")).clear();
  }

  static void resetService(AbsServiceImplement s) {
    // This singleton and these static sets outlive a single test. Without this reset, the next
    // test would find the service already initialised and the old queue still filled.
    s.isInit = false;
    s.receiver = null;
    AbsServiceImplement.urls.clear();
    AbsServiceImplement.sNotifyIds.clear();
  }

  static void resetUpdate() throws Exception {
    Class<?> bm = cc.sylerel.framework.updateplugin.core.BaseModule.class;
    // These are the fields of the BaseModule singleton, put back to the values a fresh process
    // starts with.
    Object b = get(bm, "INSTANCE");
    set(b, bm, "isClose", false);
    set(b, bm, "isStart", false);
    set(b, bm, "count", 1);
    set(b, bm, "networkReceiver", null);
    set(b, bm, "iDownload", null);
    set(null, bm, "mainHandler", null);
    Class<?> dm = Class.forName("cc.sylerel.framework.updateplugin.core.DialogManager");
    ((DialogViewEntity) get(dm, "sDialogViewEntity")).setCustomDialogView(null);
    set(ServiceImplement.getInstance(), ServiceImplement.class, "mSavePathFile", null);
    resetService(ServiceImplement.getInstance());
    // FileProvider would otherwise keep paths from the previous test's storage.
    newStorage();
  }

  /** what a new process would have: empty queues, prefs of this test's application */
  static void resetPush() throws Exception {
    // let a finished download's last steps (the install) run before the test's packages go
    shadowOf(((android.os.HandlerThread) get(AbsServiceImplement.class, "sHandlerThread")).getLooper()).idle();
    Class<?> jd = JDownloadManager.class;
    // The queue is cleared after the handler thread has idled, so a finishing download is not cut
    // off.
    JDownloadManager.urls.clear();
    ((Map<?, ?>) get(jd, "sPmeFile")).clear();
    ((Map<?, ?>) get(jd, "callbacks")).clear();
    resetService(JServiceImplement.getInstance());
    newStorage();
  }

  static void newPushApp() throws Exception {
    // The queues are emptied before the prefs are rebound, so nothing queued can write to the
    // previous application's prefs.
    resetPush();
    Class<?> jd = JDownloadManager.class;
    // Each test gets a new Application, so the prefs and editor the plugin holds statically are
    // replaced with this test's "downloadInfo".
    android.content.SharedPreferences sp = RuntimeEnvironment.getApplication().getSharedPreferences("downloadInfo", 0);
    set(null, jd, "sSp", sp);
    set(null, jd, "sEditor", sp.edit());
    set(null, jd, "notifyId", 0);
    JDownloadManager.sIndex = 0;
  }
}
