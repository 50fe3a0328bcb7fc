/*
 * Callback that delivers a user name and an ID-card string together.
 */
package com.vellalia.sdk.callback;

public interface DialogRealNameInfoCallback {

    void onGetRealNameInfo(String userName, String idCard);
}
