/*
 * Reports a package as installed when PackageManager returns its info, and maps
 * NameNotFoundException to false.
 */
package cc.sylerel.framework.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class ComUtil {
    /**
     * 应用是否已安装
     */
    public static boolean isAppInstalled(Context context, String pkg) {
        try {
            context.getPackageManager().getPackageInfo(pkg, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
