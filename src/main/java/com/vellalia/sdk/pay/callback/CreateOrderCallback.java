/*
 * Reports whether creating an order gave an order id or an error message.
 */
package com.vellalia.sdk.pay.callback;

public interface CreateOrderCallback {

    void onSucceed(String orderId);

    void onFailed(String errMsg);
}
