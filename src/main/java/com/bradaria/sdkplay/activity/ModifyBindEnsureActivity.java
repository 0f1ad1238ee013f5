/*
 * Collects a new phone number and a verify code sent to it, then asks LoginService to rebind the
 * account using the old code held by the service. Tapping the timer view validates the phone,
 * sends a code and starts a 60-second countdown. canSendCode blocks repeat sends until the request
 * fails or the countdown ends. Submitting checks the phone format, a non-empty code and the
 * service's requested flag, calls the rebind, and closes the screen once the service's phone
 * equals the entered one.
 */
package com.bradaria.sdkplay.activity;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bradaria.newsdkplay.callback.OnErrorListener;
import com.bradaria.newsdkplay.callback.SdkManager;
import com.bradaria.newsdkplay.core.LoginService;
import com.bradaria.sdkplay.net.ApiRequests;
import com.bradaria.sdkplay.net.ResultCallback;
import com.bradaria.sdkplay.strings.UiStrings;
import com.bradaria.sdkplay.util.ResourceUtil;
import com.bradaria.sdkplay.util.ToastUtils;

import org.json.JSONObject;

/**
 * Second step of rebinding the phone: the new phone, the code sent to it, then the rebind.
 */
public class ModifyBindEnsureActivity extends SdkBaseActivity {

    private EditText phoneInput;
    private EditText codeInput;
    private TextView timerView;
    private LoginService loginService;
    private OnErrorListener errorReporter;
    /**
     * Cleared when a send starts and restored on error, on an empty result, or when the countdown
     * ends; a successful send keeps it false for the full 60 seconds.
     */
    private boolean canSendCode = true;

    /**
     * Sixty seconds with one tick per second; onTick shows whole seconds by integer division, so
     * 45500 ms left shows 45.
     */
    private final CountDownTimer countDownTimer = new CountDownTimer(60 * 1000, 1000) {
        @Override
        public void onTick(long msInFuture) {
            timerView.setText("" + msInFuture / 1000);
        }

        @Override
        public void onFinish() {
            timerView.setText(ResourceUtil.getString(ModifyBindEnsureActivity.this, "bradaria_get_verify_code"));
            canSendCode = true;
        }
    };

    private void sendVerifyCode(String phone) {
        ApiRequests.sendVerifyCode(phone, new ResultCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject response) {
                // Marks that a code was asked for; checkVerifyCode cleared it before this step.
                loginService.setVerifyCodeRequested(true);
                // Shows 60 at once, before the timer's first tick.
                timerView.setText("60");
                countDownTimer.start();
            }

            @Override
            public void onError(String code, String message) {
                canSendCode = true;
                ToastUtils.showToast(ModifyBindEnsureActivity.this, code);
            }

            @Override
            public void onEmpty() {
                canSendCode = true;
                ToastUtils.showToastMessage(UiStrings.networkUnavailable);
            }
        });
    }

    private void submit() {
        String phone = phoneInput.getText().toString();
        String code = codeInput.getText().toString();
        if (!LoginActivity.isValidPhoneNumber(phone)) {
            ToastUtils.showToastMessage(ResourceUtil.getString(this, "bradaria_prompt_phone_illegal"));
        } else if (code.equals("")) {
            ToastUtils.showToastMessage(ResourceUtil.getString(this, "bradaria_prompt_verifycode_null"));
        } else if (!loginService.isVerifyCodeRequested()) {
            ToastUtils.showToastAndNotify(this, "请先获取验证码");
        } else {
            try {
                // Rebind exceptions go to the SDK's error handler, and the screen stays open.
                loginService.rebindPhoneNumber(loginService.getOldCode(), code, phone);
            } catch (Exception ex) {
                errorReporter.onError(ex);
            }
            // The screen closes only when the service's phone now equals the entered one;
            // otherwise it stays open.
            if (phone.equals(loginService.getPhoneNumber())) {
                finish();
            }
        }
    }

    @Override
    public void clickHandler(View v) {
        // Repeated taps within the fast-click window are ignored.
        if (ResourceUtil.isFastClick()) return;
        if (v.getId() == ResourceUtil.getId(getApplicationContext(), "close")) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loginService = SdkManager.getInstance().getLoginService();
        errorReporter = SdkManager.getInstance().getExceptionHandler();
        setContentView(ResourceUtil.getLayout(getApplicationContext(), "bradaria_modify_bind_oldphone_ensure"));
        phoneInput = findViewById(ResourceUtil.getId(this, "uet_phone_account_ensure"));
        codeInput = findViewById(ResourceUtil.getId(this, "uet_phone_password_ensure"));
        timerView = findViewById(ResourceUtil.getId(this, "tv_verification_code_timer_ensure"));
        timerView.setOnClickListener(v -> {
            String phone = phoneInput.getText().toString();
            if (!LoginActivity.isValidPhoneNumber(phone)) {
                ToastUtils.showToastMessage(ResourceUtil.getString(this, "bradaria_prompt_phone_illegal"));
            } else if (canSendCode) {
                canSendCode = false;
                sendVerifyCode(phone);
            }
        });
        findViewById(ResourceUtil.getId(this, "btn_next_step_ensure")).setOnClickListener(v -> {
            if (!ResourceUtil.isFastClick()) {
                submit();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The countdown is cancelled so that ticks stop updating views of a destroyed activity.
        countDownTimer.cancel();
    }
}
