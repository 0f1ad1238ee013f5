/*
 * Shows the panel that lets the current user bind their account to a phone number, WeChat or QQ,
 * and runs the QQ binding from start to finish. onCreate pulls the SDK config, login service,
 * error reporter and close callback from SdkManager, sizes the WeChat and QQ buttons by what
 * loginService allows, and creates the Tencent client only when a QQ app id is set. A QQ tap
 * starts Tencent login, and onActivityResult feeds the result to uiListener. uiListener stores the
 * openid and token, fetches the QQ profile and posts it with the session's access token to the
 * bind-guest-user endpoint, saving the returned tokens on success. WeChat taps send an
 * authorization request, phone taps open GuestPhoneRegisterActivity, and close or confirm notify
 * the close callback and finish.
 */
package com.bradaria.sdkplay.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.bradaria.newsdkplay.callback.OnCompleteListener;
import com.bradaria.newsdkplay.callback.OnErrorListener;
import com.bradaria.newsdkplay.callback.SdkManager;
import com.bradaria.newsdkplay.core.LoginService;
import com.bradaria.newsdkplay.core.SdkHelper;
import com.bradaria.sdkplay.dialog.LoadingDialogUtil;
import com.bradaria.net.HttpHelper;
import com.bradaria.sdkplay.net.TokenStore;
import com.bradaria.sdkplay.strings.UiStrings;
import com.bradaria.sdkplay.util.AccountStore;
import com.bradaria.sdkplay.util.ResourceUtil;
import com.bradaria.sdkplay.util.StringUtils;
import com.bradaria.sdkplay.util.ToastUtils;
import com.tencent.connect.UserInfo;
import com.tencent.connect.auth.QQToken;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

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
 * TargetApi(23) lets calls to API 23 methods such as checkSelfPermission and requestPermissions
 * build without lint errors. hasPermission guards its own call with an SDK_INT check.
 */
@TargetApi(23)
public class BindGuestActivity extends SdkBaseActivity {
    /**
     * A flag indicates exiting the program or not when clicking close button
     */
    private Boolean exitOnClose = false;

    /**
     * A boolean value indicates whether QQ is allowed to use
     */
    private boolean qqLoginAllowed = false;

    /**
     * tencent provides methods for QQ login
     */
    private Tencent tencent;

    /**
     * sdkConfig provides the SDK settings and the host activity
     */
    private SdkHelper sdkConfig;

    /**
     * loginService provides login methods
     */
    private LoginService loginService;

    /**
     * Reports exceptions raised while handling the server response
     */
    private OnErrorListener errorReporter;

    /**
     * A callback instance that is invoked when user closes the pop-up window
     */
    private OnCompleteListener closeListener;

    //the total panel of bind buttons
    private LinearLayout allBindLayout;

    /**
     * wechatBindLayout contains a weChat bind button and its container
     * qqBindLayout contains a qqBind button and its container
     */
    private RelativeLayout wechatBindLayout;
    /**
     * When loginService does not offer QQ, onCreate replaces this layout's params with zero width
     * and zero weight, so it takes no space in allBindLayout.
     */
    private RelativeLayout qqBindLayout;

    /**
     * Set once the activity is created
     */
    public boolean active = false;

    /**
     * A listener responsible for getting information from Tencent server after
     * login QQ authorization is completed
     */
    private IUiListener uiListener = new IUiListener() {

        // Runs from onComplete after the loading dialog is gone. values is cast to a JSONObject
        // that must carry openid, access_token and expires_in. A missing key throws JSONException,
        // which is only printed, so no profile lookup or bind request happens.
        protected void doComplete(Object values) {
            JSONObject jsonObject = (JSONObject) values;
            try {
                String openId = jsonObject.getString("openid");
                final String accessToken = jsonObject.getString("access_token");
                String expires = jsonObject.getString("expires_in");
                // The openid and token are set on tencent first so that getQQToken below returns a
                // token carrying them, which UserInfo then uses.
                tencent.setOpenId(openId);
                tencent.setAccessToken(accessToken, expires);
                TokenStore.saveQqOpenId(openId);
                QQToken qqToken = tencent.getQQToken();

                UserInfo info = new UserInfo(
                        getApplicationContext(), qqToken);
                // The profile lookup is asynchronous; the bind request is built only inside its
                // onComplete, once the profile JSON is available.
                info.getUserInfo(new IUiListener() {
                    @Override
                    public void onComplete(Object values) {
                        // The bind body carries the device id, source "QQ", the openid as
                        // platformId, the QQ access token as password, the raw profile as qqInfo,
                        // the client id as appId and an empty payload.
                        JSONObject josnqqinfo = new JSONObject();
                        try {
                            josnqqinfo.put("deviceId",
                                    loginService.getDeviceId());
                            josnqqinfo.put("source", "QQ");
                            josnqqinfo.put("platformId", openId);
                            josnqqinfo.put("password", accessToken);
                            josnqqinfo.put("qqInfo", values);
                            josnqqinfo.put("appId", sdkConfig.getClientId());
                            josnqqinfo.put("payload", "");

                        } catch (JSONException e) {
                            // A failed put is only printed, so the request still goes out with
                            // whatever keys were added before the failure.
                            e.printStackTrace();
                        }
                        String bindUserGuestUrl = (sdkConfig.getSdkLoginHost() == null ?
                                "https://api.example" :
                                sdkConfig.getSdkLoginHost()) +
                                "/game-sdk/api/v1/bind-guest-user";
                        // Concatenating with "" turns the JSONObject into its JSON text via
                        // toString.
                        RequestBody body = RequestBody.create(HttpHelper.JSON_MEDIA_TYPE,
                                josnqqinfo + "");
                        // The Bearer token is the current session's access token from
                        // loginService, not the QQ token, so the server can tell which account the
                        // QQ identity is bound to.
                        Request bindRequest = new Request.Builder().addHeader(
                                "Authorization",
                                "Bearer " + loginService.getAccessToken())
                                .url(bindUserGuestUrl).post(body).build();
                        // Creates the shared OkHttp client on first use; later requests reuse the
                        // same instance.
                        if (HttpHelper.defaultClient == null) {
                            HttpHelper.defaultClient = new OkHttpClient();
                        }
                        // enqueue runs the request off the main thread and calls back on an OkHttp
                        // thread, which is why every toast below is posted through runOnUiThread.
                        HttpHelper.defaultClient.newCall(bindRequest).enqueue(
                                new Callback() {
                                    @Override
                                    public void onFailure(Call call,
                                                          IOException e) {
                                        // The loading dialog is dismissed only while this activity
                                        // is still alive.
                                        if (!BindGuestActivity.this.isFinishing()) {
                                            LoadingDialogUtil.dismissLoading();
                                        }
                                        // Without a host activity there is nothing to post the
                                        // failure toast to, so it is skipped.
                                        if (sdkConfig
                                                .getActivity() != null) {
                                            sdkConfig.getActivity()
                                                    .runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            ToastUtils.showToastMessage(UiStrings.promptLoginFail);

                                                        }
                                                    });
                                        }
                                    }

                                    @Override
                                    public void onResponse(Call call,
                                                           Response response) {
                                        try {
                                            // The whole body is read as a string and parsed. A
                                            // non-JSON body throws and reaches errorReporter
                                            // through the catch below.
                                            JSONObject tempObject = new JSONObject(response
                                                    .body().string());
                                            // A "code" key marks a failed bind. Code "10005" gets
                                            // its own long toast; any other code gets a generic
                                            // bind-error toast, and neither path saves anything.
                                            if (tempObject.has("code")) {
                                                if (tempObject.getString("code")
                                                        .equals("10005")) {
                                                    sdkConfig.getActivity()
                                                            .runOnUiThread(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    Toast.makeText(
                                                                            sdkConfig.getActivity(),
                                                                            "该第三方账户已经注册过游戏，无法使用该账户绑定。",
                                                                            Toast.LENGTH_LONG)
                                                                            .show();
                                                                }
                                                            });
                                                } else {
                                                    sdkConfig.getActivity()
                                                            .runOnUiThread(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    Toast.makeText(
                                                                            sdkConfig.getActivity(),
                                                                            "绑定账号出错",
                                                                            Toast.LENGTH_LONG)
                                                                            .show();
                                                                }
                                                            });
                                                }
                                            } else {
                                                // On success, payload is itself a JSON string that
                                                // must be parsed again. showId inside it is optional
                                                // and stays "" when absent.
                                                String subject = tempObject.getString("subject");
                                                JSONObject payloadObj = new JSONObject(
                                                        tempObject
                                                                .getString("payload"));
                                                String newShowId = "";
                                                if (payloadObj.has("showId")) {
                                                    newShowId = payloadObj.getString("showId");
                                                }
                                                // Saves the subject and showId from the response,
                                                // the QQ access token obtained above, refreshToken
                                                // and serviceTokens from the response, and "QQ" as
                                                // the login source. Any missing key throws before
                                                // onLoginSuccess runs.
                                                loginService.saveUserInfo(
                                                        subject,
                                                        newShowId,
                                                        accessToken,
                                                        tempObject.getString("refreshToken"),
                                                        tempObject.getString("serviceTokens"),
                                                        "QQ");
                                                // The user id is the second underscore-separated
                                                // part of subject. Example: "abc_123" gives "123". A
                                                // subject with no underscore throws
                                                // ArrayIndexOutOfBoundsException, which the catch
                                                // below reports.
                                                loginService.onLoginSuccess(
                                                        subject.split("_")[1],
                                                        newShowId);
                                            }

                                        } catch (Exception e) {
                                            // Every failure while handling the response, whether
                                            // parsing, a missing key or a bad subject, goes to the
                                            // SDK's error reporter; no toast is shown here.
                                            errorReporter.onError(e);
                                        }
                                    }
                                });
                    }

                    @Override
                    public void onCancel() {
                        // The loading dialog was already dismissed in the outer onComplete, so
                        // only the toast is needed here.
                        ToastUtils.showToastMessage(UiStrings.promptLoginCancel);
                    }

                    @Override
                    public void onError(UiError uiError) {
                        ToastUtils.showToastMessage(UiStrings.promptLoginFail);
                    }
                });

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        @Override
        public void onCancel() {
            // Dismisses the dialog that startQqLogin showed before reporting the cancel.
            LoadingDialogUtil.dismissLoading();

            ToastUtils.showToastMessage(UiStrings.promptLoginCancel);

        }

        @Override
        public void onError(UiError uiError) {
            LoadingDialogUtil.dismissLoading();
            ToastUtils.showToastMessage(UiStrings.promptLoginFail);
        }

        @Override
        public void onComplete(Object response) {
            // The dialog is dismissed before the profile lookup and bind request start, so neither
            // is covered by a loading indicator.
            LoadingDialogUtil.dismissLoading();
            doComplete(response);
        }

    };

    /**
     * Request permission for data input and output
     * Permission requirement is required starting from API version 23
     */
    private void requestStoragePermission() {
        // When access is already granted, the flag is recorded straight away. Otherwise a request
        // goes out with code 1000, which onRequestPermissionsResult matches before recording the
        // grant.
        if (hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            AccountStore.setWriteToSdPermission(true);
        } else {
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1000);
        }
    }

    /**
     * Starts QQ authentication process, which will prompt a web view for
     * authorization.
     */
    private void startQqLogin() {
        // tencent is only created when a QQ app id is present. Callers must check qqLoginAllowed
        // first.
        LoadingDialogUtil.showLoading(this, ResourceUtil.getString(this,
                "bradaria_hint_qq_login"));
        // Starts Tencent login with scope "all". Its outcome reaches uiListener through
        // onActivityResult below.
        tencent.login(this, "all", uiListener);
    }

    /**
     * Starts WeChat authentication process by sending authorization message to
     * WeChat.
     */
    public void startWechatLogin() {
        // When WeChat is not installed, a toast is shown and the method returns before any request
        // is sent or any loading dialog appears.
        if (!sdkConfig.getWxApi().isWXAppInstalled()) {
            ToastUtils.showToastMessage(ResourceUtil.getString(this,
                    "bradaria_prompt_no_wechat_app"));
            return;
        }
        // Requests the snsapi_userinfo scope with the state "wechat_sdk"; the loading dialog is
        // shown only after the request has been handed to the WeChat API.
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "wechat_sdk";
        sdkConfig.getWxApi().sendReq(req);
        LoadingDialogUtil.showLoading(this, ResourceUtil.getString(this,
                "bradaria_hint_wechat_login"));
    }

    /**
     * check if the certain permission is granted
     * @param permission
     * @return true below API 23 or when the permission is granted
     */
    public boolean hasPermission(String permission) {
        // Runtime permissions exist only from API 23, so lower versions report every permission as
        // granted.
        if (Build.VERSION.SDK_INT >= 23) {
            return this.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
        }
        return true;
    }

    /**
     * Handles clicks on the close and confirm buttons and on the phone,
     * WeChat and QQ bind buttons.
     *
     * @param view view that triggered click
     */
    @Override
    public void clickHandler(View view) {
        // Close and confirm behave the same: notify closeListener if one is set, end the process
        // when exitOnClose is true, otherwise finish. System.exit(0) ends the process, so finish
        // is never reached in that case.
        if (view.getId() == ResourceUtil.getId(getApplicationContext(), "close")) {
            if (closeListener != null) {
                closeListener.onComplete();
            }
            if (exitOnClose) {
                System.exit(0);
            }
            this.finish();
        }

        if (view.getId() == ResourceUtil.getId(getApplicationContext(), "confirm")) {
            if (closeListener != null) {
                closeListener.onComplete();
            }
            if (exitOnClose) {
                System.exit(0);
            }
            this.finish();
        }

        // The phone path turns off auto login and starts the registration screen from the host
        // activity in sdkConfig, not from this activity.
        if (view.getId() == ResourceUtil.getId(getApplicationContext(), "phone_bind")) {
            loginService.setAutoLogin(false);
            Intent intent = new Intent();
            intent.setClass(this.sdkConfig.getActivity(),
                    GuestPhoneRegisterActivity.class);
            this.sdkConfig.getActivity().startActivity(intent);
        } else if (view.getId() == ResourceUtil.getId(getApplicationContext(), "wechat_bind")) {
            // Clears the login flag and marks sdkConfig as binding a guest before sending the
            // WeChat request.
            loginService.setLoginFlag(false);
            sdkConfig.setBindGuest(true);
            startWechatLogin();
        } else if (view.getId() == ResourceUtil.getId(getApplicationContext(), "qq_bind")) {
            // qqLoginAllowed is true only when onCreate created tencent, so startQqLogin never
            // runs with a null client.
            if (this.qqLoginAllowed) {
                loginService.setLoginFlag(false);
                startQqLogin();
            } else {
                ToastUtils.showToastMessage(ResourceUtil.getString(this,
                        "bradaria_prompt_app_not_allow"));
            }
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded to Tencent with uiListener. For request code 10100 with result
        // code 11101, the data is also passed to handleResultData.
        Tencent.onActivityResultData(requestCode, resultCode, data, uiListener);
        if (requestCode == 10100) {
            if (resultCode == 11101) {
                Tencent.handleResultData(data, uiListener);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Marks the activity live and cancels all pending HttpHelper requests before the base
        // setup runs.
        active = true;
        HttpHelper.cancelAll();
        super.onCreate(savedInstanceState);

        // The services must be fetched before the layout code below, which queries loginService
        // for the WeChat and QQ options.
        sdkConfig = SdkManager.getInstance().getInitService();
        loginService = SdkManager.getInstance().getLoginService();
        this.errorReporter = SdkManager.getInstance().getExceptionHandler();
        this.closeListener = loginService.getBindGuestCallback();

        setContentView(ResourceUtil.getLayout(getApplicationContext(),
                "bradaria_bind_guest_user_act"));

        // Read from the launching intent; defaults to false, so close and confirm only finish this
        // screen.
        exitOnClose = getIntent().getBooleanExtra("isExit", false);

        //initialize three containers of bind buttons
        allBindLayout = (LinearLayout) findViewById(ResourceUtil.getId(
                getApplicationContext(), "all_bind_layout"));
        wechatBindLayout = (RelativeLayout) findViewById(ResourceUtil.getId(
                getApplicationContext(), "wechat_bind_layout"));
        qqBindLayout = (RelativeLayout) findViewById(ResourceUtil.getId(
                getApplicationContext(), "qq_bind_layout"));

        // Example: WeChat and QQ both shown give a sum of 3. With both WeChat and QQ hidden,
        // the sum is 1.
        int bindLayoutWeights = 1;
        //set the weight of relative bind button based on whether this bind type is available.
        //The weight sum starts at 1 and each available bind type adds 1
        if (loginService.isWxLogin()) {
            bindLayoutWeights++;
        } else {
            LinearLayout.LayoutParams rp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
            rp.weight = 0;
            wechatBindLayout.setLayoutParams(rp);
        }
        if (loginService.isQqLogin()) {
            bindLayoutWeights++;
        } else {
            LinearLayout.LayoutParams rp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
            rp.weight = 0;
            qqBindLayout.setLayoutParams(rp);
        }
        // The sum counts 1 plus one for each bind option loginService offers, matching the weights
        // the hidden layouts no longer take.
        allBindLayout.setWeightSum(bindLayoutWeights);

        // QQ binding is offered only with a non-empty QQ app id, which is also what creates
        // tencent.
        if (!StringUtils.isNullOrEmpty(sdkConfig.getQqAppId())) {
            // The Tencent client is built with the host activity's application context.
            this.qqLoginAllowed = true;
            tencent = Tencent.createInstance(sdkConfig.getQqAppId(), sdkConfig.getActivity()
                    .getApplicationContext());
        }
        // Runs at the end of every onCreate, so the storage flag is refreshed each time the screen
        // opens.
        requestStoragePermission();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the screen and then calls the login callback's onStart if one is set.
        // Returning false reports the key as unhandled.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            if (loginService.getLoginCallback() != null) {
                loginService.getLoginCallback().onStart();
            }
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        // Only the storage request (code 1000) with at least one result is handled. A denial
        // leaves the AccountStore flag unchanged.
        if (requestCode == 1000 && grantResults.length > 0) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                AccountStore.setWriteToSdPermission(true);
            }
        }
    }
}
