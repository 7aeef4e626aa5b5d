/*
 * Flow layout that places children left to right and wraps to a new row when the next child would
 * pass the available width. onMeasure and onLayout run the same wrapping walk, so they must stay
 * in step. GONE children are skipped, and children start at 0,0 with no padding or margins added.
 */
package cc.sylerel.framework.layout;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

/**
 * 自动换行的线性布局：一行放不下时子控件排到下一行（横屏支付渠道）
 */
public class NewlineLinearLayout extends LinearLayout {

	public NewlineLinearLayout(Context context) {
		super(context);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// An UNSPECIFIED width never wraps. Example with a limit of 300 and children 120x40,
		// 120x50 and 120x30: the third would reach 360, so it starts row two at y=50, and the
		// measured size is 240 by 80.
		int maxWidth = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
				? Integer.MAX_VALUE : MeasureSpec.getSize(widthMeasureSpec);
		int x = 0, y = 0, rowHeight = 0, width = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			measureChild(child, widthMeasureSpec, heightMeasureSpec);
			// The x > 0 check puts a child wider than the limit on its own row instead of wrapping
			// before anything has been placed.
			if (x > 0 && x + child.getMeasuredWidth() > maxWidth) {// 换行
				x = 0;
				y += rowHeight;
				rowHeight = 0;
			}
			x += child.getMeasuredWidth();
			rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
			width = Math.max(width, x);
		}
		// resolveSize fits the content size to the parent's EXACTLY or AT_MOST constraint.
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(y + rowHeight, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int x = 0, y = 0, rowHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			int w = child.getMeasuredWidth();
			int h = child.getMeasuredHeight();
			// Wraps against the final width r - l, which can differ from the measured limit if the
			// parent assigned another width.
			if (x > 0 && x + w > r - l) {// 换行
				x = 0;
				y += rowHeight;
				rowHeight = 0;
			}
			child.layout(x, y, x + w, y + h);
			x += w;
			rowHeight = Math.max(rowHeight, h);
		}
	}
}
