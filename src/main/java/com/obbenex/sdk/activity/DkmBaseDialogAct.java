/*
 * Base class for the SDK's dialog screens, adding shared helpers on top of DkmBaseDialog. It
 * offers checks for account, password, username and phone formats, a reusable progress spinner,
 * and keyboard hiding when a tap lands outside the focused text field. It also wires clear buttons
 * to text fields and toggles password visibility. Subclasses call these from their own view setup.
 * mContext, stored by both constructors, is the Context every helper uses for toasts, resources
 * and system services, and hiddenDialogHandler lets code post HIDDENDIALOG to hide the spinner.
 */
package com.obbenex.sdk.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.sylerel.framework.util.AppUtil;
import cc.sylerel.framework.util.ResourcesUtil;
import cc.sylerel.framework.util.ToastUtil;
import cc.sylerel.framework.util.UserData;

import com.obbenex.sdk.listener.DkmCallBack;
import com.obbenex.sdk.result.DkmBaseResult;
import com.obbenex.sdk.view.ProgressDialog;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DkmBaseDialogAct extends DkmBaseDialog{

    public static final String ACTION = "com.obbenex.activity.manager";
    public Context mContext;

    /**
     * Fractions of the window size, 0.55 wide and 0.85 high by default; setWindowSizeLandscape
     * replaces both.
     */
    public float widthScale = 0.55f;
    public float heightScale = 0.85f;

    /**
     * Message code that hiddenDialogHandler reacts to; other codes are ignored.
     */
    public static final int HIDDENDIALOG = 800;
    protected ProgressDialog dialog;

    private RelativeLayout mRelativeLayout = null;

    public DkmBaseDialogAct(Context context) {
        // The dialog theme is resolved at run time from the resource name "ActDialog".
        super(context,ResourcesUtil.getStyleId(context, "ActDialog"));
        mContext = context;
    }

    public DkmBaseDialogAct(Context context,int Style) {
        super(context,Style);
        mContext = context;
    }

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    public void setWindowSizeLandscape(float widthScale,float heightScale){	
    	this.widthScale = widthScale;
    	this.heightScale = heightScale;
    }    
 
    public boolean verificationUserInfo(String accountString, String password) {
		boolean checkpass = false;
		// The account is checked first and only then the password, each needing 6 to 50
		// characters, so at most one toast appears. Example: a 3-character account shows the
		// account toast and returns false without looking at the password.
		if (!TextUtils.isEmpty(accountString)
				&& accountString.length() >= 6
				&& accountString.length() <= 50) {

			if (!TextUtils.isEmpty(password) && password.length() >= 6
					&& password.length() <= 50) {
				checkpass = true;
			} else {
				ToastUtil.showToast(
						mContext,
						ResourcesUtil.getStringFormResouse(mContext,
								"invail_password"));
			}
		} else {
			ToastUtil.showToast(
					mContext,
					ResourcesUtil.getStringFormResouse(mContext,
							"invaild_account_input"));
		}
		return checkpass;
	}
    /**
	 * 默认弹出Interface msg旋转数据框
	 * 
	 * @param message
	 */
	protected void showDialog(String message) {
		// The spinner is built once and reused; later calls only change its message, and show is
		// skipped while it is already visible.
		if (dialog == null) {
			dialog = ProgressDialog.createDialog(mContext);
			dialog.setCanceledOnTouchOutside(false);
		}
		dialog.setMessage(message);
		// Errors thrown by show() are printed and swallowed, so the caller carries on with the
		// spinner possibly not shown.
		try {
			if (!dialog.isShowing()) {
				dialog.show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	 
	/**
    *取消msg旋转数据框
    */
	protected void hiddenDialog(){
		if(dialog != null && dialog.isShowing()){
			dialog.dismiss();
		}
	}

    /**
     * Built without a Looper argument, so it runs on the Looper of the thread that creates this
     * dialog; sending HIDDENDIALOG (800) from elsewhere hides the spinner on that thread.
     */
    public Handler hiddenDialogHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what == HIDDENDIALOG){
                hiddenDialog();
            }
        }
    };

    /**
     * Returns an empty string instead of null when there is no stored user data or no name;
     * getPassword follows the same rule.
     */
    protected String getPassport(){
        UserData mUserData = AppUtil.getUserData();
        if(mUserData != null && mUserData.getUserName() != null){
            return mUserData.getUserName();
        }
        return "";
    }
    protected String getPassword(){
        UserData mUserData = AppUtil.getUserData();
        if(mUserData != null && mUserData.getPassword() != null){
            return mUserData.getPassword();
        }
        return "";
    }

    protected void hideSoftInput(Context context){
        InputMethodManager manager = ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE));
        View view = getCurrentFocus();
        // With nothing focused there is no window token to use, so the keyboard is left as it is.
        if (view != null){
            manager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean dispatchTouchEvent = false;
		// Only a finger-down can hide the keyboard: if it lands outside the focused EditText the
		// keyboard closes, and the event then goes through normal dialog dispatch.
		if(ev.getAction() == MotionEvent.ACTION_DOWN){//捕获手指触摸按下动作
			View v = getCurrentFocus();//获取当前的界面中的焦点
			if(isShouldHideInput(v, ev)){//判断用户触摸的区域是否是输入框
				InputMethodManager inputMethodManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
				if(inputMethodManager != null){
					inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);//收起输入法
				}
			}
			dispatchTouchEvent = super.dispatchTouchEvent(ev);
		}else{
			// Other actions go straight to the window and, if it does not consume them, to
			// onTouchEvent.
			if (getWindow().superDispatchTouchEvent(ev)) {
				dispatchTouchEvent = true;
			}else{
				dispatchTouchEvent = onTouchEvent(ev);
			}
		}
		return dispatchTouchEvent;
	}

	public boolean isShouldHideInput(View v,MotionEvent event){
		// Returns true only when an EditText has focus and the touch falls outside its bounds; no
		// focus, or focus on another view type, returns false.
		if(v != null && (v instanceof EditText)){//判断这个焦点是输入框
			int[] leftTop = {0,0};
			v.getLocationInWindow(leftTop);//获取当前界面的坐标
			int left = leftTop[0],top = leftTop[1],bottom = top+v.getHeight(),right = left + v.getWidth();
			// Bounds are strict, so a touch exactly on an edge counts as outside. Example: left
			// 100, top 200, width 300 and height 50 give right 400 and bottom 250; (250, 225) is
			// inside and returns false, (250, 260) is outside and returns true.
			if(event.getX() > left && event.getX() < right && event.getY() > top && event.getY() < bottom){
				return false;
			}else{
				return true;
			}
		}
		return false;
	}
	
	protected boolean isUserNameCorrect(String userName) {

		boolean checkUserNmae = false;
		if (!TextUtils.isEmpty(userName)) {
			// Valid names have 6 to 20 letters or digits and are not all digits. Example: "abc123"
			// passes, "123456" fails as all digits, and "ab12" fails as too short.
			Pattern pattern = Pattern.compile("^[0-9a-zA-Z]{6,20}$");
			Matcher matcher = pattern.matcher(userName);
			Pattern patternMobile = Pattern.compile("^[0-9]*$");
			Matcher matcherMobile = patternMobile.matcher(userName);
			boolean resultUserName = matcher.find();
			boolean resultMobile = matcherMobile.find();
			if (resultUserName && !resultMobile) {
				checkUserNmae = true;
				
			}

		}
		return checkUserNmae;
	}
	protected boolean isMobileAccount(String userName) {

		boolean isMobile = false;
		if (!TextUtils.isEmpty(userName)) {
			// Any non-empty all-digit string counts, whatever its length: "12" returns true, "12a"
			// false and empty false.
			Pattern patternMobile = Pattern.compile("^[0-9]*$");
			Matcher matcherMobile = patternMobile.matcher(userName);
			 isMobile = matcherMobile.find();
		}
		return isMobile;
		}
	
	
	protected boolean isMobileNumCorrect(String mobileNum){

		boolean checkMobileNum = false;
		if(!TextUtils.isEmpty(mobileNum)){
			// Needs exactly 11 digits with a leading 1: "12345678901" passes, while a 10-digit
			// number or one starting with 2 fails.
			Pattern pattern = Pattern.compile("^[1][\\d]{10}$");
			Matcher matcher = pattern.matcher(mobileNum);
			 checkMobileNum = matcher.find();
		}
	
		return checkMobileNum;
	
	}

	
	/**
	 *  设置带删除控件的EditText
	 */
	protected void setEditTextWithDelete(final EditText et, final ImageView iv){
		// The clear button starts GONE and appears only while the field is enabled, focused and
		// holds non-blank text; later hiding uses INVISIBLE, which keeps its space.
		iv.setVisibility(View.GONE);
		iv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Clearing fires afterTextChanged with empty text, which hides the button.
				et.setText(null);
			}
		});
		et.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				if(!et.getText().toString().trim().equals("") && et.isEnabled() && et.hasFocus()){
					iv.setVisibility(View.VISIBLE);
				}else{
					iv.setVisibility(View.INVISIBLE);
				}
			}
		});
		
		// Android keeps one focus listener per view, so this replaces any set earlier; losing
		// focus hides the button.
		et.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				String str = et.getText().toString().trim();
				if(hasFocus && !str.equals("") && et.isEnabled()){
					iv.setVisibility(View.VISIBLE);
				}else{
					iv.setVisibility(View.INVISIBLE);
				}
			}
		});
	}
	
	protected void setEditTextWithDelete(final EditText et, final ImageView iv, final changeListener listenern){
		iv.setVisibility(View.GONE);
		iv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The text is cleared before onComplete, so the watcher has already hidden the
				// button when the listener runs.
				et.setText(null);
				listenern.onComplete();
			}
		});
		et.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				if(!et.getText().toString().trim().equals("") && et.isEnabled() && et.hasFocus()){
					iv.setVisibility(View.VISIBLE);
				}else{
					iv.setVisibility(View.INVISIBLE);
				}
			}
		});
		
		et.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				String str = et.getText().toString().trim();
				if(hasFocus && !str.equals("") && et.isEnabled()){
					iv.setVisibility(View.VISIBLE);
				}else{
					iv.setVisibility(View.INVISIBLE);
				}
			}
		});
	}
	
	/**
	 * Callback run after the clear button empties the field.
	 */
	public interface changeListener{
		public void onComplete();
	}
	protected void setEditTextWithDelete(final EditText et,final ImageView iv, final DkmCallBack<DkmBaseResult> callBack){
		iv.setVisibility(View.GONE);
		iv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Clearing reports a result with code 1 and empty text; the watcher sends no
				// result for the empty text it sees.
				et.setText(null);
				callBack.onCallback(new DkmBaseResult(1, ""));
			}
		});
		et.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				String et_text = et.getText().toString().trim();
				if(!et_text.equals("") && et.isEnabled() && et.hasFocus()){
					// Every edit that leaves non-blank text in an enabled, focused field sends a
					// result with code 1 and the trimmed text, so the callback fires once per
					// keystroke.
					callBack.onCallback(new DkmBaseResult(1, et_text));
					iv.setVisibility(View.VISIBLE);
				}else{
					// This variant hides with GONE, so the button's space collapses.
					iv.setVisibility(View.GONE);
				}
			}
		});
		et.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				String str = et.getText().toString().trim();
				if(hasFocus && !str.equals("") && et.isEnabled()){
					iv.setVisibility(View.VISIBLE);
				}else{
					iv.setVisibility(View.GONE);
				}
			}
		});
	}


	/**
	 *  设置带删除控件的EditText(无清空按钮)
	 */
	protected void setEditTextWithDelete(final EditText et, final TextView iv){
		// Tip variant: any edit and any focus change, gained or lost, hide and empty the given
		// TextView, so a shown error tip disappears as soon as the user returns to the field.
		et.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
                iv.setVisibility(View.INVISIBLE);
                iv.setText("");
			}
		});
		
		et.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
                iv.setVisibility(View.INVISIBLE);
                iv.setText("");
			}
		});
	}
	
	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

    protected void setPasswordTransformat(EditText et, ImageView iv , String seeImage,String noSeeImage){

        // Compares by identity with the shared masking instance; any other method, including none,
        // leads to masking. Example: the first tap on a masked field reveals the text and shows
        // seeImage. Both branches load the icon by drawable name and put the cursor at the end of
        // the text.
        if(et.getTransformationMethod() == PasswordTransformationMethod.getInstance()){
            et.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            iv.setImageResource(ResourcesUtil.getDrawableId(mContext,seeImage));
            et.setSelection(et.getText().length());
        }else{
            et.setTransformationMethod(PasswordTransformationMethod.getInstance());
            iv.setImageResource(ResourcesUtil.getDrawableId(mContext,noSeeImage));
            et.setSelection(et.getText().length());
        }
    }

	   
}
