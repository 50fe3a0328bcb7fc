/*
 * Receives a login outcome: a filled LeyoLoginResult on success, or an error message.
 */
package com.vellalia.sdk.core.login.callback;

import com.vellalia.sdk.core.login.bean.LeyoLoginResult;

public interface LeyoLoginCallback {

    void onLoginSuccess(LeyoLoginResult result);

    void onLoginFailed(String errorMessage);

}
