package com.pelvero;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: mvn -B -q test -Dtest=StartGame
 * GYApplication and GYActivity from the manifest; this class plays only the C++ game's part
 * (UserSystemManager's entry points; the native callbacks are printed as "game <- ...") and prints the screen.
 */
@RunWith(RobolectricTestRunner.class)
public class StartGame {
    @Test
    public void start() {
        GYActivity activity = Game.start().get();
        Game.print("start", activity);
        // 渠道初始化失败: 游戏收不到init回调, 屏幕上是"初始化失败"对话框
        assertTrue(Game.screen(activity).contains("初始化失败"));
    }
}
