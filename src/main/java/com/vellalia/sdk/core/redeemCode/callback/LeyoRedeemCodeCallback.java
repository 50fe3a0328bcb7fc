/*
 * Callback with one success path that carries a draw code and one failure path that carries an
 * error code and message.
 */
package com.vellalia.sdk.core.redeemCode.callback;

public interface LeyoRedeemCodeCallback {

    void onSuccess(String drawCode);

    void onFailed(String errorCode, String errorMsg);

}
