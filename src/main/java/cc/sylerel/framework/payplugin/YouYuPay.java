/*
 * Starts a third-party payment from a server order. Constructing YouYuPay fetches the given URL on
 * a background thread while a progress dialog shows, then reads appno and param from the
 * response's data object. When both are present and the Ext and JoyPay classes load, it
 * initializes Ext with appno and calls JoyPay.pay. The pay result itself is only logged, after
 * which NativePayDialoger checks the payment state. SimpleAsyncTask carries the request: it calls
 * start() on the caller's thread, then calls onFinish() from its worker thread with the parsed
 * JSON, or with an empty object when any step throws.
 */
package cc.sylerel.framework.payplugin;

import android.app.Activity;
import android.text.TextUtils;

import cc.sylerel.framework.dialog.NativePayDialoger;
import cc.sylerel.framework.recharge.AppProgressDialog;
import cc.sylerel.framework.util.AKLogUtil;
import cc.sylerel.framework.utils.x;
import cc.sylerel.openapi.AkSDK;

import com.joyspay.pay.Ext;
import com.joyspay.pay.JoyPay;
import com.joyspay.pay.ResultListener;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * @ClassName: YouYuPay
 * @Description: 优游支付模块
 */

public class YouYuPay {

    public YouYuPay(String url) {

        // Captured once so the progress dialog, the pay call and the result listener all use the
        // same SDK activity.
        final Activity activity = AkSDK.getInstance().getActivity();

        new SimpleAsyncTask(url, new SimpleAsyncTask.OnFinishListener() {

            @Override
            public void start() {
                AppProgressDialog.showSecDialog(activity);
            }

            @Override
            public void onFinish(JSONObject jsonObj) {
                // This runs on the worker thread of SimpleAsyncTask, not on the thread that built
                // YouYuPay.
                AppProgressDialog.closeSecDialog();

                AKLogUtil.e("YouYuPay",jsonObj.toString());

                String appno = "";
                String param = "";
                // On a failed request the listener gets an empty object, so getJSONObject("data")
                // throws, both values stay empty and no payment starts. A missing key likewise
                // leaves its value empty.
                try {
                    JSONObject jsonObject = jsonObj.getJSONObject("data");

                    if(jsonObject.has("appno"))
                        appno = jsonObject.getString("appno");
                    else
                        appno = "";

                    if(jsonObject.has("param"))
                        param = jsonObject.getString("param");
                    else
                        param = "";

                } catch (Exception e) {
                    e.printStackTrace();
                }


                if(!TextUtils.isEmpty(appno) && !TextUtils.isEmpty(param))
                {
                    try {
                        // Checks that both classes can be loaded before they are used; if either
                        // lookup throws, the method returns without paying.
                        Class.forName("com.joyspay.pay.Ext");
                        Class.forName("com.joyspay.pay.JoyPay");
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }

                    Ext.getInstance(x.app()).init(appno);

                    JoyPay.pay(activity, appno, param, new ResultListener() {
                        @Override
                        public void result(int code, String msg) {
                            // code and msg are only logged and do not choose which dialog appears
                            // next.
                            AKLogUtil.d("YouYuPay",code + "   " + msg);
                            // 查询后确定支付的结果
                            NativePayDialoger.getInstance().checkStateForYouyu();
                        }
                    });
                }

            }
        });
    }

    static class SimpleAsyncTask {

        OnFinishListener mListener;

        public interface OnFinishListener {
            public void start();

            public void onFinish(JSONObject jsonObj);
        }

        /**
         * start() is called synchronously before the thread exists, so the caller's progress
         * dialog is up before any response can arrive.
         */
        public SimpleAsyncTask(final String url, OnFinishListener listener) {

            mListener = listener;
            mListener.start();

            new Thread() {
                public void run() {
                    super.run();
                    try {
                        URL u = new URL(url);
                        HttpURLConnection conn = (HttpURLConnection) u.openConnection();
                        conn.setRequestMethod("GET");
                        conn.setConnectTimeout(5000);
                        // Only a 200 response is read and passed on. The body is gathered in reads
                        // of up to 1 MiB and decoded as UTF-8 before it is parsed.
                        if (conn.getResponseCode() == 200) {
                            StringWriter sw = new StringWriter();
                            ByteArrayOutputStream baos = new ByteArrayOutputStream();
                            InputStream ins = conn.getInputStream();
                            byte[] buf = new byte[1024 * 1024];
                            int len = 0;
                            for (; (len = ins.read(buf)) != -1; ) {
                                baos.write(buf, 0, len);
                                baos.flush();
                            }
                            sw.write(baos.toString("utf-8"));
                            sw.flush();

                            baos.close();
                            if (mListener != null) {

                                JSONObject json = new JSONObject(sw.toString());
                                mListener.onFinish(json);
                            }
                        }
                    } catch (Exception e) {
                        // A network, read or JSON parse failure delivers an empty JSONObject, so
                        // the listener still gets a call.
                        e.printStackTrace();
                        if (mListener != null) {
                            JSONObject json = new JSONObject();
                            mListener.onFinish(json);
                        }
                    }
                }
            }.start();
        }
    }

}
