/*
 * Delivers SDK results to the native game layer through five native callbacks, each run on the GL
 * render thread. nativeCallback may first wait 500 ms. queueEvent then either posts the call to
 * the GL thread or, while the renderer is not running, stores the action ordinal and message in a
 * Bundle list. A later run() flushes that list once the renderer runs. runCallback turns the
 * ordinal back into a USAction to pick the native method. One lazily created instance is shared by
 * all callers.
 */
package com.pelvero.usersystem;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxRenderer;

/**
 * 在渲染线程上执行对c++层的回调；
 * 渲染线程未运行时先缓存回调，由run()在渲染线程运行后再派发。
 */

public class UserSystemCallback implements Runnable, UserSystemConfig {
    /**
     * Pending callbacks, created on first need. Each Bundle holds "action" (a USAction ordinal)
     * and "msg".
     */
    private List<Bundle> _callbackList = null;

    private static UserSystemCallback sInstance = null;

    public static UserSystemCallback getInstance() {
        if (sInstance == null) {
            sInstance = new UserSystemCallback();
        }
        return sInstance;
    }

    public void nativeCallback(final USAction action, final String msg) {
        if (checkNeedDelayCall(action)) {
            // Delayed calls use a one-shot Timer. The task queues the event on the timer's own
            // thread and then cancels the timer so that thread can end.
            final Timer timer = new Timer();
            TimerTask timerTask = new TimerTask() {
                @Override
                public void run() {
                    queueEvent(action.ordinal(), msg);
                    timer.cancel();
                }
            };
            timer.schedule(timerTask, 500);
        } else {
            queueEvent(action.ordinal(), msg);
        }
    }

    @Override
    public synchronized void run() {
        // Returns without clearing while the renderer is stopped, so buffered callbacks wait for a
        // later run().
        if (!Cocos2dxGLSurfaceView.getInstance().isRendererRunning() || _callbackList == null || _callbackList.isEmpty()) {
            return;
        }

        for(Bundle data :_callbackList) {
            // With the renderer now running, queueEvent posts each entry to the GL thread instead
            // of adding it back to the list being iterated.
            queueEvent(data.getInt("action"), data.getString("msg"));
        }
        _callbackList.clear();
    }

    private boolean checkNeedDelayCall(USAction callAction) {
        boolean delay = false;
        // Purchase results are always delayed. Init results are delayed only when a renderer
        // exists but the native layer is not yet initialised. Every other action goes out at once.
        if ( callAction.equals(USAction.kActionPurchase) ) {
            //支付回调延迟执行
            delay = true;
        } else if ( callAction.equals(USAction.kActionInit) ){
            if (Cocos2dxGLSurfaceView.getInstance() != null) {
                Cocos2dxRenderer renderer = Cocos2dxGLSurfaceView.getInstance().getRendener();
                //游戏native层尚未初始化
                if (renderer != null && !renderer.isNativeInited()) {
                    delay = true;
                }
            }
        }
        return delay;
    }

    //渲染线程运行时投递到渲染线程执行，否则先缓存
    private synchronized void queueEvent(final int action, final String msg) {
        if (Cocos2dxGLSurfaceView.getInstance().isRendererRunning()) {
            Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
                @Override
                public void run() {
                    runCallback(action, msg);
                }
            });
        } else {
            if (_callbackList == null) {
                _callbackList = new ArrayList<Bundle>();
            }
            Bundle data = new Bundle();
            data.putInt("action", action);
            data.putString("msg", msg);
            _callbackList.add(data);
        }
    }

    private void runCallback(int action, String msg) {
        // The ordinal stored by queueEvent is mapped back to the enum here. An action with no case
        // below is dropped without any native call.
        USAction usAction = USAction.values()[action];
        switch (usAction) {
            case kActionLogin:
                nativeLoginCallback(msg);
                break;
            case kActionLogout:
                nativeLogoutCallback(msg);
                break;
            case kActionPurchase:
                nativePurchaseCallback(msg);
                break;
            case kActionExtraApi:
                nativeExtraCallback(msg);
                break;
            case kActionInit:
                nativeInitCallback(msg);
                break;
        }
    }

    native void nativeInitCallback(String msg);

    native void nativeLoginCallback(String msg);

    native void nativeLogoutCallback(String msg);

    native void nativePurchaseCallback(String msg);

    native void nativeExtraCallback(String msg);

}
