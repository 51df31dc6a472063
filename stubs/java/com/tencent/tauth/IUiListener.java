package com.tencent.tauth;

/**
 * Stand-in for the QQ open SDK's com.tencent.tauth.IUiListener (the SDK is not served here):
 * the callback of a QQ login, profile or share request.
 */
public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();

    void onWarning(int code);
}
