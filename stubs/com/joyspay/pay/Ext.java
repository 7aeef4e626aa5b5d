/*
 * Stand-in for the JoysPay (游娱) payment SDK's setup class (com.joyspay.pay), a billing service
 * that cannot be had here: it only keeps the app number it is given. See JoyPay.
 */
package com.joyspay.pay;

import android.content.Context;

public class Ext {
    private static Ext sInstance;
    String mAppno = "";

    public static synchronized Ext getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new Ext();
        }
        return sInstance;
    }

    public void init(String appno) {
        mAppno = appno;
    }
}
