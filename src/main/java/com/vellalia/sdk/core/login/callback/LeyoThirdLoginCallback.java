/*
 * Reports the outcome as an openId and access token pair, or as an error message.
 */
package com.vellalia.sdk.core.login.callback;

/**
 * <p>Description: 第三方登录回调</p>
 */
public interface LeyoThirdLoginCallback {

    void onLoginSuccess(String openId, String accessToken);

    void onLoginFailed(String errorMessage);

}
