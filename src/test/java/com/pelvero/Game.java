package com.pelvero;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.util.List;
import java.util.function.BooleanSupplier;

import com.pelvero.extensions.ActivityLifecycleManager;
import com.pelvero.notification.FRNotification;
import com.pelvero.notification.NotificationInfoUtil;
import com.pelvero.notification.PushNotificationCenter;
import com.pelvero.usersystem.ShadowUserSystemCallback;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Test side of the start: launches GYActivity as the host does, idles the main looper, tells what the screen shows. */
public class Game {
    /**
     * Static singletons of the app outlive a test's Application (Robolectric resets only its own shadows).
     * Each test's GYApplication.onCreate has already registered ActivityLifecycleManager: its state is cleared.
     */
    public static void reset() {
        // Resets the recorded callback calls, along with the singletons below.
        ShadowUserSystemCallback.reset();
        ActivityLifecycleManager lifecycle = ActivityLifecycleManager.getInstance();
        // The instance survives between tests, so its counters and list return to a fresh start.
        ReflectionHelpers.setField(lifecycle, "_numForegroundActivities", 0);
        ReflectionHelpers.setField(lifecycle, "_isExit", false);
        ((List<?>) ReflectionHelpers.getField(lifecycle, "_activitiesList")).clear();
        // Cleared so that each start sets up the channel again.
        ReflectionHelpers.setStaticField(prj.chameleon.channelapi.ChannelInterface.class, "sSdk", null);
        ReflectionHelpers.setStaticField(NotificationInfoUtil.class, "sInstance", null);
        ReflectionHelpers.setStaticField(FRNotification.class, "sInstance", null);
        // Restored to -1 so each test begins from the same id.
        ReflectionHelpers.setStaticField(PushNotificationCenter.class, "notificationId", -1);
    }

    /**
     * GYApplication is created from the manifest by Robolectric; this creates, starts and resumes GYActivity
     * and waits for the channel's init answer: the game's init callback or the "初始化失败" dialog.
     */
    public static ActivityController<GYActivity> start() {
        reset();
        // setup() drives create, start, resume and visible in one call.
        ActivityController<GYActivity> controller = Robolectric.buildActivity(GYActivity.class).setup();
        GYActivity activity = controller.get();
        // Either answer ends the wait. If neither comes, waitFor fails after 60 s.
        waitFor(() -> ShadowUserSystemCallback.calls.contains("init:") || screen(activity).contains("初始化失败"));
        return controller;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** For work on other threads (HTTP): idles the main looper until done holds; fails after 60 s. */
    public static void waitFor(BooleanSupplier done) {
        // 6000 rounds × 10 ms sleep = 60 s of wall time at most.
        for (int i = 0; i < 6000; i++) { // com.pelvero is instrumented: System time here is the looper's clock
            idle();
            if (done.getAsBoolean()) return;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // Turns an interrupt into a test failure instead of going on with a partial wait.
                throw new AssertionError(e);
            }
        }
        fail("timed out");
    }

    /** Texts on screen: the activity's views, each showing dialog (buttons in [ ]), the latest toast. */
    public static String screen(Activity activity) {
        StringBuilder sb = new StringBuilder();
        texts(activity.getWindow().getDecorView(), sb);
        // getShownDialogs keeps dismissed dialogs too, so only those still showing are listed.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                sb.append("\n  dialog:");
                texts(dialog.getWindow().getDecorView(), sb);
            }
        }
        if (ShadowToast.getTextOfLatestToast() != null) {
            sb.append("\n  toast: ").append(ShadowToast.getTextOfLatestToast());
        }
        return sb.toString();
    }

    public static void print(String step, Activity activity) {
        System.out.println("screen after " + step + ":" + screen(activity));
    }

    private static void texts(View view, StringBuilder sb) {
        // A hidden view's whole subtree is left out.
        if (view.getVisibility() != View.VISIBLE) return;
        // Empty texts are skipped. A Button is also a TextView and is marked with [ ] below.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            CharSequence text = ((TextView) view).getText();
            sb.append(view instanceof Button ? " [" + text + "]" : " " + text);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), sb);
            }
        }
    }
}
