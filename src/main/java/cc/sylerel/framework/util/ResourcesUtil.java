/*
 * Resolves resources by name and type at run time in the context's own package, so names in code
 * must match resource names exactly.
 */
package cc.sylerel.framework.util;

import android.content.Context;
import android.content.res.ColorStateList;

/**
 * 按名称查找资源
 */
public class ResourcesUtil {
    private static int getId(Context context, String name, String type) {
        // getIdentifier returns 0 when nothing matches.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getLayoutId(Context context, String name) { return getId(context, name, "layout"); }
    public static int getViewID(Context context, String name) { return getId(context, name, "id"); }
    public static int getDrawableId(Context context, String name) { return getId(context, name, "drawable"); }
    public static int getStyleId(Context context, String name) { return getId(context, name, "style"); }

    public static String getStringFormResouse(Context context, String name) {
        // An unknown name makes the ID 0, and getString then throws Resources.NotFoundException.
        return context.getString(getId(context, name, "string"));
    }

    /** 返回颜色值 */
    public static int getColorId(Context context, String name) {
        // Uses the same lookup, so an unknown name likewise throws when getColor receives ID 0.
        return context.getResources().getColor(getId(context, name, "color"));
    }

    public static ColorStateList getColorState(Context context, String name) {
        return context.getResources().getColorStateList(getId(context, name, "color"));
    }
}
