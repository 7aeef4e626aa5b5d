/*
 * Lazily created singleton that keeps the activity passed to initFromJava; until that call the
 * stored activity is null.
 */
package com.pelvero.voice;

import android.app.Activity;

//语音聊天的JNI封装: 保存Activity供c++层调用
public class JoyAudioLibJNIWrapper {
    private static JoyAudioLibJNIWrapper sInstance = null;
    private Activity mActivity = null;

    public static JoyAudioLibJNIWrapper getInstance() {
        if (sInstance == null) {
            sInstance = new JoyAudioLibJNIWrapper();
        }
        return sInstance;
    }

    public void initFromJava(Activity activity) {
        mActivity = activity;
    }
}
