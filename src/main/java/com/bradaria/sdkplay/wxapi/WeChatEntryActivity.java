/*
 * Receives WeChat's reply to an authorization request and exchanges the returned code for this
 * SDK's login session. onCreate and onNewIntent pass the intent to the WeChat API, which
 * dispatches it to onReq or onResp. onResp uses the SDK's bind-guest flag to choose between a
 * plain login and binding the WeChat account to the current guest user. Both paths post JSON to
 * the login host through the shared OkHttp client. On success they store the WeChat openId and
 * unionId and the session tokens, then report login success. The SdkManager services are fetched
 * in onCreate, before anything uses them.
 */
package com.bradaria.sdkplay.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.bradaria.newsdkplay.callback.OnErrorListener;
import com.bradaria.newsdkplay.callback.SdkManager;
import com.bradaria.newsdkplay.core.LoginService;
import com.bradaria.newsdkplay.core.SdkHelper;
import com.bradaria.sdkplay.dialog.LoadingDialogUtil;
import com.bradaria.net.HttpHelper;
import com.bradaria.sdkplay.net.TokenStore;
import com.bradaria.sdkplay.strings.UiStrings;
import com.bradaria.sdkplay.util.ToastUtils;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class WeChatEntryActivity extends Activity implements IWXAPIEventHandler {



    /**
     * These are set in onCreate from SdkManager, and the network callbacks keep using them after
     * this activity has finished.
     */
    private LoginService loginService;
    private SdkHelper sdk;
    private OnErrorListener errorHandler;


    /**
     * The WeChat API parses the intent and dispatches the request or response it carries to onReq
     * or onResp on this activity.
     */
    private void handleIntent(Intent intent) {
        Log.w("BaseWXEntryActivity", "handleIntent========");
        sdk.getWxApi().handleIntent(intent, this);
    }

    /**
     * Exchanges a WeChat authorization code for an SDK session with no Authorization header. The
     * response is handled on an OkHttp worker thread, not the UI thread.
     */
    private void getToken(String code) {

        Log.w("BaseWXEntryActivity", "getTokenNew========");


        // A JSONException from put is only printed, so the request is still sent with whatever
        // fields were added before it.
        JSONObject jsonObjectParamters = new JSONObject();
        try {
            jsonObjectParamters.put("source", "WeChat");
            jsonObjectParamters.put("platformId", code);
            jsonObjectParamters.put("password", "");

            jsonObjectParamters.put("appId", sdk.getClientId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String serverUrl;
        // A null login host falls back to the built-in default. Any other value is used unchanged,
        // so it must include the scheme; a host ending in a slash would produce a double slash
        // before simba-sdk.
        if (sdk.getSdkLoginHost() == null) {
            serverUrl = "https://api.example";
        } else {
            serverUrl = sdk.getSdkLoginHost();
        }
        String url = serverUrl + "/simba-sdk/api/v1/login";
        RequestBody body = RequestBody.create(HttpHelper.JSON_MEDIA_TYPE, String.valueOf(jsonObjectParamters));
        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .build();
        // Lazily creates the shared static client the first time either request path runs.
        if (HttpHelper.defaultClient == null) {
            HttpHelper.defaultClient = new OkHttpClient();
        }

        // enqueue returns at once, and exactly one of the two callbacks runs later on a background
        // thread.
        HttpHelper.defaultClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.w("BaseWXEntryActivity", "onFailure========" + e);
                // onResp calls finish() right after starting this request, so by the time this
                // runs the activity may already be finishing, and then the dialog is left alone
                // here.
                if (!WeChatEntryActivity.this.isFinishing()) {
                    LoadingDialogUtil.dismissLoading();
                }

                // Toasts must run on the UI thread, so the message is posted to the SDK's host
                // activity. When there is no host activity, the failure is only logged.
                if (sdk.getActivity() != null) {
                    sdk.getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.showToastMessage(UiStrings.promptLoginFail);
                        }
                    });
                }


            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Log.w("BaseWXEntryActivity", "onResponse========");
                // A missing key or a non-JSON body raises JSONException. It is logged and handed
                // to the SDK error handler, and no session is saved.
                try {
                    //noinspection ConstantConditions
                    JSONObject payloadJSON = new JSONObject(response.body().string());
                    // payload is a JSON string nested inside the response, so it is parsed a
                    // second time to reach openId, unionId and showId.
                    JSONObject userObject = new JSONObject(payloadJSON.getString("payload"));


                    String openId = userObject.getString("openId");
                    // subject is stored whole as the user id. Only the segment after its first
                    // underscore is reported as the login id: for example, wx_123_a reports 123.
                    String user_id = payloadJSON.getString("subject");

                    TokenStore.saveWechatOpenId(openId);
                    String unionId = userObject.getString("unionId");
                    TokenStore.saveWechatUnionId(unionId);

                    // showId is optional and becomes an empty string when absent. openId, unionId
                    // and the token keys are required.
                    String showId;
                    if (userObject.has("showId")) {
                        showId = userObject.getString("showId");
                    } else {
                        showId = "";
                    }

                    String accessToken = payloadJSON.getString("accessToken");
                    String refreshToken = payloadJSON.getString("refreshToken");
                    String serviceTokens = payloadJSON.getString("serviceTokens");
                    loginService.saveUserInfo(user_id, showId, accessToken, refreshToken, serviceTokens, "WeChat");
                    // The session is saved before success is reported. A subject with no
                    // underscore makes split(...)[1] throw ArrayIndexOutOfBoundsException, which
                    // the JSONException catch does not handle.
                    loginService.onLoginSuccess(user_id.split("_")[1], showId);
                } catch (JSONException e) {
                    Log.w("getTokenNew", e.toString());
                    errorHandler.onError(e);
                }
            }
        });


    }

    /**
     * Links the WeChat account to the signed-in guest. The request has the same body as getToken
     * plus deviceId and an empty payload field, goes to the bind endpoint, and carries the current
     * access token as a Bearer header.
     */
    private void bindGuestToken(String code) {

        Log.w("bindGuestGetTokenNew", "bindGuestGetTokenNew========");


        JSONObject jsonObjectParamters = new JSONObject();
        try {
            jsonObjectParamters.put("deviceId", loginService.getDeviceId());
            jsonObjectParamters.put("source", "WeChat");
            jsonObjectParamters.put("platformId", code);
            jsonObjectParamters.put("password", "");
            jsonObjectParamters.put("appId", sdk.getClientId());
            jsonObjectParamters.put("payload", "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String serverUrl;
        if (sdk.getSdkLoginHost() == null) {
            serverUrl = "https://api.example";
        } else {
            serverUrl = sdk.getSdkLoginHost();
        }
        String url = serverUrl + "/simba-sdk/api/v1/bind-guest-user";
        RequestBody body = RequestBody.create(HttpHelper.JSON_MEDIA_TYPE, String.valueOf(jsonObjectParamters));

        // The header carries the guest's current access token. On success, saveUserInfo stores the
        // tokens returned in the response.
        Request request = new Request.Builder()
                .addHeader("Authorization", "Bearer " + loginService.getAccessToken())
                .url(url)
                .post(body)
                .build();
        if (HttpHelper.defaultClient == null) {
            HttpHelper.defaultClient = new OkHttpClient();
        }

        HttpHelper.defaultClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.w("bindGuestGetTokenNew", "onFailure========" + e);
                if (!WeChatEntryActivity.this.isFinishing()) {
                    LoadingDialogUtil.dismissLoading();
                }

                if (sdk.getActivity() != null) {
                    sdk.getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.showToastMessage(UiStrings.promptLoginFail);
                        }
                    });
                }


            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Log.w("bindGuestGetTokenNew", "onResponse========");
                try {
                    //noinspection ConstantConditions
                    JSONObject payloadJSON = new JSONObject(response.body().string());

                    // A code key marks an error reply and is checked before anything else. Code
                    // 10005 shows a message that this third-party account is already registered;
                    // any other code shows a generic binding error. In both cases no session is
                    // saved and no login success is reported.
                    if (payloadJSON.has("code")) {
                        if (payloadJSON.getString("code").equals("10005")) {
                            sdk.getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(sdk.getActivity(), "该第三方账户已经注册过游戏，无法使用该账户绑定。", Toast.LENGTH_LONG).show();
                                }
                            });
                        } else {
                            sdk.getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(sdk.getActivity(), "绑定账号出错", Toast.LENGTH_LONG).show();
                                }
                            });
                        }
                    } else {
                        // Without a code key, the body is handled exactly like a getToken login
                        // response.
                        JSONObject userObject = new JSONObject(payloadJSON.getString("payload"));

                        String openId = userObject.getString("openId");
                        String user_id = payloadJSON.getString("subject");

                        TokenStore.saveWechatOpenId(openId);
                        String unionId = userObject.getString("unionId");
                        TokenStore.saveWechatUnionId(unionId);

                        String showId;
                        if (userObject.has("showId")) {
                            showId = userObject.getString("showId");
                        } else {
                            showId = "";
                        }

                        String accessToken = payloadJSON.getString("accessToken");
                        String refreshToken = payloadJSON.getString("refreshToken");
                        String serviceTokens = payloadJSON.getString("serviceTokens");
                        loginService.saveUserInfo(user_id, showId, accessToken, refreshToken, serviceTokens, "WeChat");
                        loginService.onLoginSuccess(user_id.split("_")[1], showId);
                    }


                } catch (JSONException e) {
                    Log.w("getTokenNew", e.toString());
                    errorHandler.onError(e);
                }
            }
        });


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The services are fetched before handleIntent, because the callbacks it triggers and the
        // requests they start read these fields.
        sdk = SdkManager.getInstance().getInitService();
        loginService = SdkManager.getInstance().getLoginService();
        errorHandler = SdkManager.getInstance().getExceptionHandler();
        Log.w("BaseWXEntryActivity", "onCreate========");
        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the newest WeChat intent when this activity
        // instance is reused.
        setIntent(intent);
        handleIntent(intent);
        Log.w("BaseWXEntryActivity", "onNewIntent========");
    }

    @Override
    public void onReq(BaseReq req) {
        Log.w("BaseWXEntryActivity", "onReq========");
        // Requests coming from WeChat are not handled, and the activity simply closes.
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        // Every response ends in finish(). Only a successful authorization starts network work,
        // and that work outlives this activity.
        Log.w("BaseWXEntryActivity", "onResp========" + resp.errCode + "||" + resp.errStr);
        LoadingDialogUtil.dismissLoading();
        // Error codes other than the three listed fall through and just close the activity with no
        // message.
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                Log.w("BaseWXEntryActivity", "ERR_AUTH_DENIED========");
                ToastUtils.showToastMessage("wechat user denied");
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                Log.w("BaseWXEntryActivity", "ERR_USER_CANCEL========");
                // A cancelled share (COMMAND_SENDMESSAGE_TO_WX) closes quietly. Any other
                // cancelled command shows the login-cancel prompt.
                if (ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX != resp.getType()) {
                    ToastUtils.showToastMessage(UiStrings.promptLoginCancel);
                }
                finish();
                break;
            case BaseResp.ErrCode.ERR_OK:
                Log.w("BaseWXEntryActivity", "ERR_OK========");
                // Only COMMAND_SENDAUTH carries a code to exchange, so successful responses of
                // other types are ignored.
                switch (resp.getType()) {
                    case ConstantsAPI.COMMAND_SENDAUTH:
                        Log.w("BaseWXEntryActivity", "RETURN_MSG_TYPE_LOGIN========");
                        String code = ((SendAuth.Resp) resp).code;

                        if (sdk.isBindGuest()) {
                            bindGuestToken(code);
                        } else {
                            getToken(code);
                        }
                        break;
                }
                break;
        }

        finish();
    }
}
