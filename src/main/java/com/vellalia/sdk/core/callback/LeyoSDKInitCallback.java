/*
 * Callback reporting whether initialization succeeded, plus an integer real-name type.
 */
package com.vellalia.sdk.core.callback;

public interface LeyoSDKInitCallback {

    void onInitialized(boolean successfully, int realNameType);
}
