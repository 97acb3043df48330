// Stand-in for the QQ open SDK's UserInfo (the QQ SDK is not served by a package registry).
// Plain service: without a QQ session there is no user info; the listener hears "cancelled".
package com.tencent.connect;

import android.content.Context;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;

public class UserInfo {

    private final QQToken token;

    public UserInfo(Context context, QQToken token) {
        this.token = token;
    }

    public void getUserInfo(IUiListener listener) {
        if (listener != null) {
            listener.onCancel();
        }
    }
}
