// Stand-in for iFlytek's speech SDK entry (com.iflytek.cloud.SpeechUtility): no speech service here;
// it only logs that the game set it up.
package com.iflytek.cloud;

import android.content.Context;
import android.util.Log;

public class SpeechUtility {
    public static SpeechUtility createUtility(Context context, String params) {
        Log.i("SpeechUtility", "createUtility " + params);
        return new SpeechUtility();
    }
}
