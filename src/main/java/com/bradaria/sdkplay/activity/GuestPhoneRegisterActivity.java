/*
 * Runs a guest phone-registration screen: the user enters a phone number, requests a verification
 * code, then enters the code and a password and submits. A code request checks the number, saves
 * it in PhoneNumberPrefs and calls ApiRequests. On success, a 60-second CountDownTimer posts ticks
 * to a main-looper Handler, which writes the seconds left into the code button. Submitting checks
 * the form and the agreement flag, and registers only if a successful code send set the login
 * service's auto-login flag and the typed number still equals the saved one. The codeSendReady
 * flag blocks new code requests until the timer ends or a request fails.
 */
package com.bradaria.sdkplay.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Button;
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

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class GuestPhoneRegisterActivity extends SdkBaseActivity {
    private EditText			phoneAccountInput;//手机号码
    private EditText			verifyCodeInput;//手机验证码
    private EditText			passwordInput;//登录密码

    private CheckBox agreementCheckbox;//同意协议多选框
    private Button				registerButton;//手机注册按钮

    private TextView			verificationCodeTimer;//获取验证码的计时器
    private TextView agreementLink;//用户注册许可使用协议
    private Activity			activity;

    /**
     * Starts false, but onCreate sets it true before the layout loads, so registration is allowed
     * until a checkbox click clears it; only checkbox clicks change it, and the checkbox is not
     * read at submit time.
     */
    private Boolean agreementAccepted	= false;
    /**
     * Tag that lets the handler recognise the countdown messages posted by codeCountDown.onTick;
     * messages with any other what value are ignored.
     */
    private static int countdownMessage = 1001;
    private LoginService        registerService;
    private OnErrorListener sdkCore;//异常管理器
    /**
     * True when a new code request may be sent; the code button clears it before
     * requestVerifyCode, and it returns to true only on an error or empty response or when the
     * 60-second timer finishes, so one code is sent per countdown.
     */
    private boolean codeSendReady	= true;

    /**
     * Bound to the main looper so that onTick's messages update the TextView on the UI thread;
     * onDestroy sets it to null, and requestVerifyCode checks for null before starting the timer.
     */
    private Handler             timerHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == countdownMessage) {
                // arg1 carries the milliseconds left; integer division gives whole seconds, e.g.
                // 59400 becomes 59.
                int count = msg.arg1 / 1000;
                verificationCodeTimer.setText("" + count);
            }
        }
    };

    @Override
    public void clickHandler(View v) {
        //防止按钮的多重点击...
        if (ResourceUtil.isFastClick()) {
            return;
        }
        //点击返回按钮
        if (v.getId() == ResourceUtil.getId(this.getApplicationContext(), "back")) {
            // Back clears the phone number saved by a code request, then closes only this screen.
            PhoneNumberPrefs.setPhoneNumber(this, "");
            finish();
        }else if (v.getId() == ResourceUtil.getId(this.getApplicationContext(), "close")) {
            PhoneNumberPrefs.setPhoneNumber(this, "");
            // Close also clears the saved number, but finishes every activity tracked by
            // ActivityStack.
            ActivityStack.finishAll();
        }
    }

    //复写onCreate做初始化
    @Override
    protected void onCreate(Bundle icicle) {
        // Set before super.onCreate, so the agreement counts as accepted from the start until the
        // checkbox listener changes it.
        agreementAccepted = true;
        super.onCreate(icicle);
        //获取到注册的服务
        registerService = SdkManager.getInstance().getLoginService();
        //获取到异常管理器
        sdkCore = SdkManager.getInstance().getExceptionHandler() ;
        //上下文环境
        activity = this;
        //设置加载的layout
        setContentView(ResourceUtil.getLayout(this.getApplicationContext(), "bradaria_phone_register_guest_act"));
        //初始化相关的控件
        initViews();
        //初始化注册的相关的监听器
        initListeners();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (timerHandler != null) {
            timerHandler = null;
        }
        // Cancelling stops further onTick and onFinish calls, which would otherwise touch the
        // handler and views of a destroyed screen.
        if (codeCountDown != null) {
            codeCountDown.cancel();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
    //判断手机是否合法
    private boolean isValidPhone(String phoneNumber) {
        // Accepts exactly 11 digits: a 1, then a digit from 3 to 9, then nine more digits;
        // "13812345678" matches, but "12812345678" and "1381234567" do not.
        Pattern p = Pattern.compile("^1([3-9])\\d{9}$");
        Matcher m = p.matcher(phoneNumber);
        return m.matches();
    }
    //请求验证码
    private void requestVerifyCode(final String phone) {
        ApiRequests.sendVerifyCode(phone, new ResultCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject r) {
                // The label shows 60 before the first tick message is handled.
                verificationCodeTimer.setText("60");
                if (timerHandler != null) codeCountDown.start();
                // The auto-login flag also serves as the marker that verifyAndRegister checks to
                // know a code was sent.
                registerService.setAutoLogin(true);
            }

            @Override
            public void onError(String code, String message) {
                // A failed request makes code requests possible again at once, without a
                // countdown.
                codeSendReady = true;
                ToastUtils.showToast(activity, code);
            }

            @Override
            public void onEmpty() {
                codeSendReady = true;
                ToastUtils.showToastMessage(UiStrings.networkUnavailable);
            }
        });
    }

    /**
     * Reacts to clicks rather than to checked-state changes, so the flag follows only what the
     * user toggles.
     */
    private View.OnClickListener checkboxClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // 根据复选框的状态更新是否同意协议
            if (agreementCheckbox.isChecked()) {
                acceptAgreement();
            } else {
                clearAgreement();
            }
        }
    };
    //初始化注册相关的控件
    private void initViews() {
        //注册用的按钮
        registerButton = (Button) findViewById(ResourceUtil.getId(this, "guest_btn_phone_register"));
        //手机号码
        phoneAccountInput = (EditText) findViewById(ResourceUtil.getId(this, "guest_uet_phone_account"));
        //验证码
        verifyCodeInput = (EditText) findViewById(ResourceUtil.getId(this, "guest_uet_phone_password"));
        //登录密码
        passwordInput = (EditText) findViewById(ResourceUtil.getId(this, "guest_uet_phone_password_ensure"));
        //协议复选框
        agreementCheckbox = (CheckBox) findViewById(ResourceUtil.getId(this, "guest_agreement_checkbox"));
        //获取到验证码控件
        verificationCodeTimer = (TextView) findViewById(ResourceUtil.getId(this, "guest_tv_verification_code_timer"));
        //协议内容链接
        agreementLink = (TextView) findViewById(ResourceUtil.getId(this, "guest_agreement"));
    }
    //注册相关的监听
    private void initListeners() {
        //协议复选框的点击事件
        agreementCheckbox.setOnClickListener(checkboxClickListener);
        //点击的获取验证码的判断事件
        verificationCodeTimer.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                //代表输入的手机号
                String phone = phoneAccountInput.getText().toString();
                //如果输入的手机号不是手机号码
                if (!isValidPhone(phone)) {
                    //给出提示 内容为非法的手机号码
                    ToastUtils.showToastMessage(ResourceUtil.getString(GuestPhoneRegisterActivity.this,
                            "bradaria_prompt_phone_illegal"));
                    return;
                }

                //如果是合法的手机号码 则进行下一步的操作.
                if (phone.length() == 11 && phone.startsWith("1")) {
                    if (codeSendReady) {
                        codeSendReady = false;
                        //将手机号码保存下来
                        PhoneNumberPrefs.setPhoneNumber(activity, phone);
                        requestVerifyCode(phone);
                    }
                } else {
                    //有可能是不是符合输入手机号其他格式的 给出提示
                    ToastUtils.showToastMessage(ResourceUtil.getString(GuestPhoneRegisterActivity.this,
                            "bradaria_prompt_phone_error"));
                }
            }
        });

        //点击了用户注册之后，以对话框的形式显示内容
        agreementLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AgreementDialog.getInstance(GuestPhoneRegisterActivity.this).show();
            }
        });
        //点击事件 ，进行下一步的验证
        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same fast-click guard as clickHandler, because this button has its own listener.
                if (ResourceUtil.isFastClick()) {
                    return;
                }
                //如果输入的表单合法
                if (validateForm()) {
                    // validateForm shows its own error messages; the agreement message appears
                    // only for an otherwise valid form.
                    if (agreementAccepted) {
                        verifyAndRegister();
                    } else {
                        ToastUtils.showToastMessage("注册前先同意《用户注册许可使用协议》");
                    }
                }

            }
        });
    }
    //验证是否注册
    private void verifyAndRegister() {
        //获取到手机号码
        String phoneNumber = PhoneNumberPrefs.getPhoneNumber(activity);
        // requestVerifyCode sets this true on a successful send; while it is false, the user is
        // asked to request a code first.
        if (registerService.isAutoLogin()) {
            //获取到输入的手机号码
            String userPhoneNumber = phoneAccountInput.getText().toString();
            // Stops a user who got a code for one number and then edited the field, e.g.
            // 13812345678 was saved but 13912345678 is typed.
            if(!userPhoneNumber.equals(phoneNumber)){
                ToastUtils.showToastMessage("当前注册的手机号与获取验证码的手机号不一致");
                return;
            }
            doRegister();
        } else {
            ToastUtils.showToastAndNotify(activity, "请先获取验证码");
        }
    }
    //开始注册
    private void doRegister() {
        // show loading
        LoadingDialogUtil.showLoading(this, UiStrings.hintLoginLoading);
        //资源渠道
        registerService.setSource("Simba");

        try{
            // Arguments in order: phone number, password, verification code.
            registerService.guestBindRegister(phoneAccountInput.getText().toString(),
                    passwordInput.getText().toString(),
                    verifyCodeInput.getText().toString()
            );
        }catch (Exception e) {
            this.sdkCore.onError(e);
        }
    }
    //校验表单信息
    private boolean validateForm() {
        // Only the phone and code fields are null-checked; a null returns false without a toast.
        if (this.phoneAccountInput.getText() == null
                || this.verifyCodeInput.getText() == null) {
            return false;
        }

        String phone = phoneAccountInput.getText().toString();
        String password = passwordInput.getText().toString();
        String code = verifyCodeInput.getText().toString();

        String errMgKey;

        // The checks run in this order and only the first failure is shown; e.g. a valid phone
        // with the password "abc123" (6 characters) gives the password error before the code is
        // checked.
        if (phone.equals("")) {
            errMgKey = "bradaria_prompt_phone_null";
        } else if (password.equals("")) {
            errMgKey = "bradaria_prompt_password_null";
        } else if (!(password.length() >= 7 && password.length() <= 20)) {
            errMgKey = "bradaria_prompt_password_error";
        } else if (phone.length() != 11) {
            errMgKey = "bradaria_prompt_phone_error";
        } else if (!isValidPhone(phone)) {
            errMgKey = "bradaria_prompt_phone_illegal";
        } else if (code.equals("")) {
            errMgKey = "bradaria_prompt_verifycode_null";
        } else {
            return true;
        }
        // Every failing branch ends here, and the message is looked up by its resource name.
        ToastUtils.showToastMessage(ResourceUtil.getString(this, errMgKey));
        return false;
    }

    private void clearAgreement() {
        agreementAccepted = false;

    }

    private void acceptAgreement() {
        agreementAccepted = true;
    }
    //获取验证码的60s计时器
    private CountDownTimer  codeCountDown = new CountDownTimer(60000, 1000) {

        @Override
        public void onTick(long millisUntilFinished) {
            Message msg = new Message();
            msg.what = countdownMessage;
            msg.arg1 = (int) millisUntilFinished;
            timerHandler.sendMessage(msg);
        }

        @Override
        public void onFinish() {
            verificationCodeTimer.setText(ResourceUtil.getString(GuestPhoneRegisterActivity.this, "bradaria_get_verify_code"));
            codeSendReady = true;
        }

    };
}
