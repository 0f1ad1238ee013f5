/*
 * Declares three callbacks: start, success with a code and message, and finish, which also carries
 * a PayResult.
 */
package com.bradaria.newsdkplay.callback;

import com.bradaria.newsdkplay.core.PayResult;

public interface OnShareListener {

    void onStart();

    void onSuccess(String code, String message);

    void onFinish(String code, String message, PayResult payResult);
}
