package com.bradaria.sdkplay.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.bradaria.newsdkplay.callback.OnErrorListener;
import com.bradaria.newsdkplay.callback.SdkManager;
import com.bradaria.newsdkplay.core.LoginService;
import com.bradaria.newsdkplay.core.SdkHelper;
import com.bradaria.sdkplay.net.ApiRequests;
import com.bradaria.sdkplay.net.ResultCallback;
import com.bradaria.sdkplay.strings.UiStrings;
import com.bradaria.sdkplay.util.ChannelInfo;
import com.bradaria.sdkplay.util.DeviceId;
import com.bradaria.sdkplay.util.ResourceUtil;
import com.bradaria.sdkplay.util.StringUtils;
import com.bradaria.sdkplay.util.ToastUtils;

import java.lang.ref.WeakReference;

import okhttp3.FormBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows a message dialog whose confirm button starts a guest login: it closes the dialog, shows a
 * loading hint, marks the login source as Guest and asks the server for a guest account. On
 * success the returned username and password, each prefixed with "guest", go to the login service
 * for registration; failures close the loading dialog, notify the login callback when one is set
 * and show a toast. The close button only dismisses. One dialog is tracked through a static weak
 * reference that the constructor fills and dismiss clears.
 */
public class GuestMessageDialog extends BaseDialog {
    private final Context context;
    private final String message;
    private SdkHelper sdkHelper;
    private LoginService loginService;
    private OnErrorListener errorHandler;

    /**
     * The message is fixed at construction and put on screen by showMessage during onCreate.
     */
    private GuestMessageDialog(Context context, String message) {
        super(context);
        this.context = context;
        this.message = message;
        instance = new WeakReference<GuestMessageDialog>(this);//创建对象需要将引用赋值给它
    }

    public static GuestMessageDialog getInstance(Context context, String message) {
        ensureInstance(context, message);
        //使用弱引用中保存的对象得到返回的实例
        return instance.get();
    }

    private static WeakReference<GuestMessageDialog> instance = null;

    private static void ensureInstance(Context context, String message) {
        if (instance == null || instance.get() == null) { //得到弱引用对象为空需要将对象实例化
            new GuestMessageDialog(context, message);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getLayout(context, "bradaria_message_dialog"));
        // The services are fetched before bindButtons because the confirm handler uses sdkHelper
        // and loginService.
        sdkHelper = SdkManager.getInstance().getInitService();
        loginService = SdkManager.getInstance().getLoginService();
        errorHandler = SdkManager.getInstance().getExceptionHandler();
        showMessage();
        bindButtons();
    }

    private void showMessage() {
        TextView tvMsg = (TextView) findViewById(ResourceUtil.getId(context, "tv_aa_msg"));
        tvMsg.setText(message);
    }

    private void bindButtons() {
        Button closeButton = (Button) findViewById(ResourceUtil.getId(context, "close"));
        Button messageButton = (Button) findViewById(ResourceUtil.getId(context, "messageClose"));
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        messageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing first clears instance, and the loading dialog is then shown on the
                // SDK activity rather than on this dialog's context, which is closing.
                dismiss();
                LoadingDialogUtil.showLoading(sdkHelper.getActivity(), ResourceUtil.getString(sdkHelper.getActivity(), "bradaria_hint_tourist_login"));
                loginService.setSource("Guest");
                requestGuestAccount();
            }
        });
    }

    /**
     * Public and synchronized on this dialog, it fetches the helper, login service and error
     * handler from SdkManager itself, so it does not rely on the fields set in onCreate. Each form
     * value passes through nullToEmpty, and login_type is sent as a fixed string.
     */
    public synchronized void requestGuestAccount() {
        SdkHelper helper = SdkManager.getInstance().getInitService();
        loginService = SdkManager.getInstance().getLoginService();
        errorHandler = SdkManager.getInstance().getExceptionHandler();
        FormBody.Builder formBodyBuilder = new FormBody.Builder();
        formBodyBuilder.add("device_id", StringUtils.nullToEmpty(DeviceId.getDeviceId(helper.getActivity())))
                .add("channel", StringUtils.nullToEmpty(ChannelInfo.getChannel(helper.getActivity())))
                .add("login_type", "stang_alone")
                .add("game_id", StringUtils.nullToEmpty(helper.getClientId()));
        FormBody body = formBodyBuilder.build();
        ApiRequests.createGuestUser(body, DeviceId.getDeviceId(helper.getActivity()), new ResultCallback<JSONObject>() {
            @Override
            public void onEmpty() {
                LoadingDialogUtil.dismissLoading();
                if (loginService.getLoginCallback() != null) {
                    loginService.getLoginCallback().onFailure(helper.getCode5(), UiStrings.networkUnavailable);
                }
                ToastUtils.showToastAndNotify(helper.getActivity(), UiStrings.networkUnavailable);
            }

            @Override
            public void onError(String errorCode, String errorDesc) {
                LoadingDialogUtil.dismissLoading();
                if (loginService.getLoginCallback() != null) {
                    loginService.getLoginCallback().onFailure(errorCode, errorDesc);
                }
                // The toast shows the error code, while the callback receives both the code and
                // its description.
                ToastUtils.showToast(helper.getActivity(), errorCode);
            }

            @Override
            public void onSuccess(JSONObject data) {
                try {
                    // For example a username of 123 gives the account guest123; the password is
                    // prefixed the same way.
                    String account = "guest" + data.getString("username");
                    String pwd = "guest" + data.getString("password");
                    try {
                        loginService.guestRegister(account, pwd);
                    } catch (Exception e) {
                        // Registration errors go to the SDK exception handler rather than the
                        // login callback.
                        errorHandler.onError(e);
                    }
                } catch (JSONException e) {
                    // A missing username or password field only closes the loading dialog; no
                    // callback or toast follows.
                    LoadingDialogUtil.dismissLoading();
                }
            }
        });
    }

    @Override
    public void dismiss() {
        super.dismiss();
        if (instance != null) {
            instance.clear(); // 取消对弱引用的引用，避免内存泄漏
            instance = null;
        }

    }
}
