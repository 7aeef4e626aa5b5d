// Stand-in for the Getui push SDK (com.igexin.sdk.PushManager): there is no Getui service here, so
// initialisation starts nothing and never answers (no client id); each call is only logged
// (tag "GetuiPushManager").
package com.igexin.sdk;

import android.app.Service;
import android.content.Context;
import android.util.Log;

public class PushManager {
    private static final PushManager sInstance = new PushManager();

    public static PushManager getInstance() {
        return sInstance;
    }

    public <T extends Service> void initialize(Context context, Class<T> userServiceClass) {
        Log.i("GetuiPushManager", "initialize " + userServiceClass.getName());
    }

    public <T extends GTIntentService> void registerPushIntentService(Context context, Class<T> intentServiceClass) {
        Log.i("GetuiPushManager", "registerPushIntentService " + intentServiceClass.getName());
    }
}
