/*
 * Callback pair for a real-name check: success delivers the info bean, failure an error code and a
 * message.
 */
package com.vellalia.sdk.callback;

import com.vellalia.sdk.auth.LeyoRealNameInfoBean;

public interface LeyoRealNameCheckCallback {
    void onSuccess(LeyoRealNameInfoBean leyoRealNameInfoBean);

    void onFailed(String code, String msg);
}
