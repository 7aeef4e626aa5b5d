/*
 * Checks the game's update path, where UserSystemManager.update takes a download address. The
 * first test serves a generated 20000-byte file from SdkServer. It expects an ACTION_VIEW intent
 * with the package-archive type whose content URI reads back the same bytes. The second test
 * expects one toast for an address that cannot be parsed and another for one that cannot be
 * reached.
 */
package com.flamingo.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.pelvero.GYActivity;
import com.pelvero.Game;
import com.pelvero.usersystem.UserSystemManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import sdkserver.SdkServer;

/** The game's own update: UserSystemManager.update(url) → UpdateManager. */
@RunWith(RobolectricTestRunner.class)
public class UpdateManagerTest {

    @Test
    public void updateDownloadsTheApkAndOpensTheInstaller() throws Exception {
        byte[] apk = new byte[20000];
        // Byte i holds i truncated to a byte, so values cycle through 0..127 and -128..-1. A
        // truncated or reordered download fails the array comparison.
        for (int i = 0; i < apk.length; i++) apk[i] = (byte) i;
        SdkServer server = SdkServer.start();
        try {
            GYActivity activity = Game.start().get();
            UserSystemManager.update(server.serveFile("game.apk", apk));
            Intent[] install = new Intent[1];
            // The one-element array lets the lambda keep the intent it polled for.
            Game.waitFor(() -> (install[0] = shadowOf(activity).getNextStartedActivity()) != null);
            assertEquals(Intent.ACTION_VIEW, install[0].getAction());
            assertEquals("application/vnd.android.package-archive", install[0].getType());
            assertArrayEquals(apk, activity.getContentResolver().openInputStream(install[0].getData()).readAllBytes());
        } finally {
            server.stop();
            // FileProvider keeps the folders it read for the process; the next test has its own
            java.lang.reflect.Field cache = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((java.util.Map<?, ?>) cache.get(null)).clear();
        }
    }

    @Test
    public void badOrUnreachableAddressShowsItsMessage() throws Exception {
        Game.start();
        UserSystemManager.update("no address");
        Game.idle();
        assertEquals("更新地址错误", ShadowToast.getTextOfLatestToast());
        // The loopback address on port 1 accepts no connection. The check waits for a second toast
        // because the failure is reported from another thread.
        UserSystemManager.update("http://127.0.0.1:1/game.apk");
        Game.waitFor(() -> ShadowToast.shownToastCount() == 2);
        assertEquals("连接更新服务器失败，请检查网络", ShadowToast.getTextOfLatestToast());
    }
}
