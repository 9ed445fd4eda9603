// Stand-in for the QQ open SDK (com.tencent.tauth / com.tencent.connect, not served on Maven Central): the signed-in user's profile; with no session it answers not signed in.
package com.tencent.connect;

import android.content.Context;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

public class UserInfo {
    private final QQToken token;

    public UserInfo(Context context, QQToken token) {
        this.token = token;
    }

    public void getUserInfo(IUiListener listener) {
        if (listener != null) {
            listener.onError(new UiError(-1, "not signed in", null));
        }
    }
}
