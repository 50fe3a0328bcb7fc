/*
 * Four getters read platform identifiers fresh on each call, while getUserId makes its own random
 * id once and keeps it through SPUtil, so it stays the same until the app's data is cleared.
 */
package com.vellalia.sdk.core.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.util.UUID;

/**
 * 设备标识。没有权限或没有值时返回""。
 */
public class IDUtil {

    /**
     * SPUtil key for the stored id; changing it makes every install create a new id.
     */
    private static final String USER_ID = "leyo_user_id";

    public static String getAndroidId(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return androidId == null ? "" : androidId;
    }

    /**
     * Lint warnings are silenced because a refused permission is handled by catching
     * SecurityException.
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getIMEI(Context context) {
        try {
            TelephonyManager tm = getTelephonyManager(context);
            return tm == null ? "" : nonNull(tm.getImei());
        } catch (SecurityException | UnsupportedOperationException e) {
            // Since Android 10 only privileged apps may read it.
            return "";
        }
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getIMSI(Context context) {
        try {
            TelephonyManager tm = getTelephonyManager(context);
            return tm == null ? "" : nonNull(tm.getSubscriberId());
        } catch (SecurityException | UnsupportedOperationException e) {
            return "";
        }
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getICCID(Context context) {
        try {
            TelephonyManager tm = getTelephonyManager(context);
            return tm == null ? "" : nonNull(tm.getSimSerialNumber());
        } catch (SecurityException | UnsupportedOperationException e) {
            return "";
        }
    }

    /**
     * An id made once for this install (a UUID) and kept with SPUtil.
     */
    public static String getUserId(Context context) {
        String userId = SPUtil.getStringSP(context, USER_ID);
        // SPUtil returns "" for an unset key, and that is the signal to create an id.
        if (userId.isEmpty()) {
            userId = UUID.randomUUID().toString();
            // SPUtil writes with apply, which updates the in-memory copy at once, so a second call
            // right after this one reads the same id.
            SPUtil.setStringSP(context, USER_ID, userId);
        }
        return userId;
    }

    private static TelephonyManager getTelephonyManager(Context context) {
        // Can be null on devices without telephony, and each caller checks for that.
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    private static String nonNull(String value) {
        return value == null ? "" : value;
    }
}
