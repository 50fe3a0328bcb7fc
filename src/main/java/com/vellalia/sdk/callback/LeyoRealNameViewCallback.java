/*
 * Listener for real-name dialog events: the dialog being shown, its button being clicked, and a
 * failure that carries a game id.
 */
package com.vellalia.sdk.callback;

public interface LeyoRealNameViewCallback {
    void onRealNameDialogDisplayed();    //实名认证对话框展示

    void onRealNameDialogButtonClicked();//实名认证对话框按钮点击

    void onRealNameFailed(String gameId);    //实名认证失败回调
}
