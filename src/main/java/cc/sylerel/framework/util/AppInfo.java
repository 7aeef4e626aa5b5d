/*
 * Static lookups of the app package, the app label and an API-level check, all made through
 * x.app().
 */
package cc.sylerel.framework.util;

import android.os.Build;

import cc.sylerel.framework.utils.x;

public class AppInfo {
    public static String getAppPackage() {
        return x.app().getPackageName();
    }

    public static String getAppName() {
        return String.valueOf(x.app().getApplicationInfo().loadLabel(x.app().getPackageManager()));
    }

    /** Android 4.1 及以上 */
    public static boolean SupportAndroidVersion() {
        // JELLY_BEAN is API level 16.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }
}
