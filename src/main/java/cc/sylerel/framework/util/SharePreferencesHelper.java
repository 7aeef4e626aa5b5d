/*
 * Eager singleton for reading and writing single string entries in a named SharedPreferences file
 * opened with the caller's mode. Reads return def when the key is absent. Writes use apply, which
 * returns before the value reaches disk.
 */
package cc.sylerel.framework.util;

import android.content.Context;

public class SharePreferencesHelper {
    private static final SharePreferencesHelper sInstance = new SharePreferencesHelper();

    public static SharePreferencesHelper getInstance() {
        return sInstance;
    }

    public String getCommonPreferences(Context context, int mode, String file, String key, String def) {
        return context.getSharedPreferences(file, mode).getString(key, def);
    }

    public void setCommonPreferences(Context context, int mode, String file, String key, String value) {
        context.getSharedPreferences(file, mode).edit().putString(key, value).apply();
    }
}
