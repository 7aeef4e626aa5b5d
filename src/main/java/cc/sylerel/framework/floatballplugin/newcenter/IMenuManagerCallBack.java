package cc.sylerel.framework.floatballplugin.newcenter;

import android.app.Activity;

/**
 * Static hook that FloatBall and FloatBallManager call to drive the menu.
 */
public interface IMenuManagerCallBack {

    /**
     * 用来初始化界面菜单项的显示
     */
    void init(Activity ctx);

    /**
     * 显示小球时调用
     */
    void prepare();

    /**
     * 点击小球时显示菜单
     */
    void showMenu();



    /**
     * Called from FloatBall.setVisible, hideFloatBall and removeFloatBall.
     */
    void onDismiss();

    /**
     * FloatBallManager:setDotVis 调用
     * @param dotVis true 显示小圆点, false 清除小圆点
     */
    void showDot(boolean dotVis, String current);

    /**
     * FloatBallManager:logoutHideFolatBall 调用
     */
    void logout();
}
