/*
 * Short-toast helper that shows immediately when called on the main thread and otherwise posts to
 * it.
 */
package cc.sylerel.framework.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public class ToastUtil {
    /**
     * 在主线程显示提示
     */
    public static void showToast(final Context context, final String msg) {
        // Checking the looper avoids an extra post when the caller is already on the main thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
