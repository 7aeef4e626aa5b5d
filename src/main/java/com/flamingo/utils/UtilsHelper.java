/*
 * Keeps one Activity-bound instance and a main-thread handler that passes rotation messages to
 * native code, plus a helper that shows toasts on the UI thread. initNative must run first; before
 * that, sendHandlerEvent drops events silently.
 */
package com.flamingo.utils;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

//通用工具: 主线程消息(屏幕朝向)与Toast
public class UtilsHelper {
    public static final int MSG_ROTATION = 4;

    private static UtilsHelper sInstance = null;
    private static Handler sHandler = null;

    private final Activity mActivity;

    public UtilsHelper(Activity activity) {
        mActivity = activity;
    }

    public void initNative() {
        sInstance = this;
        sHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == MSG_ROTATION) {
                    // obj must be an Integer for MSG_ROTATION; other what values are ignored.
                    nativeRotation((Integer) msg.obj);
                }
            }
        };
    }

    public static void sendHandlerEvent(int what, Object obj) {
        if (sHandler != null) {
            sHandler.obtainMessage(what, obj).sendToTarget();
        }
    }

    //屏幕朝向(Surface.ROTATION_*)交给游戏
    static native void nativeRotation(int rotation);

    public static void makeToast(final String text, final int duration) {
        final Activity activity = sInstance.mActivity;
        // runOnUiThread lets callers on any thread, such as the image code, show a toast.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, text, duration).show();
            }
        });
    }
}
