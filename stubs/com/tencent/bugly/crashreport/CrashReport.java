// Stand-in for Tencent Bugly's crash reporting (com.tencent.bugly.crashreport.CrashReport): no
// reporting service here; it only logs that the game set it up.
package com.tencent.bugly.crashreport;

import android.content.Context;
import android.util.Log;

public class CrashReport {
    public static void initCrashReport(Context context, String appId, boolean isDebug) {
        Log.i("CrashReport", "initCrashReport " + appId);
    }
}
