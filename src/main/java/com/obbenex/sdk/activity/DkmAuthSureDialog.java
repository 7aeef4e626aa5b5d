/*
 * Confirmation dialog with one button: pressing it closes this dialog and then asks
 * DkmDialogManager to close the MenuAuth dialog as well. getInstance lazily builds one shared
 * instance, using a double-checked null test locked on DkmBaseDialog.class. It returns null when
 * no instance exists yet and context is null. The instance keeps the context it was first built
 * with.
 */
package com.obbenex.sdk.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import cc.sylerel.framework.util.ResourcesUtil;

/**
 * 实名认证成功的确认框，确定后关闭实名认证
 */
public class DkmAuthSureDialog extends DkmBaseDialogAct {

    private static DkmAuthSureDialog sDialog = null;

    public DkmAuthSureDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourcesUtil.getLayoutId(mContext, "dkmpsdk_auth_dialog"));
        findViewById(ResourcesUtil.getViewID(mContext, "btn_sure")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                DkmDialogManager.dismiss(DkmDialogManager.MenuAuth);
            }
        });
    }

    public static DkmAuthSureDialog getInstance(Context context) {
        if (sDialog == null && context != null) {
            synchronized (DkmBaseDialog.class) {
                if (sDialog == null) {
                    sDialog = new DkmAuthSureDialog(context);
                }
            }
        }
        return sDialog;
    }
}
