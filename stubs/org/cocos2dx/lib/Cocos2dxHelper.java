// Stand-in for the cocos2d-x engine's Cocos2dxHelper (customised engine, org.cocos2dx.lib):
// keeps the game activity and the app delegate; nativeEnd ends the game by finishing the activity.
package org.cocos2dx.lib;

import android.app.Activity;

public class Cocos2dxHelper {
    public static String sMainAcvityPath = null;

    private static Activity sActivity = null;
    static Cocos2dxBaseAppInterface sAppDelegate = null;

    static void init(Activity activity) {
        sActivity = activity;
        sMainAcvityPath = activity.getClass().getName();
    }

    public static Activity getActivity() {
        return sActivity;
    }

    public static void setAppDelegate(Cocos2dxBaseAppInterface delegate) {
        sAppDelegate = delegate;
    }

    public static String getResourceDirname() {
        return sActivity.getFilesDir().getAbsolutePath();
    }

    public static void nativeEnd() {
        sActivity.finish();
    }
}
