/*
 * Downloads a full app package and opens the system installer. startUpdate runs on the UI thread:
 * it validates the URL, picks update.apk in the app's external files folder, shows a
 * non-cancelable progress dialog, and starts a worker thread. download streams the response into
 * that file and posts percent updates back to the UI thread. finish always runs on the UI thread,
 * closes the dialog, and then either shows an error toast or launches the installer intent.
 * mProgressDialog is assigned before the thread starts and is only touched afterwards from
 * runnables posted to the UI thread.
 */
package com.flamingo.download;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import com.flamingo.utils.LanguageHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

//游戏的整包更新: 下载url处的apk(显示进度), 完成后打开安装
public class UpdateManager {
    private static UpdateManager sInstance = null;

    private final Activity mActivity;
    private ProgressDialog mProgressDialog;

    private UpdateManager(Activity activity) {
        mActivity = activity;
    }

    /**
     * A new manager is built whenever the Activity passed differs from the cached one, so the
     * instance always belongs to the most recent activity given.
     */
    public static UpdateManager getInstance(Activity activity) {
        if (sInstance == null || sInstance.mActivity != activity) {
            sInstance = new UpdateManager(activity);
        }
        return sInstance;
    }

    public void startUpdate(String url) {
        final URL apkUrl;
        try {
            apkUrl = new URL(url);
        } catch (MalformedURLException e) {
            showMessage("gy_update_url_error");
            return;
        }
        // getExternalFilesDir returns null when shared storage is unavailable; this path exits
        // before any dialog appears.
        File dir = mActivity.getExternalFilesDir(null);
        if (dir == null) {
            showMessage("gy_no_storage");
            return;
        }
        // The file name is fixed, so each download overwrites the previous update.apk.
        final File apk = new File(dir, "update.apk");
        mProgressDialog = new ProgressDialog(mActivity);
        mProgressDialog.setTitle(LanguageHelper.getString("gy_update_title"));
        mProgressDialog.setMessage(LanguageHelper.getString("gy_update_msg"));
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                download(apkUrl, apk);
            }
        }).start();
    }

    //在下载线程执行
    private void download(URL url, File apk) {
        HttpURLConnection conn;
        InputStream in;
        try {
            conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                finish(null, "gy_update_connect_failed");
                return;
            }
            in = conn.getInputStream();
        } catch (IOException e) {
            finish(null, "gy_update_connect_failed");
            return;
        }
        OutputStream out;
        try {
            out = new FileOutputStream(apk);
        } catch (IOException e) {
            conn.disconnect();
            finish(null, "gy_update_create_file_error");
            return;
        }
        // getContentLength returns -1 when the server sends no length; the total > 0 check then
        // skips all progress posts and the bar stays at zero.
        final int total = conn.getContentLength();
        try {
            byte[] buffer = new byte[8192];
            int done = 0;
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
                done += n;
                if (total > 0) {
                    // Multiplying by 100L keeps the arithmetic in long so that done*100 cannot
                    // overflow int on large files; for example, 3,000,000 of 12,000,000 bytes
                    // gives 25.
                    final int percent = (int) (done * 100L / total);
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mProgressDialog.setProgress(percent);
                        }
                    });
                }
            }
            // The stream is closed before finish so the whole file is written before the installer
            // reads it.
            out.close();
            finish(apk, null);
        } catch (IOException e) {
            try {
                out.close();
            } catch (IOException ignored) {
            }
            // The partial file is deleted so that no truncated package is left behind.
            apk.delete();
            finish(null, "gy_update_download_error");
        } finally {
            // Runs after both the success path and the read-failure path of the copy loop.
            conn.disconnect();
        }
    }

    private void finish(final File apk, final String error) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mProgressDialog.dismiss();
                if (error != null) {
                    showMessage(error);
                    return;
                }
                // On API 24 and above the URI comes from the provider whose authority is the
                // package name plus ".fileprovider"; FileProvider.getUriForFile throws
                // IllegalArgumentException if no such provider covers this file.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                //Android 7 起经 FileProvider 用 content://（file:// 会抛 FileUriExposedException）
                Uri uri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? FileProvider.getUriForFile(mActivity, mActivity.getPackageName() + ".fileprovider", apk) : Uri.fromFile(apk);
                intent.setDataAndType(uri, "application/vnd.android.package-archive");
                // The read grant lets the installer open the content URI; NEW_TASK starts it in
                // its own task.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                try {
                    mActivity.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    showMessage("gy_update_prepare_error");
                }
            }
        });
    }

    /**
     * name is a string key that LanguageHelper resolves to localized text.
     */
    private void showMessage(String name) {
        Toast.makeText(mActivity, LanguageHelper.getString(name), Toast.LENGTH_LONG).show();
    }
}
