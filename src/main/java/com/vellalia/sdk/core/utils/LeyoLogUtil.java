/*
 * Logs info, verbose and error messages under one tag, but only while a static debug flag is on.
 * Each message is prefixed with its caller's stack frame and wrapped in Begin/End markers.
 */
package com.vellalia.sdk.core.utils;

import android.util.Log;

public class LeyoLogUtil {

    private final static String TAG = "LeyoGameSDK_Log";
    /**
     * Off by default, so nothing is logged until setDebug(true).
     */
    private static boolean Debug = false;

    public static void setDebug(boolean isDebug) {
        Debug = isDebug;
    }

    public static void logI(String msg) {
        if(Debug) {
            msg = "[" + getStackTrace() + "]\n" + msg;
            Log.i(TAG, "Begin------->>>>>>>>" + msg + "\n<<<<<<<<----------End");
        }
    }

    public static void logV(String msg) {
        if(Debug) {
            msg = "[" + getStackTrace() + "]\n" + msg;
            Log.v(TAG, "Begin------->>>>>>>>" + msg + "\n<<<<<<<<----------End");
        }
    }

    public static void logE(String msg) {
        if(Debug) {
            msg = "[" + getStackTrace() + "]\n" + msg;
            Log.e(TAG, "Begin------->>>>>>>>" + msg + "\n<<<<<<<<----------End");
        }
    }

    private static String getStackTrace() {
        // Frames 0-1 are the runtime and Thread.getStackTrace, 2 is this method and 3 the logX
        // wrapper, so 4 names logX's caller.
        StackTraceElement element = Thread.currentThread().getStackTrace()[4];
        return element.toString();
    }
}
