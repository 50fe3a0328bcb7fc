/*
 * Wraps one private preferences file with typed getters and setters; every call fetches the file
 * by name again, and every write uses apply, so it returns at once and reaches disk later.
 */
package com.vellalia.sdk.core.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SDK的本地存储，全部键值保存在同一个SharedPreferences文件中。
 * 未设置的键读出 0、false、"" 和 0.0。
 */
public class SPUtil {

    /**
     * Renaming this file leaves every stored value behind, including the id that IDUtil keeps.
     */
    private static final String SP_NAME = "leyo_sdk_sp";

    private static SharedPreferences getSP(Context context) {
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Reading a key with a type other than the one it was written with throws ClassCastException.
     */
    public static int getIntSP(Context context, String key) {
        return getSP(context).getInt(key, 0);
    }

    public static void setIntSP(Context context, String key, int value) {
        getSP(context).edit().putInt(key, value).apply();
    }

    public static boolean getBooleanSP(Context context, String key) {
        return getSP(context).getBoolean(key, false);
    }

    public static void setBooleanSP(Context context, String key, boolean value) {
        getSP(context).edit().putBoolean(key, value).apply();
    }

    public static String getStringSP(Context context, String key) {
        return getSP(context).getString(key, "");
    }

    public static void setStringSP(Context context, String key, String value) {
        getSP(context).edit().putString(key, value).apply();
    }

    /**
     * SharedPreferences has no double, so the value is kept as the long holding its bits; an
     * unset key reads 0L, which is 0.0.
     */
    public static double getDoubleSP(Context context, String key) {
        return Double.longBitsToDouble(getSP(context).getLong(key, 0L));
    }

    public static void setDoubleSP(Context context, String key, double value) {
        // Raw bits keep the value exact, so it reads back unchanged, e.g. 1.0 is stored as
        // 0x3FF0000000000000.
        getSP(context).edit().putLong(key, Double.doubleToRawLongBits(value)).apply();
    }

    //删除某个键
    public static void cleanSPData(Context context, String key) {
        getSP(context).edit().remove(key).apply();
    }
}
