// Stand-in for the TapTap sign-in service (not served by any registry). There is no TapTap app: a
// login answers what a test's own call handed in with authorize or fail, once, else cancel.
package com.taptap.sdk;

import android.app.Activity;
import android.content.Context;

public final class TapLoginHelper {
    public interface TapLoginResultCallback {
        void onLoginSuccess(AccessToken token);

        void onLoginCancel();

        void onLoginError(AccountGlobalError error);
    }

    private static String clientId;
    private static TapLoginResultCallback callback;
    private static AccessToken nextToken;
    private static AccountGlobalError nextError;

    private TapLoginHelper() {
    }

    public static void init(Context context, String id) {
        clientId = id;
    }

    public static void registerLoginCallback(TapLoginResultCallback resultCallback) {
        callback = resultCallback;
    }

    /**
     * This stub answers the callback synchronously, before the call returns, whereas TapTap's own
     * login answers only after its login screen is finished.
     */
    public static void startTapLogin(Activity activity, String... permissions) {
        AccessToken token = nextToken;
        AccountGlobalError error = clientId == null ? new AccountGlobalError("not initialised") : nextError;
        nextToken = null;
        nextError = null;
        if (error != null) {
            callback.onLoginError(error);
        } else if (token != null) {
            callback.onLoginSuccess(token);
        } else {
            callback.onLoginCancel();
        }
    }

    /** Test hook: the player authorises the next login with this token. */
    public static void authorize(AccessToken token) {
        nextToken = token;
    }

    /** Test hook: the next login fails with this message. */
    public static void fail(String message) {
        nextError = new AccountGlobalError(message);
    }
}
