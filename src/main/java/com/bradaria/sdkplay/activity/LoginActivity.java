/*
 * Presents the SDK login screen and sends each button to one of several sign-in paths. These are
 * account and password (checked locally, then handed to LoginService), WeChat and QQ authorisation
 * through the Tencent SDKs, and TapTap through TapTapService, plus guest, registration and
 * password-reset screens. onCreate fetches the shared SDK services from SdkManager before
 * initViews, because initViews hides disabled login entries based on LoginService flags. Every
 * entry except close requires the privacy checkbox, tracked in agreed. The QQ path chains three
 * asynchronous steps: Tencent authorisation, a user-info fetch, then a JSON POST to the SDK login
 * endpoint whose reply is saved through LoginService.
 */
package com.bradaria.sdkplay.activity;

import android.annotation.TargetApi;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bradaria.newsdkplay.callback.OnErrorListener;
import com.bradaria.newsdkplay.callback.SdkManager;
import com.bradaria.newsdkplay.core.LoginService;
import com.bradaria.newsdkplay.core.SdkHelper;
import com.bradaria.newsdkplay.core.TapTapService;
import com.bradaria.sdkplay.dialog.GuestMessageDialog;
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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

@TargetApi(23)
public class LoginActivity extends SdkBaseActivity {

    private EditText nameInput;
    private EditText passwordInput;
    private LinearLayout loginLayout;
    private Button touristButton;
    private LinearLayout otherLoginLayout;
    /**
     * Reused for the phone-register and reset-password screens; each click calls setClass again
     * before startActivity, so the previous target is overwritten.
     */
    private Intent loginIntent = new Intent();
    private RelativeLayout wechatLoginLayout;
    private RelativeLayout qqLoginLayout;
    private RelativeLayout taptapLoginLayout;
    /**
     * Set true only in onCreate, in the same step that creates tencent, so when it is true tencent
     * is non-null; the QQ button checks it before loginWithQq touches tencent.
     */
    private boolean qqLoginAllowed = false;
    private Tencent tencent;
    private SdkHelper sdkConfig;
    private LoginService loginService;
    private OnErrorListener errorReporter;
    private TapTapService tapTapService;
    private CheckBox privacyCheckBox;
    private TextView userAgreementView;
    private TextView privacyPolicyView;
    /**
     * Mirrors the privacy checkbox; it starts false and changes only through agreementListener, so
     * every gated button is refused until the box has been clicked to the checked state.
     */
    public boolean agreed = false;

    /**
     * Reads the checked state after the click has toggled it, so agreed always matches what the
     * box shows.
     */
    private View.OnClickListener agreementListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            agreed = privacyCheckBox.isChecked();
        }
    };

    // 验证手机号合法性
    public static boolean isValidPhoneNumber(String phone) {
        boolean isValid = false;
        // Accepts exactly eleven digits starting with 1 and a second digit from 3 to 9:
        // "13912345678" matches, "12912345678" fails on the second digit, and a ten-digit number
        // fails the length.
        String reg = "^1([3-9])\\d{9}$";
        Pattern pattern = Pattern.compile(reg);
        Matcher matcher = pattern.matcher(phone);
        if (matcher.matches()) {
            isValid = true;
        }
        return isValid;
    }

    private void initViews() {
        nameInput = findViewById(ResourceUtil.getId(getApplicationContext(), "login_name"));
        passwordInput = findViewById(ResourceUtil.getId(getApplicationContext(), "login_password"));

        TextView versionNameText = findViewById(ResourceUtil.getId(getApplicationContext(), "version_name"));
        String versionName = getVersionName();
        versionNameText.setText(versionName);

        loginLayout = findViewById(ResourceUtil.getId(getApplicationContext(), "login_layout"));
        touristButton = findViewById(ResourceUtil.getId(getApplicationContext(), "tourist_login"));

        // With guest login off, the guest button gets zero width and zero weight and the row's
        // total weight is set to 1, so the button takes no space.
        if (!loginService.isTouristLogin()) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
            params.weight = 0;
            touristButton.setLayoutParams(params);
            loginLayout.setWeightSum(1.0f);
        }


        otherLoginLayout = findViewById(ResourceUtil.getId(getApplicationContext(), "otherloginLayout"));
        wechatLoginLayout = findViewById(ResourceUtil.getId(getApplicationContext(), "wechat_login_layout"));
        qqLoginLayout = findViewById(ResourceUtil.getId(getApplicationContext(), "qq_login_layout"));
        taptapLoginLayout = findViewById(ResourceUtil.getId(getApplicationContext(), "taptap_login_layout"));


        // 未开启的三方登录入口宽度置零
        int otherLoginWidget = 1;
        // The count starts at 1 and gains one per enabled third-party entry, while each disabled
        // entry is set to width 0 and weight 0; with only WeChat and TapTap enabled, for example,
        // the row's weight sum becomes 3.
        if (loginService.isWxLogin()) {
            otherLoginWidget++;
        } else {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
            params.weight = 0;
            wechatLoginLayout.setLayoutParams(params);
        }

        if (loginService.isQqLogin()) {
            otherLoginWidget++;
        } else {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
            params.weight = 0;
            qqLoginLayout.setLayoutParams(params);
        }

        if (loginService.isTapTapLogin()) {
            otherLoginWidget++;
        } else {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
            params.weight = 0;
            taptapLoginLayout.setLayoutParams(params);
        }

        // Applied after all three checks so the sum reflects the final count.
        otherLoginLayout.setWeightSum(otherLoginWidget);

        privacyCheckBox = (CheckBox) findViewById(ResourceUtil.getId(this, "privacy_policy_agreement_checkbox"));
        // Always starts unchecked, matching the initial false in agreed.
        privacyCheckBox.setChecked(false);

        // Read from the manifest's application meta-data key company_name; a failed lookup or
        // missing key leaves it empty, which keeps the layout's own agreement and policy texts.
        String channelName = "";
        try {
            ApplicationInfo appInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            if (appInfo != null) {
                Bundle bundle = appInfo.metaData;
                if (bundle != null) {
                    String channel = bundle.getString("company_name");
                    if (channel != null) {
                        channelName = channel;
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        userAgreementView = findViewById(ResourceUtil.getId(this, "user_agreement"));
        // Only this exact channel value replaces both link texts; any other value, including the
        // empty default, leaves them unchanged.
        if (channelName.equals("icehippo")) {
            userAgreementView.setText("《示例公司用户协议》");
        }
        privacyPolicyView = findViewById(ResourceUtil.getId(this, "privacy_policy"));
        if (channelName.equals("icehippo")) {
            privacyPolicyView.setText("《示例公司隐私政策》");
        }
    }

    private void bindListeners() {
        privacyCheckBox.setOnClickListener(agreementListener);
        // Each link opens its own document activity with a fresh Intent rather than the shared
        // loginIntent field.
        userAgreementView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent loginIntent = new Intent();
                loginIntent.setClass(LoginActivity.this, UserAgreementActivity.class);
                startActivity(loginIntent);
            }
        });
        privacyPolicyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent loginIntent = new Intent();
                loginIntent.setClass(LoginActivity.this, PrivacyPolicyActivity.class);
                startActivity(loginIntent);
            }
        });
    }

    private String getVersionName() {
        // Returns the installed package's versionName, or an empty string when the package lookup
        // throws NameNotFoundException.
        Application application = getApplication();
        try {
            PackageInfo pi = application.getPackageManager().getPackageInfo(application.getPackageName(), 0);
            String versionName = pi.versionName;
            return versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    private boolean validateInput() {
        String accountStr = "";
        String passwordStr = "";
        // If either field has no Editable, the check fails silently, without a toast.
        if (null != nameInput.getText() && null != passwordInput.getText()) {
            accountStr = nameInput.getText().toString();
            passwordStr = passwordInput.getText().toString();
        } else {
            return false;
        }

        if (accountStr.equals("")) {
            ToastUtils.showToastAndNotify(this, "用户名不能为空");
            return false;
        }
        if (passwordStr.equals("")) {
            ToastUtils.showToastAndNotify(this, "密码不能为空");
            return false;
        }

        // The account must be a mobile number as isValidPhoneNumber defines it or contain a letter
        // per ResourceUtil.containsLetter. "12345678" is rejected here, while "abc12" passes but
        // then fails the length check below.
        if (!(isValidPhoneNumber(accountStr) || ResourceUtil.containsLetter(accountStr))) {
            ToastUtils.showToastAndNotify(this, "请输入包含字母的用户名或者手机号");
            return false;
        }

        // Lengths are inclusive: 6 to 20 characters for the account and 7 to 20 for the password,
        // so a 6-character password is refused. A valid phone number is always 11 characters and
        // passes this range.
        if (accountStr.length() < 6 || accountStr.length() > 20) {
            ToastUtils.showToastMessage(ResourceUtil.getString(this, "bradaria_prompt_name_error"));
            return false;
        }

        if (passwordStr.length() < 7 || passwordStr.length() > 20) {
            ToastUtils.showToastMessage(ResourceUtil.getString(this, "bradaria_prompt_password_error"));
            return false;
        }

        return true;
    }

    private void loginWithQq() {
        // The loading dialog stays up until one of qqAuthListener's callbacks dismisses it;
        // callers must ensure tencent exists, which clickHandler does through qqLoginAllowed.
        LoadingDialogUtil.showLoading(this, ResourceUtil.getString(this, "bradaria_hint_qq_login"));
        tencent.login(this, "all", qqAuthListener);
    }

    private void loginWithTaptap() {
        // Any exception from starting the TapTap flow is passed to the SDK error listener instead
        // of propagating out of the click.
        try {
            tapTapService.loginWithTapTap(this);
        } catch (Exception ex) {
            errorReporter.onError(ex);
        }
    }

    /**
     * Receives the Tencent authorisation result, both from tencent.login and via onActivityResult.
     * Cancel and error only dismiss the dialog and show a toast; success drives the rest of the QQ
     * login.
     */
    private IUiListener qqAuthListener = new IUiListener() {
        @Override
        public void onCancel() {
            LoadingDialogUtil.dismissLoading();
            ToastUtils.showToastMessage(UiStrings.promptLoginCancel);
        }

        @Override
        public void onError(UiError error) {
            LoadingDialogUtil.dismissLoading();
            ToastUtils.showToastMessage(UiStrings.promptLoginFail);
        }

        @Override
        public void onComplete(Object response) {
            LoadingDialogUtil.dismissLoading();
            // Assumes the response is a JSONObject carrying openid, access_token and expires_in; a
            // missing key throws JSONException, which the outer catch only prints, so the login
            // stops without a message.
            JSONObject object = (JSONObject) response;
            try {
                String openID = object.getString("openid");
                String accessToken = object.getString("access_token");
                String expires = object.getString("expires_in");
                // The openid and token are set on the Tencent instance before getQQToken, so the
                // UserInfo request below runs with them.
                tencent.setOpenId(openID);
                tencent.setAccessToken(accessToken, expires);
                TokenStore.saveQqOpenId(openID);

                QQToken token = tencent.getQQToken();
                UserInfo info = new UserInfo(getApplicationContext(), token);

                info.getUserInfo(new IUiListener() {
                    @Override
                    public void onCancel() {
                        ToastUtils.showToastMessage(UiStrings.promptLoginCancel);
                    }

                    @Override
                    public void onError(UiError error) {
                        ToastUtils.showToastMessage(UiStrings.promptLoginFail);
                    }

                    @Override
                    public void onComplete(Object response) {
                        // The body carries the source tag, the openid as platformId, the QQ access
                        // token as password, the raw user-info response and the SDK client id. A
                        // JSONException here is only printed, so the request is still sent with
                        // whatever fields were added.
                        JSONObject body = new JSONObject();
                        try {
                            body.put("source", "QQ");
                            body.put("platformId", openID);
                            body.put("password", accessToken);
                            body.put("qqInfo", response);
                            body.put("appId", sdkConfig.getClientId());
                        } catch (JSONException ex) {
                            ex.printStackTrace();
                        }


                        // Falls back to a built-in host when no login host is configured, then
                        // appends the fixed login path.
                        String url = ((sdkConfig.getSdkLoginHost() == null) ? "https://login-api.example" : sdkConfig.getSdkLoginHost()) + "/simba-sdk/api/v1/login";
                        RequestBody postBody = RequestBody.create(HttpHelper.JSON_MEDIA_TYPE, String.valueOf(body));
                        Request loginRequest = new Request.Builder().url(url).post(postBody).build();

                        // The shared OkHttp client is created lazily on first use and then reused
                        // through HttpHelper.
                        if (HttpHelper.defaultClient == null) {
                            HttpHelper.defaultClient = new OkHttpClient();
                        }

                        HttpHelper.defaultClient.newCall(loginRequest).enqueue(new Callback() {
                            @Override
                            public void onFailure(Call call, final IOException ex) {
                                // OkHttp runs these callbacks on a background thread, so the
                                // failure toast is posted to the SDK activity's UI thread; if that
                                // activity is null, no message appears.
                                if (!isFinishing()) {
                                    LoadingDialogUtil.dismissLoading();
                                }

                                if (sdkConfig.getActivity() != null) {
                                    sdkConfig.getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            ToastUtils.showToastMessage(UiStrings.promptLoginFail);
                                        }
                                    });
                                }
                            }

                            @Override
                            public void onResponse(Call call, Response response) {
                                try {
                                    // The payload field is itself a JSON string that is parsed a
                                    // second time; showId is optional and defaults to empty.
                                    JSONObject respJson = new JSONObject(response.body().string());
                                    String subject = respJson.getString("subject");
                                    JSONObject payload = new JSONObject(respJson.getString("payload"));
                                    String showId = payload.has("showId") ? payload.getString("showId") : "";

                                    loginService.saveUserInfo(subject, showId, accessToken,
                                            respJson.getString("refreshToken"),
                                            respJson.getString("serviceTokens"),
                                            "QQ");

                                    // Passes the segment after the first underscore of subject:
                                    // "qq_12345" gives "12345", and "a_b_c" gives "b". A subject
                                    // without an underscore throws, and like any parse or
                                    // missing-field error it goes to the SDK error listener rather
                                    // than to a toast.
                                    loginService.onLoginSuccess(subject.split("_")[1], showId);
                                } catch (Exception ex) {
                                    errorReporter.onError(ex);
                                }
                            }
                        });
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    public void loginWithWechat() {
        // Returns early when the WeChat app is absent, so no loading dialog is left open.
        if (sdkConfig.getWxApi().isWXAppInstalled() == false) {
            ToastUtils.showToastMessage(ResourceUtil.getString(this, "bradaria_prompt_no_wechat_app"));
            return;
        }

        // Sends an authorisation request with the user-info scope and a fixed state string; the
        // loading dialog is shown only after the request has been handed off.
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "wechat_sdk";
        sdkConfig.getWxApi().sendReq(req);
        LoadingDialogUtil.showLoading(this, ResourceUtil.getString(this, "bradaria_hint_wechat_login"));
    }

    @Override
    public void clickHandler(View v) {
        // Rapid repeated clicks are dropped before any branch runs.
        if (ResourceUtil.isFastClick()) return;

        // Close is tested in its own if, outside the else-if chain below. It calls the login
        // callback's onStart before finishing, and it is the only action not gated by agreed.
        if (v.getId() == ResourceUtil.getId(getApplicationContext(), "close")) {
            if (loginService.getLoginCallback() != null) {
                loginService.getLoginCallback().onStart();
            }
            finish();
        }
        if (v.getId() == ResourceUtil.getId(getApplicationContext(), "login")) {
            if (!agreed) {
                ToastUtils.showToastMessage("请先阅读并同意《用户隐私协议》");
                return;
            }
            // The loading dialog is attached to the SDK's activity rather than this one. The
            // account is recorded with AccountStore after loginWithPassword returns or its
            // exception has been reported, so it is added whether or not that call threw.
            if (validateInput()) {
                loginService.setSource("Simba");
                LoadingDialogUtil.showLoading(sdkConfig.getActivity(), UiStrings.hintLoginLoading);
                try {
                    loginService.loginWithPassword(nameInput.getText().toString(), passwordInput.getText().toString());
                } catch (Exception e) {
                    errorReporter.onError(e);
                }
                AccountStore.addAccount(nameInput.getText().toString(), passwordInput.getText().toString());
            }
        } else if (v.getId() == ResourceUtil.getId(getApplicationContext(), "tourist_login")) {
            if (!agreed) {
                ToastUtils.showToastMessage("请先阅读并同意《用户隐私协议》");
                return;
            }
            // Guest mode here only shows GuestMessageDialog with this explanatory message.
            String message = "您将使用<游客登录>的游戏体验模式，根据国家新闻出版署《关于防止未成年人沉迷网络游戏的通知》和《关于进一步严格管理切实防止未成年人沉迷网络游戏的通知》的要求，该模式下您只有一个小时的游戏体验时间，并且在该模式下您将无法使用付费功能，确定进入游客体验模式吗？";
            GuestMessageDialog.getInstance(this, message).show();
        } else if (v.getId() == ResourceUtil.getId(getApplicationContext(), "phone_register")) {
            if (!agreed) {
                ToastUtils.showToastMessage("请先阅读并同意《用户隐私协议》");
                return;
            }
            // Register and reset-password both turn off auto-login before opening their screen
            // through the shared loginIntent.
            loginService.setAutoLogin(false);
            loginIntent.setClass(this, PhoneRegisterActivity.class);
            startActivity(loginIntent);
        } else if (v.getId() == ResourceUtil.getId(getApplicationContext(), "btn_wechat_login")) {
            if (!agreed) {
                ToastUtils.showToastMessage("请先阅读并同意《用户隐私协议》");
                return;
            }
            // WeChat and TapTap clear both the login flag and the bind-guest setting; QQ clears
            // only the login flag and also needs a configured QQ app id.
            loginService.setLoginFlag(false);
            sdkConfig.setBindGuest(false);
            loginWithWechat();
        } else if (v.getId() == ResourceUtil.getId(getApplicationContext(), "btn_qq_login")) {
            if (!agreed) {
                ToastUtils.showToastMessage("请先阅读并同意《用户隐私协议》");
                return;
            }
            if (qqLoginAllowed) {
                loginService.setLoginFlag(false);
                loginWithQq();
            } else {
                ToastUtils.showToastMessage(ResourceUtil.getString(this, "bradaria_prompt_app_not_allow"));
            }
        } else if (v.getId() == ResourceUtil.getId(getApplicationContext(), "btn_taptap_login")) {
            if (!agreed) {
                ToastUtils.showToastMessage("请先阅读并同意《用户隐私协议》");
                return;
            }
            loginService.setLoginFlag(false);
            sdkConfig.setBindGuest(false);
            loginWithTaptap();
        } else if (v.getId() == ResourceUtil.getId(getApplicationContext(), "forgetPassword")) {
            if (!agreed) {
                ToastUtils.showToastMessage("请先阅读并同意《用户隐私协议》");
                return;
            }
            loginService.setAutoLogin(false);
            loginService.setSource("Simba");
            loginIntent.setClass(this, ResetPasswordActivity.class);
            startActivity(loginIntent);
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 将 QQ 授权结果交给 SDK 处理
        Tencent.onActivityResultData(requestCode, resultCode, data, qqAuthListener);

        // Besides the general forwarding above, this one request and result code pair is also
        // handed to Tencent.handleResultData with the same listener.
        if (requestCode == 10100) {
            if (resultCode == 11101) {
                Tencent.handleResultData(data, qqAuthListener);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // HttpHelper.cancelAll runs before super.onCreate, ahead of any view or service setup.
        HttpHelper.cancelAll();
        super.onCreate(savedInstanceState);
        sdkConfig = SdkManager.getInstance().getInitService();
        loginService = SdkManager.getInstance().getLoginService();
        errorReporter = SdkManager.getInstance().getExceptionHandler();
        tapTapService = SdkManager.getInstance().getTaptapService();
        setContentView(ResourceUtil.getLayout(getApplicationContext(), "bradaria_login_act"));
        // QQ is enabled only when a QQ app id is configured; the Tencent instance is built with
        // the SDK activity's application context.
        if (!StringUtils.isNullOrEmpty(sdkConfig.getQqAppId())) {
            qqLoginAllowed = true;
            tencent = Tencent.createInstance(sdkConfig.getQqAppId(), sdkConfig.getActivity().getApplicationContext());
        }
        // initViews must follow the service lookups because it reads LoginService flags, and
        // bindListeners must follow initViews because it attaches listeners to the views found
        // there.
        initViews();
        bindListeners();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back acts like close but finishes first and then calls the login callback's onStart;
        // returning false reports the key as not consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            if (loginService.getLoginCallback() != null) {
                loginService.getLoginCallback().onStart();
            }
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    // 请求权限回调
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 1000 is handled, and only the first grant result is checked; a denial
        // leaves the stored flag unchanged.
        if (requestCode == 1000) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                AccountStore.setWriteToSdPermission(true);
            }
        }
    }
}
