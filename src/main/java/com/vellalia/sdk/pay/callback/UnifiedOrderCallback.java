/*
 * Reports a unified order's pay type and pay data, or an error message.
 */
package com.vellalia.sdk.pay.callback;

public interface UnifiedOrderCallback {

    void onSucceed(int payType, String payData);

    void onFailed(String errMsg);
}
