/*
 * Turns a gallery pick or a camera shot into a PNG at most 512 pixels on its longer side and
 * writes it to the app's files directory. After that it calls afterResize on the activity.
 * capturedNotify later tells native code the image is ready. A failure shows a localized toast and
 * stops there.
 */
package com.flamingo.jni.camera;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.widget.Toast;

import com.flamingo.utils.LanguageHelper;
import com.flamingo.utils.UtilsHelper;
import com.pelvero.GYBaseActivity;
import com.pelvero.LogUtil;

import org.cocos2dx.lib.Cocos2dxHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

//相册选图/拍照的图片处理: 缩放后保存到CAPTURED_FILE, 完成后通知游戏
public class CameraManager {
    //缩放后的最大边长
    private static final int MAX_SIZE = 512;
    //拍照时相机保存图片的文件(cache目录)
    public static final String CAMERA_FILE = "camera.jpg";
    //处理后的图片(files目录), 游戏从这里读取
    public static final String CAPTURED_FILE = "captured.png";

    //uri为相册选中的图片, 为null时取相机拍的图片
    public static void resizeOrCrop(Uri uri) {
        Activity activity = Cocos2dxHelper.getActivity();
        Bitmap bitmap = null;
        try (InputStream in = uri != null ? activity.getContentResolver().openInputStream(uri)
                : new FileInputStream(new File(activity.getCacheDir(), CAMERA_FILE))) {
            bitmap = BitmapFactory.decodeStream(in);
            if (bitmap != null) {
                // The scale is capped at 1, so small images keep their size. For example,
                // 2048x1024 gives 512/2048 = 0.25 and a 512x256 result, while 400x300 stays
                // 400x300.
                float scale = Math.min(1f, (float) MAX_SIZE / Math.max(bitmap.getWidth(), bitmap.getHeight()));
                // Scaling runs even when the scale is 1, producing a filtered copy of the same
                // size.
                bitmap = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
                        Math.round(bitmap.getHeight() * scale), true);
                try (OutputStream out = new FileOutputStream(new File(activity.getFilesDir(), CAPTURED_FILE))) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
            }
        } catch (IOException e) {
            LogUtil.LOGE("图片处理失败: %s", e.toString());
            // Clearing bitmap sends read, decode and write errors to the same toast as an image
            // that could not be decoded.
            bitmap = null;
        }
        if (bitmap == null) {
            // The toast key follows the source: a uri means a gallery pick, and null means the
            // camera file.
            String name = uri != null ? "gy_camera_select_failed" : "gy_camera_snap_failed";
            UtilsHelper.makeToast(LanguageHelper.getString(name), Toast.LENGTH_LONG);
            return;
        }
        ((GYBaseActivity) activity).afterResize();
    }

    //通知游戏图片已就绪
    public static void capturedNotify() {
        LogUtil.LOGD("图片已就绪: %s", new File(Cocos2dxHelper.getActivity().getFilesDir(), CAPTURED_FILE));
        nativeCapturedNotify();
    }

    static native void nativeCapturedNotify();
}
