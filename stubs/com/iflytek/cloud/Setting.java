// Stand-in for iFlytek's speech SDK settings (com.iflytek.cloud.Setting).
package com.iflytek.cloud;

public class Setting {
    /**
     * Ignored here; the iFlytek SDK switches its own log output on or off with it.
     */
    public static void setShowLog(boolean showLog) {
    }
}
