/*
 * Declares three callbacks: a start signal, a result with a code and a UserSession, and a failure
 * with a code and a message.
 */
package com.bradaria.newsdkplay.callback;

import com.bradaria.newsdkplay.core.UserSession;

public interface OnLoginListener {

    public void onStart();

    public void onResult(String code, UserSession userSession);

    public void onFailure(String code, String message);
}
