/*
 * Holds a process-wide Application. It is set directly through Ext.init, or, if still unset,
 * looked up by reflection on the first app() call.
 */
package cc.sylerel.framework.utils;

import android.app.Application;

/**
 * 全局 Application：AkSDK.init 时设置，之前（如推送服务、广播）取当前进程的 Application
 */
public final class x {
    private static Application sApp;

    public static Application app() {
        if (sApp == null) {
            try {
                // Any reflective failure is rethrown as an unchecked exception carrying the
                // original cause.
                sApp = (Application) Class.forName("android.app.ActivityThread")
                        .getMethod("currentApplication").invoke(null);
            } catch (Exception e) {
                throw new RuntimeException("x.app() 未初始化", e);
            }
        }
        return sApp;
    }

    public static class Ext {
        public static void init(Application app) {
            sApp = app;
        }
    }
}
