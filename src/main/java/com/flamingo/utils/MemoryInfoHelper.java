/*
 * Stores an Activity in a static field; nothing here reads it.
 */
package com.flamingo.utils;

import android.app.Activity;

//内存信息: 保存Activity供c++层查询
public class MemoryInfoHelper {
    private static Activity sActivity = null;

    public static void initFromJava(Activity activity) {
        sActivity = activity;
    }
}
