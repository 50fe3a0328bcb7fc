/*
 * Callback that receives a query's response string, or an error code and message.
 */
package com.vellalia.sdk.core.tracking.callback;

public interface LeyoQuerySDKEventCallback {
    // 查询数据成功回调
    void onSuccess(String response);
    // 查询数据失败回调
    void onFailed(String errorCode,String err);
}
