/*
 * Tracks the app's activities through Application lifecycle callbacks so the game can react to
 * foreground changes and shut down cleanly. A counter of visible activities drives
 * push-notification switching, while a list of created activities lets finishAllActivities end
 * every activity. finishAllActivities sets an exit flag, and when the last tracked activity is
 * destroyed a delayed message on the handler ends the process. init must run once, before the
 * callbacks are needed, and before finishAllActivities is used.
 */
package com.pelvero.extensions;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.pelvero.LogUtil;
import com.pelvero.notification.PushNotificationCenter;

import java.util.LinkedList;

import org.cocos2dx.lib.Cocos2dxHelper;

public class ActivityLifecycleManager {

    private static ActivityLifecycleManager s_instance = null;
    private static final int CLOSE_GAME = 888;

    /**
     * Creates the single instance on the first call; every later call returns that same object.
     */
    public static ActivityLifecycleManager getInstance() {

        if (s_instance == null) {
            s_instance = new ActivityLifecycleManager();
        }
        return s_instance;
    }

    /**
     * Raised on both start and resume and lowered on both pause and stop, so one fully visible
     * activity counts as 2 and a started but paused one as 1.
     */
    private int _numForegroundActivities = 0;
    private LinkedList<Activity> _activitiesList = null;
    private boolean _isExit = false;
    private Handler _handler = null;

    private ActivityLifecycleManager() {
        _activitiesList = new LinkedList<Activity>();
    }

    public void init(Application application) {

        // The no-argument Handler binds to the calling thread's Looper, so init must be called on
        // a thread that has one, such as the main thread.
        _handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {

                if (msg.what == CLOSE_GAME) {
                    System.exit(0);
                }
            }
        };

        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {

            @Override
            public void onActivityStopped(Activity activity) {

                _numForegroundActivities--;
                LogUtil.LOGE("onActivityStopped:%s _numForegroundActivities:%d", activity.toString(), _numForegroundActivities);
                onNumActivitiesDecrease();
            }

            @Override
            public void onActivityStarted(Activity activity) {

                _numForegroundActivities++;
                LogUtil.LOGE("onActivityStarted:%s _numForegroundActivities:%d", activity.toString(), _numForegroundActivities);
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle savedInstanceState) {}

            @Override
            public void onActivityResumed(Activity activity) {
                _numForegroundActivities++;
                LogUtil.LOGE("onActivityResumed:%s _numForegroundActivities:%d", activity.toString(), _numForegroundActivities);
                onNumActivitiesIncrease(activity == Cocos2dxHelper.getActivity());
            }

            @Override
            public void onActivityPaused(Activity activity) {

                _numForegroundActivities--;
                LogUtil.LOGE("onActivityPaused:%s _numForegroundActivities:%d", activity.toString(), _numForegroundActivities);
            }

            @Override
            public void onActivityDestroyed(Activity activity) {

                // Only activities recorded in onActivityCreated are removed here; activities
                // created before registration are ignored.
                if (_activitiesList.remove(activity)) {
                    LogUtil.LOGE("onActivityDestroyed:%s _activitiesListSize:%d", activity.toString(), _activitiesList.size());
                    if (_isExit && _activitiesList.isEmpty()) {
                        LogUtil.LOGE("Game closed!!!");
                        // Cleared so the close message is posted only once per exit request.
                        _isExit = false;
                        // System.exit(0) runs 500 ms after the last tracked activity is destroyed.
                        _handler.sendEmptyMessageDelayed(CLOSE_GAME, 500);
                    }
                }
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                _activitiesList.add(activity);
                LogUtil.LOGE("onActivityCreated:%s _activitiesListSize:%d", activity.toString(), _activitiesList.size());
            }
        });
    }

    public void finishAllActivities() {

        PushNotificationCenter.getInstance().switchToBackstage();

        _isExit = true;

        for (Activity act : _activitiesList) {
            // Skips activities already finishing, so finish is not requested twice.
            if (!act.isFinishing()) {
                act.finish();
            }
        }
    }

    private void onNumActivitiesIncrease(boolean isCocosActivity) {
        
        // With the Cocos activity alone, start then resume makes the count 2, so this branch runs
        // on its normal resume.
        if (isCocosActivity && _numForegroundActivities > 1) {
            LogUtil.LOGE("有activity进入前台了");
            PushNotificationCenter.toStopNotification(Cocos2dxHelper.getActivity());
        }
    }

    private void onNumActivitiesDecrease() {
        // A single activity reaches 0 only after both pause (2 to 1) and stop (1 to 0).
        if (_numForegroundActivities == 0) {
            LogUtil.LOGE("所有activity都进入后台了");
            PushNotificationCenter.getInstance().switchToBackstage();
        }
    }
}
