/*
 * Receives the result of a mail-list request: JSON array text on success, a message on failure.
 */
package com.vellalia.sdk.core.email.callback;

public interface LeyoEmailInfoCallback {
    void onSuccess(String result);

    void onFailed(String errorMsg);
}
