/*
 * Measures each stretch in the foreground in whole seconds: a resume stores the start in a static
 * field shared by all activities, and a pause sends the difference as a string, e.g. resumed at
 * second 1000 and paused at 1090 sends "90".
 */
package com.vellalia.sdk.core.life;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.vellalia.sdk.core.login.LeyoGameServerLogin;

/**
 * Reports the time spent in the app: each pause sends the seconds since the last resume to
 * LeyoGameServerLogin.userOnline.
 */
public class ActivityLifeCycle implements Application.ActivityLifecycleCallbacks {

    /**
     * 进入应用的时间（秒）
     */
    public static long inAppTime;

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        inAppTime = System.currentTimeMillis() / 1000;
    }

    @Override
    public void onActivityPaused(Activity activity) {
        long now = System.currentTimeMillis() / 1000;
        // A pause with no earlier resume in this process finds inAppTime at 0 and sends the full
        // epoch seconds.
        LeyoGameServerLogin.getInstance().userOnline(activity, String.valueOf(now - inAppTime));
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
