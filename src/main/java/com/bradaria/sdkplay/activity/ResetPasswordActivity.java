/*
 * Lets a user reset a password with a phone number, a verification code and a new password.
 * Tapping the code label validates the phone, stores it in PhoneNumberPrefs and requests a code.
 * On success it starts a 60-second countdown whose ticks reach the label through a main-looper
 * Handler, and codeSendReady blocks new requests until the countdown ends or the request fails.
 * The reset button validates the form, requires the auto-login flag that the code request sets,
 * and insists the phone matches the stored one before calling changePassword.
 */
package com.bradaria.sdkplay.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.bradaria.newsdkplay.callback.SdkManager;
import com.bradaria.newsdkplay.core.LoginService;
import com.bradaria.newsdkplay.core.SdkHelper;
import com.bradaria.sdkplay.net.ApiRequests;
import com.bradaria.sdkplay.net.ResultCallback;
import com.bradaria.sdkplay.util.PhoneNumberPrefs;
import com.bradaria.sdkplay.util.ResourceUtil;
import com.bradaria.sdkplay.util.ToastUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class ResetPasswordActivity extends SdkBaseActivity {

    /**
     * Message code that marks countdown ticks sent from the timer to tickHandler.
     */
    private static int TICK_WHAT = 1001;

    private EditText phoneEditText;
    private EditText verifyCodeEditText;
    private EditText newPasswordEditText;
    private Button resetButton;
    private TextView verifyCodeTextView;

    private CountDownTimer countDownTimer;

    private Handler tickHandler;

    //service.
    private SdkHelper sdkHelper;
    private LoginService accountManager;
    private com.bradaria.newsdkplay.callback.OnErrorListener errorReporter;

    /**
     * Set in onCreate to the host activity from SdkHelper, not to this activity; it is used for
     * resource lookups, toasts and PhoneNumberPrefs.
     */
    private Context context = null;

    /**
     * True when a new code may be requested. Cleared on click before the request, set back on an
     * empty or error result, and otherwise only when the countdown finishes.
     */
    private boolean codeSendReady = true;

    /**
     * Handler and timer are created at construction; the handler is tied to the main looper, so
     * the tick text is set on the main thread.
     */
    public ResetPasswordActivity() {
        tickHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == TICK_WHAT) {
                    // arg1 carries the remaining milliseconds; integer division gives whole
                    // seconds, e.g. 45300 shows as 45.
                    String text = msg.arg1 / 1000 + "";
                    verifyCodeTextView.setText(text);
                }
            }
        };

        // Runs 60000 ms in 1000 ms steps, counting the label down from the 60 set in onSuccess.
        countDownTimer = new CountDownTimer(60000, 1000) {
            @Override
            public void onFinish() {
                // Restores the label's request-code text and allows another request.
                verifyCodeTextView.setText(ResourceUtil.getString(context, "bradaria_get_verify_code"));
                codeSendReady = true;
            }

            @Override
            public void onTick(long millisUntilFinished) {
                Message message = new Message();
                message.what = TICK_WHAT;
                message.arg1 = (int) millisUntilFinished;
                tickHandler.sendMessage(message);
            }
        };
    }

    private boolean isPhoneValid(String phoneNumber) {
        Pattern pattern = Pattern.compile("");
        Matcher matcher = pattern.matcher(phoneNumber);
        return matcher.matches();
    }

    private void bindViews() {
        resetButton = (Button) findViewById(
                ResourceUtil.getId(context, "btn_phone_reset"));
        phoneEditText = (EditText) findViewById(
                ResourceUtil.getId(context, "uet_phone_account"));
        verifyCodeEditText = (EditText) findViewById(
                ResourceUtil.getId(context, "uet_phone_password"));
        newPasswordEditText = (EditText) findViewById(
                ResourceUtil.getId(context, "uet_phone_password_ensure"));
        verifyCodeTextView = (TextView) findViewById(
                ResourceUtil.getId(context, "tv_verification_code_timer"));
    }

    /**
     * onEmpty and onError re-enable requests with a toast; onSuccess leaves codeSendReady false,
     * so the countdown decides when another code may be asked for.
     */
    private void sendVerifyCode(String phoneNumber) {
        ApiRequests.sendVerifyCode(phoneNumber, new ResultCallback<JSONObject>() {

            @Override
            public void onEmpty() {
                codeSendReady = true;
                ToastUtils.showToastMessage(
                        ResourceUtil.getString(context, "bradaria_network_unavailable"));
            }

            @Override
            public void onError(String errorCode, String errorMessage) {
                codeSendReady = true;
                ToastUtils.showToast(context, errorCode);
            }

            @Override
            public void onSuccess(JSONObject jsonObject) {
                verifyCodeTextView.setText("60");
                // After onDestroy nulls tickHandler, a late success no longer starts the timer,
                // whose ticks would otherwise call sendMessage on a null handler.
                if (tickHandler != null) countDownTimer.start();
            }
        });
    }

    private void bindListeners() {
        verifyCodeTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This is the only place in this class that sets the auto-login flag, and the
                // reset button refuses to proceed while it is false.
                accountManager.setAutoLogin(true);
                String phone = phoneEditText.getText().toString();
                if (!isPhoneValid(phone)) {
                    ToastUtils.showToastMessage(
                            ResourceUtil.getString(context, "bradaria_prompt_phone_illegal"));
                } else if (phone.length() == 11 && phone.startsWith("1")) {
                    if (codeSendReady) {
                        codeSendReady = false;
                        // The phone is stored before sending, so the reset button can later check
                        // that the user did not change it.
                        PhoneNumberPrefs.setPhoneNumber(context, phone);
                        sendVerifyCode(phone);
                    }
                } else {
                    ToastUtils.showToastMessage(
                            ResourceUtil.getString(context, "bradaria_prompt_phone_error"));
                }
            }
        });

        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ResourceUtil.isFastClick()) {
                    return;
                }

                // A valid form is further gated by the auto-login flag; without it only a toast
                // appears.
                if (validateForm()) {
                    if (!accountManager.isAutoLogin()) {

                        ToastUtils.showToastAndNotify(
                                context,"");

                    } else {
                        if (!isPhoneValid(phoneEditText.getText().toString())) {
                            ToastUtils.showToastMessage(
                                    ResourceUtil.getString(context, "bradaria_prompt_phone_illegal"));
                            return;
                        }

                        // Compares against the phone stored when the code was requested; if they
                        // differ, nothing is sent.
                        String phoneNumber = PhoneNumberPrefs.getPhoneNumber(context);
                        String inputPhoneNumber = phoneEditText.getText().toString();
                        if (!inputPhoneNumber.equals(phoneNumber)) {
                            ToastUtils.showToastMessage("当前注册的手机号与获取验证码的手机号不一致");
                            return;
                        }

                        // Any exception from changePassword goes to the SDK's exception handler
                        // rather than to the user.
                        try {
                            accountManager.changePassword(phoneEditText.getText().toString(),
                                    newPasswordEditText.getText().toString(),
                                    verifyCodeEditText.getText().toString());
                        } catch (Exception e) {
                            errorReporter.onError(e);
                        }
                    }

                }
            }
        });
    }

    /**
     * Returns true only when every check passes. Otherwise it shows the message for the first
     * failure in this order: empty phone, empty password, password length outside 7–19, phone not
     * 11 characters, empty code. E.g. a 6-character password fails, while 19 passes.
     */
    private boolean validateForm() {
        if (phoneEditText.getText() == null || verifyCodeEditText.getText() == null) {
            return false;
        }

        String phoneNumber = phoneEditText.getText().toString();
        String inputPassword = newPasswordEditText.getText().toString();
        String verifyCode = verifyCodeEditText.getText().toString();

        String message = "";
        if (phoneNumber.equals("")) {
            message = ResourceUtil.getString(context, "bradaria_prompt_phone_null");
        } else if (inputPassword.equals("")) {
            message = ResourceUtil.getString(context, "bradaria_prompt_password_null");
        } else if (inputPassword.length() < 7 || inputPassword.length() > 19) {
            message = ResourceUtil.getString(context, "bradaria_prompt_password_error");
        } else if (phoneNumber.length() != 11) {
            message = ResourceUtil.getString(context, "bradaria_prompt_phone_error");
        } else if (verifyCode.equals("")) {
            message = ResourceUtil.getString(context, "bradaria_prompt_verifycode_null");
        } else {
            return true;
        }
        ToastUtils.showToastMessage(message);
        return false;
    }

    /**
     * Both buttons clear the stored phone number; back finishes only this screen, while close also
     * notifies the login callback's onStart and finishes every activity in ActivityStack.
     */
    @Override
    public void clickHandler(View view) {
        if (ResourceUtil.isFastClick()) {
            return;
        }

        if (view.getId() == ResourceUtil.getId(getApplicationContext(), "back")) {
            PhoneNumberPrefs.setPhoneNumber(ResetPasswordActivity.this, "");
            finish();

        } else if (view.getId() == ResourceUtil.getId(getApplicationContext(), "close")) {
            PhoneNumberPrefs.setPhoneNumber(this, "");
            if (accountManager.getLoginCallback() != null){
                accountManager.getLoginCallback().onStart();
            }
            ActivityStack.finishAll();
        }
    }

    /**
     * context is taken from the host activity before bindViews, because view ids are looked up
     * with it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getLayout(getApplicationContext(), "bradaria_reset_act"));

        sdkHelper = SdkManager.getInstance().getInitService();
        accountManager = SdkManager.getInstance().getLoginService();
        errorReporter = SdkManager.getInstance().getExceptionHandler();
        context = sdkHelper.getActivity();

        bindViews();
        bindListeners();
    }

    /**
     * Cancelling the timer stops further ticks and onFinish; nulling tickHandler makes a late
     * onSuccess skip starting it.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (tickHandler != null) {
            tickHandler = null;
        }
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }
}
