/*
 * Drives GYActivity under Robolectric the way the game does, through UserSystemManager, and the
 * way the host does, through keys, activity results and rotation. It checks the dialogs, toasts,
 * finishing, process kill and the callbacks recorded in ShadowUserSystemCallback.calls. Each test
 * begins with Game.start(). Most tests clear calls first, so only callbacks from the step under
 * test are counted. Effects are asserted only after Game.idle() or Game.waitFor. The helpers back
 * and result simulate a whole key press and a whole activity-result round trip, each ending with
 * Game.idle().
 */
package com.pelvero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.OrientationEventListener;
import android.view.Surface;

import cc.sylerel.framework.AkSDKConfig;

import com.flamingo.jni.camera.CameraManager;
import com.pelvero.extensions.ActivityLifecycleManager;
import com.pelvero.usersystem.UserSystemManager;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import static com.pelvero.usersystem.ShadowUserSystemCallback.calls;

/** The app shell's jobs as the game and the host drive GYActivity. */
@RunWith(RobolectricTestRunner.class)
public class GYActivityTest {

    /**
     * Casts the latest dialog, so this throws ClassCastException if that dialog is not an
     * AlertDialog, and returns null if none was shown.
     */
    private static AlertDialog latestAlert() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Sends a full press, down then up, then idles, so any dialog the shell opens exists before
     * the caller reads it.
     */
    private static void back(Activity activity) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        Game.idle();
    }

    // start in the main process; with no SDK server the channel's init fails, the dialog's button ends the game
    @Test
    public void startShowsInitFailureDialogWhoseButtonEndsTheGame() throws Exception {
        GYActivity activity = Game.start().get();
        // The failure dialog appears only once the channel's init has failed, which is after start
        // returns, so the test must wait for it.
        Game.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        assertSame(RuntimeEnvironment.getApplication(), GYApplication.getInstance());
        assertEquals(1, ShadowLog.getLogsForTag("SpeechUtility").size());
        // Reads the private list of tracked activities; it must hold exactly the started activity.
        List<?> tracked = ReflectionHelpers.getField(ActivityLifecycleManager.getInstance(), "_activitiesList");
        assertEquals(Arrays.asList(activity), tracked);

        AlertDialog dialog = latestAlert();
        assertEquals("初始化失败，请退出游戏再次尝试。", shadowOf(dialog).getMessage());
        // Besides the missing init callback, the start rotation is the only callback recorded.
        assertEquals(Arrays.asList("rotation:0"), calls); // 没有初始化回调
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Game.idle();
        assertTrue(activity.isFinishing());
        // The single button both finishes the activity and kills the current process, as
        // ShadowProcess records.
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    // back key → no channel exit UI (26) → the game's quit dialog; continue, quit, then presses are swallowed
    @Test
    public void backKeyAsksBeforeQuitting() {
        GYActivity activity = Game.start().get();
        back(activity);
        AlertDialog quit = latestAlert();
        assertEquals("确定要退出游戏吗？", shadowOf(quit).getMessage());
        assertEquals("继续游戏", quit.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        // The positive button continues the game: the dialog closes and the activity is not
        // finishing.
        quit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Game.idle();
        assertFalse(quit.isShowing());
        assertFalse(activity.isFinishing());

        back(activity);
        quit = latestAlert();
        assertEquals("退出游戏", quit.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        // The negative button quits, so the activity starts finishing.
        quit.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Game.idle();
        assertTrue(activity.isFinishing());

        // Once finishing, a further back press opens no new dialog, so the latest dialog is still
        // the quit dialog.
        back(activity);
        assertSame(quit, ShadowDialog.getLatestDialog());
    }

    // the game's extra calls; a bad role report is harmless
    @Test
    public void extraCallsFromTheGame() {
        Game.start();
        calls.clear();
        // Code 106 with an empty argument yields one extra callback, of type getUserCertification
        // with code 4.
        UserSystemManager.extraAPI(106, "");
        Game.idle();
        assertEquals(Arrays.asList("extra:{\"type\":\"getUserCertification\",\"code\":4}"), calls);

        // Malformed JSON for 103 must not throw here; 105 carries a full consumption report.
        UserSystemManager.extraAPI(103, "not json");
        UserSystemManager.extraAPI(105, "{\"userId\":\"u1\",\"roleId\":\"r1\",\"roleName\":\"n\",\"uServerId\":\"1\","
                + "\"consumeGold\":10,\"consumeGoldBind\":0,\"remainGold\":90,\"remainGoldBind\":0,\"itemCount\":1,"
                + "\"itemName\":\"药\",\"itemDesc\":\"d\"}");
        Game.idle();
        // 消耗上报与出错的角色上报都不是角色信息
        assertNull(AkSDKConfig.onEnterRoleInfo);
        // With no user center, openUserCenter adds no callback, so calls still holds only the 106
        // answer, as the size check below confirms.
        assertFalse(UserSystemManager.hasUserCenter());
        UserSystemManager.openUserCenter();
        Game.idle();
        assertEquals("dkm", UserSystemManager.getChannelId());
        assertEquals(1, calls.size());
    }

    // callbacks wait while the renderer is paused and arrive when it runs again; gameEnd ends through the engine
    @Test
    public void callbacksWaitForTheRendererAndGameEndFinishes() {
        ActivityController<GYActivity> controller = Game.start();
        calls.clear();
        // While paused, the 106 answer is held back even after idling; after resume it arrives
        // exactly once.
        controller.pause();
        UserSystemManager.extraAPI(106, "");
        Game.idle();
        assertTrue(calls.isEmpty());
        controller.resume();
        Game.idle();
        assertEquals(1, calls.size());

        // gameEnd returns before the activity finishes; finishing shows only after Game.idle()
        // runs the queued work.
        UserSystemManager.gameEnd();
        assertFalse(controller.get().isFinishing());
        Game.idle();
        assertTrue(controller.get().isFinishing());
    }

    /**
     * Starts an activity for result under a request code built from the code, feeds the result
     * back through the Robolectric shadow, and idles so the shell's handling has run before the
     * caller asserts.
     */
    private static void result(Activity activity, int requestCode, int resultCode, Intent data) {
        Intent request = new Intent("request" + requestCode);
        activity.startActivityForResult(request, requestCode);
        shadowOf(activity).receiveResult(request, resultCode, data);
        Game.idle();
    }

    // an album pick is resized for the game after the progress dialog, then the game is told; failed returns show the gy_camera_* toasts
    @Test
    public void photoReturnsReachCameraManager() throws Exception {
        GYActivity activity = Game.start().get();
        Uri uri = Uri.parse("content://media/external/images/media/1");
        // Registers 64 zero bytes as the picked image's content, so the content resolver can open
        // the uri.
        shadowOf(activity.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(new byte[64]));
        // The OK result for 997 starts processing, and the progress dialog is showing right after
        // the idle.
        result(activity, 997, Activity.RESULT_OK, new Intent().setData(uri));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Waits for CAPTURED_FILE in the files dir; the following idle lets the dialog close and
        // the empty "captured:" callback arrive.
        Game.waitFor(() -> new File(activity.getFilesDir(), CameraManager.CAPTURED_FILE).exists());
        Game.idle();
        assertTrue(new File(activity.getFilesDir(), CameraManager.CAPTURED_FILE).exists());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(calls.contains("captured:"));

        result(activity, 997, Activity.RESULT_CANCELED, null);
        // A cancelled return shows a toast whose text ends with the result code, which is 0 for
        // RESULT_CANCELED; 997 gives the picture toast and 998 the photo toast.
        assertEquals("选择图片失败(0)", ShadowToast.getTextOfLatestToast());
        result(activity, 998, Activity.RESULT_CANCELED, null);
        assertEquals("拍照失败(0)", ShadowToast.getTextOfLatestToast());
    }

    // the screen's rotation reaches the game on start and on each turn
    @Test
    public void rotationReachesTheGame() {
        GYActivity activity = Game.start().get();
        assertTrue(calls.contains("rotation:" + Surface.ROTATION_0));
        // The display is turned first because the expected callback carries Surface.ROTATION_90,
        // which is 1, not the 90 degrees passed to the listener.
        shadowOf(activity.getWindowManager().getDefaultDisplay()).setRotation(Surface.ROTATION_90);
        // Calls the private listener directly to simulate the device turning.
        OrientationEventListener listener = ReflectionHelpers.getField(activity, "_orientationListener");
        listener.onOrientationChanged(90);
        Game.idle();
        assertTrue(calls.contains("rotation:" + Surface.ROTATION_90));
    }
}
