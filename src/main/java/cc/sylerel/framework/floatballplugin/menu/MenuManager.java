/*
 * Manages a full-screen user-center overlay and its red-dot state through static fields shared by
 * all callers. init must run before showMenu. It captures the activity's content root, sets up
 * MenuBackgroundCls with a callback that forwards menu actions to Module and DkmCommonModel,
 * builds window params and wraps the background view in a PopupViewContainer. showMenu requests
 * red-dot flags, clears any earlier overlay through onDismiss, refreshes the views and adds the
 * container to the WindowManager. onDismiss removes it and restores the floating ball. isShowing
 * marks the overlay as visible so onStart and onPause can record display time through
 * TimeDifferenceCls.
 */
package cc.sylerel.framework.floatballplugin.menu;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import cc.sylerel.framework.AkSDKConfig;
import cc.sylerel.framework.bean.AkRoleParam;
import cc.sylerel.framework.floatballplugin.newcenter.FloatBallManager;
import cc.sylerel.framework.floatballplugin.newcenter.TimeDifferenceCls;
import cc.sylerel.framework.util.AKLogUtil;
import cc.sylerel.framework.util.ResourcesUtil;
import cc.sylerel.framework.util.SharePreferencesHelper;
import cc.sylerel.framework.util.dkmHttp;
import cc.sylerel.framework.utils.x;
import cc.sylerel.openapi.AkSDK;

import com.obbenex.sdk.bean.DkmUserInfo;
import com.obbenex.sdk.model.DkmCommonModel;

import java.util.HashMap;
import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public abstract class MenuManager {

	/**
	 * Set only by the deprecated showPopupWindow path; onDismiss dismisses and clears it.
	 */
	private static PopupWindow sPopupWin = null;
	static View sRoot;

	private static WindowManager sWindowManager;
	private static WindowManager.LayoutParams sWinParams;
	private static PopupViewContainer popupViewContainer;
	private static final String TAG = MenuManager.class.getSimpleName();

	/**
	 * True only from a successful showMenu until the next onDismiss.
	 */
	private static boolean isShowing = false; // 记录当前页面是否正在显示的标志

	@SuppressLint("NewApi")
	public static void init(Activity activity) {
		// Kept as the anchor view for showPopupWindow.
		sRoot = activity.findViewById(android.R.id.content);
		MenuBackgroundCls.getInstance().init(activity);
		MenuBackgroundCls.getInstance().setEventListener(getCallback());
		// The window service comes from AkSDK's activity, not from the activity passed in here.
		initWindowManagerParams();

		popupViewContainer = new PopupViewContainer(activity);
        FrameLayout.LayoutParams listParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        popupViewContainer.setBackground(new BitmapDrawable());
        // The container is built once; every showMenu adds this same container with the background
        // view attached here.
        popupViewContainer.addView(MenuBackgroundCls.getInstance().getBackground(), listParams);
        isShowing = false;
	}

	public static void prepare() {
		MenuBackgroundCls.getInstance().prepare();
	}

	private static void initView() {
		MenuBackgroundCls.getInstance().initUserVisView();
	}

	public static void onStart() {
		AKLogUtil.i(TAG, "onStart");

		// Start and dismiss marks are recorded only while the overlay is up, so time spent in the
		// background is bracketed by onPause and onStart.
		if (isShowing) {
			TimeDifferenceCls.onPrepare("start");
		}
	}

	public static void onPause() {
		AKLogUtil.i(TAG, "onPause");
		if (isShowing) {
			TimeDifferenceCls.onPrepare("dismiss");
		}
	}

	// 指界面的点击回调
	private static IMenuEventCallback getCallback() {
		// Every callback method forwards to a single Module or DkmCommonModel call, except
		// onLogout, which also logs logout_success after Module.logout.
		return new IMenuEventCallback() {

			@Override
			public void setIdentifyingCode(DkmUserInfo userEntity,
					String phoneNum, String codeType) {
				Module.getVerCode(phoneNum, codeType);
			}

			@Override
			public String onMyEmail(DkmUserInfo userEntity) {
				return Module.getMyEmailH5Url(userEntity);
			}

			@Override
			public void onModifyPasswordByMob(DkmUserInfo userEntity,
					String code, String phoneNum, String pass) {
				Module.changePasswordByPhone(userEntity, code, phoneNum, pass);
			}

			@Override
			public void onLogout() {
				// 注销
				Module.logout();

				// 线上打点 登出
				DkmCommonModel.trackEvent("logout_success", null);
			}

			@Override
			public String onGameRootWeb(DkmUserInfo userEntity) {
				return Module.getRootWebH5Url(userEntity);
			}

			@Override
			public String onGameGift(DkmUserInfo userEntity) {

				return Module.getGiftH5Url(userEntity);
			}

			@Override
			public void onCertification(DkmUserInfo userEntity, String name,
					String cardID) {
				Module.setRealNameAuthentication(userEntity, name, cardID);
			}

			@Override
			public void onBindPhone(DkmUserInfo userEntity, String verCode,
					String phoneNum, String newPwd) {
				Module.BindPhone(userEntity, verCode, phoneNum, newPwd);
			}

			@Override
			public String getServerOnlineAskH5Url(DkmUserInfo userEntity) {
				return Module.getServerOnlineAskH5Url(userEntity);
			}

			@Override
			public String getServerPrefectureH5Url(DkmUserInfo userEntity) {
				return Module.getServerPrefectureH5Url(userEntity);
			}

			@Override
			public void callServerPhone(Context context, DkmUserInfo userEntity) {
				Module.callServerPhone(context, userEntity);
			}

			@Override
			public void upEvent(String evt_name, HashMap<String, Object> map) {
				DkmCommonModel.trackEvent(evt_name, map);
			}

			@Override
			public void onModifyPasswordByOld(DkmUserInfo dkmUserInfo,
					String oldPwd, String newPwd) {
				Module.changePasswordByOld(dkmUserInfo, oldPwd, newPwd);
			}

			@Override
			public void getBindPhoneNum(String userid) {
				Module.getBindPhoneNum(userid);
			}
		};
	}

	/**
	 * 显示用户中心
	 */
	@SuppressLint("RtlHardcoded")
	public static void showMenu() {
		// Order matters. requestDot returns before its reply arrives. onDismiss removes any
		// attached container, so addView below does not add it twice. Any exception is printed and
		// leaves isShowing false.
		try {
			// 打开对应的界面
			requestDot();
			onDismiss();

			initView();
            // Start time is recorded before the container is added to the window.
            TimeDifferenceCls.onPrepare("start"); // 记录用户处于显示状态的时间
            sWindowManager.addView(popupViewContainer, sWinParams);

            // 线上打点
            DkmCommonModel.trackEvent("open_usercenter_success", null);
            if(MenuBackgroundCls.getInstance().isUserShowDot()){
                DkmCommonModel.trackEvent("usercenter_red_point_show", null);
            }
            if(MenuBackgroundCls.getInstance().isUserClick()){
                DkmCommonModel.trackEvent("usercenter_red_point_click", null);
            }
            // Set only after addView and the open events succeed.
            isShowing = true;

            if (FloatBallManager.isShowDot()){
                // Entering the user center ends the floating ball's red-point timing when its dot
                // was showing.
                TimeDifferenceCls.calcRedPointTime("floatBall", TimeDifferenceCls.RED_END); /* 显示了悬浮球的点, 进入用户中心后 点便消失 */
            }

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

    @SuppressLint("RtlHardcoded")
	private static void initWindowManagerParams() {
        sWindowManager = (WindowManager) AkSDK.getInstance().getActivity().getSystemService(Context.WINDOW_SERVICE);
        // The window fills the screen, anchored top-left at 0,0, with its animation style looked
        // up by name.
        sWinParams = new WindowManager.LayoutParams();
        // 设置layout params对象的大小
        sWinParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        sWinParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        sWinParams.format = PixelFormat.RGBA_8888;
        // Assigning flags replaces them all, so FLAG_NOT_FOCUSABLE is absent and the window takes
        // key focus, which lets the container see the back key.
        sWinParams.flags = WindowManager.LayoutParams.FLAG_FULLSCREEN;
        sWinParams.type = WindowManager.LayoutParams.LAST_APPLICATION_WINDOW;
        sWinParams.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED;
        sWinParams.gravity = Gravity.LEFT | Gravity.TOP;
        sWinParams.x = 0;
        sWinParams.y = 0;
        sWinParams.windowAnimations = ResourcesUtil.getStyleId(x.app(), "AniTranslucent");
    }


	/**
	 * 显示用户中心菜单
	 */
	@Deprecated
	@SuppressLint("RtlHardcoded")
	public static void showPopupWindow() {
		// Older path that shows the same background view in a PopupWindow instead of adding a
		// window.
		onDismiss();
		View v = MenuBackgroundCls.getInstance().getBackground();
		PopupWindow pw = new PopupWindow(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		pw.setContentView(v);
		pw.setBackgroundDrawable(new BitmapDrawable());
		// With a background drawable set and focusable true, PopupWindow dismisses itself on an
		// outside touch or the back key.
		pw.setOutsideTouchable(true);
		pw.setFocusable(true);
		pw.setAnimationStyle(ResourcesUtil.getStyleId(x.app(), "AniTranslucent"));
		// The listener only re-shows the floating ball if it is hidden; it does not reset
		// isShowing.
		pw.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				if (FloatBallManager.getCurrentFloatBall() != null
						&& !FloatBallManager.getCurrentFloatBall().isVisible()) {
					FloatBallManager.getCurrentFloatBall().setVis(View.VISIBLE);
				}
			}
		});
		sPopupWin = pw;
		// Needs sRoot from init.
		pw.showAtLocation(sRoot, Gravity.LEFT|Gravity.TOP, 0, 0);
		sRoot.invalidate();
	}

	public static void onDismiss() {
		try {
			// The keyboard is hidden first, while the background view may still be attached and
			// have a window token.
			hideSoftKeyboard();
            if (sPopupWin != null) {
                sPopupWin.dismiss();
                sPopupWin = null;
            }
            
            isShowing = false;
            TimeDifferenceCls.onPrepare("dismiss"); // 记录用户处于退出状态的时间
            // Removing a container that is not attached throws. The catch below swallows it, and
            // the floating-ball restore after this line is skipped on that path.
            sWindowManager.removeViewImmediate(popupViewContainer);
            // The ball is re-shown only when hidden, and its dot returns only when
            // MenuBackgroundCls holds the red-point flag, which also restarts the ball's red-point
            // timing.
            if (FloatBallManager.getCurrentFloatBall() != null && !FloatBallManager.getCurrentFloatBall().isVisible()) {
				FloatBallManager.getCurrentFloatBall().setVis(View.VISIBLE);
				if (MenuBackgroundCls.getInstance().getRedPointFlag()) {
					FloatBallManager.setDotVis(true, null);
					TimeDifferenceCls.calcRedPointTime("floatBall", TimeDifferenceCls.RED_START);
				}
			}
        } catch (Exception e) {

        }
	}

	public static void logout() {
		MenuBackgroundCls.getInstance().cancelDots();
	}

	public static void showDot(boolean visible, String menuName) {
		MenuBackgroundCls.getInstance().setDotShow(visible, menuName);
	}
	
	/**
	 * 隐藏软键盘
	 * */
	static void hideSoftKeyboard() {
		View view = MenuBackgroundCls.getInstance().getBackground();
		// Guards against a background view that has not been created yet.
		if (view != null) {
			InputMethodManager methodManager = (InputMethodManager) x.app()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			methodManager.hideSoftInputFromWindow(view.getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * 显示软键盘
	 * */
	static void showSoftKeyboard() {
		InputMethodManager methodManager = (InputMethodManager) x.app()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// toggleSoftInput shows the keyboard if hidden and hides it if shown, so calling it twice
		// undoes itself.
		methodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
	}

	private static void requestDot() {

		AkRoleParam roleParam =AkSDKConfig.onEnterRoleInfo;
		
		String user_id =AkSDKConfig.sNewUid;
		String user_name =AkSDKConfig.sUserName;
		// partner_out is read from the private "data" preferences and is the only param sent for
		// the red-dot request.
		String localPartner_out = SharePreferencesHelper.getInstance().getCommonPreferences(AkSDK.getInstance().getActivity(), Activity.MODE_PRIVATE, "data", "partner_out", "");
		
		SortedMap<String, String> smap = new TreeMap<String, String>();
		smap.put("partner_out", localPartner_out);
		dkmHttp.SdkOnlineEventLogForParam(smap, user_id, user_name, roleParam, new dkmHttp.HttpCallback() {	
			// Each request gets a new callback object, so this flag starts false for every reply.
			boolean dotShown = false;
			
			@Override
			public void onSuccess(JSONObject data) {
				
				Log.e("AkSDK_FloatBall", "请求红点成功");
				// 解析json数据,取出对应的is_email,is_info,is_gift. is_email、is_gift为1时显示点.
				
				int email = data.optInt("is_email", 0);
				int info = data.optInt("is_info", 0);
				int gift = data.optInt("is_gift", 0);
                // Example: is_email 1 and is_gift 0 show only the email dot, log
                // msg_red_point_show, start that entry's timing and set dotShown.
                if (email == 1) {
                    MenuManager.showDot(true, "我的邮件");
                    
                    // 线上打点
                    DkmCommonModel.trackEvent("msg_red_point_show", null);
                    dotShown =  true;
                    TimeDifferenceCls.calcRedPointTime("userCenterEmail", TimeDifferenceCls.RED_START);
                }
                if (gift == 1) {
                    MenuManager.showDot(true, "礼包中心");

                    // 线上打点
                    DkmCommonModel.trackEvent("gift_red_point_show", null);
                    dotShown = true;
                    TimeDifferenceCls.calcRedPointTime("userCenterGift", TimeDifferenceCls.RED_START);
                }
				
				AKLogUtil.e("我的邮件:"+email);
				AKLogUtil.e("礼包中心:"+gift);
				// is_info is logged and reported but never shows a dot.
				AKLogUtil.e("咨询中心:"+info);
				
				// Only when at least one dot was shown are all three flags packed into one JSON
				// string and sent as ext1.
				if (dotShown) {

					JSONObject extend = new JSONObject();
					try {
						extend.put("is_email", email);
						extend.put("is_info", info);
						extend.put("is_gift", gift);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					DkmCommonModel.trackEventForParam("float_red_point_click", "ext1", extend.toString());
				}
				
			}
			
			@Override
			public void onMessage(String info) {
				Log.e("AkSDK_FloatBall", "请求红点失败");
			}
			
			@Override
			public void onFail(JSONObject response) {
				Log.e("AkSDK_FloatBall", "请求红点失败");
			}
			
			@Override
			public void onComplete() {
				
			}
		});
		
	}

	/**
	 * The container is added straight to the WindowManager, so it turns the back key and outside
	 * touches into onDismiss itself.
	 */
	private static class PopupViewContainer extends FrameLayout {
        private static final String TAG = "PopupWindow.PopupViewContainer";
        
        /**
         * 根据context新建layout container
         * @param context
         */
        public PopupViewContainer(Context context) {
            super(context);
        }

    
        @Override
        protected int[] onCreateDrawableState(int extraSpace) {
            return super.onCreateDrawableState(extraSpace );
        }

        
        /**
         * 是否向子view分发key事件
         * @param event
         * @return
         */
        @Override
        public boolean dispatchKeyEvent(KeyEvent event) {
            // Back handling: a first DOWN starts tracking and is consumed; an UP that matches a
            // tracked, uncancelled press dismisses the menu. Repeats and other keys get default
            // dispatch, as does everything when no dispatcher state exists.
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                KeyEvent.DispatcherState state = getKeyDispatcherState();
                if (state == null) {
                    return super.dispatchKeyEvent(event);
                }
                if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
                    state.startTracking(event, this);
                    return true;
                } else if (event.getAction() == KeyEvent.ACTION_UP) {
                    if (state != null && state.isTracking(event) && !event.isCanceled()) {
                        onDismiss();
                        return true;
                    }
                }
                return super.dispatchKeyEvent(event);
            } else {
                return super.dispatchKeyEvent(event);
            }
        }

        /**
         * 是否向子view分发真实的touch事件
         * @param ev
         */
        @Override
        public boolean dispatchTouchEvent(MotionEvent ev) {
            return super.dispatchTouchEvent(ev);
        }

        /**
         * 如何消费touch事件
         * @param event
         * @return
         */
        @SuppressLint("ClickableViewAccessibility")
		@Override
        public boolean onTouchEvent(MotionEvent event) {
            // This runs only for touches no child consumed. A DOWN outside the container's bounds,
            // or an ACTION_OUTSIDE event, dismisses the menu; other touches get default handling.
            final int x = (int) event.getX();
            final int y = (int) event.getY();

            // 点击了popup之外的view
            if ((event.getAction() == MotionEvent.ACTION_DOWN)
                    && ((x < 0) || (x >= getWidth()) || (y < 0) || (y >= getHeight()))) {
                onDismiss();
                return true;
            } else if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                onDismiss();
                return true;
            } else {
                return super.onTouchEvent(event);
            }
        }

        /**
         * 给子view发送辅助事件
         * @param eventType
         */
        @Override
        public void sendAccessibilityEvent(int eventType) {

            // Accessibility events go to the background view when it exists, otherwise to the
            // container itself.
            View v = MenuBackgroundCls.getInstance().getBackground();
            if (v != null) {
                v.sendAccessibilityEvent(eventType);
            } else {
                super.sendAccessibilityEvent(eventType);
            }
        }
    }
	
}
