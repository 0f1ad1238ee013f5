// Stand-in for the QQ Connect sign-in service (not served by any registry): listener for its replies.
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
