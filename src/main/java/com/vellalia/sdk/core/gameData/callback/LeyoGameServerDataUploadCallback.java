/*
 * Callback delivering a LeyoUploadDataBean on success, or an error message on failure.
 */
package com.vellalia.sdk.core.gameData.callback;

import com.vellalia.sdk.core.gameData.bean.LeyoUploadDataBean;

public interface LeyoGameServerDataUploadCallback {

    void onSuccess(LeyoUploadDataBean uploadDataBean);

    void onFailed(String errMsg);
}
