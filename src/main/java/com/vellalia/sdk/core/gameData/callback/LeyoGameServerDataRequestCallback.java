/*
 * Callback delivering a LeyoRequestDataBean on success, or an error message on failure.
 */
package com.vellalia.sdk.core.gameData.callback;

import com.vellalia.sdk.core.gameData.bean.LeyoRequestDataBean;

public interface LeyoGameServerDataRequestCallback {

    void onSuccess(LeyoRequestDataBean requestDataBean);

    void onFailed(String errMsg);
}
