/*
 * Collects a name and an 18-character ID number, checks them locally, and submits them through one
 * of two paths chosen by the login service: a callback-based verification that then queries the
 * account's status, or a direct call into the newer anti-addiction service. After a successful
 * verification, the age, taken from the server or worked out from the ID number, goes to the
 * anti-addiction callback and cache. A minor-restriction check then runs on the host activity's UI
 * thread when anti-addiction is enabled. Back, close and the hardware back key all notify the
 * registered auth callbacks' onStart before leaving.
 */
package com.bradaria.sdkplay.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.bradaria.limit.MinorLimiter;
import com.bradaria.newsdkplay.callback.SdkManager;
import com.bradaria.newsdkplay.core.AntiAddictionNewService;
import com.bradaria.newsdkplay.core.LoginService;
import com.bradaria.newsdkplay.core.SdkHelper;
import com.bradaria.sdkplay.auth.RealnameAuth;
import com.bradaria.sdkplay.dialog.LoadingDialogUtil;
import com.bradaria.sdkplay.util.AccountStore;
import com.bradaria.sdkplay.util.ResourceUtil;
import com.bradaria.sdkplay.util.StringUtils;
import com.bradaria.sdkplay.util.ToastUtils;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class RealnameAuthActivity extends SdkBaseActivity {

    private EditText nameEditText;
    private EditText idNumberEditText;
    private Button submitButton;
    /**
     * Taken from the user_id intent extra in onCreate; when null or empty at submit time it is
     * filled from AccountStore's logged-in user id.
     */
    private String userId = null;

    //service.
    private SdkHelper hostHelper;
    private LoginService loginService;
    private com.bradaria.newsdkplay.core.AntiAddictionService userCache;	//用户年龄缓存服务

    private AntiAddictionNewService antiAddictionServiceNew;

    /**
     * Reads birth year, month and day from character positions 6–9, 10–11 and 12–13 of the ID
     * number, and takes one off the year difference when this year's birthday has not yet come.
     * Non-digits in those positions make parseInt throw NumberFormatException.
     */
    private int calculateAge(String idNumber) {
        int birthYear = Integer.parseInt(idNumber.substring(6, 10));
        int birthMonth = Integer.parseInt(idNumber.substring(10, 12));
        int birthDay = Integer.parseInt(idNumber.substring(12, 14));

        Date today = new Date();
        // Date.getYear counts from 1900 and getMonth from zero, so both are shifted to calendar
        // values before comparing.
        int currentYear = today.getYear() + 1900;
        int currentMonth = today.getMonth() + 1;
        int currentDay = today.getDate();
        // A birthday falling on today counts as passed. Example: birth month 5 day 20 against
        // current month 5 day 19 gives false, so a year difference of 19 yields age 18; on day 20
        // it yields 19.
        boolean hasBirthdayPassed = birthMonth < currentMonth ||
                (birthMonth == currentMonth && birthDay <= currentDay);

        return hasBirthdayPassed ? (currentYear - birthYear) :
                (currentYear - birthYear - 1);
    }

    /**
     * Views are found by resource name through ResourceUtil, so the layout set in onCreate must
     * define these ids; bindListeners relies on submitButton being set here.
     */
    private void bindViews() {
        nameEditText = (EditText) findViewById(
                ResourceUtil.getId(getApplicationContext(), "bradaria_realname"));//姓名
        idNumberEditText = (EditText) findViewById(
                ResourceUtil.getId(getApplicationContext(), "bradaria_idnumber"));//身份证号
        submitButton = (Button) findViewById(
                ResourceUtil.getId(getApplicationContext(), "btn_addiction_ensure"));//确定(提交按钮)
    }

    private void bindListeners() {
        // A submission runs only when the click does not come too soon after the last one and
        // validateInput passes; the login service's isUseNewRealnameAuth flag then picks the old
        // callback flow or the new service call.
        submitButton.setOnClickListener(view -> {
            if (!ResourceUtil.isFastClick() && validateInput()) {
                if (!loginService.isUseNewRealnameAuth()) {
                    verifyIdentity();
                } else {
                    submitIdentity();
                }
            }
        });
    }

    /**
     * Old flow: shows a loading dialog and asks RealnameAuth to verify the identity. On success it
     * chains a status query whose result decides which age is reported before the activity closes.
     * A failed verification only shows a toast and leaves the screen open for another try.
     */
    private void verifyIdentity() {
        String name = nameEditText.getText().toString();
        // A lowercase x is turned into uppercase, so the ID number is always sent with an
        // uppercase X.
        String idNumber = idNumberEditText.getText().toString().replace('x', 'X');
        // Falls back to the stored login user id when no id came with the intent.
        if (StringUtils.isNullOrEmpty(userId)) {
            userId = AccountStore.getLoginUserId();
        }
        // The dialog is dismissed at the top of both callbacks below, so either outcome of
        // verifyRealname clears it.
        LoadingDialogUtil.showLoading(this, "");
        RealnameAuth.verifyRealname(name, idNumber, userId, new com.bradaria.sdkplay.open.callback.LoginCallback() {
            @Override
            public void onLogin(String errorCode, String errorMessage) {
                LoadingDialogUtil.dismissLoading();
                // error codes are matched by hash first, then by value
                int codeIndex = -1;
                // Known error codes are turned into indexes 0–7 here; any other code leaves
                // codeIndex at -1.
                switch (errorCode.hashCode()) {
                    case 1449618143:
                        if (errorCode.equals("")) {
                            codeIndex = 0;
                        }
                        break;
                    case 1449618144:
                        if (errorCode.equals("")) {
                            codeIndex = 1;
                        }
                        break;
                    case 1449618145:
                        if (errorCode.equals("")) {
                            codeIndex = 2;
                        }
                        break;
                    case 1449618146:
                        if (errorCode.equals("")) {
                            codeIndex = 3;
                        }
                        break;
                    case 1449618147:
                        if (errorCode.equals("")) {
                            codeIndex = 4;
                        }
                        break;
                    case 1449618148:
                        if (errorCode.equals("")) {
                            codeIndex = 5;
                        }
                        break;
                    case 1449618149:
                        if (errorCode.equals("")) {
                            codeIndex = 6;
                        }
                        break;
                    case 1478247293:
                        if (errorCode.equals("")) {
                            codeIndex = 7;
                        }
                        break;
                    default:
                        break;
                }
                String toastMessage;
                // Each index picks a fixed toast text; the default branch, reached with -1, shows
                // the server's errorMessage instead and returns before the final toast.
                switch (codeIndex) {
                    case 0:
                        toastMessage = "";
                        break;
                    case 1:
                        toastMessage = "";
                        break;
                    case 2:
                        toastMessage = "";
                        break;
                    case 3:
                        toastMessage = "";
                        break;
                    case 4:
                        toastMessage = "";
                        break;
                    case 5:
                        toastMessage = "";
                        break;
                    case 6:
                        toastMessage = "";
                        break;
                    case 7:
                        toastMessage = "";
                        break;
                    default:
                        ToastUtils.showToastMessage(errorMessage);
                        return;
                }
                ToastUtils.showToastMessage(toastMessage);
            }

            @Override
            public void onLoginInfo(JSONObject data) {
                // Verification succeeded; the account's status is then queried so the
                // server-reported age can be used when available.
                LoadingDialogUtil.dismissLoading();
                //已实名
                RealnameAuth.queryRealnameStatus(userId, new com.bradaria.sdkplay.open.callback.LoginCallback() {
                    // The status query failed, so the age is worked out from the entered ID
                    // number, reported to the auth callback with the current forced flag, and
                    // cached; then the screen closes.
                    @Override
                    public void onLogin(String errorCode, String errorMessage) {
                        //游戏自身缓存用户年龄(是否成年人信息)
                        userCache.getAuthCallback().onStatusChanged(
                                userCache.isForced(), calculateAge(idNumber));
                        userCache.setAge(calculateAge(idNumber));
                        // MinorLimiter is built on the host activity's UI thread, and only when
                        // the host helper says anti-addiction is enabled; the age has already been
                        // cached either way.
                        hostHelper.getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (hostHelper.isAntiAddictionEnabled()) {
                                    new MinorLimiter(hostHelper.getActivity(), calculateAge(idNumber)).checkAgeRestriction();
                                }
                            }
                        });
                        // The screen closes without waiting for the posted limiter check to run.
                        finish();
                    }

                    @Override
                    public void onLoginInfo(JSONObject accountInfo) {
                        // forced is written to the cache before either branch reports it, so
                        // onStatusChanged below sees the server's value; a missing or mistyped
                        // field throws JSONException and goes to the catch.
                        try {
                            boolean authed = accountInfo.getBoolean("authed");//是否已实名
                            userCache.setForced(accountInfo.getBoolean("forced"));//是否强制验证
                            int age = accountInfo.getInt("age");

                            // An authed account reports the age the server returned, e.g. 16 is
                            // passed on as 16 whatever the ID number would give; otherwise the age
                            // comes from the entered ID number.
                            if (authed) {
                                userCache.getAuthCallback().
                                        onStatusChanged(userCache.isForced(), age);
                                userCache.setAge(age);
                                hostHelper.getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (hostHelper.isAntiAddictionEnabled()) {
                                            new MinorLimiter(hostHelper.getActivity(), age).checkAgeRestriction();
                                        }
                                    }
                                });
                            } else {
                                //游戏自身缓存用户年龄(是否成年人信息)
                                userCache.getAuthCallback().onStatusChanged(
                                        userCache.isForced(), calculateAge(idNumber));
                                userCache.setAge(calculateAge(idNumber));
                                hostHelper.getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (hostHelper.isAntiAddictionEnabled()) {
                                            new MinorLimiter(hostHelper.getActivity(), calculateAge(idNumber)).checkAgeRestriction();
                                        }
                                    }
                                });
                            }

                        } catch (JSONException e) {
                            // If any field is missing or mistyped, the same ID-based age path as
                            // the failed-query case runs.
                            e.printStackTrace();
                            //游戏自身缓存用户年龄(是否成年人信息)
                            userCache.getAuthCallback().onStatusChanged(
                                    userCache.isForced(), calculateAge(idNumber));
                            userCache.setAge(calculateAge(idNumber));
                            hostHelper.getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (hostHelper.isAntiAddictionEnabled()) {
                                        new MinorLimiter(hostHelper.getActivity(), calculateAge(idNumber)).checkAgeRestriction();
                                    }
                                }
                            });
                        }
                        // The screen closes after any of the three branches.
                        finish();
                    }
                });
            }
        });
    }

    /**
     * New flow: normalizes the ID number, fills in the user id the same way as verifyIdentity,
     * shows the loading dialog and passes everything to antiAddictionServiceNew.realNameAuth. No
     * callback is registered here, so this method neither dismisses the dialog nor closes the
     * screen.
     */
    private void submitIdentity() {
        String name = nameEditText.getText().toString();
        String idNumber = idNumberEditText.getText().toString().replace('x', 'X');

        if (StringUtils.isNullOrEmpty(userId)) {
            userId = AccountStore.getLoginUserId();
        }
        LoadingDialogUtil.showLoading(this, "");
        antiAddictionServiceNew.realNameAuth(userId,name, idNumber);
    }

    /**
     * Checks run in order and stop at the first failure, each with its own toast: empty name,
     * empty ID number, a name shorter than two characters, then an ID number whose length is not
     * exactly 18. Null Editable text returns false with no toast.
     */
    private boolean validateInput() {
        if (nameEditText.getText() == null || idNumberEditText.getText() == null) {
            return false;
        }

        String name = nameEditText.getText().toString();
        String idNumber = idNumberEditText.getText().toString();

        if (name.equals("")) {
            ToastUtils.showToastAndNotify(getApplicationContext(), "");
            return false;
        } else if (idNumber.equals("")) {
            ToastUtils.showToastAndNotify(getApplicationContext(), "");
            return false;
        } else if (name.length() < 2) {
            ToastUtils.showToastAndNotify(getApplicationContext(), "");
            return false;
        } else if (idNumber.length() != 18) {
            ToastUtils.showToastAndNotify(getApplicationContext(), "");
            return false;
        }
        return true;
    }

    /**
     * Back and close both tell any registered auth callbacks onStart; back finishes only this
     * screen, while close finishes every activity in ActivityStack.
     */
    @Override
    public void clickHandler(View view) {
        if (ResourceUtil.isFastClick()) {
            return;
        }

        if (view.getId() == ResourceUtil.getId(getApplicationContext(), "back")) {
            if (userCache.getAuthCallback() != null){
                userCache.getAuthCallback().onStart();
            }
            if (antiAddictionServiceNew.getRealNameAuthCallback() != null){
                antiAddictionServiceNew.getRealNameAuthCallback().onStart();
            }
            finish();

        } else if (view.getId() == ResourceUtil.getId(getApplicationContext(), "close")) {
            if (userCache.getAuthCallback() != null){
                userCache.getAuthCallback().onStart();
            }
            if (antiAddictionServiceNew.getRealNameAuthCallback() != null){
                antiAddictionServiceNew.getRealNameAuthCallback().onStart();
            }
            ActivityStack.finishAll();
        }
    }

    /**
     * Services come from the SdkManager singleton before bindListeners, because the click handler
     * reads loginService and the callbacks use hostHelper and userCache.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getLayout(getApplicationContext(), "bradaria_realname_act"));

        Intent intent = getIntent();
        userId = intent.getStringExtra("user_id");
        hostHelper = SdkManager.getInstance().getInitService();
        loginService = SdkManager.getInstance().getLoginService();
        userCache = SdkManager.getInstance().getAntiAddictionService();
        antiAddictionServiceNew = SdkManager.getInstance().getAntiAddictionServiceNew();

        bindViews();
        bindListeners();
    }

    /**
     * The hardware back key does what the on-screen back button does, and returns false after
     * finishing instead of passing the event on.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (userCache.getAuthCallback() != null){
                userCache.getAuthCallback().onStart();
            }
            if (antiAddictionServiceNew.getRealNameAuthCallback() != null){
                antiAddictionServiceNew.getRealNameAuthCallback().onStart();
            }
            finish();//关闭
            return false;

        }
        return super.onKeyDown(keyCode, event);
    }
}
