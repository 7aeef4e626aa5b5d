/*
 * Thin wrapper over android.util.Log. The one-argument forms use the fixed tag "AKSDK", and
 * String.valueOf turns a null message into the text "null" so the logging call always receives a
 * string.
 */
package cc.sylerel.framework.util;

import android.util.Log;

/**
 * SDK 日志
 */
public class AKLogUtil {
    private static final String TAG = "AKSDK";

    public static void d(String msg) { d(TAG, msg); }
    public static void d(String tag, String msg) { Log.d(tag, String.valueOf(msg)); }
    public static void e(String msg) { e(TAG, msg); }
    public static void e(String tag, String msg) { Log.e(tag, String.valueOf(msg)); }
    public static void i(String msg) { i(TAG, msg); }
    public static void i(String tag, String msg) { Log.i(tag, String.valueOf(msg)); }
}
