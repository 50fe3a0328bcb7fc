/*
 * Receives the outcome of LeyoPay.consume: onSuccess with no data, or onFailed with an error text.
 */
package com.vellalia.sdk.pay.callback;

public interface LeyoConsumeCallback {
    void onSuccess();
    void onFailed(String err);
}
