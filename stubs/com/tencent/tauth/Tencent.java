// Stand-in for the QQ Connect sign-in service (not served by any registry). It signs nobody in by
// itself: login() only waits, and QQ's reply comes back the way the real one does, as an activity
// result (request 10100, result 11101, extras openid / access_token / expires_in) that the caller
// hands to onActivityResultData and handleResultData. A cancelled result answers onCancel.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.tencent.connect.auth.QQToken;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {
    public static final int REQUEST_LOGIN = 10100;
    public static final int RESULT_LOGIN = 11101;

    private final QQToken token = new QQToken();

    public static Tencent createInstance(String appId, Context context) {
        // This stub ignores appId and context, and each call gives a new instance whose token no
        // other instance sees; QQ Connect's own instance is tied to its appId.
        return new Tencent();
    }

    public int login(Activity activity, String scope, IUiListener listener) {
        return 0;
    }

    public void setOpenId(String openId) {
        token.setOpenId(openId);
    }

    public void setAccessToken(String accessToken, String expiresIn) {
        token.setAccessToken(accessToken, expiresIn);
    }

    public QQToken getQQToken() {
        return token;
    }

    /** Answers a cancelled login; a completed one is read by handleResultData. */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if (requestCode != REQUEST_LOGIN || resultCode != Activity.RESULT_CANCELED) {
            return false;
        }
        listener.onCancel();
        return true;
    }

    public static void handleResultData(Intent data, IUiListener listener) {
        if (data == null || data.getStringExtra("openid") == null) {
            listener.onError(new UiError(-1, "no login reply", null));
            return;
        }
        try {
            JSONObject reply = new JSONObject();
            reply.put("openid", data.getStringExtra("openid"));
            reply.put("access_token", data.getStringExtra("access_token"));
            reply.put("expires_in", data.getStringExtra("expires_in"));
            listener.onComplete(reply);
        } catch (JSONException e) {
            listener.onError(new UiError(-4, e.toString(), null));
        }
    }
}
