/*
 * Shows a draggable floating ball as an overlay window over the host Activity, with a left or
 * right popup chosen by the edge it docks to. Builder gathers the context, ball and popups into
 * Params. init() must run before show, setVisible or any touch, because it creates the window
 * manager, layout params and both timers. On touch, ACTION_DOWN records the start point and MOVE
 * drags the window within screen bounds. UP either counts as a tap, which opens the popup, or
 * animates the ball to the nearer edge. One second after the ball settles, mHideTimer tucks it
 * partly off-screen at half opacity, unless the red tip is showing. mHintFloat closes an open
 * popup after three seconds. The docked side and position are persisted in SharedPreferences.
 */
package cc.sylerel.framework.floatballplugin.old;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;

public class FloatBall implements View.OnTouchListener, android.view.View.OnClickListener {

	static final int LOCATION_LEFT = 1;
	static final int LOCATION_RIGHT = 2;

	/**
	 * Docking side, chosen from the last touch position and persisted under SP_RAW_POINT_LOCATION.
	 * It selects which popup is added or removed.
	 */
	private int mHintLocation = LOCATION_LEFT;
	/**
	 * Stays 0 when the Activity is fullscreen; otherwise it is subtracted from the lowest allowed
	 * y.
	 */
	private int mStatusBarHeight;
	private int mScreenHeight;
	private int mScreenWidth;

	private static final String SP_RAW_POINT = "floatball_val";
	private static final String SP_RAW_POINT_X = "floatball_val_x";
	private static final String SP_RAW_POINT_Y = "floatball_val_y";
	private static final String SP_RAW_POINT_LOCATION = "floatball_val_location";

	private Params mParams;
	/**
	 * True once the ball is tucked at the edge. The next touch then snaps translation back and
	 * restores full opacity.
	 */
	private boolean marginMarker = false;

	private CountDownTimer mHideTimer;
	private CountDownTimer mHintFloat;
	private WindowManager mWindowManager;
	private SharedPreferences mSp;
	private SharedPreferences.Editor mEditor;
	private View mLeftIcon;
	private View mRightIcon;

	/**
	 * False while the tuck animation runs, which makes floatClick do nothing until it finishes.
	 */
	private boolean mark = true;

	private boolean isShowPopup;
	/**
	 * 2 dp in pixels, used as the top and bottom margin when clamping y.
	 */
	private int pxValue;

	private WindowManager.LayoutParams mWinParams;

	/**
	 * 右下角小红点
	 */
	private boolean dotStatus;

	private static class Params {

		Context context;
		FloatBallMainView ball;
		FloatBallPopupViewLeft popUpViewLeft;
		FloatBallPopupViewRight popUpViewRight;

		Params(Context context) {
			this.context = context;
		}
	}

	public static class Builder {

		private Params P;

		public Builder(Context context) {
			P = new Params(context);
		}

		public Builder setPopUpLeftView(FloatBallPopupViewLeft view) {
			P.popUpViewLeft = view;
			return this;
		}

		public Builder setPopUpRightView(FloatBallPopupViewRight view) {
			P.popUpViewRight = view;
			return this;
		}

		/**
		 * The ball stays invisible until show() or setVisible(View.VISIBLE) is called.
		 */
		public Builder setBall(FloatBallMainView ball) {
			P.ball = ball;
			P.ball.setVisibility(View.INVISIBLE);
			return this;
		}

		public FloatBall build() {
			return new FloatBall(P);
		}
	}

	public FloatBall(Params params) {
		mParams = params;
	}

	public void show() {
		setVisible(View.VISIBLE);
	}

	public Context getContext() {
		return mParams.context;
	}

	public FloatBallMainView getMainFloatBall() {
		return mParams.ball;
	}

	/**
	 * Showing restarts the one-second hide countdown. Hiding removes the popup on the current side
	 * (errors ignored when it is not attached) and cancels its auto-close.
	 */
	public void setVisible(int visible) {
		mHideTimer.cancel();
		if (visible == View.VISIBLE) {
			mHideTimer.start();
		} else {
			isShowPopup = false;
			try {
				if (mHintLocation == LOCATION_LEFT) {
					mWindowManager.removeViewImmediate(mParams.popUpViewLeft);
				} else {
					mWindowManager.removeViewImmediate(mParams.popUpViewRight);
				}
			} catch (Exception e) {
			}

			mHintFloat.cancel();
		}
		mParams.ball.setVisibility(visible);
	}

	/**
	 * The context is cast to Activity, so it must be one. Popups must be set before this call
	 * because their icons are read here.
	 */
	public void init() {
		mWindowManager = (WindowManager) mParams.context.getSystemService(Context.WINDOW_SERVICE);
		mWinParams = new WindowManager.LayoutParams();
		mWinParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		mWinParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		mWinParams.format = PixelFormat.RGBA_8888;
		mWinParams.flags = WindowManager.LayoutParams.FLAG_FULLSCREEN
				| WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
				| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		mWinParams.type = WindowManager.LayoutParams.LAST_APPLICATION_WINDOW;
		mWinParams.gravity = Gravity.LEFT | Gravity.TOP;

		mParams.ball.setOnTouchListener(this);
		mScreenWidth = mWindowManager.getDefaultDisplay().getWidth();
		mScreenHeight = mWindowManager.getDefaultDisplay().getHeight();
		mSp = mParams.context.getSharedPreferences(SP_RAW_POINT, Context.MODE_PRIVATE);
		mEditor = mSp.edit();
		// Defaults to the left edge at half the screen height when no position was saved.
		mWinParams.x = mSp.getInt(SP_RAW_POINT_X, 0);
		mWinParams.y = mSp.getInt(SP_RAW_POINT_Y, mScreenHeight / 2);
		mWindowManager.addView(mParams.ball, mWinParams);

		Activity act = (Activity) mParams.context;
		WindowManager.LayoutParams attributes = act.getWindow().getAttributes();

		// 需要判断下是不是全屏显示
		if ((attributes.flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != WindowManager.LayoutParams.FLAG_FULLSCREEN) {
			mStatusBarHeight = Utils.getStatusBarHeight(mParams.context);
		}
		mHintLocation = mSp.getInt(SP_RAW_POINT_LOCATION, LOCATION_LEFT);

		pxValue = (int) Utils.dpToPx(mParams.context, 2);

		mLeftIcon = mParams.popUpViewLeft.getFloatLeftIcon();
		mRightIcon = mParams.popUpViewRight.getFloatRightIcon();
		mLeftIcon.setOnClickListener(this);
		mRightIcon.setOnClickListener(this);
		initTimer();
	}

	public void removePopupFloat() {
		if (isShowPopup) {
			try {
				if (mHintLocation == LOCATION_LEFT) {
					mWindowManager.removeViewImmediate(mParams.popUpViewLeft);
				} else {
					mWindowManager.removeViewImmediate(mParams.popUpViewRight);
				}
			} catch (Exception e) {
			}
			isShowPopup = false;
			mHideTimer.start();
		}
	}

	@SuppressLint("NewApi")
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// A tucked ball is pulled back, with translationX 0 over 10 ms and full alpha, before the
		// event is handled.
		if (marginMarker) {
			ObjectAnimator objAni = ObjectAnimator
					.ofFloat(mParams.ball, "translationX", 0);
			objAni.setDuration(10);
			objAni.start();
			mParams.ball.setAlpha(1f);
			marginMarker = false;
		}

		touchX = (int) event.getRawX();
		touchY = (int) event.getRawY();

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = touchX;
			downY = touchY;
			floatEventDown(event);
			break;
		case MotionEvent.ACTION_MOVE:
			floatEventMove(event);
			break;
		case MotionEvent.ACTION_UP:
			floatEventUp(event);
			break;
		}
		mWindowManager.updateViewLayout(mParams.ball, mWinParams);
		// Every event is consumed, so the ball never passes touches on.
		return true;
	}

	private int startX;
	private int startY;

	/**
	 * touchX and touchY hold the latest raw position, and downX and downY hold the ACTION_DOWN
	 * position. floatEventUp compares them to detect a tap.
	 */
	int touchX;
	int touchY;
	int downX;
	int downY;

	private void floatEventDown(MotionEvent event) {
		startX = (int) event.getRawX();
		startY = (int) event.getRawY();
		mHideTimer.cancel();
	}

	/**
	 * Applies only the delta since the previous event, then clamps. Example: screen width 1080,
	 * ball width 100, x 1000 plus dx 50 gives 1050, clamped to 980.
	 */
	private void floatEventMove(MotionEvent event) {
		int endX = (int) event.getRawX();
		int endY = (int) event.getRawY();
		int dx = endX - startX;
		int dy = endY - startY;

		mWinParams.x += dx;
		mWinParams.y += dy;
		if (mWinParams.x < 0) {
			mWinParams.x = 0;
		}

		if (mWinParams.x > mScreenWidth - mParams.ball.getWidth()) {
			mWinParams.x = mScreenWidth - mParams.ball.getWidth();
		}

		if (mWinParams.y <= pxValue) {
			mWinParams.y = pxValue;
		}
		if (mWinParams.y >= mScreenHeight - mParams.ball.getHeight()
				- mStatusBarHeight - pxValue) {
			mWinParams.y = mScreenHeight - mParams.ball.getHeight()
					- mStatusBarHeight - pxValue;
		}
		mWindowManager.updateViewLayout(mParams.ball, mWinParams);
		// Resetting the reference point makes the next delta incremental rather than cumulative.
		startX = endX;
		startY = endY;
	}

	private void floatEventUp(MotionEvent event) {
		// startX is the last MOVE position, or the DOWN position if there was no move, so the side
		// depends on where the finger was last.
		if (startX < mScreenWidth / 2) {
			mHintLocation = LOCATION_LEFT;
		} else {
			mHintLocation = LOCATION_RIGHT;
		}
		mEditor.putInt(SP_RAW_POINT_LOCATION, mHintLocation);
		mEditor.commit();

		// Example: down at (200,300) and up at (205,306) differ by under 10 px on both axes, so it
		// is a tap.
		if (Math.abs(downX - touchX) < 10 && Math.abs(downY - touchY) < 10) {
			floatClick(true);
		} else {
			translateToMargin(600);
		}
	}

	@SuppressLint("NewApi")
	private void translateToMargin(int duration) {
		mParams.ball.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});

		if (dotStatus) {
			mParams.ball.setTipsVisible(false);
		}
		final int len = mHintLocation == LOCATION_LEFT ? 0 : mScreenWidth;
		ValueAnimator ani = ValueAnimator.ofInt(mWinParams.x, len);
		ani.setDuration(duration);
		ani.setInterpolator(new AccelerateDecelerateInterpolator());
		ani.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				mWinParams.x = (Integer) animation.getAnimatedValue();
				try {
					mWindowManager.updateViewLayout(mParams.ball, mWinParams);
				} catch (Exception e) {
				}
			}
		});

		ani.addListener(new Animator.AnimatorListener() {
			ObjectAnimator objA;

			@Override
			public void onAnimationStart(Animator animation) {
				if (mHintLocation == LOCATION_LEFT) {
					objA = ObjectAnimator.ofFloat(mParams.ball, "rotation",
							720, 0);
				} else {
					objA = ObjectAnimator.ofFloat(mParams.ball, "rotation", 0,
							720);
				}
				objA.setDuration(600);
				objA.setInterpolator(new AccelerateDecelerateInterpolator());
				objA.setRepeatCount(ValueAnimator.INFINITE);
				objA.addListener(new Animator.AnimatorListener() {

					@Override
					public void onAnimationStart(Animator animation) {
					}

					@Override
					public void onAnimationRepeat(Animator animation) {
					}

					@Override
					public void onAnimationEnd(Animator animation) {
						mParams.ball.setOnTouchListener(FloatBall.this);
						mHideTimer.start();
					}

					@Override
					public void onAnimationCancel(Animator animation) {
					}
				});
				objA.start();
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				// Cancelling the infinite spin fires its onAnimationEnd, which is what re-enables
				// touch and starts the hide countdown.
				if (objA != null) {
					objA.cancel();
					objA.end();
					objA = null;
				}
				mEditor.putInt(SP_RAW_POINT_X, mWinParams.x);
				mEditor.putInt(SP_RAW_POINT_Y, mWinParams.y);
				mEditor.commit();

				if (dotStatus) {
					mParams.ball.setTipsVisible(true);
				}
			}

			@Override
			public void onAnimationCancel(Animator animation) {
			}
		});
		ani.start();
	}

	private void initTimer() {
		// Both timers fire once, since each interval equals its total duration; only onFinish does
		// work.
		mHideTimer = new CountDownTimer(1 * 1000, 1 * 1000) {

			@Override
			public void onTick(long millisUntilFinished) {
			}

			@Override
			public void onFinish() {
				// Tucks only when FloatBallManager has a current ball and no red tip is shown,
				// shifting by one ball width toward the docked side.
				if (FloatBallManager.getCurrentFloatBall() != null) {
					if (!dotStatus) {
						if (mHintLocation == LOCATION_LEFT) {
							toMarginOffestAni(-mParams.ball.getWidth());
						} else {
							toMarginOffestAni(mParams.ball.getWidth());
						}
					}
				}
			}
		};
		mHintFloat = new CountDownTimer(3 * 1000, 3 * 1000) {

			@Override
			public void onTick(long millisUntilFinished) {
			}

			@Override
			public void onFinish() {
				if (isShowPopup) {
					removePopupFloat();
				}
			}
		};
	}

	/**
	 * The popup is added with the ball's own layout params, so it appears at the ball's position.
	 * Only the icon for the docked side is visible. It closes by itself after three seconds, and
	 * hiding is paused meanwhile.
	 */
	public void showPopupFloat() {
		if (mHintLocation == LOCATION_LEFT) {
			mLeftIcon.setVisibility(View.VISIBLE);
			mRightIcon.setVisibility(View.GONE);
			mWindowManager.addView(mParams.popUpViewLeft, mWinParams);
		} else {
			mLeftIcon.setVisibility(View.GONE);
			mRightIcon.setVisibility(View.VISIBLE);
			mWindowManager.addView(mParams.popUpViewRight, mWinParams);
		}
		isShowPopup = true;
		mHintFloat.start();
		mHideTimer.cancel();
	}

	@SuppressLint("NewApi")
	private void toMarginOffestAni(final int length) {
		marginMarker = false;
		mark = false;
		mParams.ball.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});
		ObjectAnimator objAni = ObjectAnimator.ofFloat(mParams.ball,
				View.TRANSLATION_X, length);
		objAni.setDuration(100);
		objAni.addListener(new Animator.AnimatorListener() {

			@Override
			public void onAnimationStart(Animator animation) {
				mParams.ball.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				float len = -Utils.dpToPx(mParams.context, 20);
				if (mHintLocation == LOCATION_RIGHT) {
					len = Utils.dpToPx(mParams.context, 20);
				}
				ObjectAnimator objA = ObjectAnimator.ofFloat(mParams.ball,
						View.X, len);
				objA.addListener(new Animator.AnimatorListener() {

					@Override
					public void onAnimationStart(Animator animation) {
					}

					@Override
					public void onAnimationRepeat(Animator animation) {
					}

					@Override
					public void onAnimationEnd(Animator animation) {
						marginMarker = true;
						mark = true;
						mParams.ball.setOnTouchListener(FloatBall.this);
						mParams.ball.setAlpha(0.5f);
					}

					@Override
					public void onAnimationCancel(Animator animation) {
					}
				});
				objA.start();
			}

			@Override
			public void onAnimationCancel(Animator animation) {
			}
		});

		objAni.start();
		mWindowManager.updateViewLayout(mParams.ball, mWinParams);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case FloatBallPopupViewLeft.FLOAT_LEFT_ICON_ID:
		case FloatBallPopupViewRight.FLOAT_RIGHT_ICON_ID:
			removePopupFloat();
			break;
		default:
			break;
		}
	}

	@SuppressLint("NewApi")
	private void floatClick(boolean showPopup) {

		if (mark) {

			ObjectAnimator objAni = ObjectAnimator.ofFloat(mParams.ball,
					"translationX", 0);
			objAni.setDuration(10);
			objAni.start();
			mParams.ball.setAlpha(1f);

			mWindowManager.updateViewLayout(mParams.ball, mWinParams);

			if (showPopup) {
				showPopupFloat();
			}
		}
	}

	public int getLocation() {
		return mHintLocation;
	}

	/**
	 * Forcing mark true lets floatClick pull the ball back even during a tuck. dotStatus then
	 * keeps mHideTimer from tucking it again.
	 */
	public void showTips() {
		mark = true;
		floatClick(false);
		mParams.ball.setTipsVisible(true);
		dotStatus = true;
	}

	/**
	 * After this, the next hide countdown can tuck the ball again.
	 */
	public void hideTips() {
		mParams.ball.setTipsVisible(false);
		dotStatus = false;
	}
}
