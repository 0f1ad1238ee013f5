// Stand-in for the QQ Connect sign-in service (not served by any registry): the user-info call. With
// no QQ server it answers what the token holds, and an error when the token is not signed in.
package com.tencent.connect;

import android.content.Context;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {
    private final QQToken token;

    public UserInfo(Context context, QQToken token) {
        this.token = token;
    }

    public void getUserInfo(IUiListener listener) {
        if (token.getOpenId() == null || token.getAccessToken() == null) {
            listener.onError(new UiError(100030, "not signed in", null));
            return;
        }
        try {
            // This stub returns only ret and openid, whereas QQ Connect's user-info reply carries
            // profile fields such as nickname.
            listener.onComplete(new JSONObject().put("ret", 0).put("openid", token.getOpenId()));
        } catch (JSONException e) {
            listener.onError(new UiError(-4, e.toString(), null));
        }
    }
}
