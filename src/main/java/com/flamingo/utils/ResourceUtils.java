/*
 * Looks up a string resource id by name; getIdentifier returns 0 if none exists.
 */
package com.flamingo.utils;

import android.content.Context;

public class ResourceUtils {
    public static int getStringId(Context context, String name) {
        return context.getResources().getIdentifier(name, "string", context.getPackageName());
    }
}
