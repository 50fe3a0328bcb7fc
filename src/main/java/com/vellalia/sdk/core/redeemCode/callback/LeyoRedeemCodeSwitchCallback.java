/*
 * Callback delivering one int result, named isOpen.
 */
package com.vellalia.sdk.core.redeemCode.callback;

public interface LeyoRedeemCodeSwitchCallback {

    void onResult(int isOpen);
}
