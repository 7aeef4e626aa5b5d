/*
 * Text view that paints a progress bar behind its text. Most setters store a value and call
 * invalidate, and onDraw fills a bar in proportion to progress before drawing the text.
 */
package cc.sylerel.framework.updateplugin.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.Gravity;
import android.widget.TextView;

/**
 * 带进度的下载按钮。状态 0:正常 1:下载中 2:暂停/等待
 */
public class DownloadProgressButton extends TextView {
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private boolean mShowBorder;
	/**
	 * Stored and returned only; onDraw never reads it.
	 */
	private int mState;
	private int mMaxProgress = 100;
	private int mMinProgress;
	private float mProgress;

	public DownloadProgressButton(Context context) {
		super(context);
		setGravity(Gravity.CENTER);
		setTextColor(Color.WHITE);
		setBackgroundColor(Color.rgb(0x3d, 0x9b, 0xf5));
		// The stroke width matters only for the optional border.
		mPaint.setStrokeWidth(2);
	}

	public void setShowBorder(boolean showBorder) {
		mShowBorder = showBorder;
		invalidate();
	}

	public void setCurrentText(CharSequence text) {
		setText(text);
	}

	public void setMaxProgress(int maxProgress) {
		// Neither range setter calls invalidate, so a change appears on the next redraw.
		mMaxProgress = maxProgress;
	}

	public void setMinProgress(int minProgress) {
		mMinProgress = minProgress;
	}

	public void setProgress(float progress) {
		mProgress = progress;
		invalidate();
	}

	public int getState() {
		return mState;
	}

	public void setState(int state) {
		mState = state;
		invalidate();
	}

	/** 显示 文字+百分比 并设置进度 */
	public void setProgressText(String text, float progress) {
		setProgress(progress);
		// The cast truncates, so 42.9 shows as "42%".
		setText(text + (int) progress + "%");
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Scales progress into the min..max range. Width 200, min 0, max 100 and progress 25 give
		// a bar 50 wide. max must differ from min.
		float right = getWidth() * (mProgress - mMinProgress) / (mMaxProgress - mMinProgress);
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setColor(Color.rgb(0x1e, 0x6f, 0xc8));
		canvas.drawRect(0, 0, right, getHeight(), mPaint);
		if (mShowBorder) {
			mPaint.setStyle(Paint.Style.STROKE);
			mPaint.setColor(Color.WHITE);
			// Inset by 1 so the 2-pixel stroke stays inside the view's bounds.
			canvas.drawRect(1, 1, getWidth() - 1, getHeight() - 1, mPaint);
		}
		// Called last so the text is drawn over the bar.
		super.onDraw(canvas);
	}
}
