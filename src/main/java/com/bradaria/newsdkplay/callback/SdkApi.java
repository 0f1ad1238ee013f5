/*
 * Declares the SDK's operations: login, logout, status checks, listener registration, data
 * queries, payment, sharing, anti-addiction setup and a web view. Every method returns void, so
 * results come back through the listener passed in, where there is one.
 */
package com.bradaria.newsdkplay.callback;

import android.app.Activity;

import com.bradaria.newsdkplay.session.SessionInfo;

/**
 * Implemented by the object SdkHolder.getSdk returns.
 */
public interface SdkApi {

    void login(Activity activity, OnCompleteListener bindGuestCallback);

    void logout(Activity activity, OnLoginListener loginCallback);

    void checkStatus(Activity activity, String userId, OnAntiAddictionListener listener);

    /**
     * Takes no Activity and does no work itself; it only hands over an OnStatusListener.
     */
    void setListener(OnStatusListener holidayListener);

    void queryData(String refreshToken, OnDataListener onData);

    void requestPay(Activity activity, String userId, OnPayListener onPay);

    void share(Activity activity, OnLoginListener loginCallback);

    /**
     * Takes a whole SdkConfig and no listener, so it reports no result to the caller.
     */
    void antiAddiction(Activity activity, SdkConfig config);

    void openWebView(Activity activity, SessionInfo payInfo, OnShareListener payCallback);

    void pay(Activity activity, OnResultListener onResult);
}
