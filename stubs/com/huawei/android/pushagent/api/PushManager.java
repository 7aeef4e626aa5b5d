// Stand-in for the Huawei push agent (com.huawei.android.pushagent.api.PushManager): there is no Huawei
// push service here, so the token request reaches nothing and never answers (no onToken); it is only
// logged (tag "HuaweiPushManager").
package com.huawei.android.pushagent.api;

import android.content.Context;
import android.util.Log;

public class PushManager {
    public static void requestToken(Context context) {
        Log.i("HuaweiPushManager", "requestToken " + context);
    }
}
