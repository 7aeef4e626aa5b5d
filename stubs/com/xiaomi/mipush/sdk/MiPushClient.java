// Stand-in for the Xiaomi push SDK's client (com.xiaomi.mipush.sdk.MiPushClient): there is no Mi push
// service here, so registration reaches nothing and never answers (no register result, no regId);
// each call is only logged (tag "MiPushClient").
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.util.Log;

public class MiPushClient {
    public static void registerPush(Context context, String appId, String appKey) {
        Log.i("MiPushClient", "registerPush " + appId + " " + appKey);
    }

    public static void setAlias(Context context, String alias, String category) {
        Log.i("MiPushClient", "setAlias " + alias + " " + category);
    }
}
