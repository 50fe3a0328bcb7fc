/*
 * Runs Runnables on the main thread through one shared Handler bound to the main Looper, and
 * reports whether the calling thread is already the main thread.
 */
package com.vellalia.sdk.core.utils;

import android.os.Handler;
import android.os.Looper;

public class MainThreadExecutor {

    private static final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * 提交异步任务至主线程立即执行
     */
    public static void post(Runnable r) {
        handler.post(r);
    }

    /**
     * 提交异步任务至主线程延迟执行
     */
    public static void postDelayed(Runnable r, long delay) {
        handler.postDelayed(r, delay);
    }

    /**
     * 移除特定异步任务
     */
    public static void remove(Runnable r) {
        // Removes only pending posts of this same Runnable instance; a run that has already
        // started is not affected.
        handler.removeCallbacks(r);
    }

    /**
     * 判断当前是否在主线程中
     */
    public static boolean isMainThread() {
        return Looper.getMainLooper().getThread() == Thread.currentThread();
    }
}
