/*
 * Reports a payment's outcome: success with product and order ids, failure, or cancellation.
 */
package com.vellalia.sdk.pay.callback;

public interface LeyoPayCallback {

    void paySucceed(String productId, String orderId);

    void payFailed(String errMsg);

    void payCancel();
}
