package com.bradaria.newsdkplay.callback;

import android.app.Activity;

import com.bradaria.newsdkplay.session.SessionInfo;

/**
 * Implemented by the object SdkHolder.getSdk returns; several parameter names differ from their
 * listener types.
 */
public interface SdkApi {

    void login(Activity activity, OnCompleteListener onComplete);

    void logout(Activity activity, OnLoginListener onLogout);

    void checkStatus(Activity activity, String token, OnAntiAddictionListener listener);

    void setListener(OnStatusListener onStatus);

    void queryData(String params, OnDataListener onData);

    void requestPay(Activity activity, String params, OnPayListener onPay);

    /**
     * Takes OnLoginListener, the same type as logout.
     */
    void share(Activity activity, OnLoginListener onShare);

    void antiAddiction(Activity activity, SdkConfig config);

    void openWebView(Activity activity, SessionInfo navigationSession, OnShareListener onStatus);

    void pay(Activity activity, OnResultListener onResult);
}
