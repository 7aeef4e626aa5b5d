/*
 * Checks the path from the game's calls on PushNotificationCenter to AlarmManager alarms, to
 * posted notifications and to their removal. Each test begins with Game.start, which clears the
 * static notification state. It then adds notifications and calls active(). The AlarmService start
 * that this asks for is only queued, so runAlarmService runs it as the system would and returns
 * the alarms it left behind. A fired alarm is replayed by running NotificationService with the
 * alarm's saved intent.
 */
package com.pelvero.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.pelvero.GYActivity;
import com.pelvero.Game;

import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.util.ReflectionHelpers;

/** Local notifications the game schedules through PushNotificationCenter. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LocalNotificationTest.ShadowPushNotificationCenter.class)
public class LocalNotificationTest {

    /** The game's side of PushNotificationCenter: counts the native "went to the background" calls. */
    @Implements(PushNotificationCenter.class)
    public static class ShadowPushNotificationCenter {
        /**
         * Static, so the test that reads it sets it to 0 first; it is a count of background calls,
         * not a flag.
         */
        static int backstage;

        /**
         * Replaces the native method, so no native library has to load, and each call just
         * increments the counter.
         */
        @Implementation
        protected static void nativePushNotification() {
            backstage++;
        }
    }

    private final Context app = RuntimeEnvironment.getApplication();

    /** Runs the AlarmService start that PushNotificationCenter asked for, as the system would. */
    private List<ScheduledAlarm> runAlarmService() {
        // getNextStartedService pops the oldest queued start. If nothing was started, intent is
        // null and the test fails on this line.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(AlarmService.class.getName(), intent.getComponent().getClassName());
        // Robolectric queues started services but never runs them: this runs onStartCommand with
        // flags 0 and startId 1.
        Robolectric.buildService(AlarmService.class, intent).create().startCommand(0, 1);
        // The alarms are read after the service has run, so they show what it scheduled or
        // cancelled.
        return alarms();
    }

    private List<ScheduledAlarm> alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
    }

    private ActivityController<GYActivity> startWithTwoNotifications() {
        // Instrumented app code reads the looper clock as System time, so it is set to the real
        // time before the notification times are computed.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        ActivityController<GYActivity> controller = Game.start();
        PushNotificationCenter.addLocalNotificationSinceTime(60, "体力已满");
        PushNotificationCenter.addLocalNotificationAtNextTime("20:00:00", "活动开始", "");
        PushNotificationCenter.active();
        Game.idle();
        // One alarm for each added notification: the relative one and the one at the next
        // 20:00:00.
        assertEquals(2, runAlarmService().size());
        return controller;
    }

    @Test
    public void alarmShowsNotificationThatOpensTheGameAndTheGameRemovesThem() {
        startWithTwoNotifications();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Alarm order is not fixed, so the test takes the first alarm and later picks the expected
        // text by the id that alarm carries.
        Intent fired = shadowOf(alarms().get(0).operation).getSavedIntent();
        Robolectric.buildService(NotificationService.class, fired).create().startCommand(0, 1);
        int id = fired.getIntExtra(NotificationConfig.NOTIFICATION_ID, -1);
        Notification n = shadowOf(nm).getNotification(NotificationConfig.NOTIFICATION_TAG, id);
        // Game.reset sets notificationId to -1, so id 0 is expected for the first notification
        // added and any other id for the second.
        assertEquals(id == 0 ? "体力已满" : "活动开始", n.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(GYActivity.class.getName(),
                shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());

        PushNotificationCenter.removeAllNotificationForLua();
        Game.idle();
        // After removal, the service run schedules no alarms and the posted notification is gone.
        assertTrue(runAlarmService().isEmpty());
        assertNull(shadowOf(nm).getNotification(NotificationConfig.NOTIFICATION_TAG, id));
    }

    @Test
    public void backgroundTellsTheGameAndForegroundCancels() {
        ShadowPushNotificationCenter.backstage = 0;
        ActivityController<GYActivity> controller = startWithTwoNotifications();
        // This is the only activity, so stopping it leaves no activity in the foreground; exactly
        // one native background call is expected.
        controller.pause().stop();
        Game.idle();
        assertEquals(1, ShadowPushNotificationCenter.backstage);

        // Coming back to the foreground must leave the AlarmService run with no alarms.
        controller.restart().start().resume();
        Game.idle();
        assertTrue(runAlarmService().isEmpty());
    }

    // the quiet hours 22:00 + 10 h cross midnight: a reminder due at 00:31 waits for their end at 08:00
    @Test
    public void reminderAfterMidnightWaitsForTheQuietHoursToEnd() {
        // The clock is set to 00:30:00.000 local time, so the 60-second reminder falls due at
        // 00:31, inside 22:00 plus 10 hours.
        Calendar day = Calendar.getInstance();
        day.set(2030, Calendar.JANUARY, 7, 0, 30, 0);
        day.set(Calendar.MILLISECOND, 0);
        SystemClock.setCurrentTimeMillis(day.getTimeInMillis());
        Game.start();
        PushNotificationCenter.setInvalidNotificationTimeInterval("22:00:00", 10);
        PushNotificationCenter.addLocalNotificationSinceTime(60, "体力已满");
        PushNotificationCenter.active();
        Game.idle();
        // Game.reset does not clear this static, so it is zeroed here to keep the quiet hours out
        // of later tests.
        ReflectionHelpers.setStaticField(PushNotificationCenter.class, "invalidLength", 0);
        // The same day at 08:00:00.000, because seconds and milliseconds are already 0.
        day.set(Calendar.HOUR_OF_DAY, 8);
        day.set(Calendar.MINUTE, 0);
        assertEquals(day.getTimeInMillis(), runAlarmService().get(0).triggerAtTime);
    }
}
