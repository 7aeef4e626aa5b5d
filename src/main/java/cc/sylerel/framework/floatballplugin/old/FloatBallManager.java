/*
 * Holds the single active FloatBall and the shared registries of menu tip dots that the popup
 * views fill while they are built. InitFloatBall builds both popups and the main view.
 * removeFloatBall tears the ball down and empties the registries. setDotVis and setDotNoVis switch
 * dots, by menu index or by entity, together with the ball's own tip.
 */
package cc.sylerel.framework.floatballplugin.old;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class FloatBallManager {

    private static FloatBall currentFloatBall=null;

    /**
     * Filled by the popup constructors. After InitFloatBall, each list holds one dot per entity,
     * and index i belongs to entity i.
     */
    public static final List<ImageView> dotLeftLists = new ArrayList<ImageView>();
    public static final List<ImageView> dotRightLists = new ArrayList<ImageView>();
    public static final Map<FloatBallEntity , ImageView> dotLeftMap=new HashMap<>();
    public static final Map<FloatBallEntity , ImageView> dotRightMap=new HashMap<>();

    /**
     * Builds only while no ball exists; later calls are ignored until removeFloatBall. At least
     * one entity is needed, because the first one supplies the ball icon.
     */
    public static void InitFloatBall(Activity context, FloatBallEntity ... floatBallEntity){
        if (currentFloatBall==null) {
            FloatBallPopupViewLeft flv = new FloatBallPopupViewLeft(context, floatBallEntity);
            FloatBallPopupViewRight frv = new FloatBallPopupViewRight(context, floatBallEntity);

            // The right popup registers its dots from the last entity to the first, and reversing
            // restores entity order: entities A, B, C give [C, B, A], then [A, B, C], matching
            // dotLeftLists. This step must come after the right popup is built.
            Collections.reverse(dotRightLists);
            FloatBallMainView fbMainView = new FloatBallMainView(context, floatBallEntity[0]);
            FloatBall floatBall = new FloatBall.Builder(context)
                    .setBall(fbMainView)
                    .setPopUpLeftView(flv)
                    .setPopUpRightView(frv)
                    .build();
            floatBall.init();
            currentFloatBall=floatBall;
        }
    }

    public static FloatBall getCurrentFloatBall() {
        return currentFloatBall;
    }

    /**
     * 释放悬浮球
     */
    public static void removeFloatBall(){
        if (currentFloatBall!=null) {
            // "window" is the window service name. The main view is detached at once, and the
            // registries are cleared so the next InitFloatBall starts indexing from zero.
            WindowManager windowManager = (WindowManager)(currentFloatBall.getContext().getSystemService("window"));
            windowManager.removeViewImmediate(currentFloatBall.getMainFloatBall());
            dotLeftLists.clear();
            dotRightLists.clear();
            dotLeftMap.clear();
            dotRightMap.clear();
            currentFloatBall =null;
        }
    }

    public static void hideFloatBall(){
        if (currentFloatBall!=null) {
            // Only hides the ball; unlike removeFloatBall, it keeps the ball reference and the dot
            // registries.
            currentFloatBall.setVisible(View.INVISIBLE);
        }
    }

    static void   setDotNoVis(FloatBallEntity floatBallEntity ){
        currentFloatBall.hideTips();
        ImageView dot_left=   dotLeftMap.get(floatBallEntity);
        ImageView dot_right=   dotRightMap.get(floatBallEntity);
        dot_left.setVisibility(View.INVISIBLE);
        dot_right.setVisibility(View.INVISIBLE);

    }


    /**
     * index must lie between 0 and the number of entities minus one. With three entities, 2 is
     * accepted, while 3 or -1 only logs an error. Each accepted call also shows or hides the
     * ball's own tip.
     */
    public static void setDotVis(boolean isVis,int index){

        if (currentFloatBall!=null){
            if (index< dotLeftLists.size()&&index>=0) {
                if (isVis) {
                    currentFloatBall.showTips();
                    dotLeftLists.get(index).setVisibility(View.VISIBLE);
                    dotRightLists.get(index).setVisibility(View.VISIBLE);
                } else {
                    currentFloatBall.hideTips();
                    dotLeftLists.get(index).setVisibility(View.INVISIBLE);
                    dotRightLists.get(index).setVisibility(View.INVISIBLE);
                }
            }else{
                Log.e("FloatBallManager","index大于或小于当前子菜单数;");
            }
        }
    }

}
