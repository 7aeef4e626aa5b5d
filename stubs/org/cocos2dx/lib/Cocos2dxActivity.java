// Stand-in for the cocos2d-x engine's Cocos2dxActivity (customised engine, org.cocos2dx.lib):
// no GL and no native game; it creates the engine's view and hands key events to the app delegate.
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;

public class Cocos2dxActivity extends Activity {
    private Cocos2dxGLSurfaceView mGLSurfaceView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Cocos2dxHelper.init(this);
        mGLSurfaceView = new Cocos2dxGLSurfaceView(this);
        setContentView(mGLSurfaceView);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mGLSurfaceView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mGLSurfaceView.onPause();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Cocos2dxBaseAppInterface delegate = Cocos2dxHelper.sAppDelegate;
        return (delegate != null && delegate.onKeyDown(keyCode, event)) || super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        Cocos2dxBaseAppInterface delegate = Cocos2dxHelper.sAppDelegate;
        return (delegate != null && delegate.onKeyUp(keyCode, event)) || super.onKeyUp(keyCode, event);
    }

    public void runOnGLThread(Runnable runnable) {
        mGLSurfaceView.queueEvent(runnable);
    }
}
