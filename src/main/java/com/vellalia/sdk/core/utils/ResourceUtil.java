/*
 * Resolves resources by name at run time instead of through R constants, so a misspelled or
 * removed name gives 0 at run time, not a build error.
 */
package com.vellalia.sdk.core.utils;

import android.content.Context;

/**
 * 按名称查找资源id（在context的包名下），找不到时为0。
 */
public class ResourceUtil {

    public static int getLayoutId(Context context, String name) {
        return getIdentifier(context, name, "layout");
    }

    public static int getId(Context context, String name) {
        return getIdentifier(context, name, "id");
    }

    public static int getStringId(Context context, String name) {
        return getIdentifier(context, name, "string");
    }

    public static int getStyleId(Context context, String name) {
        return getIdentifier(context, name, "style");
    }

    private static int getIdentifier(Context context, String name, String type) {
        // Looks up names under the package name of the given context.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
