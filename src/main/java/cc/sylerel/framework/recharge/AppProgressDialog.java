/*
 * Keeps at most one loading dialog in a static field. Showing closes the previous dialog first.
 * Closing clears the field at once, while the dismiss itself runs on the main thread.
 */
package cc.sylerel.framework.recharge;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.obbenex.sdk.view.ProgressDialog;

/**
 * 全局唯一的加载框，可在任意线程关闭
 */
public class AppProgressDialog {

    private static ProgressDialog sDialog;

    public static void showSecDialog(Context context) {
        // Closing first stops a second show from leaving the earlier dialog on screen with no
        // reference to it.
        closeSecDialog();
        // Created and shown on the calling thread, so call this from the main thread.
        sDialog = ProgressDialog.createDialog(context);
        sDialog.setMessage("加载中...");
        sDialog.show();
    }

    public static void closeSecDialog() {
        // The local copy lets the posted task dismiss this dialog even if a new one is stored in
        // sDialog before the task runs.
        final ProgressDialog dialog = sDialog;
        sDialog = null;
        if (dialog != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    dialog.dismiss();
                }
            });
        }
    }
}
