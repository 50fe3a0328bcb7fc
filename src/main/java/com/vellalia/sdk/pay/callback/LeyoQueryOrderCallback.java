/*
 * Delivers the result of an order query as one string.
 */
package com.vellalia.sdk.pay.callback;

public interface LeyoQueryOrderCallback {

    void onResult(String result);
}
