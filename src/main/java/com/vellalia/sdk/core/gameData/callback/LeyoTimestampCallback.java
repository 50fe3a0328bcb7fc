/*
 * Callback delivering a long time value on success, or an error message.
 */
package com.vellalia.sdk.core.gameData.callback;

public interface LeyoTimestampCallback {

    void onSuccess(long curTime);

    void onFailed(String errMsg);
}
