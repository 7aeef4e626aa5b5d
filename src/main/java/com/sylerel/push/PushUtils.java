/*
 * Schedules the periodic polling job through JobScheduler and passes tracking events on to
 * DkmCommonModel unchanged.
 */
package com.sylerel.push;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;

import com.obbenex.sdk.model.DkmCommonModel;

import java.util.Map;

public class PushUtils {
    /**
     * A fixed job id means each startPush replaces the previously scheduled polling job rather
     * than adding a second one.
     */
    private static final int PUSH_JOB_ID = 1000;

    /** 按间隔定时启动轮询任务（JobPushService.onStartJob） */
    public static void startPush(Context context, long periodTime) {
        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // setPeriodic takes milliseconds, and the system may run the job later than the requested
        // interval.
        scheduler.schedule(new JobInfo.Builder(PUSH_JOB_ID, new ComponentName(context, JobPushService.class))
                .setPeriodic(periodTime).build());
        // The flag is set only after scheduling returns, so it is true once a job has been
        // requested.
        JobPushService.hasSetPushInterval = true;
    }

    public static void trackEvent(String eventName, Map<String, Object> eventValues) {
        DkmCommonModel.trackEvent(eventName, eventValues);
    }

    public static void trackEventForParam(String eventName, String extName, String extParamStr) {
        DkmCommonModel.trackEventForParam(eventName, extName, extParamStr);
    }
}
