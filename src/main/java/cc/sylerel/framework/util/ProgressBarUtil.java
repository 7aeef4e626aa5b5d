package cc.sylerel.framework.util;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * 页面上的加载进度条
 */
public class ProgressBarUtil {
    static final String TAG = "ak_progress_bar";

    /** 移除 activity 上带 TAG 的进度条 */
    public static void hideProgressBar(final Activity activity) {
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                View bar = activity.getWindow().getDecorView().findViewWithTag(TAG);
                if (bar != null && bar.getParent() instanceof ViewGroup) {
                    ((ViewGroup) bar.getParent()).removeView(bar);
                }
            }
        });
    }
}
