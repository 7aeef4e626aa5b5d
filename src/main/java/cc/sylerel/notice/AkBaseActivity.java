/*
 * A Dialog base class whose one-argument constructor finds a named style resource at runtime and
 * keeps the context for subclasses.
 */
package cc.sylerel.notice;

import android.app.Dialog;
import android.content.Context;

import cc.sylerel.framework.util.ResourcesUtil;

/**
 * 公告页的基类：以 Dialog 形式显示
 */
public class AkBaseActivity extends Dialog {

	protected Context mContext;

	public AkBaseActivity(Context context) {
		this(context, ResourcesUtil.getStyleId(context, "dkmpask_notice_ActDialog"));
	}

	public AkBaseActivity(Context context, int style) {
		super(context, style);
		mContext = context;
	}
}
