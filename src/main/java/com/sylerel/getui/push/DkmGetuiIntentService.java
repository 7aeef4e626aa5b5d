package com.sylerel.getui.push;

import com.igexin.sdk.GTIntentService;

/**
 * 个推的消息服务（交给个推 PushManager.registerPushIntentService）
 */
public class DkmGetuiIntentService extends GTIntentService {
}
