// Stand-in for the cocos2d-x engine's GL view (org.cocos2dx.lib.Cocos2dxGLSurfaceView): there is no GL
// thread here, so queued events run on the main looper; the renderer counts as running while resumed.
package org.cocos2dx.lib;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

/**
 * A plain View here, where the engine's class is a GLSurfaceView with its own render thread.
 */
public class Cocos2dxGLSurfaceView extends View {
    private static Cocos2dxGLSurfaceView sInstance;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Cocos2dxRenderer mRenderer = new Cocos2dxRenderer();
    private volatile boolean mRunning = false;
    private Runnable mRunningRunnable;

    public Cocos2dxGLSurfaceView(Context context) {
        super(context);
        sInstance = this;
    }

    public static Cocos2dxGLSurfaceView getInstance() {
        return sInstance;
    }

    public void setRunningRunnable(Runnable runnable) {
        mRunningRunnable = runnable;
    }

    public boolean isRendererRunning() {
        return mRunning;
    }

    public Cocos2dxRenderer getRendener() {
        return mRenderer;
    }

    public void queueEvent(Runnable runnable) {
        mHandler.post(runnable);
    }

    public void onResume() {
        mRunning = true;
        if (mRunningRunnable != null) {
            mRunningRunnable.run();
        }
    }

    public void onPause() {
        mRunning = false;
    }
}
