/*
 * Callback with one method for acceptance and one for rejection.
 */
package com.vellalia.sdk.callback;

public interface LeyoProtocolCallback {

    void onAccept();

    void onReject();
}
