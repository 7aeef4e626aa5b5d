/*
 * Builds the floating ball's own view: a 40dp square holding the first entity's icon, with a 10dp
 * tip dot in each top corner, both hidden at first. setTipsVisible later shows at most one of
 * those dots. It picks the side from the location reported by the ball that FloatBallManager
 * currently holds, so it has no effect before a ball exists.
 */
package cc.sylerel.framework.floatballplugin.old;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cc.sylerel.framework.floatballplugin.old.datas.IPictureDatas2;

 class FloatBallMainView extends RelativeLayout{

    private FloatBallEntity mEntity;
    //Dot
    private ImageView mLeftDotView;
    /**
     * Corner dots; setTipsVisible keeps at most one of the two visible at any time.
     */
    private ImageView mRightDotView;

    public FloatBallMainView(Context context, FloatBallEntity entity) {
        super(context);
        this.mEntity = entity;
        initView();
    }

    private void initView(){

        RelativeLayout.LayoutParams rll = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        this.setLayoutParams(rll);
        // Both sides are converted from 40dp to pixels for the current density, so the inner
        // square has the same physical size on any screen.
        int width = (int) Utils.dpToPx(getContext(), 40.0f);
        int height =(int) Utils.dpToPx(getContext(), 40.0f);
        RelativeLayout floatBallMain = new RelativeLayout(getContext());
        RelativeLayout.LayoutParams sll = new RelativeLayout.LayoutParams(width, height);
        floatBallMain.setLayoutParams(sll);
        // The outer layout wraps this fixed-size square, so the whole view is sized by it.
        this.addView(floatBallMain);



        ImageView iv_show = new ImageView(getContext());
        RelativeLayout.LayoutParams sllII = new RelativeLayout.LayoutParams(width, height);
        sllII.addRule(RelativeLayout.CENTER_VERTICAL,RelativeLayout.TRUE);
        iv_show.setLayoutParams(sllII);
        iv_show.setImageBitmap(mEntity.getFloatBallIcon());

        mLeftDotView = new ImageView(getContext());
        RelativeLayout.LayoutParams rlpD_left = new RelativeLayout.LayoutParams((int) Utils.dpToPx(getContext(), 10.0f), (int) Utils.dpToPx(getContext(), 10.0f));
        rlpD_left.addRule(RelativeLayout.ALIGN_PARENT_LEFT,RelativeLayout.TRUE);
        rlpD_left.addRule(RelativeLayout.ALIGN_PARENT_TOP,RelativeLayout.TRUE);
        mLeftDotView.setLayoutParams(rlpD_left);
        // The Base64 tip image is decoded once here, and the same bitmap is set on both dots.
        byte[] decode = Base64.decode(IPictureDatas2.tipsData2,0,IPictureDatas2.tipsData2.length,Base64.DEFAULT);
        Bitmap bitTips=BitmapFactory.decodeByteArray(decode,0,decode.length);
        mLeftDotView.setImageBitmap(bitTips);


        mRightDotView = new ImageView(getContext());
        RelativeLayout.LayoutParams rlpD_right = new RelativeLayout.LayoutParams((int) Utils.dpToPx(getContext(), 10.0f), (int) Utils.dpToPx(getContext(), 10.0f));
        rlpD_right.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,RelativeLayout.TRUE);
        rlpD_right.addRule(RelativeLayout.ALIGN_PARENT_TOP,RelativeLayout.TRUE);
        mRightDotView.setLayoutParams(rlpD_right);
        mRightDotView.setImageBitmap(bitTips);


        // The icon is added first, so the dots added after it draw on top of it in their corners.
        floatBallMain.addView(iv_show);
        floatBallMain.addView(mLeftDotView);
        floatBallMain.addView(mRightDotView);

        mLeftDotView.setVisibility(View.INVISIBLE);
        mRightDotView.setVisibility(View.INVISIBLE);

    }

    /**
     * Hides both dots first. Then, only when vis is true, it shows one of them: LOCATION_LEFT
     * lights the right dot and any other location lights the left one. Passing false therefore
     * clears both dots.
     */
    public void setTipsVisible(boolean vis){
        FloatBall currentFloatBall = FloatBallManager.getCurrentFloatBall();
        //悬浮球在未初始化的情况下可能为空
        if (currentFloatBall != null){
            mLeftDotView.setVisibility(View.INVISIBLE);
            mRightDotView.setVisibility(View.INVISIBLE);
            if (vis) {
                int location = currentFloatBall.getLocation();
                if (location == FloatBall.LOCATION_LEFT){
                    mRightDotView.setVisibility(View.VISIBLE);
                }else{
                    mLeftDotView.setVisibility(View.VISIBLE);
                }
            }
        }
    }
}
