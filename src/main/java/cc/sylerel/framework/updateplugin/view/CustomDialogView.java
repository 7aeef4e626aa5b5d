/*
 * Builds the update dialog's layout in code as a vertical stack: a title row with a close label, a
 * fixed description line, an empty content line, a size line, and a full-width download button.
 * Every padding, height and margin is a dp value multiplied by the activity's density. The getters
 * expose the content, size, close and button views so the owner can fill in text and attach
 * listeners, since this class sets none itself.
 */
package cc.sylerel.framework.updateplugin.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.sylerel.framework.updateplugin.inter.StringConstant;

/**
 * 更新对话框的视图（代码构建）：标题、关闭按钮、新特性、更新大小、下载按钮
 */
public class CustomDialogView extends LinearLayout {
	private final TextView mContentView;
	private final TextView mSizeView;
	private final DownloadProgressButton mDownloadButton;
	private final TextView mCloseView;

	public CustomDialogView(Context context, Activity activity) {
		super(context);
		float dp = activity.getResources().getDisplayMetrics().density;
		setOrientation(VERTICAL);
		setPadding((int) (16 * dp), (int) (8 * dp), (int) (16 * dp), (int) (16 * dp));

		LinearLayout titleBar = new LinearLayout(context);
		titleBar.setGravity(Gravity.CENTER_VERTICAL);
		TextView title = text(context, StringConstant.sDialogTitle, 18);
		// A width of zero with weight 1 lets the title take all space left after the close label,
		// which keeps the X pinned to the right edge.
		titleBar.addView(title, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		mCloseView = text(context, "X", 18);
		mCloseView.setPadding((int) (8 * dp), (int) (8 * dp), (int) (8 * dp), (int) (8 * dp));
		titleBar.addView(mCloseView);
		addView(titleBar);

		addView(text(context, StringConstant.sDialogDesc, 14));
		mContentView = text(context, "", 14);
		addView(mContentView);
		mSizeView = text(context, StringConstant.sDialogApkSize, 14);
		addView(mSizeView);

		mDownloadButton = new DownloadProgressButton(context);
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, (int) (44 * dp));
		lp.topMargin = (int) (12 * dp);
		addView(mDownloadButton, lp);
	}

	/**
	 * The size argument is in sp, because the one-argument setTextSize uses scaled pixels; every
	 * label shares the same dark grey colour.
	 */
	private static TextView text(Context context, String s, int sp) {
		TextView tv = new TextView(context);
		tv.setText(s);
		tv.setTextSize(sp);
		tv.setTextColor(Color.DKGRAY);
		return tv;
	}

	public TextView getContentView() {
		return mContentView;
	}

	public TextView getSizeView() {
		return mSizeView;
	}

	public DownloadProgressButton getDownloadButton() {
		return mDownloadButton;
	}

	public View getCloseView() {
		return mCloseView;
	}
}
