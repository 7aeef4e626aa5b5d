/*
 * Forwards to AppProgressDialog.closeSecDialog, which clears the stored dialog and dismisses it on
 * the main thread.
 */
package cc.sylerel.framework.util;

import android.app.Activity;

import cc.sylerel.framework.recharge.AppProgressDialog;

/**
 * 页面上的加载框
 */
public class ProgressBarUtil {

    /** 关闭 SDK 的加载框（AppProgressDialog） */
    public static void hideProgressBar(Activity activity) {
        AppProgressDialog.closeSecDialog();
    }
}
