/*
 * Stand-in for the JoysPay (游娱) payment SDK (com.joyspay.pay), a billing service that cannot be
 * had here. It takes no payment: every pay call answers "unpaid" (PAY_FAIL) on the main thread,
 * as the real SDK answers after its own pay screen. The order stays unpaid on the server.
 */
package com.joyspay.pay;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class JoyPay {
    public static final int PAY_FAIL = -1;

    public static void pay(Activity activity, String appno, String param, final ResultListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.result(PAY_FAIL, "unpaid");
            }
        });
    }
}
