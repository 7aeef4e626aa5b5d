/*
 * Returns ANDROID_ID when the platform supplies one. Otherwise it returns a random UUID stored in
 * the device preferences, so later calls return the same value.
 */
package cc.sylerel.framework.util;

import android.content.SharedPreferences;
import android.provider.Settings;

import java.util.UUID;

import cc.sylerel.framework.utils.x;

public class DeviceUtil {
    /**
     * 设备唯一标识：ANDROID_ID，取不到时生成一个并保存
     */
    public static String getOneDeviceId() {
        String id = Settings.Secure.getString(x.app().getContentResolver(), Settings.Secure.ANDROID_ID);
        if (!StringUtil.isEmpty(id)) {
            return id;
        }
        SharedPreferences sp = x.app().getSharedPreferences("device", 0);
        id = sp.getString("device_id", "");
        if (StringUtil.isEmpty(id)) {
            // Created only when none is stored yet, and written in the background by apply.
            id = UUID.randomUUID().toString();
            sp.edit().putString("device_id", id).apply();
        }
        return id;
    }
}
