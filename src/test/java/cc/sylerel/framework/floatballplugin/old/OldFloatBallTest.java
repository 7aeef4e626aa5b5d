/*
 * Drives the old float ball through FloatBallManager's static calls inside a Robolectric activity.
 * It registers two entries, shows the ball, taps it with a down/up pair and finds the popup strip
 * among the views the shadow window manager holds. Clicking one entry must reach only that entry's
 * listener, and idling the main looper afterwards must detach the strip.
 */
package cc.sylerel.framework.floatballplugin.old;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** The old icon-strip float ball (nothing in the tree starts it). */
@RunWith(RobolectricTestRunner.class)
public class OldFloatBallTest {

    @After
    public void tearDown() {
        // FloatBallManager is used only through static calls, so without this the ball from one
        // test would still be current in the next.
        FloatBallManager.removeFloatBall();
    }

    // 旧悬浮球：显示球，点球弹出图标条，点某一项调用它的监听；3 秒后图标条自动收起
    @Test
    public void ballOpensItsStripAndAnItemCallsItsListener() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // One 4x4 bitmap serves as every icon of both entries; the test never looks at pixels.
        Bitmap icon = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        final List<String> clicked = new ArrayList<>();
        FloatBallManager.InitFloatBall(activity,
                new FloatBallEntity(icon, icon, icon, "礼包", v -> clicked.add("礼包")),
                new FloatBallEntity(icon, icon, icon, "邮件", v -> clicked.add("邮件")));
        FloatBall ball = FloatBallManager.getCurrentFloatBall();
        ball.show();
        View main = ball.getMainFloatBall();
        assertEquals(View.VISIBLE, main.getVisibility());

        long now = SystemClock.uptimeMillis();
        // Down and up share the same time and point (x 5, y 200), so the ball gets a tap rather
        // than a drag; the assertion below expects the left-side popup for this point.
        main.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 200, 0));
        main.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, 200, 0));
        // The strip is added as a window of its own, so it is found among the window manager's
        // views; the last one added is taken.
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(activity.getWindowManager())).getViews();
        ViewGroup strip = (ViewGroup) windows.get(windows.size() - 1);
        assertTrue(strip instanceof FloatBallPopupViewLeft);
        // Three children for two entries: the mail entry, given second, sits at index 2.
        assertEquals(3, strip.getChildCount());
        ViewGroup mail = (ViewGroup) strip.getChildAt(2);
        // Within an entry, child 1 is the label.
        assertEquals("邮件", ((TextView) mail.getChildAt(1)).getText().toString());
        mail.performClick();
        assertEquals("[邮件]", clicked.toString());

        // Advancing the main looper's clock by 3 seconds runs the delayed collapse, after which
        // the strip must no longer be attached.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertFalse(strip.isAttachedToWindow());
    }
}
