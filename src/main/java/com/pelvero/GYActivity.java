/*
 * Entry activity that layers a channel SDK onto the engine activity: after the base setup, it
 * registers the application as the engine's app delegate, starts the channel interface and loads
 * the user system. Each later lifecycle callback, plus new intents, activity results and focus
 * changes, first runs the superclass version and then forwards the same arguments to
 * ChannelInterface, so the channel sees every event after the engine and base class have handled
 * it.
 */
package com.pelvero;

import android.content.Intent;
import android.os.Bundle;

import com.pelvero.usersystem.UserSystemManager;

import org.cocos2dx.lib.Cocos2dxHelper;

import prj.chameleon.channelapi.ChannelInterface;

public class GYActivity extends GYBaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must stay first, because the base class builds its helpers, handler and crop dialog here
        // before the channel and user system are started.
        super.onCreate(savedInstanceState);

        Cocos2dxHelper.setAppDelegate(GYApplication.getInstance());

        ChannelInterface.onCreate(this);


        UserSystemManager.init(this, "com.pelvero.usersystem.UserSystemImpl");
    }

    @Override
    protected void onStart() {
        LogUtil.showLog("onStart");
        super.onStart();
        ChannelInterface.onStart(this);

    }

    @Override
    protected void onRestart() {
        LogUtil.showLog("onRestart");
        super.onRestart();
        ChannelInterface.onRestart(this);
    }

    @Override
    protected void onResume() {
        LogUtil.showLog("onResume");
        super.onResume();
        ChannelInterface.onResume(this);
    }

    @Override
    protected void onPause() {
        LogUtil.showLog("onPause");
        super.onPause();
        ChannelInterface.onPause(this);
    }

    @Override
    protected void onStop() {
        LogUtil.showLog("onStop");
        super.onStop();
        ChannelInterface.onStop(this);


    }

    @Override
    protected void onDestroy() {
        LogUtil.showLog("onDestroy");
        super.onDestroy();
        ChannelInterface.onDestroy(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        ChannelInterface.onNewIntent(this, intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ChannelInterface.onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        ChannelInterface.onWindowFocusChanged(this, hasFocus);
    }
}
