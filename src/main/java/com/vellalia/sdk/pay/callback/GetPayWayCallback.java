/*
 * Hands back one int payment way as the callback's only result.
 */
package com.vellalia.sdk.pay.callback;

public interface GetPayWayCallback {

    void onResult(int payWay);
}
