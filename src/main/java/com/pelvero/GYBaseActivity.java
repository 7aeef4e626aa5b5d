/*
 * Base engine activity that sets up the native helpers, reports screen rotation to the game, and
 * runs the photo pick, camera and crop flow. Activity results become messages on a static Handler
 * created in onCreate; for a successful pick or photo the handler shows a progress dialog and
 * starts CropThread, which waits one second and posts a message that closes the dialog and hands
 * the stored URI to CameraManager for resize or crop. A crop result or afterResize() posts the
 * final message that closes the dialog and notifies CameraManager that the capture is done.
 * sHandler, sCropUri and sCropDialog are static, so each onCreate replaces them.
 */
package com.pelvero;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.OrientationEventListener;
import android.widget.Toast;

import com.flamingo.jni.camera.CameraManager;
import com.flamingo.utils.Constants;
import com.flamingo.utils.LanguageHelper;
import com.flamingo.utils.MemoryInfoHelper;
import com.flamingo.utils.ResourceUtils;
import com.flamingo.utils.UtilsHelper;
import com.pelvero.notification.PushNotificationCenter;
import com.pelvero.usersystem.UserSystemCallback;
import com.pelvero.voice.JoyAudioLibJNIWrapper;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxHelper;

public class GYBaseActivity extends Cocos2dxActivity implements Constants {
    /**
     * 区分handler传递的消息类型
     */
    protected static final int MSG_PHOTO_ALBUM_CALLBACK = 1;
    /**
     * Codes 1 and 2 carry the activity result code in arg1, 3 ends the flow, and 4 starts resize
     * or crop.
     */
    protected static final int MSG_CAMERA_CALLBACK = 2;
    protected static final int MSG_CROP_CALLBACK = 3;
    protected static final int MSG_CROP_SHOULD_START = 4;

    /**
     * OrientationEventListener调用onOrientationChanged时朝向(竖屏/横屏).
     */
    private int _orientation;

    /**
     * 屏幕朝向监听器
     */
    private OrientationEventListener _orientationListener;

    /**
     * 用于zoom处理.
     */
    private static Uri sCropUri = null;
    /**
     * Rebuilt on each onCreate and shown or dismissed only from handler messages, which run on the
     * thread that built the handler.
     */
    private static ProgressDialog sCropDialog = null;

    private UtilsHelper mUtilsHelper;

    protected static Handler sHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.LOGE("资源根路径:%s", Cocos2dxHelper.getResourceDirname());

        initHelpers();
    }

    private void initHelpers() {
        JoyAudioLibJNIWrapper.getInstance().initFromJava(this);
        MemoryInfoHelper.initFromJava(this);
        LanguageHelper.initFromJava(this);

        mUtilsHelper = new UtilsHelper(this);
        mUtilsHelper.initNative();

        /* 向PushNotificationCenter中保存当前的Activity */
        PushNotificationCenter.getInstance().setContext(this);
        // 初始化用户中心回调
        Cocos2dxGLSurfaceView.getInstance().setRunningRunnable(UserSystemCallback.getInstance());

        // Both the dialog and the handler are built here because onActivityResult and every
        // handler case use them directly.
        sCropDialog = new ProgressDialog(this);
        initHandler();

        _orientationListener = new OrientationEventListener(this, SensorManager.SENSOR_DELAY_NORMAL) {
            @Override
            public void onOrientationChanged(int orientation) {
                // 屏幕旋转角度变化时通知游戏
                int newOri = getWindowManager().getDefaultDisplay().getRotation();
                if (_orientation != newOri) {
                    _orientation = newOri;
                    UtilsHelper.sendHandlerEvent(UtilsHelper.MSG_ROTATION, _orientation);
                }
            }
        };

        if (_orientationListener.canDetectOrientation()) {
            _orientationListener.enable();
        } else {
            _orientationListener.disable();
        }

        // Records and sends the starting rotation, because the listener only reports changes from
        // this value.
        _orientation = getWindowManager().getDefaultDisplay().getRotation();
        UtilsHelper.sendHandlerEvent(UtilsHelper.MSG_ROTATION, _orientation);
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops sensor callbacks once the activity is gone.
        _orientationListener.disable();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.i("pelvero", "requestCode = " + requestCode + " | data == null? " + (data == null));
        switch (requestCode) {
            // 相册选图返回
            case 997:
                Message albumMsg = new Message();
                albumMsg.what = MSG_PHOTO_ALBUM_CALLBACK;
                albumMsg.arg1 = resultCode;
                // Only the album result carries a URI; a null Intent gives a null obj, which the
                // handler still stores.
                albumMsg.obj = (data == null ? null : data.getData());
                sHandler.sendMessage(albumMsg);
                break;
            // 拍照返回
            case 998:
                Message cameraMsg = new Message();
                cameraMsg.what = MSG_CAMERA_CALLBACK;
                cameraMsg.arg1 = resultCode;
                sHandler.sendMessage(cameraMsg);
                break;
            // 裁剪返回
            case 999:
                sHandler.sendEmptyMessage(MSG_CROP_CALLBACK);
                break;
        }
    }

    /**
     * Ends the flow the same way a crop result (999) does, closing the dialog and notifying
     * CameraManager.
     */
    public void afterResize() {
        sHandler.sendEmptyMessage(MSG_CROP_CALLBACK);
    }

    private void initHandler() {
        // Built with the no-argument constructor, so it binds to the looper of the thread running
        // onCreate, the main thread; messages posted from CropThread are therefore handled there.
        sHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_PHOTO_ALBUM_CALLBACK:

                        if (msg.arg1 == Activity.RESULT_OK) {
                            sCropUri = (Uri) msg.obj;
                            if (sCropUri != null) {
                                Log.e("cocos2d-x debug", "Uri info: " + " = " + String.valueOf(sCropUri));
                            }

                            // 弹一个进度条
                            sCropDialog.show();
                            new CropThread().start();
                        } else {
                            // The failing result code is appended, e.g. a cancelled pick
                            // (RESULT_CANCELED, 0) gives the localized text followed by (0).
                            UtilsHelper.makeToast(LanguageHelper.getString(ResourceUtils.getStringId(GYBaseActivity.this, "gy_camera_select_failed")) + "(" + msg.arg1 + ")", Toast.LENGTH_LONG);
                        }
                        break;
                    case MSG_CAMERA_CALLBACK:
                        if (msg.arg1 == Activity.RESULT_OK) {
                            sCropUri = null; //从相机进来 sCropUri为空
                            // 弹一个进度条
                            sCropDialog.show();
                            new CropThread().start();
                        } else {
                            UtilsHelper.makeToast(LanguageHelper.getString(ResourceUtils.getStringId(GYBaseActivity.this, "gy_camera_snap_failed")) + "(" + msg.arg1 + ")", Toast.LENGTH_LONG);
                        }
                        break;
                    case MSG_CROP_CALLBACK:
                        sCropDialog.dismiss();
                        Log.e("cocos2d-x debug", "handling MSG_CROP_CALLBACK");
                        CameraManager.capturedNotify();
                        break;
                    case MSG_CROP_SHOULD_START:
                        sCropDialog.dismiss();
                        CameraManager.resizeOrCrop(sCropUri);
                        break;
                    default:
                        break;
                }
            }
        };
    }

    /**
     * Only delays: it sleeps 1000 ms off the main thread so the progress dialog can show, then
     * posts MSG_CROP_SHOULD_START; if interrupted it posts nothing.
     */
    public class CropThread extends Thread {

        @Override
        public void run() {

            try {
                sleep(1000);
                sHandler.sendEmptyMessage(MSG_CROP_SHOULD_START);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

        }
    }
}
