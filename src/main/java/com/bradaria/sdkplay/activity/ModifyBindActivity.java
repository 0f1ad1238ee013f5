/*
 * Shows the account's bound phone number with its middle digits masked and sends a verification
 * code to it, with a 60-second resend countdown. The entered code then goes to
 * LoginService.checkVerifyCode. The timer view doubles as the send button: canSendCode blocks
 * repeat sends until the countdown ends or the request fails. Clicking it also sets auto-login on
 * LoginService, which submit requires before it checks a code. onCreate must obtain loginService
 * before initViews, since masking reads its phone number.
 */
package com.bradaria.sdkplay.activity;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.bradaria.newsdkplay.callback.OnErrorListener;
import com.bradaria.newsdkplay.callback.SdkManager;
import com.bradaria.newsdkplay.core.LoginService;
import com.bradaria.sdkplay.dialog.LoadingDialogUtil;
import com.bradaria.sdkplay.net.ApiRequests;
import com.bradaria.sdkplay.net.ResultCallback;
import com.bradaria.sdkplay.strings.UiStrings;
import com.bradaria.sdkplay.util.PhoneNumberPrefs;
import com.bradaria.sdkplay.util.ResourceUtil;
import com.bradaria.sdkplay.util.ToastUtils;

import org.json.JSONObject;

public class ModifyBindActivity extends SdkBaseActivity {

    private Button nextButton;
    private TextView timerView;
    private EditText verifyCodeInput;
    /**
     * Identifies countdown messages for timerHandler; other message codes are ignored.
     */
    private static int TICK_MESSAGE = 1001;
    private LoginService loginService;
    private OnErrorListener errorReporter;

    /**
     * Bound to the main looper, so label updates happen on the UI thread.
     */
    private Handler timerHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == TICK_MESSAGE) {
                int tick = msg.arg1;
                // Remaining milliseconds are shown as whole seconds by integer division: 59000
                // becomes "59" and 58999 becomes "58".
                String tickValue = "" + tick / 1000;
                timerView.setText(tickValue);
            }
        }
    };

    /**
     * Counts down 60 seconds with one tick per second, forwarding each remaining time through
     * timerHandler; on finish it restores the get-code label and re-enables sending.
     */
    private CountDownTimer countDownTimer = new CountDownTimer(60 * 1000, 1000) {
        @Override
        public void onTick(long msInFuture) {
            Message msg = new Message();
            msg.what = TICK_MESSAGE;
            msg.arg1 = (int) msInFuture;
            timerHandler.sendMessage(msg);
        }

        @Override
        public void onFinish() {
            timerView.setText(ResourceUtil.getString(ModifyBindActivity.this, "bradaria_get_verify_code"));
            canSendCode = true;
        }
    };
    /**
     * Cleared when a send starts and set again only when the countdown finishes or the request
     * reports an error or an empty result, so one request or countdown runs at a time.
     */
    private boolean canSendCode = true;

    private void sendVerifyCode(String phone) {
        ApiRequests.sendVerifyCode(phone, new ResultCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject response) {
                // On success the label is set to 60 at once, before the first tick arrives.
                timerView.setText("60");
                countDownTimer.start();
            }

            @Override
            public void onError(String code, String message) {
                canSendCode = true;
                // Shows the error code string, not the message.
                ToastUtils.showToast(ModifyBindActivity.this, code);
            }

            @Override
            public void onEmpty() {
                canSendCode = true;
                ToastUtils.showToastMessage(UiStrings.networkUnavailable);
            }
        });
    }

    private void initViews() {
        nextButton = findViewById(ResourceUtil.getId(this, "btn_next_step"));
        TextView phoneText = findViewById(ResourceUtil.getId(this, "oldphone"));
        verifyCodeInput = findViewById(ResourceUtil.getId(this, "uet_phone_password"));
        timerView = findViewById(ResourceUtil.getId(this, "tv_verification_code_timer"));
        phoneText.setText(maskPhone());
    }

    private void bindListeners() {
        timerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loginService.setAutoLogin(true);
                // Auto-login is set before the canSendCode check, so even a click ignored during
                // the countdown still leaves submit enabled.
                if (canSendCode) {
                    canSendCode = false;
                    sendVerifyCode(loginService.getPhoneNumber());
                }
            }
        });
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ResourceUtil.isFastClick()) return;

                if (!validateInput()) {
                    return;
                } else {
                    submit();
                }
            }
        });
    }

    private void submit() {
        // Refuses until the timer has been clicked at least once, since that click is what sets
        // auto-login.
        if (!loginService.isAutoLogin()) {
            ToastUtils.showToastAndNotify(this, "请先获取验证码");
            return;
        }
        try {
            loginService.checkVerifyCode(loginService.getPhoneNumber(), verifyCodeInput.getText().toString(), this);
        } catch (Exception ex) {
            errorReporter.onError(ex);
        }
    }

    private boolean validateInput() {
        // A null Editable fails without a toast; an empty code shows the prompt.
        if (null != verifyCodeInput.getText()) {
            if (verifyCodeInput.getText().toString().equals("")) {
                ToastUtils.showToastMessage(ResourceUtil.getString(this, "bradaria_prompt_verifycode_null"));
                return false;
            }
        } else {
            return false;
        }
        return true;
    }

    private String maskPhone() {
        StringBuilder phoneBuilder = new StringBuilder();
        // Replaces indices 3 through 6 with asterisks: "13812345678" becomes "138****5678"; a
        // number shorter than four characters is shown unmasked.
        for (int i = 0; i < loginService.getPhoneNumber().length(); i++) {
            char n = loginService.getPhoneNumber().charAt(i);
            if (i >= 3 && i <= 6) {
                n = '*';
            }
            phoneBuilder.append(n);
        }
        return phoneBuilder.toString();
    }
    @Override
    public void clickHandler(View v) {
        if (ResourceUtil.isFastClick()) return;
        // Close dismisses any loading dialog before finishing; back instead clears the stored
        // phone number in PhoneNumberPrefs.
        if (v.getId() == ResourceUtil.getId(getApplicationContext(), "close")) {
            LoadingDialogUtil.dismissLoading();
            finish();
        }
        if (v.getId() == ResourceUtil.getId(getApplicationContext(), "back")) {
            PhoneNumberPrefs.setPhoneNumber(this, "");
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loginService = SdkManager.getInstance().getLoginService();
        errorReporter = SdkManager.getInstance().getExceptionHandler();
        // Dismisses any loading dialog still showing before the layout is set.
        LoadingDialogUtil.dismissLoading();
        setContentView(ResourceUtil.getLayout(getApplicationContext(), "bradaria_modify_bind_oldphone"));
        initViews();
        bindListeners();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the countdown so no further ticks or finish callbacks touch the views after
        // destruction.
        countDownTimer.cancel();
    }
}
