/*
 * Callback reporting whether text passed, plus a string of flagged words.
 */
package com.vellalia.sdk.core.gameData.callback;

public interface LeyoCheckWordCallback {

    void onResult(boolean isPass, String sensitiveWords);
}
