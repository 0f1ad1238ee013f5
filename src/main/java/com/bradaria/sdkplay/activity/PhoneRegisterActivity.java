/*
 * Registers a new account from a phone number, its verify code and a password, then hands them to
 * LoginService.register. Requesting a code saves the phone in PhoneNumberPrefs, and a successful
 * request sets the service's auto-login flag. register accepts the form only when that flag is set
 * and the entered phone equals the saved one, so the code and the account belong to the same
 * number. validateForm checks the fields before register checks the agreement, the flag and the
 * phone match. Back and close clear the saved phone, and close also tells the login callback and
 * closes every SDK activity.
 */
package com.bradaria.sdkplay.activity;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.bradaria.newsdkplay.callback.OnErrorListener;
import com.bradaria.newsdkplay.callback.SdkManager;
import com.bradaria.newsdkplay.core.LoginService;
import com.bradaria.sdkplay.dialog.AgreementDialog;
import com.bradaria.sdkplay.dialog.LoadingDialogUtil;
import com.bradaria.sdkplay.net.ApiRequests;
import com.bradaria.sdkplay.net.ResultCallback;
import com.bradaria.sdkplay.strings.UiStrings;
import com.bradaria.sdkplay.util.PhoneNumberPrefs;
import com.bradaria.sdkplay.util.ResourceUtil;
import com.bradaria.sdkplay.util.ToastUtils;

import org.json.JSONObject;

/**
 * Registers a new account with a phone number, its verify code and a password, then logs in.
 */
public class PhoneRegisterActivity extends SdkBaseActivity {
    private EditText phoneAccountInput;//手机号码
    private EditText verifyCodeInput;//手机验证码
    private EditText passwordInput;//登录密码
    private CheckBox agreementCheckbox;//同意协议多选框
    private TextView verificationCodeTimer;//获取验证码的计时器
    private LoginService registerService;
    private OnErrorListener errorReporter;//异常管理器
    /**
     * Cleared when a request starts and restored on error, on an empty result or when the
     * countdown ends, so only one code request runs at a time.
     */
    private boolean codeSendReady = true;

    //获取验证码的60s计时器
    private final CountDownTimer codeCountDown = new CountDownTimer(60000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division shows whole seconds: 45500 ms left shows 45.
            verificationCodeTimer.setText("" + millisUntilFinished / 1000);
        }

        @Override
        public void onFinish() {
            verificationCodeTimer.setText(ResourceUtil.getString(PhoneRegisterActivity.this, "bradaria_get_verify_code"));
            codeSendReady = true;
        }
    };

    @Override
    public void clickHandler(View v) {
        if (ResourceUtil.isFastClick()) {
            return;
        }
        if (v.getId() == ResourceUtil.getId(getApplicationContext(), "back")) {
            // Clears the saved phone, so register needs a new code request after this screen is
            // left.
            PhoneNumberPrefs.setPhoneNumber(this, "");
            finish();
        } else if (v.getId() == ResourceUtil.getId(getApplicationContext(), "close")) {
            PhoneNumberPrefs.setPhoneNumber(this, "");
            // The login callback may be null, so onStart is called only when one is set.
            if (registerService.getLoginCallback() != null) {
                registerService.getLoginCallback().onStart();
            }
            // finishAll closes the SDK activity stack, and finish also closes this screen.
            ActivityStack.finishAll();
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        registerService = SdkManager.getInstance().getLoginService();
        errorReporter = SdkManager.getInstance().getExceptionHandler();
        setContentView(ResourceUtil.getLayout(getApplicationContext(), "bradaria_phone_register_act"));
        phoneAccountInput = findViewById(ResourceUtil.getId(this, "uet_phone_account"));
        verifyCodeInput = findViewById(ResourceUtil.getId(this, "uet_phone_password"));
        passwordInput = findViewById(ResourceUtil.getId(this, "uet_phone_password_ensure"));
        agreementCheckbox = findViewById(ResourceUtil.getId(this, "agreement_checkbox"));
        verificationCodeTimer = findViewById(ResourceUtil.getId(this, "tv_verification_code_timer"));
        // The phone is read at tap time, so edits made after a request are checked again by
        // register against the saved phone.
        verificationCodeTimer.setOnClickListener(v -> requestVerifyCode(phoneAccountInput.getText().toString()));
        findViewById(ResourceUtil.getId(this, "agreement"))
                .setOnClickListener(v -> AgreementDialog.getInstance(this).show());
        findViewById(ResourceUtil.getId(this, "btn_phone_register")).setOnClickListener(v -> {
            // The fast-click guard runs first, and register runs only when every field passes
            // validateForm.
            if (!ResourceUtil.isFastClick() && validateForm()) {
                register();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The countdown is cancelled so that ticks stop touching this activity's views after it is
        // destroyed.
        codeCountDown.cancel();
    }

    //请求验证码
    private void requestVerifyCode(String phone) {
        if (!LoginActivity.isValidPhoneNumber(phone)) {
            ToastUtils.showToastMessage(ResourceUtil.getString(this, "bradaria_prompt_phone_illegal"));
            return;
        }
        if (!codeSendReady) {
            return;
        }
        // The flag is cleared before the asynchronous request, so taps during the request send
        // nothing.
        codeSendReady = false;
        // The phone is saved before the request and stays saved even when the request fails.
        PhoneNumberPrefs.setPhoneNumber(this, phone);
        ApiRequests.sendVerifyCode(phone, new ResultCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject r) {
                verificationCodeTimer.setText("60");
                codeCountDown.start();
                // The auto-login flag is what register checks to know a code was requested for
                // this flow.
                registerService.setAutoLogin(true);
            }

            @Override
            public void onError(String code, String message) {
                codeSendReady = true;
                ToastUtils.showToast(PhoneRegisterActivity.this, code);
            }

            @Override
            public void onEmpty() {
                codeSendReady = true;
                ToastUtils.showToastMessage(UiStrings.networkUnavailable);
            }
        });
    }

    //开始注册
    private void register() {
        String phone = phoneAccountInput.getText().toString();
        String password = passwordInput.getText().toString();
        if (!agreementCheckbox.isChecked()) {
            ToastUtils.showToastMessage("注册前先同意《用户注册许可使用协议》");
        } else if (!registerService.isAutoLogin()) {
            ToastUtils.showToastAndNotify(this, "请先获取验证码");
        } else if (!phone.equals(PhoneNumberPrefs.getPhoneNumber(this))) {
            ToastUtils.showToastMessage("当前注册的手机号与获取验证码的手机号不一致");
        } else {
            // The loading dialog is shown here; it is not dismissed in this activity.
            LoadingDialogUtil.showLoading(this, UiStrings.hintLoginLoading);
            try {
                // Exceptions from register go to the SDK's error handler.
                registerService.register(phone, password, verifyCodeInput.getText().toString());
            } catch (Exception e) {
                errorReporter.onError(e);
            }
        }
    }

    //校验表单信息
    private boolean validateForm() {
        String phone = phoneAccountInput.getText().toString();
        String password = passwordInput.getText().toString();
        String errorMessageKey;
        // Only the first failing check is reported: an empty phone and an empty password together
        // show only the phone message.
        if (phone.equals("")) {
            errorMessageKey = "bradaria_prompt_phone_null";
        } else if (password.equals("")) {
            errorMessageKey = "bradaria_prompt_password_null";
        } else if (!(password.length() >= 7 && password.length() <= 20)) {
            errorMessageKey = "bradaria_prompt_password_error";
        } else if (!LoginActivity.isValidPhoneNumber(phone)) {
            errorMessageKey = "bradaria_prompt_phone_illegal";
        } else if (verifyCodeInput.getText().toString().equals("")) {
            errorMessageKey = "bradaria_prompt_verifycode_null";
        } else {
            return true;
        }
        ToastUtils.showToastMessage(ResourceUtil.getString(this, errorMessageKey));
        return false;
    }
}
