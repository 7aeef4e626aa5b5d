/*
 * Started by the PendingIntent of an alarm set in AlarmService. It reads the text, id and activity
 * path from the intent extras and hands them to FRNotification to post. A missing id extra is
 * passed on as -1.
 */
package com.pelvero.notification;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class NotificationService extends Service implements NotificationConfig {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null)
        {
            String contentString = intent.getStringExtra(NotificationConfig.NOTIFICATION_CONTENT);
            int notification_id = intent.getIntExtra(NotificationConfig.NOTIFICATION_ID, -1);
            String mainActivityPath = intent.getStringExtra(NotificationConfig.MAIN_ACTIVITY_PATH);
            FRNotification.getInstance(this).showNotification(mainActivityPath, contentString, notification_id);
        }
        return super.onStartCommand(intent, flags, startId);
    }

}
