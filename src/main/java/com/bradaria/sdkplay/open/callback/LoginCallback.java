/*
 * Callback contract through which login outcomes and login details are delivered.
 */
package com.bradaria.sdkplay.open.callback;

import org.json.JSONObject;

public interface LoginCallback {
    void onLogin(String code, String message);
    void onLoginInfo(JSONObject info);
}
