/*
 * Callback delivering two key strings on success, or an error message.
 */
package com.vellalia.sdk.core.gameData.callback;

public interface LeyoConfigCallback {

    void onSuccess(String key, String xmlKey);

    void onFailed(String errMsg);
}
