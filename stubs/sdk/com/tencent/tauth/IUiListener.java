// Stand-in for the QQ sign-in SDK (com.tencent.tauth), which no package registry serves.
// Written from its caller LeyoQQLogin; see Tencent.java.
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();

    void onWarning(int code);
}
