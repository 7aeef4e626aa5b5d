/*
 * Builds and runs one shared recharge dialog. initDialoger inflates the layout, turns the JSON
 * channel array into PayEntity objects and builds a landscape grid or a portrait list of channels,
 * chosen by the "orientation" config value. Each channel row's RadioButton is stored on its
 * PayEntity, and click handlers uncheck the others. The pay button copies the checked entity's pay
 * value and name into mPayType, sNowPayType and mNowPayType, fires events, and opens either
 * YouYuPay or a wapPaymentActivity with a URL from dkmHttp.SdkPay. Later, the checkStateFor*
 * methods read the static sNowPayType to decide whether to query order state. initDialoger must
 * run before show, because dismiss sets mPayDialog to null.
 */
package cc.sylerel.framework.dialog;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import cc.sylerel.framework.bean.AkPayParam;
import cc.sylerel.framework.bean.ImageEntity;
import cc.sylerel.framework.bean.PayEntity;
import cc.sylerel.framework.event.PayEvent;
import cc.sylerel.framework.layout.NewlineLinearLayout;
import cc.sylerel.framework.payplugin.YouYuPay;
import cc.sylerel.framework.plugin.ImplPublicPayPlugin;
import cc.sylerel.framework.recharge.wap.wapPaymentActivity;
import cc.sylerel.framework.util.AKLogUtil;
import cc.sylerel.framework.util.AppInfo;
import cc.sylerel.framework.util.PlatformConfig;
import cc.sylerel.framework.util.ResourcesUtil;
import cc.sylerel.framework.util.checkOrderId;
import cc.sylerel.framework.util.dkmHttp;
import cc.sylerel.framework.utils.x;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class NativePayDialoger implements View.OnClickListener {
	/**
	 * Value of msg.what for a message whose obj is an ImageEntity; the main-thread handler then
	 * puts that bitmap into that ImageView.
	 */
	private static final int MSG_LOAD_IMAGE = 10086; // 加载图片成功标记
	private NativePayDialog mPayDialog;
	private String mPayType;
	/**
	 * Static so other classes can read it: PaySuccessDialog sets it to "" on dismiss. After that,
	 * the keyword tests in checkStateFor* fail and no order check runs.
	 */
	public static String sNowPayType = ""; // 当前选择的支付方式
	/**
	 * Instance copy of the chosen channel name; startPay and showTipsDialog use it for routing and
	 * labels.
	 */
	public String mNowPayType = ""; // 当前选择的支付方式
	private List<PayEntity> mPayEntities; // 支付渠道实体集合
	/**
	 * Single eagerly created instance; each initDialoger call replaces the views, entities,
	 * parameters and dialog left from a previous payment.
	 */
	private static final NativePayDialoger sDialoger = new NativePayDialoger();
	private Activity mActivity;
	private View mRootViews;
	private int resPayId;
	private int resBackId;
	/**
	 * "0" selects the landscape layout; any other value selects portrait.
	 */
	private String ori = "0";// 现在为横竖屏
	private AkPayParam mPayParam;
	private TextView tv_button_price;
	private JSONArray mPayChannels;
	private HashMap<String, String> mUserInfo = new HashMap<String, String>();
	/**
	 * Bound to the main looper so the icon-loading threads in getBitmap can hand bitmaps to views;
	 * message codes other than MSG_LOAD_IMAGE are ignored.
	 */
	private Handler mMainHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case MSG_LOAD_IMAGE:
					ImageEntity ie = (ImageEntity) msg.obj;
					ie.getImageView().setImageBitmap(ie.getBitmap());
					break;

				default:
					break;
			}
		}
	};

	private NativePayDialoger() {
	}

	public String getPayType() {
		return mPayType;
	}

	public static NativePayDialoger getInstance() {
		return sDialoger;
	}

	/**
	 * Order matters: mPayParam must be set before the view builders read price and role, and
	 * mPayEntities must be filled before the channel rows are built. The dialog is created last,
	 * around the finished root view.
	 */
	public void initDialoger(Activity activity, AkPayParam payParam, JSONArray payChannels, HashMap<String,String> userInfo) {// 传入上一界面的数据
		int layoutId = ResourcesUtil.getLayoutId(activity, "dkm_layout_recharge_center");
		mRootViews = View.inflate(activity, layoutId, null);
		mActivity = activity;
		mPayParam = payParam;
		mUserInfo = userInfo;
		mPayChannels = payChannels;
		initPayEntity(payChannels);

		// A missing key defaults to "0", which means landscape.
		ori = PlatformConfig.getInstance().getData("orientation", "0");
		AKLogUtil.e("NativePayDialoger :orientation -> " + ori);
		if ("0".equals(ori)) {// 横屏
			initLandView();
		} else {// 竖屏
			initPortView();
		}
		// A new dialog on every init, because dismiss sets the old reference to null.
		mPayDialog = new NativePayDialog(activity);
		mPayDialog.setContentView(mRootViews);
	}
	
	public HashMap<String, String> getUserInfo() {
		return mUserInfo;
	}
	
	public void setPayParam(AkPayParam payParam){
		mPayParam = payParam;
	}

	private void initPortView() {// 初始化竖屏
		TextView tv_gamename = mRootViews.findViewById(ResourcesUtil.getViewID(mActivity, "tv_recharge_center_gamename"));
		tv_gamename.setText(AppInfo.getAppName());
		TextView tv_account = mRootViews.findViewById(ResourcesUtil.getViewID(mActivity, "tv_recharge_center_role"));
		tv_account.setText(mPayParam.getRoleName());
		TextView tv_price = mRootViews.findViewById(ResourcesUtil.getViewID(mActivity, "tv_recharge_center_payprice"));
		tv_price.setText(mPayParam.getPrice() + "元");
		tv_button_price = mRootViews.findViewById(ResourcesUtil.getViewID(mActivity, "tv_recharge_center_button_price"));
		String content = String.format("立即充值 %s 元", mPayParam.getPrice());
		tv_button_price.setText(content);
		// Both ids are kept in fields so onClick can tell the back and pay views apart by id.
		resBackId = ResourcesUtil.getViewID(mActivity, "iv_recharge_center_back");
		mRootViews.findViewById(resBackId).setOnClickListener(this);
		resPayId = ResourcesUtil.getViewID(mActivity, "rl_recharge_center_onpay");
		mRootViews.findViewById(resPayId).setOnClickListener(this);
		// In portrait, each channel's RadioButton is attached to its PayEntity lazily, when the
		// ListView first binds that row.
		initPortPayChannelIcon();
	}

	public AkPayParam getPayParam() {
		return mPayParam;
	}

	private void initLandView() {// 初始化横屏
		TextView tv_price = mRootViews.findViewById(ResourcesUtil.getViewID(mActivity, "tv_recharge_center_price"));
		tv_price.setText(mPayParam.getPrice() + "元");
		TextView tv_role = mRootViews.findViewById(ResourcesUtil.getViewID(mActivity, "tv_recharge_center_role"));
		String role = String.format("充值角色：%s", mPayParam.getRoleName());
		tv_role.setText(role);
		tv_button_price = mRootViews.findViewById(ResourcesUtil.getViewID(mActivity, "tv_recharge_center_button_price"));
		String content = String.format("立即充值 %s 元", mPayParam.getPrice());
		tv_button_price.setText(content);
		resPayId = ResourcesUtil.getViewID(mActivity, "rl_recharge_center_onpay");
		mRootViews.findViewById(resPayId).setOnClickListener(this);
		resBackId = ResourcesUtil.getViewID(mActivity, "iv_recharge_center_back");
		mRootViews.findViewById(resBackId).setOnClickListener(this);
		// In landscape, every channel row is built eagerly, so every entity gets its RadioButton
		// at once.
		initLandPayChannelIcon();
	}

	public NativePayDialog getPayDialog() {
		return mPayDialog;
	}

	/**
	 * 返回并获取状态
	 */

	public void checkStateForWeiXin() {// 获取状态
		// Substring test on the static name. Once PaySuccessDialog has cleared it to "", this test
		// fails and checkState is skipped.
		if (sNowPayType.contains("微信")) {
			AKLogUtil.d("checkStateForWeiXin");
			checkState();
		}
	}

	public void checkStateForAlipay() {// 获取状态
		if (sNowPayType.contains("支付宝")) {
			AKLogUtil.d("checkStateForAlipay");
			checkState();
		}
	}

	public void checkStateForUnpay() {// 获取状态
		if (sNowPayType.contains("银联")) {
			AKLogUtil.d("checkStateForUnpay");
			checkState();
		}
	}

	public void checkStateForYouyu() {// 获取状态
		if (sNowPayType.contains("游娱")) {
			AKLogUtil.d("checkStateForYouyu");
			checkState();
		}
	}

	public void checkStateForOther() {// 获取状态
		if (!TextUtils.isEmpty("")) {
			if (!sNowPayType.contains("微信") && !sNowPayType.contains("支付宝") && !sNowPayType.contains("银联") && !sNowPayType.contains("游娱")) {
				AKLogUtil.d("checkStateForOther");
				checkState();
			}
		}
	}

	/**
	 * Resets both pay counters and the flag, asks checkOrderId to query the order state, then
	 * closes this dialog.
	 */
	private void checkState() {
		ImplPublicPayPlugin.sTipsPayNow = 0;
		ImplPublicPayPlugin.sPayNow = 0;
		ImplPublicPayPlugin.setsPayNowFlag();
		checkOrderId.checkState();
		dismiss();
	}

	/**
	 * 显示支付对话框
	 */
	public void show() {
		// Needs initDialoger to have run since the last dismiss; otherwise mPayDialog is null
		// here.
		mPayDialog.show();
	}

	public void dismiss() {
		if (mPayDialog != null) {
			mPayDialog.dismiss();
		}
		// Setting it to null makes repeated dismiss calls do nothing.
		mPayDialog = null;
	}

	/***
	 * 开始支付
	 */
	private void startPay(String payType) {// 开始支付
		startPay(payType, mPayParam);
	}
	
	/**
	 * The TreeMap keeps parameters in key order, with is_native=1, for the URL that dkmHttp
	 * builds. The branch is chosen by mNowPayType, which onClick sets just before it calls this
	 * method.
	 */
	public void startPay(String payType, AkPayParam payParam) {// 开始支付
		PayEvent.payUpdata("pay_make_order_success");
		ImplPublicPayPlugin.sPayNow = 0;
		ImplPublicPayPlugin.sTipsPayNow = 0;
		TreeMap<String, String> map = new TreeMap<String, String>();
		map.put("is_native", "1");
		String url = dkmHttp.SdkPay(map, payParam, payType);
		AKLogUtil.d(url);
		if (mNowPayType.contains("游娱")) {
			// Before YouYuPay starts, the order id from mPayParam is recorded through
			// checkOrderId.
			checkOrderId.addOrderId(x.app(), mPayParam.getOrderID(), mPayParam);
			new YouYuPay(url);
		} else {
			wapPaymentActivity wapDlg = new wapPaymentActivity(mActivity);
			wapDlg.setAkPayParam(payParam); // 初始化支付参数
			wapDlg.setWebUrl(url); // 初始化URl
			wapDlg.show(); // 显示H5界面
		}
	}

	/**
	 * Missing fields get defaults: name becomes "未知" and ico, ico_url and pay become empty. An
	 * element that is not a JSON object throws, is logged and skipped, so entity indices can then
	 * differ from array indices.
	 */
	private void initPayEntity(JSONArray payChannels) {// 获取支付渠道并且动态添加,初始化payentity
		mPayEntities = new ArrayList<PayEntity>();
		mPayEntities.clear();
		AKLogUtil.i(payChannels.toString());
		for (int i = 0; i < payChannels.length(); i++) {
			try {
				JSONObject jsObj = payChannels.getJSONObject(i);
				String name;
				if (jsObj.has("name")) {
					name = jsObj.getString("name");
				} else {
					name = "未知";
				}
				String ico;
				if (jsObj.has("ico")) {
					ico = jsObj.getString("ico");
				} else {
					ico = "";
				}
				String ico_url;
				if (jsObj.has("ico_url")) {
					ico_url = jsObj.getString("ico_url");
				} else {
					ico_url = "";
				}
				String pay;
				if (jsObj.has("pay")) {
					pay = jsObj.getString("pay");
				} else {
					pay = "";
				}
				PayEntity pe = new PayEntity();
				pe.setName(name);
				pe.setIco(ico);
				pe.setIco_url(ico_url);
				pe.setPay(pay);
				AKLogUtil.i(pe.toString());
				mPayEntities.add(pe);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void initPortPayChannelIcon() {// 开始动态布置acitvity，listview
		ListView listView = mRootViews.findViewById(ResourcesUtil.getViewID(mActivity, "lv_recharge_center_listview"));
		listView.setAdapter(new PayChannelAdapter());
		// Unchecks every bound button, then checks the tapped row's button; that row has been
		// rendered, so getView has already stored its button.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				for (int i = 0; i < mPayEntities.size(); i++) {
					RadioButton rb = mPayEntities.get(i).getRadioButton();
					if (rb != null) {
						rb.setChecked(false);
					}
				}
				mPayEntities.get(position).getRadioButton().setChecked(true);
			}
		});
	}

	private void initLandPayChannelIcon() {// 横屏 动态添加支付渠道
		LinearLayout vg = mRootViews.findViewById(ResourcesUtil.getViewID(mActivity, "layoutcontiner"));
		// All channel rows go into one NewlineLinearLayout; each row's RadioButton sends clicks to
		// this class's onClick.
		NewlineLinearLayout layout = new NewlineLinearLayout(mActivity);
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		layout.setLayoutParams(params);
		for (int i = 0; i < mPayEntities.size(); i++) {
			View vChannel = View.inflate(mActivity, ResourcesUtil.getLayoutId(mActivity, "layout_dkm_recharge_center_channel"), null);
			ImageView ivChannel = vChannel.findViewById(ResourcesUtil.getViewID(mActivity, "iv_recharge_center_channel"));
			PayEntity pe = mPayEntities.get(i);
			getBitmap(pe.getIco_url(), ivChannel); // 获取图片
			TextView tv_name = vChannel.findViewById(ResourcesUtil.getViewID(mActivity, "tv_recharge_center_payname"));
			tv_name.setText(pe.getName());
			RadioButton radioButton = vChannel.findViewById(ResourcesUtil.getViewID(mActivity, "rb_recharge_center_channel"));
			radioButton.setOnClickListener(this);
			pe.setRadioButton(radioButton);
			layout.addView(vChannel);
		}
		// Checks the first channel by default. With no channels nothing is checked, so the pay
		// button finds no entity and starts nothing.
		if (mPayEntities.size() != 0) {// 支付渠道不为0，则选择第一个支付渠道
			PayEntity pe = mPayEntities.get(0);
			RadioButton rb = pe.getRadioButton();
			if (rb != null) {
				rb.setChecked(true);
			}
		}
		vg.addView(layout);
	}

	/**
	 * Uses the file cache first. On a miss, each call starts its own download thread, so the same
	 * URL can be fetched by several threads at once.
	 */
	private void getBitmap(final String bitmapURL, final ImageView imageView) {// 获取图片，保存为文件后，avtivity自动加载的时候获取图片到imageview不需要每次都请求网络
		boolean exists = checkImageFile(bitmapURL, imageView);// 判断
		if (exists) {
			AKLogUtil.d("getBitmap", "指定的图片已存在");
		} else {
			new Thread() {
				public void run() {
					try {
						URL url = new URL(bitmapURL);
						// 获取联网输入流。
						HttpURLConnection conn = (HttpURLConnection) url.openConnection();
						conn.setRequestMethod("GET");
						conn.setConnectTimeout(5000);
						// 获取服务器返回的状态码
						if (conn.getResponseCode() == 200) {
							InputStream ins = conn.getInputStream();
							Bitmap bitmap = BitmapFactory.decodeStream(ins);
							Message msg = Message.obtain();
							msg.what = MSG_LOAD_IMAGE;
							ImageEntity ie = new ImageEntity();
							ie.setBitmap(bitmap);
							ie.setImageView(imageView);
							msg.obj = ie;
							// The view update is queued before the file is written, so the icon
							// still shows if caching later throws.
							mMainHandler.sendMessage(msg);
							File cacheDir = mActivity.getCacheDir();
							File picCacheDir = new File(cacheDir, "picCacheDir");
							if (!picCacheDir.exists()) {
								picCacheDir.mkdirs();
							}
							String fileName;
							// Same Base64 DEFAULT encoding of the URL bytes as in checkImageFile,
							// so the names match on the next lookup.
							fileName = Base64.encodeToString(bitmapURL.getBytes(), Base64.DEFAULT);
							File targetFile = new File(picCacheDir, fileName);
							targetFile.createNewFile();
							fileName = targetFile.getAbsolutePath();
							OutputStream ous = new FileOutputStream(fileName);
							bitmap.compress(Bitmap.CompressFormat.PNG, 100, ous);
							ous.close();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				};
			}.start();
		}
	}

	/**
	 * Looks for a cache file whose name equals the encoded URL. On a match it decodes the file on
	 * the calling thread, posts the bitmap to the handler and returns true. It returns false if
	 * the directory is empty, cannot be listed or has no matching file.
	 */
	private boolean checkImageFile(String bitmapURL, ImageView imageView) {
		boolean found = false;
		File cacheDir = mActivity.getCacheDir();
		File picCacheDir = new File(cacheDir, "picCacheDir");
		if (!picCacheDir.exists()) {
			picCacheDir.mkdirs();
		}
		String fileName;
		fileName = Base64.encodeToString(bitmapURL.getBytes(), Base64.DEFAULT);
		// Null when the directory cannot be listed; that is treated as a cache miss.
		File[] files = picCacheDir.listFiles();
		if (files != null) {
			for (File f : files) {
				String bitmapName = f.getName();
				if (fileName.equals(bitmapName)) { // 如果指定的文件名存在
					found = true;
					Message msg = Message.obtain();
					msg.what = MSG_LOAD_IMAGE;
					Bitmap bitmap = BitmapFactory.decodeFile(f.getAbsolutePath());
					ImageEntity ie = new ImageEntity();
					ie.setBitmap(bitmap);
					ie.setImageView(imageView);
					msg.obj = ie;
					mMainHandler.sendMessage(msg); // 加载图片
					break;
				}
			}
		}
		return found;
	}

	@Override
	public void onClick(View v) {
		// Landscape radio clicks come here: all bound buttons are unchecked, then only the clicked
		// one is checked.
		if (v instanceof RadioButton) {
			for (int i = 0; i < mPayEntities.size(); i++) {
				RadioButton rb = mPayEntities.get(i).getRadioButton();
				if (rb != null) {
					rb.setChecked(false);
				}
			}
			((RadioButton) v).setChecked(true);
		} else {
			int id = v.getId();
			if (id == resPayId) {
				// The first checked entity wins and the loop stops. If none is checked, the pay
				// click does nothing.
				for (PayEntity pe : mPayEntities) {
					RadioButton rb = pe.getRadioButton();
					if (rb != null && rb.isChecked()) {
						mPayType = pe.getPay();
						sNowPayType = pe.getName();
						mNowPayType = pe.getName();
						// The channel-open event and the click event are both sent before the
						// payment UI starts.
						payUpdataByName(mNowPayType);
						PayEvent.payUpdata("pay_click_pay");
						AKLogUtil.d("payType", mPayType);
						startPay(mPayType);
						break;
					}
				}
			} else if (id == resBackId) {
				onBackPressed();
			}
		}
	}

	/**
	 * Closes the pay dialog first, then hands the same parameters and channel to the tips dialog.
	 */
	public void showTipsDialog() {// 展示支付操作方法提示
		dismiss();
		PayTipsDialoger payTipsDialog = PayTipsDialoger.getInstance();
		String payName = getPayName(mNowPayType);
		payTipsDialog.init(mActivity, mPayParam, mPayType, payName);
		payTipsDialog.show();
	}

	/**
	 * Keywords are tested in a fixed order and the first match wins; any other name gets the
	 * generic label "充值".
	 */
	private String getPayName(String name) {
		String payName;
		if (name.contains("微信")) {
			payName = "微信";
		} else if (name.contains("支付宝")) {
			payName = "支付宝";
		} else if (name.contains("银联")) {
			payName = "银联";
		} else if (name.contains("游娱")) {
			payName = "游娱玩";
		} else {
			payName = "充值";
		}
		return payName;
	}

	/**
	 * Unlike getPayName, this has no branch for the 游娱 keyword, so those names send the "other"
	 * event.
	 */
	public void payUpdataByName(String name) {
		if (name.contains("微信")) {
			PayEvent.payUpdata("open_wechatpay_success");
			PayEvent.payUpdata("pay_open_paynowwx_success");
		} else if (name.contains("支付宝")) {
			PayEvent.payUpdata("pay_open_alipay_success");
		} else if (name.contains("银联")) {
			PayEvent.payUpdata("pay_open_ucnionpay_success");
			PayEvent.payUpdata("pay_open_ucpay_success");
		} else {
			PayEvent.payUpdata("pay_open_other_success");
		}
	}

	private class PayChannelAdapter extends BaseAdapter {
		/**
		 * Starts at 0 so the first bind of position 0 checks it. It is then set to -10000 so
		 * rebinding that row does not override the user's later choice.
		 */
		private int defItem = 0;

		@Override
		public int getCount() {
			return mPayEntities.size();
		}

		@Override
		public Object getItem(int position) {
			return mPayEntities.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			RadioButton radioButton;
			TextView textView;
			ImageView imageView;
			if (convertView == null) {
				convertView = View.inflate(mActivity, ResourcesUtil.getLayoutId(mActivity, "layout_dkm_recharge_center_channel"), null);
				radioButton = convertView.findViewById(ResourcesUtil.getViewID(mActivity, "rb_recharge_center_channel"));
				textView = convertView.findViewById(ResourcesUtil.getViewID(mActivity, "tv_recharge_center_payname"));
				imageView = convertView.findViewById(ResourcesUtil.getViewID(mActivity, "iv_recharge_center_channel"));
				// The child views are kept on the tag, so a recycled row reuses them instead of
				// calling findViewById again.
				ViewHolder viewHolder = new ViewHolder(convertView);
				viewHolder.setImageView(imageView);
				viewHolder.setTextView(textView);
				viewHolder.setRadioButton(radioButton);
				convertView.setTag(viewHolder);
			} else {
				ViewHolder viewHolder = (ViewHolder) convertView.getTag();
				radioButton = viewHolder.getRadioButton();
				imageView = viewHolder.getImageView();
				textView = viewHolder.getTextView();
			}

			PayEntity pe = mPayEntities.get(position);
			getBitmap(pe.getIco_url(), imageView); // 设置logo
			textView.setText(pe.getName());
			// Reassigned on every bind, so the entity points at whichever recycled button
			// currently shows it.
			pe.setRadioButton(radioButton);
			if (defItem == position) {
				radioButton.setChecked(true);
				defItem = -10000;
			}
			return convertView;
		}
	}
	
	private void setText(PayEntity pe, TextView tv) {
		if ("0".equals(ori)) {
			String content = String.format("使用%s %s元", pe.getName(), mPayParam.getPrice());
			tv.setText(content);
		}
	}

	public void onBackPressed() {
		dismiss();
		// The back dialog gets the same parameters, channels, user info and entities, so it can
		// present the channels again without rebuilding them.
		new PayBackDialog(mActivity, mPayParam, mPayChannels, mUserInfo, mPayEntities).show();
		PayEvent.updata("pay_back_choose");
	}

	private static class ViewHolder {
		private View rootView;
		private ImageView imageView;
		private TextView textView;
		private RadioButton radioButton;

		public ViewHolder(View rootView) {
			this.rootView = rootView;
		}

		public View getRootView() {
			return rootView;
		}

		public void setRootView(View rootView) {
			this.rootView = rootView;
		}

		public ImageView getImageView() {
			return imageView;
		}

		public void setImageView(ImageView imageView) {
			this.imageView = imageView;
		}

		public TextView getTextView() {
			return textView;
		}

		public void setTextView(TextView textView) {
			this.textView = textView;
		}

		public RadioButton getRadioButton() {
			return radioButton;
		}

		public void setRadioButton(RadioButton radioButton) {
			this.radioButton = radioButton;
		}
	}
}
