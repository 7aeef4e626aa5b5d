/*
 * Service whose onBind returns null, so clients cannot bind to it.
 */
package com.sylerel.getui.push;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * 个推的用户推送服务（交给个推 PushManager.initialize）
 */
public class DkmGetuiPushService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
