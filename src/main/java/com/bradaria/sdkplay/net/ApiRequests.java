/*
 * Holds two account requests for the login pages. Sending a verify code is handed whole to the
 * account service from SdkManager. Creating the guest account posts straight to the login host
 * with OkHttp's shared client. Its answer becomes exactly one ResultCallback outcome, posted
 * through a main-looper Handler.
 */
package com.bradaria.sdkplay.net;

import android.os.Handler;
import android.os.Looper;

import com.bradaria.net.HttpHelper;
import com.bradaria.newsdkplay.callback.SdkManager;
import com.bradaria.newsdkplay.core.SdkHelper;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Account requests of the login pages; every outcome is delivered on the main thread.
 */
public final class ApiRequests {
    /**
     * Bound to the main looper, so everything posted here runs on the UI thread, whichever OkHttp
     * thread posts it.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private ApiRequests() {
    }

    /**
     * Sends a verify code to the phone, through the account service.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static void sendVerifyCode(String phoneNumber, ResultCallback<JSONObject> callback) {
        // The raw cast passes the callback on where the account service's own callback type is
        // expected, so what it receives and on which thread is decided there.
        SdkManager.getInstance().getLoginService().sendVerifyCode(phoneNumber, (ResultCallback) callback);
    }

    /**
     * Creates (or finds) the guest account of this device: the answer holds its username and
     * password.
     */
    public static void createGuestUser(RequestBody body, String deviceId, final ResultCallback<JSONObject> callback) {
        SdkHelper helper = SdkManager.getInstance().getInitService();
        // Only a null host falls back to the built-in one; an empty host is kept as it is.
        String host = helper.getSdkLoginHost() == null ? "https://accounts.example" : helper.getSdkLoginHost();
        String url = host + "/game-sdk/api/v1/guest-users/" + deviceId;
        // The client is made on first use and then reused by every later call through the same
        // field.
        if (HttpHelper.defaultClient == null) {
            HttpHelper.defaultClient = new OkHttpClient();
        }
        HttpHelper.defaultClient.newCall(new Request.Builder().url(url).post(body).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A network failure, as opposed to an HTTP error status, is reported as onEmpty.
                mainHandler.post(callback::onEmpty);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read here, on OkHttp's thread, because it can be read only once and
                // the UI thread should not do the I/O; the lambda gets the finished text.
                String text = response.body().string();
                mainHandler.post(() -> {
                    // An empty body counts as no answer, whatever the status.
                    if (text.isEmpty()) {
                        callback.onEmpty();
                        return;
                    }
                    try {
                        JSONObject json = new JSONObject(text);
                        // A 503 with {"code":"503","message":"busy"} gives onError("503", "busy").
                        // A non-200 body without "code" falls back to the HTTP status.
                        if (response.code() == 200) {
                            callback.onSuccess(json);
                        } else {
                            callback.onError(json.optString("code", String.valueOf(response.code())), json.optString("message"));
                        }
                    } catch (JSONException e) {
                        // A body that is not JSON is reported with the HTTP status and the parse
                        // error's text, even when the status is 200.
                        callback.onError(String.valueOf(response.code()), e.toString());
                    }
                });
            }
        });
    }
}
