package com.bradaria.sdkplay.open.callback;

import org.json.JSONObject;

public interface LoginCallback {
    void onLogin(String userId, String accessToken);
    void onLoginInfo(JSONObject userInfo);
}
