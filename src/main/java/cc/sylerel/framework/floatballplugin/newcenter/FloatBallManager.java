/*
 * Holds one process-wide FloatBall and the menu callback as static state, with static calls to
 * create, show, hide, remove and mark it. InitFloatBall creates and registers the ball once; show,
 * hide, remove and setDotVis do nothing until then. Each of these also notifies the callback when
 * one is set, so the callback should be set before InitFloatBall for its init hook to run.
 */
package cc.sylerel.framework.floatballplugin.newcenter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.WindowManager;

import cc.sylerel.framework.util.PlatformConfig;
import cc.sylerel.framework.util.ResourcesUtil;
import cc.sylerel.openapi.AkSDK;

public abstract class FloatBallManager {

	private static FloatBall currentFloatBall = null;

	/**
	 * 初始化控件
	 * @param ctx
	 */
	public static void InitFloatBall(Activity ctx, Bitmap floatBallIcon) {
		// Further calls are ignored while a ball exists; only removeFloatBall clears it.
		if (currentFloatBall == null) {
			FloatBallMainView floatBallMainView = new FloatBallMainView(ctx, floatBallIcon);
			FloatBall floatBall = new FloatBall.Builder(ctx).setBall(floatBallMainView).build();
			floatBall.init();
			if(sMenuManagerCallback != null) {
                sMenuManagerCallback.init(ctx);
            }

			// The ball is published only after its init and the callback's init have run, so
			// getCurrentFloatBall returns null during both.
			currentFloatBall = floatBall;
		}
	}

    /**
     * Optional; each use checks it for null, and FloatBall reads it directly for menu and dismiss
     * calls.
     */
    static IMenuManagerCallBack sMenuManagerCallback = null;

    public static void setMenuManagerCallback(IMenuManagerCallBack menuManagerCallback) {
        sMenuManagerCallback = menuManagerCallback;
    }


	public static FloatBall getCurrentFloatBall() {
		return currentFloatBall;
	}


   /**
    * 显示小球
    */
	public static void showFloatBall() {
		if (currentFloatBall != null) {
			// The icon is reloaded from the SDK activity's drawables on every show; the
			// AK_NOMARKED config value selects which of two drawables is used.
			Activity act = AkSDK.getInstance().getActivity();
			//default
			Bitmap floatBallIcon = BitmapFactory.decodeResource(act.getResources(), ResourcesUtil.getDrawableId(act, "dkm_icon_panda"));
			String noMarked = PlatformConfig.getInstance().getData("AK_NOMARKED", "");
			if("jimi".equals(noMarked)) {
				//AK_NOMARKED 为 jimi 时使用 jimi 的球
				floatBallIcon = BitmapFactory.decodeResource(act.getResources(),ResourcesUtil.getDrawableId(act, "dkm_icon_jimi"));
			}
			currentFloatBall.setFloatBallIcon(floatBallIcon);
			currentFloatBall.show();
			if(sMenuManagerCallback != null) {
                sMenuManagerCallback.prepare();
            }
		}
	}

	/**
	 * 是否显示提示小圆点
	 */
	public static boolean isShowDot() {
		// Requires a ball created by InitFloatBall.
		return currentFloatBall.getDotStatus();
	}


    @Deprecated
	public static void removeFloatBall() {
		if (currentFloatBall != null) {
            if(sMenuManagerCallback != null) {
                sMenuManagerCallback.onDismiss();
            }
            try {
                WindowManager windowManager = (WindowManager) currentFloatBall.getContext().getSystemService(Context.WINDOW_SERVICE);
                windowManager.removeViewImmediate(currentFloatBall.getMainFloatBall());
                // The reference is cleared only when removal succeeds; if removeViewImmediate
                // throws, the ball stays registered and InitFloatBall will not create a new one.
                currentFloatBall = null;
            } catch (Exception e) {

            }
		}
	}


    /**
     * 仅仅隐藏小球
     */
    public static void hideFloatBall() {
        if(currentFloatBall != null) {
            // setVisible already sends onDismiss, so the callback receives it both there and just
            // below.
            currentFloatBall.setVisible(View.INVISIBLE);
            if(sMenuManagerCallback != null) {
                sMenuManagerCallback.onDismiss();
            }
        }
    }

    public static void logoutHideFolatBall() {
        FloatBallManager.hideFloatBall();
        if(FloatBallManager.sMenuManagerCallback != null) {
            FloatBallManager.sMenuManagerCallback.logout();
        }
    }




	/**
	 * 改变小圆点的状态
	 * @param dotVis
	 */
	public static void setDotVis(boolean dotVis, String current) {
		if (currentFloatBall != null) {
			// A false value leaves the ball's own dot as it is and only reaches the callback; the
			// dot is cleared only through FloatBall.hideTips.
			if (dotVis) {
				currentFloatBall.showTips();
			}
            if(sMenuManagerCallback != null) {
                sMenuManagerCallback.showDot(dotVis, current);
            }
		}
	}

}
