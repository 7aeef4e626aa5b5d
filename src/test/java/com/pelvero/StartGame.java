package com.pelvero;

import static com.pelvero.usersystem.ShadowUserSystemCallback.calls;
import static org.junit.Assert.assertTrue;

import cc.sylerel.openapi.SdkKit;

import com.pelvero.usersystem.UserSystemManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import sdkserver.SdkServer;

/**
 * The start: mvn -B -q test -Dtest=StartGame
 * GYApplication and GYActivity from the manifest, the SDK's stand-in server on 127.0.0.1; this class plays only
 * the C++ game's part (UserSystemManager's entry points; the native callbacks print as "game <- ...") and prints
 * the screen after each step.
 */
@RunWith(RobolectricTestRunner.class)
public class StartGame {
    @Test
    public void start() throws Exception {
        SdkServer server = SdkServer.start();
        try {
            GYActivity activity = Game.start().get();
            // Waits for the failure dialog as well as the init callback, so a failed channel init
            // ends the wait at once and the assertion below reports it.
            Game.waitFor(() -> calls.contains("init:") || Game.screen(activity).contains("初始化失败"));
            Game.print("start", activity);
            // 渠道初始化失败时屏幕上是"初始化失败"对话框; 成功后游戏收到init回调, 再调用UserSystemManager.login()
            assertTrue(calls.contains("init:"));
            UserSystemManager.login();
            Game.idle();
            Game.print("login", activity);
            // 没有保存的账号: 登录方式选择框
            assertTrue(Game.screen(activity).contains("账号登录"));
        } finally {
            // In finally, so a failed assertion still stops the server and restarts the SDK
            // process before the next test runs.
            server.stop();
            SdkKit.restartProcess();
        }
    }
}
