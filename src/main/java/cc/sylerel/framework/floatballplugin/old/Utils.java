/*
 * Pixel helpers. dpToPx multiplies by the display density, so 24dp at density 2.0 gives 48px.
 * getStatusBarHeight returns 0 when the system "status_bar_height" dimen cannot be found.
 */
package cc.sylerel.framework.floatballplugin.old;

import android.content.Context;

public class Utils {

    public static float dpToPx(Context context, float dp) {
        return dp * context.getResources().getDisplayMetrics().density;
    }

    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }
}
