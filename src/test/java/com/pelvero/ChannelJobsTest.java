/*
 * Runs GYActivity under Robolectric with AkSDK shadowed and checks two channel jobs. First, each
 * activity lifecycle step and an activity result are forwarded to AkSDK in order. Second, a
 * purchase answer reaches the game's recorded callbacks only after a delay. ShadowAkSDK appends to
 * a static list that lifecycleReachesAkSDK clears before use. The purchase test starts SdkServer
 * before the game and stops it in finally, so a failing assertion still stops it.
 */
package com.pelvero;

import static com.pelvero.usersystem.ShadowUserSystemCallback.calls;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import cc.sylerel.openapi.AkSDK;
import cc.sylerel.openapi.SdkKit;

import com.pelvero.usersystem.UserSystemManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import sdkserver.SdkServer;

/** The shell's jobs that go through the channel: DkmChannelAPI → AkSDK. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ChannelJobsTest.ShadowAkSDK.class)
public class ChannelJobsTest {

    /** Records the activity lifecycle calls that reach AkSDK. */
    @Implements(AkSDK.class)
    public static class ShadowAkSDK {
        /**
         * Static, so every shadow instance appends to the same list; nothing here clears it except
         * the test that reads it.
         */
        static final List<String> lifecycle = new ArrayList<>();

        @Implementation protected void onStart() { lifecycle.add("start"); }

        @Implementation protected void onRestart() { lifecycle.add("restart"); }

        @Implementation protected void onResume() { lifecycle.add("resume"); }

        @Implementation protected void onPause() { lifecycle.add("pause"); }

        @Implementation protected void onStop() { lifecycle.add("stop"); }

        @Implementation protected void onDestroy() { lifecycle.add("destroy"); }

        @Implementation protected void onNewIntent(Intent intent) { lifecycle.add("newIntent"); }

        /**
         * Only the request code is recorded, so the test can tell which result was forwarded;
         * resultCode and data are not checked.
         */
        @Implementation protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            lifecycle.add("result " + requestCode);
        }
    }

    // GYActivity's lifecycle reaches the channel and AkSDK
    @After
    public void tearDown() {
        // Runs after each test in this class, whether it passed or failed.
        SdkKit.restartProcess();
    }

    @Test
    public void lifecycleReachesAkSDK() {
        ShadowAkSDK.lifecycle.clear();
        ActivityController<GYActivity> controller = Game.start();
        // Controller.start() already produced start and resume, so this walk adds pause, stop,
        // restart, start, resume and newIntent, because a restart passes through start and resume
        // again.
        controller.pause().stop().restart().resume().newIntent(new Intent());
        Intent request = new Intent("pick");
        controller.get().startActivityForResult(request, 7);
        // The result is delivered through the Robolectric shadow with request code 7, which
        // ShadowAkSDK records as "result 7".
        shadowOf(controller.get()).receiveResult(request, Activity.RESULT_OK, null);
        controller.pause().stop().destroy();
        assertEquals(Arrays.asList("start", "resume", "pause", "stop", "restart", "start", "resume", "newIntent",
                "result 7", "pause", "stop", "destroy"), ShadowAkSDK.lifecycle);
    }

    // the channel's purchase answer reaches the game only after a delay
    @Test
    public void purchaseCallbackIsDelayed() {
        // The purchase path needs a running SdkServer, so it is started before the game.
        SdkServer server = SdkServer.start();
        try {
            Game.start();
            // Drops callbacks recorded during start, so only the purchase answer is counted.
            calls.clear();
            UserSystemManager.purchase("{\"roleId\":\"r1\",\"roleName\":\"n\",\"uServerId\":\"1\",\"orderId\":\"o1\","
                    + "\"productId\":\"p1\",\"productName\":\"60元宝\",\"productDesc\":\"d\",\"payMoney\":6,"
                    + "\"productCount\":1,\"notifyURL\":\"\"}");
            Game.idle();
            // The answer must still be missing after one idle pass; this shows it is delayed, not
            // delivered at once.
            assertTrue(calls.isEmpty());
            // Polls until the answer arrives, then requires exactly one callback prefixed
            // "purchase:" whose JSON begins with a code field.
            Game.waitFor(() -> !calls.isEmpty());
            assertEquals(1, calls.size());
            assertTrue(calls.get(0).startsWith("purchase:{\"code\":"));
        } finally {
            server.stop();
        }
    }
}
