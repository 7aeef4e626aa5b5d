/*
 * Logs under one fixed tag: showLog writes the text as-is at error level, while LOGE and LOGD pass
 * it through String.format first.
 */
package com.pelvero;

import android.util.Log;

public class LogUtil {
    private static final String TAG = "cocos2d-x-java-pelvero";
    
    public static void showLog(String msg) {
        Log.e(TAG, msg);
    }
    
    public static void LOGE(String format, Object ... args)
    {
        Log.e(TAG, String.format(format, args));
    }

    public static void LOGD(String format, Object ... args)
    {
        Log.d(TAG, String.format(format, args));
    }
}
