/*
 * Callback delivering a LeyoParams on success, or an error message on failure.
 */
package com.vellalia.sdk.core.gameData.callback;

import com.vellalia.sdk.core.gameData.bean.LeyoParams;

public interface LeyoParamsCallback {

    void onSuccess(LeyoParams leyoParams);

    void onFailed(String errMsg);
}
