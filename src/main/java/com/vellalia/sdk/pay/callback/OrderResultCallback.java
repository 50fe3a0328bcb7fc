/*
 * Reports an order's int status together with a message and its order id.
 */
package com.vellalia.sdk.pay.callback;

public interface OrderResultCallback {

    void orderResult(int status, String msg, String orderId);
}
