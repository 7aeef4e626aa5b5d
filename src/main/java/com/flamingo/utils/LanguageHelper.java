/*
 * Resolves localized strings from the stored Activity's resources. initFromJava must run first,
 * because both lookups use that Activity.
 */
package com.flamingo.utils;

import android.app.Activity;

//多语言文字: 按名字或id取字符串资源
public class LanguageHelper {
    private static Activity sActivity = null;

    public static void initFromJava(Activity activity) {
        sActivity = activity;
    }

    public static String getString(String resName) {
        return getString(ResourceUtils.getStringId(sActivity, resName));
    }

    public static String getString(int resId) {
        return sActivity.getString(resId);
    }
}
