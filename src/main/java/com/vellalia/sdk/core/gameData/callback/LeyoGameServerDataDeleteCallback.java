/*
 * Callback signalling success with no data, or failure with a message.
 */
package com.vellalia.sdk.core.gameData.callback;

public interface LeyoGameServerDataDeleteCallback {

    void onSuccess();

    void onFailed(String errMsg);
}
