/*
 * Builds the ball view: a 40 dp square container holding the icon image and two 10 dp tip dots
 * pinned to its top-left and top-right corners. Both dots start invisible. setTipsVisible shows at
 * most one, chosen from the side the registered ball rests on, and setFloatBallIcon swaps the
 * image.
 */
package cc.sylerel.framework.floatballplugin.newcenter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cc.sylerel.framework.floatballplugin.newcenter.datas.IPictureDatas2;
import cc.sylerel.framework.floatballplugin.old.Utils;

class FloatBallMainView extends RelativeLayout {

	private ImageView mBall;

	private ImageView mLeftDotView;
	private ImageView mRightDotView;

	private Bitmap mFloatBallIcon;

	public FloatBallMainView(Context context, Bitmap floatBallIcon) {
		super(context);
		mFloatBallIcon = floatBallIcon;
		initView();
	}

	private void initView() {
		RelativeLayout.LayoutParams selfParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		this.setLayoutParams(selfParams);

		// Ball and container are the same 40 dp square, so the dots overlap the ball's top
		// corners.
		int width = (int) Utils.dpToPx(getContext(), 40);
		int height = (int) Utils.dpToPx(getContext(), 40);

		RelativeLayout rl = new RelativeLayout(getContext());
		RelativeLayout.LayoutParams containerParams = new RelativeLayout.LayoutParams(width, height);
		rl.setLayoutParams(containerParams);
		this.addView(rl);

		mBall = new ImageView(getContext());
		RelativeLayout.LayoutParams ballParams = new RelativeLayout.LayoutParams(width, height);
		ballParams.addRule(CENTER_VERTICAL,  RelativeLayout.TRUE);
		mBall.setLayoutParams(ballParams);
		mBall.setImageBitmap(mFloatBallIcon);

		mLeftDotView = new ImageView(getContext());
		RelativeLayout.LayoutParams leftDotParams = new RelativeLayout.LayoutParams((int)Utils.dpToPx(getContext(), 10), (int)Utils.dpToPx(getContext(), 10));
		leftDotParams.addRule(ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
		leftDotParams.addRule(ALIGN_PARENT_TOP, RelativeLayout.TRUE);
		mLeftDotView.setLayoutParams(leftDotParams);
		// Both dots share one bitmap decoded from the Base64 data held in IPictureDatas2.
		byte[] decode = Base64.decode(IPictureDatas2.tipsData, 0, IPictureDatas2.tipsData.length, Base64.DEFAULT);
		Bitmap bitmap = BitmapFactory.decodeByteArray(decode, 0, decode.length);
		mLeftDotView.setImageBitmap(bitmap);

		mRightDotView = new ImageView(getContext());
		RelativeLayout.LayoutParams rightDotParams = new RelativeLayout.LayoutParams((int)Utils.dpToPx(getContext(), 10), (int)Utils.dpToPx(getContext(), 10));
		rightDotParams.addRule(ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		rightDotParams.addRule(ALIGN_PARENT_TOP, RelativeLayout.TRUE);
		mRightDotView.setLayoutParams(rightDotParams);
		mRightDotView.setImageBitmap(bitmap);


		rl.addView(mBall);
		rl.addView(mLeftDotView);
		rl.addView(mRightDotView);

		mLeftDotView.setVisibility(View.INVISIBLE);
		mRightDotView.setVisibility(View.INVISIBLE);
	}

    public void setFloatBallIcon(Bitmap icon){
        mBall.setImageBitmap(icon);
        mFloatBallIcon = icon;
        // The new bitmap is also stored in the field so that the field always matches the image
        // shown; invalidate requests a redraw.
        invalidate();
    }

	public void setTipsVisible(boolean visible){
		// Nothing changes unless the manager has a registered ball, since the side comes from it.
		// Both dots are hidden first, so at most one shows: the right dot when the ball is on the
		// left, the left dot when it is on the right.
		FloatBall fb = FloatBallManager.getCurrentFloatBall();
		if(fb != null) {
			mLeftDotView.setVisibility(INVISIBLE);
			mRightDotView.setVisibility(INVISIBLE);
			if(visible) {
				if (fb.getLocation() == FloatBall.LOCATION_LEFT) {
					mRightDotView.setVisibility(VISIBLE);
				} else {
					mLeftDotView.setVisibility(VISIBLE);
				}
			}
		}
	}



}
