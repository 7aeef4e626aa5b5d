/*
 * Puts a draggable ball view into its own window above an Activity and drives it by touch. Touch
 * events flow through onTouch to the down, move and up handlers, which move the window within the
 * screen bounds. On release the ball either counts as a click and asks the menu callback to open,
 * or slides, spinning, to the nearer side edge. Its side and position are saved to shared
 * preferences. A one-second timer, restarted when the ball is made visible or settles after a
 * slide, tucks the ball partly past the edge at half opacity unless a tip dot is showing. init
 * must run after building and before show, since it creates the window parameters and the timer.
 */
package cc.sylerel.framework.floatballplugin.newcenter;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;

import cc.sylerel.framework.floatballplugin.old.Utils;

public class FloatBall implements  View.OnTouchListener {
	private Params mParams;

	private WindowManager.LayoutParams mWinParams;
	private WindowManager mWindowManager;
	SharedPreferences.Editor mEditor;
	private SharedPreferences mSp;

	private CountDownTimer mHideTimer;


	private int mScreenWidth;
	private int mScreenHeight;
	private int mStatusBarHeight;
	/**
	 * Raw screen coordinates of the latest event; downX and downY keep those of the press, so the
	 * up handler can measure total travel to detect a click.
	 */
	int touchX; int touchY;
	int downX; int downY;
	/**
	 * Raw position of the previous down or move event; each move adds the change since then to the
	 * window position, and the up handler uses its last value to pick the side.
	 */
	private int startX; private int startY;

	static final int LOCATION_LEFT = 1;
	static final int LOCATION_RIGHT = 2;
	/**
	 * Side the ball rests on; restored from preferences in init, recomputed on each release, and
	 * read by the tuck timer, the slide target and the tip dot choice.
	 */
	private int mHintLocation = LOCATION_LEFT;
	private final static String SP_RAW_POINT = "floatball_val";
	private final static String SP_RAW_POINT_X = "floatball_val_x";
	private final static String SP_RAW_POINT_Y = "floatball_val_y";

	private final static String SP_RAW_POINT_LOCATION = "floatball_val_location";

	/**
	 * True once the ball has been tucked at the edge; the next touch clears it after restoring the
	 * ball's translation and full opacity.
	 */
	private boolean marginMarker = false;

	/**
	 * False while the tuck animation runs, true after it finishes or when tips are shown;
	 * floatClick does nothing while it is false.
	 */
	private boolean mark = true;

	private boolean dotStatus;  //保留Dot的状态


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

	public void setVisible(int visible) {
        if(FloatBallManager.sMenuManagerCallback != null) {
            FloatBallManager.sMenuManagerCallback.onDismiss();
        }
		setVis(visible);
	}

	public void setVis(int visible) {
		// mHideTimer is created in init, so init must run first. Cancelling before starting makes
		// every call restart the full one-second countdown rather than leave an earlier one
		// running.
		mHideTimer.cancel();
		if (visible == View.VISIBLE) {
			mHideTimer.start();
		}
		mParams.ball.setVisibility(visible);
	}

	public boolean isVisible() {
		return mParams.ball.getVisibility() == View.VISIBLE;
	}

	@SuppressLint({ "RtlHardcoded", "ClickableViewAccessibility" })
	public void init() {

		mWindowManager = (WindowManager) mParams.context.getSystemService(Context.WINDOW_SERVICE);
		mWinParams = new WindowManager.LayoutParams();
		mWinParams.height = LayoutParams.WRAP_CONTENT;
		mWinParams.width = LayoutParams.WRAP_CONTENT;
		mWinParams.format = PixelFormat.RGBA_8888;
		// Not focusable, so key input stays with the activity. Layout in screen with top-left
		// gravity makes x and y pixel offsets from the screen corner, which the move clamping
		// relies on.
		mWinParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_FULLSCREEN;
		mWinParams.type = WindowManager.LayoutParams.LAST_APPLICATION_WINDOW;
		mWinParams.gravity = Gravity.LEFT | Gravity.TOP;

		mParams.ball.setOnTouchListener(this);

		mScreenWidth = mWindowManager.getDefaultDisplay().getWidth();
		mScreenHeight = mWindowManager.getDefaultDisplay().getHeight();
		mSp = mParams.context.getSharedPreferences(SP_RAW_POINT, Context.MODE_PRIVATE);
		mEditor = mSp.edit();

		mWinParams.x = mSp.getInt(SP_RAW_POINT_X, 0);
		// With no saved position the ball starts at the left edge, halfway down the screen.
		mWinParams.y = mSp.getInt(SP_RAW_POINT_Y, mScreenHeight / 2);

		mWindowManager.addView(mParams.ball, mWinParams);

		// The context is cast to Activity, so the ball must be built with an Activity context.
		// When the activity window is full screen, mStatusBarHeight stays 0 and the ball may be
		// dragged that much lower.
		Activity act = (Activity) mParams.context;
		LayoutParams attributes = act.getWindow().getAttributes();
		if((attributes.flags & LayoutParams.FLAG_FULLSCREEN) != LayoutParams.FLAG_FULLSCREEN) {
			//非全屏 状态栏高度需要使用
			mStatusBarHeight = Utils.getStatusBarHeight(mParams.context);
		}

		mHintLocation = mSp.getInt(SP_RAW_POINT_LOCATION, LOCATION_LEFT);
		// pxValue is a 2 dp margin kept above and below the ball while dragging.
		pxValue = (int) Utils.dpToPx(mParams.context, 2);

		initTimer();
	}

    public void setFloatBallIcon(Bitmap icon){
        mParams.ball.setFloatBallIcon(icon);
    }

	@Override
	@SuppressLint({ "NewApi", "ClickableViewAccessibility" })
	public boolean onTouch(View v, MotionEvent event) {
		// A tucked ball is shifted back to translation 0 and full opacity within 10 ms before the
		// event is handled, so dragging starts from its visible position.
		if (marginMarker) {
			ObjectAnimator objAni = ObjectAnimator.ofFloat(mParams.ball, "translationX", 0);
			objAni.setDuration(10);
			objAni.start();
			mParams.ball.setAlpha(1.0f);

			marginMarker = false;
		}

		touchX = (int) event.getRawX(); touchY = (int) event.getRawY();
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				downX = touchX; downY = touchY;
				floatEventDown(event);
				break;
			case MotionEvent.ACTION_UP:
				floatEventUp(event);
				break;
			case MotionEvent.ACTION_MOVE:
				floatEventMove(event);
				break;

			default:
				break;
		}
		// Returning true consumes the whole gesture, so the ball view gets no click events of its
		// own; clicks are detected in the up handler instead.
		mWindowManager.updateViewLayout(mParams.ball, mWinParams);

			return true;
	}

	private void floatEventDown(MotionEvent event) {
		startX = (int) event.getRawX(); startY = (int) event.getRawY();
		// Cancelling the timer keeps the ball from tucking away while it is held.
		mHideTimer.cancel();
	}

	private void floatEventMove(MotionEvent event) {
		int endX = (int) event.getRawX(); int endY = (int) event.getRawY();
		mWinParams.x += (endX - startX);
		mWinParams.y += (endY - startY);
		// Clamp example: on a 1080 x 1920 screen with a 120 px ball, a 60 px status bar and a 4 px
		// margin, x stays within 0..960 and y within 4..1736.
		if (mWinParams.x < 0) mWinParams.x = 0;
		if (mWinParams.x > (mScreenWidth - mParams.ball.getWidth())) mWinParams.x = (mScreenWidth - mParams.ball.getWidth());
		if (mWinParams.y <= pxValue) mWinParams.y = pxValue;
		if (mWinParams.y >= (mScreenHeight - mParams.ball.getHeight() - mStatusBarHeight - pxValue)) {
			mWinParams.y = (mScreenHeight - mParams.ball.getHeight() - mStatusBarHeight - pxValue);
		}

		mWindowManager.updateViewLayout(mParams.ball, mWinParams);

		startX = endX; startY = endY;
	}

	private void floatEventUp(MotionEvent event) {
		// startX holds the last reported position, so a release at x 700 on a 1080 px screen picks
		// the right side. The side is saved even when the release turns out to be a click.
		if (startX < (mScreenWidth / 2)) {
			mHintLocation = LOCATION_LEFT;
		} else {
			mHintLocation = LOCATION_RIGHT;
		}
		mEditor.putInt(SP_RAW_POINT_LOCATION, mHintLocation);
		mEditor.commit();
		// 松开时只可能有两个状态，移动偏移量小于10认为是点击操作
		if ((Math.abs(downX - touchX) < 10) && (Math.abs(downY - touchY) < 10)) {
			floatClick(true);
		} else {
			translateToMargin(600);
		}
	}

	@SuppressLint({ "NewApi", "ClickableViewAccessibility" })
	private void translateToMargin(int duration) {
        // Touches are ignored during the slide; the spin animator's end listener sets this object
        // back as the listener.
        mParams.ball.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
		// The tip dot is hidden while sliding and shown again at the end, where setTipsVisible
		// picks the dot for the side, which may have changed.
		if (dotStatus) {
			mParams.ball.setTipsVisible(false);
		}
		int len;
		// Target x is 0 for the left side or the screen width for the right side; y is left
		// unchanged.
		if (mHintLocation == LOCATION_LEFT) {
			len = 0;
		} else {
			len = mScreenWidth;
		}
		ValueAnimator ani = ValueAnimator.ofInt(mWinParams.x, len);
		ani.setDuration(duration);
		ani.setInterpolator(new AccelerateDecelerateInterpolator());
		ani.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				// Each frame writes the animated x into the window parameters and pushes them to
				// the window manager; any exception from that update is swallowed.
				mWinParams.x = (Integer) animation.getAnimatedValue();
				try {
					mWindowManager.updateViewLayout(mParams.ball, mWinParams);
				} catch (Exception e) {
				}
			}

		});

		ani.addListener(new Animator.AnimatorListener() {

            ObjectAnimator objA;            //调用onStart的时候赋值，动画结束时要让其cancel
			@Override
			public void onAnimationStart(Animator animation) {
				// 开启旋转动画
				if (mHintLocation == LOCATION_LEFT) {
					// The ball spins two turns per 600 ms, counter-clockwise when heading left and
					// clockwise when heading right, repeating until the slide ends.
					objA = ObjectAnimator.ofFloat(mParams.ball, "rotation", 360 * 2, 0);
				} else {
					objA = ObjectAnimator.ofFloat(mParams.ball, "rotation", 0, 360 * 2);
				}
				objA.setDuration(600);
				objA.setInterpolator(new AccelerateDecelerateInterpolator());
				objA.setRepeatCount(Animation.INFINITE);
				objA.addListener(new Animator.AnimatorListener() {

					@Override
					public void onAnimationStart(Animator animation) {
					}

					@Override
					public void onAnimationRepeat(Animator animation) {
					}

					@Override
					public void onAnimationEnd(Animator animation) {
						// Because the spin repeats forever, this runs only once the slide's end
						// listener stops it; it restores touch handling and restarts the hide
						// timer.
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
                if (objA != null) {
                    // Cancelling the endless spin is what fires its end listener above. The
                    // settled position is then saved so that init restores it next time.
                    objA.cancel();
                    objA.end();
                    objA = null;
                }
                mEditor.putInt(SP_RAW_POINT_X, mWinParams.x);
                mEditor.putInt(SP_RAW_POINT_Y, mWinParams.y);
                mEditor.commit();
                if(dotStatus){
                    mParams.ball.setTipsVisible(true);
                }
            }

			@Override
			public void onAnimationCancel(Animator animation) {

			}
		});

		ani.start();
	}

	@SuppressWarnings("deprecation")
	private void initTimer() {
		// A single one-second countdown; onTick is empty and only onFinish acts.
		mHideTimer = new CountDownTimer(1000, 1000) {

			@Override
			public void onTick(long millisUntilFinished) {
			}

			@Override
			public void onFinish() {
				// 计时结束，播放一个动画使小球隐藏到屏幕边缘
				if (FloatBallManager.getCurrentFloatBall() != null && !dotStatus) {
					if (mHintLocation == LOCATION_LEFT) {
						toMarginOffestAni(-mParams.ball.getWidth());
					} else {
						toMarginOffestAni(mParams.ball.getWidth());
					}
				}
			}

		};
	}

    public void showPopupFloat() {
        if(FloatBallManager.sMenuManagerCallback != null) {
            FloatBallManager.sMenuManagerCallback.showMenu();
        }
        // The ball is hidden while the menu shows; the hide timer is left as it is.
        mParams.ball.setVisibility(View.INVISIBLE);
    }

	@SuppressLint({ "NewApi", "ClickableViewAccessibility" })
	private void toMarginOffestAni(int length) {
		// 将拖动按钮移到屏幕边缘，只露出一部分可拖动

		marginMarker = false;
		// Clearing mark stops floatClick from acting until the tuck finishes.
		mark = false;

		// 透明背景时，不可点击事件
        mParams.ball.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });

		// First the view shifts one ball width outward over 100 ms; then its X property animates
		// to -20 dp on the left side or +20 dp on the right.
		ObjectAnimator objAni = ObjectAnimator.ofFloat(mParams.ball, View.TRANSLATION_X, length);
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

				ObjectAnimator objA = ObjectAnimator.ofFloat(mParams.ball, View.X, len);
				objA.addListener(new Animator.AnimatorListener() {

					@Override
					public void onAnimationStart(Animator animation) {

					}

					@Override
					public void onAnimationRepeat(Animator animation) {

					}

					@Override
					public void onAnimationEnd(Animator animation) {
						// Only after both steps does the ball accept touches again, dimmed to half
						// opacity; marginMarker tells the next touch to undo the tuck.
						marginMarker = true;
						mark = true;
						// 透明背景完成后将可以点击事件放开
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
		// Pushes the current window parameters right away; the animations change only the view's
		// translation, not the window position.
		mWindowManager.updateViewLayout(mParams.ball, mWinParams);
	}

	@SuppressLint("NewApi")
	private void floatClick(boolean showPopup) {
		// Undoes any tuck and, when showPopup is true, opens the menu; nothing happens while a
		// tuck animation is running.
		if (mark) {
			ObjectAnimator objAni = ObjectAnimator.ofFloat(mParams.ball, "translationX", 0);
			objAni.setDuration(10);
			objAni.start();
			mParams.ball.setAlpha(1.0f);

			mWindowManager.updateViewLayout(mParams.ball, mWinParams);

			if(showPopup) {
				showPopupFloat();
			}

		}
	}

	private int pxValue;

	public int getLocation(){
		return mHintLocation;
	}

	public void showTips(){
		// Setting mark first lets the ball be pulled back out even during a tuck; with dotStatus
		// true, the timer stops tucking it.
		mark = true;
		floatClick(false);
        mParams.ball.setTipsVisible(true);
		dotStatus = true;
	}

	public void hideTips(){
        mParams.ball.setTipsVisible(false);
		// Clearing dotStatus lets the next timer expiry tuck the ball again; the timer is not
		// restarted here.
		dotStatus = false;
	}

	public boolean getDotStatus(){
		return dotStatus;
	}

	/**
	 * 参数类
	 */
	private static class Params {

		/**
		 * Shared by the builder and the ball; ball is null until Builder.setBall runs, and init
		 * and every later call need it set.
		 */
		Context context;
        FloatBallMainView ball;


        Params(Context context) {
			this.context = context;
		}

	}

	public static class Builder {

		private Params P;


		public Builder(Context context) {
			P = new Params(context);
		}

        public Builder setBall(FloatBallMainView ball) {
            P.ball = ball;
            // The ball starts hidden, so it stays invisible after init adds it to the window,
            // until show is called.
            P.ball.setVisibility(View.INVISIBLE);
            return this;
        }

        public FloatBall build() {
			return new FloatBall(P);
		}
	}
}
