package com.sylerel.httpcore;

import android.content.Context;

import cc.sylerel.framework.updateplugin.Utils;

public class HttpRequest {

    /** 当前网络：0 无网络，1 wifi，2 移动网络，3 其他（同 Utils.getNetWorkState） */
    public static int checkNetworkType(Context context) {
        return Utils.getNetWorkState();
    }
}
