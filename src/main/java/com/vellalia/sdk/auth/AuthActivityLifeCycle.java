/*
 * Acts only on resume: every other lifecycle method is an empty override that the interface
 * requires, so any work on pause or stop has to go into those methods.
 */
package com.vellalia.sdk.auth;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Checks the play time again each time an activity comes back to the front.
 */
public class AuthActivityLifeCycle implements Application.ActivityLifecycleCallbacks {

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Fires for every activity these callbacks see, so moving between two of the app's
        // activities also runs the check.
        RealNameSDK.getInstance().checkCurrentTimeLimit(false, true);
    }

    @Override
    public void onActivityPaused(Activity activity) {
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
