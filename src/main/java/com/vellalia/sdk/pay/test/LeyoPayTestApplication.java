/*
 * Turns on SDK debug logging and network logging when the process starts, then logs the creation,
 * start, resume, pause and stop of each activity. Saving state and destroying an activity are
 * received but not logged.
 */
package com.vellalia.sdk.pay.test;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.vellalia.sdk.core.LeyoCore;
import com.vellalia.sdk.core.config.LeyoHttpParams;
import com.vellalia.sdk.core.utils.LeyoLogUtil;

public class LeyoPayTestApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();

        LeyoCore.getInstance().setDebug(true);//打开Logger
        LeyoHttpParams.setLogger(true);//打开网络日志
        // Registering here, before any activity exists, means the first activity's creation is
        // already logged.
        registerActivityLifecycleCallbacks(mLifecycleCallbacks);
    }

    /**
     * This field initializer runs in the constructor, before onCreate, so the listener is not null
     * when registered even though it is declared below.
     */
    private final ActivityLifecycleCallbacks mLifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            LeyoLogUtil.logV("mLifecycleCallbacks onActivityCreated: " + activity);
        }

        @Override
        public void onActivityStarted(Activity activity) {
            LeyoLogUtil.logV("mLifecycleCallbacks onActivityStarted: " + activity);
        }

        @Override
        public void onActivityResumed(Activity activity) {
            LeyoLogUtil.logV("mLifecycleCallbacks onActivityResumed: " + activity);
        }

        @Override
        public void onActivityPaused(Activity activity) {
            LeyoLogUtil.logV("mLifecycleCallbacks onActivityPaused: " + activity);
        }

        @Override
        public void onActivityStopped(Activity activity) {
            LeyoLogUtil.logV("mLifecycleCallbacks onActivityStopped: " + activity);
        }

        // Save-state and destroy events are ignored.
        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    };
}
