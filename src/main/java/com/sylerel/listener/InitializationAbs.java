/*
 * Base for connection callbacks: subclasses get the constructor's context and must handle both the
 * success and the failure outcome.
 */
package com.sylerel.listener;

import android.content.Context;

/**
 * 推送服务连接就绪/失败的回调
 */
public abstract class InitializationAbs {
    protected Context mContext;

    public InitializationAbs(Context context) {
        mContext = context;
    }

    public abstract void onInitConnectorSuccess();

    public abstract void onInitConnectorFailure();
}
