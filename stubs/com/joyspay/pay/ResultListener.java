/*
 * Stand-in for the JoysPay (游娱) payment SDK's result listener (com.joyspay.pay), a billing
 * service that cannot be had here. See JoyPay.
 */
package com.joyspay.pay;

public interface ResultListener {
    void result(int code, String msg);
}
