/*
 * Binds two fixed endpoints to HttpHelper: the server-time query goes through get, and the holiday
 * check posts a caller-built body through post, so only its reply is unwrapped from an envelope.
 */
package com.bradaria.net;

import com.bradaria.net.callback.ApiCallback;

import okhttp3.RequestBody;

import org.json.JSONObject;

public class SimbaApi {

    public static void getServerTime(final ApiCallback<JSONObject> callback) {
        String timeUrl = "https://api.vendor.example/sdk/api/v1/time";
        HttpHelper.get(timeUrl ,callback);
    }

    public static void checkHoliday(RequestBody param, final ApiCallback<JSONObject> callback){
        String timeUrl = "https://api.vendor.example/notoken/realname/holiday/check";
        HttpHelper.post(timeUrl,param,callback);
    }

}
