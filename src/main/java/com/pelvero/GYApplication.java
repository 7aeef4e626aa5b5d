/*
 * Process-wide application object that, in the main process only, records itself as the shared
 * instance and starts crash reporting, the speech service and activity tracking. It also handles
 * the back key for the engine: a press asks the channel SDK to exit, and the channel's reply
 * decides whether to quit at once, show a local confirm dialog, or do nothing. Quitting sets a
 * closing flag and finishes every tracked activity; while the flag is set, further back presses
 * are only logged.
 */
package com.pelvero;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;

import com.flamingo.utils.LanguageHelper;
import com.pelvero.extensions.ActivityLifecycleManager;
import com.iflytek.cloud.Setting;
import com.iflytek.cloud.SpeechUtility;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.List;

import org.cocos2dx.lib.Cocos2dxBaseAppInterface;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.json.JSONObject;

import prj.chameleon.channelapi.ChameleonApplication;
import prj.chameleon.channelapi.ChannelInterface;
import prj.chameleon.channelapi.IDispatcherCb;

public class GYApplication extends ChameleonApplication implements Cocos2dxBaseAppInterface {
    private static final String BUGLY_APP_ID = "YOUR_BUGLY_APP_ID";
    private static final String IFLY_APP_ID = "YOUR_IFLY_APP_ID";

    static {
        // Runs in the static initializer, so the native library is loaded in every process before
        // any instance exists or any class member is used.
        System.loadLibrary("ilbc");
    }


    private static GYApplication sharedApplication;

    /**
     * Returns the instance registered by main-process onCreate; if called before that, or in
     * another process, it builds a plain instance instead.
     */
    public static GYApplication getInstance() {
        if (sharedApplication == null) {
            sharedApplication = new GYApplication();
        }
        return sharedApplication;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Null when this pid is not in the running-process list, and then none of the
        // initialisation below runs.
        String processName = getCurrentProcessName(this);

        LogUtil.LOGD("GYApplication onCreate:%s  processName:%s", toString(), processName != null ? processName : "");

        // 只在主进程中初始化
        if (processName != null && processName.equals(getPackageName())) {
            sharedApplication = this;
            CrashReport.initCrashReport(getApplicationContext(), BUGLY_APP_ID, false);
            SpeechUtility.createUtility(getApplicationContext(), "appid=" + IFLY_APP_ID);
            Setting.setShowLog(BuildConfig.DEBUG);

            ActivityLifecycleManager.getInstance().init(this);
        }

    }

    private boolean _isClosing = false;

    @Override
    public boolean onKeyDown(int pKeyCode, KeyEvent pKeyEvent) {
        boolean isHandle = false;

        if (pKeyCode == KeyEvent.KEYCODE_BACK) {
            if (_isClosing) {
                LogUtil.LOGD("正在关闭中...");
            } else {
                // The reply may arrive later: result 25 exits only when the reply's content field
                // is present and not 33 (a missing field defaults to 33, so nothing happens),
                // result 26 shows the local dialog, and any other result is ignored.
                ChannelInterface.exit(Cocos2dxHelper.getActivity(), new IDispatcherCb() {
                    @Override
                    public void onFinished(int result, JSONObject jsonObject) {
                        switch (result) {
                            // 渠道询问是否退出
                            case 25: {
                                int content = jsonObject.optInt("content", 33);
                                if (content != 33) {
                                    doExit();
                                }
                            }
                            break;
                            // 渠道没有退出界面
                            case 26:
                                // 此时没有获得内容，需要弹出提示进行退出
                                showAlert();
                                break;
                        }
                    }
                });
            }
            // Every back press is consumed, including those ignored while closing, so the default
            // back handling never runs.
            isHandle = true;
        }
        return isHandle;
    }

    @Override
    public boolean onKeyUp(int pKeyCode, KeyEvent pKeyEvent) {
        // Reports every key release as handled.
        return true;
    }

    private void doExit() {
        LogUtil.showLog("确认退出游戏");
        _isClosing = true;
        ActivityLifecycleManager.getInstance().finishAllActivities();
    }

    private void showAlert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(Cocos2dxHelper.getActivity());
        builder.setPositiveButton(LanguageHelper.getString("gy_continue"), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        })
                .setNegativeButton(LanguageHelper.getString("gy_quit"), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        doExit();
                    }
                })
                .setMessage(LanguageHelper.getString("gy_quit_ask_desc"))
                .create()
                .show();
    }

    /**
     * 获取当前进程名
     *
     * @param context
     * @return 进程名
     */
    private String getCurrentProcessName(Context context) {
        // Scans running processes for this pid; a null list or no match yields null.
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningApps = am.getRunningAppProcesses();
        int pid = android.os.Process.myPid();
        if (runningApps != null) {
            for (ActivityManager.RunningAppProcessInfo procInfo : runningApps) {
                if (procInfo.pid == pid) {
                    return procInfo.processName;
                }
            }
        }
        return null;
    }
}
