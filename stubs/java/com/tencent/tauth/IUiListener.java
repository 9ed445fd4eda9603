// Stand-in for the QQ open SDK (com.tencent.tauth / com.tencent.connect, not served on Maven Central): hears the answer of a QQ request.
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
