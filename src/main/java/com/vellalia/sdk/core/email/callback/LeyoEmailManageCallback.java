/*
 * Receives the outcome of reading, receiving or deleting a mail: no data on success, a message on
 * failure.
 */
package com.vellalia.sdk.core.email.callback;

public interface LeyoEmailManageCallback {
    void onSuccess();

    void onFailed(String errorMsg);
}
