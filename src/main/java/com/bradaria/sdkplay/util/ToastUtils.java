/*
 * Shows short toasts for the SDK, using either the caller's context or the init activity held by
 * SdkManager. showToast turns a server error code into a Chinese message, with an unknown-error
 * text for any code not listed. Every path ends in showToastAndNotify, which skips null, empty or
 * "null" messages and calls the static ToastCallback around the toast when one is set.
 */
package com.bradaria.sdkplay.util;

import android.content.Context;
import android.widget.Toast;

import com.bradaria.newsdkplay.callback.SdkManager;
import com.bradaria.newsdkplay.core.SdkHelper;
import com.bradaria.sdkplay.callback.ToastCallback;

public class ToastUtils {
    private static SdkHelper sdk;
    private static ToastCallback callback;

    public static void showToastResource(int res) {
        // Fetched again on every call; when the init activity is null, nothing is shown.
        sdk = SdkManager.getInstance().getInitService();
        if (sdk.getActivity() != null)
            showToastMessage(sdk.getActivity().getString(res));
    }

    public static void showToast(Context context,String e) {
        String message = getErrorMessage(e);
        // Any code not in the table, null included, gets the unknown-error text. For example,
        // "999" shows that text, while "100034" shows the wrong-username-or-password message.
        if (message.equals("")) {
            message = "未知错误";
        }
        if (context != null) {
            showToastAndNotify(context, message);
        } else {
            showToastMessage(message);
        }
    }


    public static void showToastMessage(String message) {
        sdk = SdkManager.getInstance().getInitService();
        if (sdk.getActivity() != null)
            showToastAndNotify(sdk.getActivity(), message);
    }

    /**
     * Codes are compared as exact strings, so surrounding spaces stop a match; several codes map
     * to the same message, such as 10001 and 100001.
     */
    private static String getErrorMessage(String code) {
        if ("10001".equals(code)) {
            return "手机号已被使用";
        }
        if("100001".equals(code)){
            return "手机号已被使用";
        }
        if ("100002".equals(code)) {
            return "用户名已经被使用";
        }
        if ("100020".equals(code)) {
            return "手机号已绑定别的账号";
        }
        if ("100034".equals(code)) {
            return "用户名或密码错误";
        }
        if ("100043".equals(code)) {
            return "用户名不存在";
        }
        if ("100045".equals(code)) {
            return "验证码错误";
        }
        if ("100048".equals(code)) {
            return "验证码过期";
        }
        if ("100049".equals(code)) {
            return "操作超时";
        }
        if ("100050".equals(code)) {
            return "账户已经绑定过手机号";
        }
        if ("110001".equals(code)) {
            return "用户不存在";
        }
        if ("110002".equals(code)) {
            return "输入的真是姓名格式错误";
        }
        if ("110003".equals(code)) {
            return "身份证号码格式错误";
        }
        if ("110004".equals(code)) {
            return "身份证号码已被使用";
        }
        if ("110005".equals(code)) {
            return "用户已认证";
        }
        if ("110006".equals(code)) {
            return "姓名与身份证号不匹配";
        }
        if ("110011".equals(code)) {
            return "用户未认证";
        }
        if ("200016".equals(code)) {
            return "验证码失效";
        }
        if ("200015".equals(code)) {
            return "用户名或密码错误";
        }
        if ("200018".equals(code)) {
            return "请勿频繁发送验证码";
        }
        return "";
    }

    public static void showToastAndNotify(Context context, String message) {
        // A message that is null, empty or "null" returns here before any toast is shown or any
        // callback is called.
        if (!StringUtils.isNullOrEmpty(message)) {
            try {
                if (callback != null) {
                    callback.onComplete();
                }
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (callback != null) {
                    callback.onComplete();
                }
            }
        }
    }

}
