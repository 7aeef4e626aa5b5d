/*
 * Data holder for one menu entry. Only the ball icon and listener have getters; the other bitmaps
 * and the name are package-private fields read directly by code in the same package.
 */
package cc.sylerel.framework.floatballplugin.old;

import android.graphics.Bitmap;
import android.view.View;

/**
 * 悬浮球弹出菜单的一项：球图标、普通/按下图标、标题、点击事件
 */
public class FloatBallEntity {

    Bitmap floatBallIcon;
    Bitmap normalMenuBitmap;
    Bitmap downMenuBitmap;
    String menuName;
    /**
     * Runs when the entry is tapped. It is set once in the constructor, and no setter exists.
     */
    private View.OnClickListener listener;

    public FloatBallEntity(Bitmap floatBallIcon, Bitmap normalMenuBitmap, Bitmap downMenuBitmap, String menuName, View.OnClickListener listener) {
        this.floatBallIcon = floatBallIcon;
        this.normalMenuBitmap = normalMenuBitmap;
        this.downMenuBitmap = downMenuBitmap;
        this.menuName = menuName;
        this.listener = listener;
    }

    public Bitmap getFloatBallIcon() {
        return floatBallIcon;
    }

    public View.OnClickListener getListener() {
        return listener;
    }
}
