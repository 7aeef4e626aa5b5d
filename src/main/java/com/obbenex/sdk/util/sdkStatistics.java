/*
 * Statistics hooks that only write debug log lines: init logs the given channel id, exit logs a
 * fixed line, and nothing else is recorded.
 */
package com.obbenex.sdk.util;

import android.content.Context;

import cc.sylerel.framework.util.AKLogUtil;

/**
 * 统计：只记日志
 */
public class sdkStatistics {

	public static void initWithKeyAndChannelId(Context context, String channelId) {
		AKLogUtil.d("sdkStatistics init " + channelId);
	}

	public static void exitSdk() {
		AKLogUtil.d("sdkStatistics exit");
	}
}
