/*
 * Reports the pay dialog's chosen operation as one int code, listed on onPayOperation.
 */
package com.vellalia.sdk.pay.callback;

public interface PayDialogCallback {

    /**
     * payType: 0 = closed, 2 = Alipay, 7 = WeChat
     */
    void onPayOperation(int payType);
}
