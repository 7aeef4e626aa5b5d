/*
 * Wraps the floating-ball widget behind one shared instance. startFloatView picks a ball icon from
 * drawable resources, wires the ball's menu callbacks to MenuManager, and initialises
 * FloatBallManager with the SDK's current activity. After that, showFloat and closeFloat toggle
 * the ball's visibility. The start, show and close paths first check the API level through
 * SupportAndroidVersion, and they print and swallow any exception. The isShowFloat flag set by
 * setFloatClose decides whether showFloat reveals the ball; the icon string and the listener are
 * only stored for callers to read back.
 */
package com.obbenex.sdk.view.floatview;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import cc.sylerel.framework.floatballplugin.menu.MenuManager;
import cc.sylerel.framework.floatballplugin.newcenter.FloatBallManager;
import cc.sylerel.framework.floatballplugin.newcenter.IMenuManagerCallBack;
import cc.sylerel.framework.util.PlatformConfig;
import cc.sylerel.framework.util.ResourcesUtil;
import cc.sylerel.openapi.AkSDK;

public class FloatManager {

    private static Handler handler = new Handler(
            Looper.getMainLooper());

    private static FloatMangetListener mListener = null;

    private static FloatManager ourInstance;
    private int mState = 0;
    private final Object obj = new Object();
    private boolean isShowFloat = true;
    private String mIcon = "";

    /**
     * Creates the single instance lazily on the first call, and every later call returns that same
     * object.
     */
    public static FloatManager getInstance() {
        if (ourInstance == null) {
            ourInstance = new FloatManager();
        }
        return ourInstance;
    }

    /**
     * 开启悬浮球
     */
    public int startFloatView(final Context context, boolean defaultPosition) {
        // Below API 14 nothing is set up and the method just returns mState, as it also does after
        // a successful setup.
        if (SupportAndroidVersion()) {
            try {
                // Resources and the ball's host are both taken from the SDK's current activity, so
                // a null activity ends in the catch below.
                Activity act = AkSDK.getInstance().getActivity();
                Bitmap floatBallIcon = BitmapFactory.decodeResource(act.getResources(), ResourcesUtil.getDrawableId(act, "dkm_icon_panda"));
                // An AK_NOMARKED config value of "jimi" swaps in the dkm_icon_jimi drawable; any
                // other value, or a missing key, keeps dkm_icon_panda.
                String nomarked = PlatformConfig.getInstance().getData("AK_NOMARKED", "");
                if ("jimi".equals(nomarked)) {
                    floatBallIcon = BitmapFactory.decodeResource(act.getResources(), ResourcesUtil.getDrawableId(act, "dkm_icon_jimi"));//jimi的悬浮球图标；
                }
                // Each callback method forwards to the static MenuManager method of the same name,
                // so menu events raised by the ball reach MenuManager.
                FloatBallManager.setMenuManagerCallback(new IMenuManagerCallBack() {

                    @Override
                    public void showMenu() {
                        MenuManager.showMenu();
                    }

                    @Override
                    public void showDot(boolean visible, String current) {
                        MenuManager.showDot(visible, current);
                    }

                    @Override
                    public void prepare() {
                        MenuManager.prepare();
                    }

                    @Override
                    public void onDismiss() {
                        MenuManager.onDismiss();
                    }

                    @Override
                    public void init(Activity context) {
                        MenuManager.init(context);
                    }

                    @Override
                    public void logout() {
                        MenuManager.logout();
                    }
                });
                FloatBallManager.InitFloatBall(act, floatBallIcon);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return mState;
    }

    /**
     * Starts the ball with defaultPosition set to true and discards the returned state.
     */
    public void startFloatViewService(Activity act) {
        startFloatView(act, true);
    }

    public void dissmiss() {

    }

    public void setFloatIcon(String icon) {
        this.mIcon = icon;
    }

    public String getFloatIcon() {
        return this.mIcon;
    }


    /**
     * 显示悬浮球
     */
    public void showFloat(Activity act) {
        if (SupportAndroidVersion()) {
            try {
                // logoutHideFolatBall runs on every call, but showFloatBall runs only while
                // isShowFloat is true, so after setFloatClose(false) this method never shows the
                // ball.
                FloatBallManager.logoutHideFolatBall();
                if (isShowFloat) {
                    FloatBallManager.showFloatBall();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * 将悬浮球关闭
     */
    public void closeFloat() {
        if (SupportAndroidVersion()) {
            try {
                FloatBallManager.hideFloatBall();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * 在activity onResume中调用
     *
     * @param activity 传递getActivity()
     */
    public void floatResume(Activity activity) {
        if (SupportAndroidVersion()) {
        }
    }

    /**
     * 在activity onPause中调用
     */
    public void floatPause() {
        if (SupportAndroidVersion()) {
        }
    }

    /**
     * activity销毁的时候
     */
    public void floatDestroy() {
        if (SupportAndroidVersion()) {
        }
    }

    /**
     * 在activity监听到横竖屏变化事件后调用
     */
    public void floatConfigurationChanged(Configuration newConfig) {
        if (SupportAndroidVersion()) {
        }
    }

    /**
     * 悬浮窗被销毁的时候调用
     */
    public void viewMenuDismiss() {
        if (SupportAndroidVersion()) {
        }
    }

    /**
     * 用来控制是否关闭悬浮窗
     */
    public void setFloatClose(boolean isShow) {
        // Only showFloat reads this flag; setting it does not hide a ball that is already on
        // screen.
        isShowFloat = isShow;
    }


    //用来接收返回控制信息
    public interface FloatMangetListener {
        void onFinished(int code, String msg);
    }

    public void setFloatViewListener(FloatMangetListener listener) {
        // mListener is static, so the listener set through any instance is shared across the whole
        // process.
        this.mListener = listener;
    }

    /**
     * @return the mListener
     */
    public FloatMangetListener getFloatViewListener() {
        return mListener;
    }

    /**
     * Returns true on ICE_CREAM_SANDWICH (API 14) and later. For example, SDK_INT 13 yields false,
     * which turns startFloatView, showFloat and closeFloat into no-ops.
     */
    public boolean SupportAndroidVersion() {
        final int sdkVersion = Build.VERSION.SDK_INT;
        // 浮窗只支持14以上的sdk
        if (sdkVersion >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            return true;
        } else {
            return false;
        }
    }
}
