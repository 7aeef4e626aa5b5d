/*
 * Shows a push-message alert. The constructor looks up the title, message, OK, cancel and divider
 * views by name and keeps them in final fields for the setters. Each button first dismisses the
 * dialog and then calls the listener if one is set. replaceResource fills all four texts at once.
 * setCancelButtonShow hides or shows the cancel button together with its divider.
 */
package com.sylerel.push;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import cc.sylerel.framework.util.ResourcesUtil;

/**
 * 推送的提示框：标题、内容、确定，可选的取消；点按钮先关闭再回调
 */
public class DkmpsdkAlertDailog extends Dialog {

    public interface GameDialogListener {
        void onclick();

        void onCencel();
    }

    private final TextView mTitle;
    private final TextView mMessage;
    private final TextView mOk;
    private final TextView mCancel;
    private final View mLine;
    /**
     * May stay null: a click then only closes the dialog.
     */
    private GameDialogListener mListener;

    public DkmpsdkAlertDailog(Context context) {
        super(context, ResourcesUtil.getStyleId(context, "ActDialog"));
        setContentView(ResourcesUtil.getLayoutId(context, "dkmpsdk_game_dialog"));
        mTitle = findViewById(ResourcesUtil.getViewID(context, "dialog_title"));
        mMessage = findViewById(ResourcesUtil.getViewID(context, "dialog_content"));
        mOk = findViewById(ResourcesUtil.getViewID(context, "btn_dialog_positive"));
        mCancel = findViewById(ResourcesUtil.getViewID(context, "btn_dialog_negative"));
        mLine = findViewById(ResourcesUtil.getViewID(context, "line_dialog_btn"));
        mOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissed before the listener runs, so the dialog is already closed when onclick
                // is called.
                dismiss();
                if (mListener != null) mListener.onclick();
            }
        });
        mCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (mListener != null) mListener.onCencel();
            }
        });
    }

    /**
     * Changes texts only; whether the cancel button shows stays as setCancelButtonShow left it.
     */
    public void replaceResource(String title, String message, String okText, String cancelText) {
        mTitle.setText(title);
        mMessage.setText(message);
        mOk.setText(okText);
        mCancel.setText(cancelText);
    }

    public void setMessage(String message) {
        mMessage.setText(message);
    }

    public void setDialogListener(GameDialogListener listener) {
        mListener = listener;
    }

    /**
     * GONE also frees the space, and the divider goes with the button so no line is left beside a
     * single OK button.
     */
    public void setCancelButtonShow(boolean show) {
        mCancel.setVisibility(show ? View.VISIBLE : View.GONE);
        mLine.setVisibility(show ? View.VISIBLE : View.GONE);
    }
}
