/*
 * Static entry point for native calls. init creates the user system by reflection from a class
 * name and initializes it with the activity, and later calls are forwarded to that one instance.
 * Calls that touch UI are posted to the instance's activity UI thread, so they return at once and
 * run later, while hasUserCenter, getChannelId and gameEnd run on the caller's thread. init must
 * come first: before it, or after a failed creation, posted calls are dropped and queries give
 * false or an empty string.
 */
package com.pelvero.usersystem;

import com.pelvero.LogUtil;

import android.app.Activity;

import org.json.JSONException;
import org.json.JSONObject;

//c++层通过JNI调用用户系统的入口, 调用转到UserSystemBase的实例(UI相关的在UI线程执行)
public class UserSystemManager {
    /**
     * Set only by a successful init; stays null until then.
     */
    private static UserSystemBase sUserSystem = null;

    public static void init(Activity activity, String className) {
        try {
            // The named class needs an accessible no-argument constructor and must extend
            // UserSystemBase.
            sUserSystem = (UserSystemBase) Class.forName(className).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            LogUtil.LOGE("用户系统%s创建失败: %s", className, e.toString());
            // The assignment above never happens on failure, so any earlier instance stays in
            // place and init of the activity is skipped.
            return;
        }
        sUserSystem.init(activity);
    }

    private static void runOnUiThread(Runnable runnable) {
        if (sUserSystem != null) {
            sUserSystem.getActivity().runOnUiThread(runnable);
        }
    }

    public static void login() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                sUserSystem.login();
            }
        });
    }

    public static void logout() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                sUserSystem.logout();
            }
        });
    }

    public static void purchase(final String json) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Parsing runs on the UI thread; invalid JSON is only logged and no purchase
                    // is started.
                    sUserSystem.purchase(new JSONObject(json));
                } catch (JSONException e) {
                    LogUtil.LOGE("支付参数错误: %s", json);
                }
            }
        });
    }

    public static void extraAPI(final int flag, final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                sUserSystem.extraAPI(flag, msg);
            }
        });
    }

    public static boolean hasUserCenter() {
        return sUserSystem != null && sUserSystem.hasUserCenter();
    }

    public static void openUserCenter() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                sUserSystem.openUserCenter();
            }
        });
    }

    public static String getChannelId() {
        return sUserSystem != null ? sUserSystem.getChannelId() : "";
    }

    public static void update(final String url) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                sUserSystem.update(url);
            }
        });
    }

    public static void gameEnd() {
        if (sUserSystem != null) {
            sUserSystem.gameEnd();
        }
    }
}
