/*
 * Callback delivering a LeyoRecordBean on success, or an error message on failure.
 */
package com.vellalia.sdk.core.gameData.callback;

import com.vellalia.sdk.core.gameData.bean.LeyoRecordBean;

public interface LeyoRecordCallback {

    void onSuccess(LeyoRecordBean recordBean);

    void onFailed(String errMsg);
}
