/*
 * Callback reporting a real-name flag together with an integer age.
 */
package com.vellalia.sdk.callback;

public interface LeyoRealNameInfoCallback {

    void onResult(boolean isRealName, int age);
}
