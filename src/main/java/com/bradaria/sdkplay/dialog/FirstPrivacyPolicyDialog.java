/*
 * Shows a first-run dialog with the user agreement and privacy policy text, whose title links open
 * the matching activities, and records the user's consent. checkUserAgreement is the entry point:
 * it stores the listener and preferences in static fields, then either reports success at once
 * when consent is already saved or shows the dialog on the UI thread. Agreeing reports success,
 * saves the consent flag and closes the dialog; both refusal buttons report cancel and end the
 * process. The static fields must be set before any button is clicked, since the handlers read
 * them.
 */
package com.bradaria.sdkplay.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.bradaria.newsdkplay.callback.OnResultListener;
import com.bradaria.sdkplay.activity.PrivacyPolicyActivity;
import com.bradaria.sdkplay.activity.UserAgreementActivity;
import com.bradaria.sdkplay.util.ResourceUtil;

import java.lang.ref.WeakReference;

/**
 * 首次进入游戏隐私政策弹窗
 */
public class FirstPrivacyPolicyDialog extends BaseDialog {
    /**
     * Only one dialog is tracked at a time, held in the static weak reference `instance`. The
     * constructor publishes itself there, and dismiss clears it.
     */
    private final Context context;
    /**
     * Set by checkUserAgreement; the agree handler writes the consent flag through it, so it is
     * null until that method has run.
     */
    public static SharedPreferences preferences;
    /**
     * Also set by checkUserAgreement and called by every button handler, with onSuccess or
     * onCancel.
     */
    public static OnResultListener listener;

    private FirstPrivacyPolicyDialog(Context context) {
        super(context);
        this.context = context;
        instance = new WeakReference<FirstPrivacyPolicyDialog>(this);//创建对象需要将引用赋值给它
    }

    /**
     * Builds a new dialog when `instance` is null or emptied (first use, after dismiss or garbage
     * collection) or holds the dialog of another context, such as a finished or recreated
     * activity. Otherwise it returns the existing dialog.
     */
    public static FirstPrivacyPolicyDialog getInstance(Context context) {
        ensureInstance(context);
        //使用弱引用中保存的对象得到返回的实例
        return instance.get();
    }

    private static WeakReference<FirstPrivacyPolicyDialog> instance = null;

    private static void ensureInstance(Context context) {
        // Reads the tracked dialog once so the null check and the context comparison below use the
        // same object.
        FirstPrivacyPolicyDialog tracked = instance == null ? null : instance.get();
        // Contexts are compared by identity, so a dialog built for one activity object is never
        // returned for another, even a new instance of the same activity class.
        if (tracked == null || tracked.context != context) { //得到弱引用对象为空需要将对象实例化
            new FirstPrivacyPolicyDialog(context);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getLayout(context, "bradaria_first_privacy_policy_dialog"));
        initTipText();
        initButtons();
    }


    private void initTipText() {
        TextView textView = (TextView) findViewById(ResourceUtil.getId(context, "privacy_policy_tip_text"));
        // Stays empty when the package info or its metadata is missing or the company_name key is
        // absent, so the equals calls below never see null.
        String companyName = "";
        try {
            ApplicationInfo appInfo = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(),
                            PackageManager.GET_META_DATA);
            if (appInfo != null && appInfo.metaData != null) {
                 companyName = appInfo.metaData.getString("company_name");
                if( companyName == null ) companyName = "";
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String dot_ice = "《示例公司用户协议》";
        // One specific company_name value swaps both titles to the alternate wording; any other
        // value, including empty, keeps the default titles.
        if (companyName.equals("icehippo")) {
            dot_ice = "《范例工作室用户协议》";
        }
        // Each title appears twice in the text, and a Spannable holds a given span object at one
        // range only, so every occurrence gets its own SpannableString and ClickableSpan. The span
        // covers the whole title, from 0 to its length, and SPAN_EXCLUSIVE_EXCLUSIVE keeps text
        // appended beside it from joining the link.
        SpannableString spanableInfo = new SpannableString(dot_ice);
        spanableInfo.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View view) {
                // View介面上点击事件

                // 开启一条da活动
                Intent intent = new Intent();
                intent.setClass(context, UserAgreementActivity.class);
                context.startActivity(intent);

            }

            // Draws the link blue and underlined on top of the default link style set by super.
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(Color.BLUE);    //设置文字颜色
                ds.setUnderlineText(true);   //  设置下划线
            }
        }, 0, dot_ice.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        String dot_ice_agreement = "《示例公司隐私政策》";
        if (companyName.equals("icehippo")) dot_ice_agreement = "《范例工作室隐私政策》";
        SpannableString spanCall = new SpannableString(dot_ice_agreement);
        spanCall.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View view) {
                // View介面上点击事件

                // 开启一条da活动
                Intent intent = new Intent();
                intent.setClass(context, PrivacyPolicyActivity.class);
                context.startActivity(intent);

            }

            // Same styling as the agreement link, so all four links look alike.
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(Color.BLUE);    //设置文字颜色
                ds.setUnderlineText(true);   //  设置下划线
            }
        }, 0, dot_ice_agreement.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        SpannableString spanableInfo2 = new SpannableString(dot_ice);
        spanableInfo2.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View view) {
                // View介面上点击事件

                // 开启一条da活动
                Intent intent = new Intent();
                intent.setClass(context, UserAgreementActivity.class);
                context.startActivity(intent);

            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(Color.BLUE);    //设置文字颜色
                ds.setUnderlineText(true);   //  设置下划线
            }
        }, 0, dot_ice.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);


        SpannableString spanCall2 = new SpannableString(dot_ice_agreement);
        spanCall2.setSpan(new ClickableSpan() {
                              @Override
                              public void onClick(View view) {
                                  // View介面上点击事件

                                  // 开启一条da活动
                                  Intent intent = new Intent();
                                  intent.setClass(context, PrivacyPolicyActivity.class);
                                  context.startActivity(intent);

                              }

                              @Override
                              public void updateDrawState(TextPaint ds) {
                                  super.updateDrawState(ds);
                                  ds.setColor(Color.BLUE);    //设置文字颜色
                                  ds.setUnderlineText(true);   //  设置下划线
                              }
                          }, 0, dot_ice_agreement.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The message is built in order: the intro with the first pair of links, the third-party
        // SDK and device data notes, then the closing sentence with the second pair of links.
        SpannableStringBuilder spanStr = new SpannableStringBuilder();
        spanStr.append("我们非常重视您的个人信息和隐私保护。为了更好地保障您的个人权益，在使用我们的服务前，请您务必审慎阅读，充分理解");
        spanStr.append(spanableInfo);
        spanStr.append("和");
        spanStr.append(spanCall);
        spanStr.append("各条款，了解我们对您个人信息的处理规则。同时，您应特别注意前述协议中免除或限制我们责任的条款、对您权利进行限制的条款、约定争议解决方式和司法管辖的条款。");
        spanStr.append("\n本游戏内嵌了第三方SDK，用于提供和优化我们的服务。这些第三方SDK在配合我们向您提供更全面的服务时，可能会收集您的个人信息。具体第三方SDK及信息收集内容请详见《隐私政策》附件三部分。");
        spanStr.append("\n请您知悉，为保障App的安全稳定运行及正常数据统计，在您同意APP隐私政策后，我们将进行集成SDK的初始化工作，我们会收集并记录您的设备信息，包括IMEI、IMSI、Android ID、Mac地址、应用安装列表。\n\n");
        spanStr.append("如您已详细阅读并同意");
        spanStr.append(spanableInfo2);
        spanStr.append("和");
        spanStr.append(spanCall2);
        spanStr.append("，请点击【同意】开始使用我们的服务。");
        // Without the LinkMovementMethod set next, the ClickableSpans would be drawn but would not
        // react to taps.
        textView.setText(spanStr);
        //设置规范连接
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Both the close icon and the close_btn button refuse consent; only ok_btn accepts it.
     */
    private void initButtons() {
        Button close = (Button) findViewById(ResourceUtil.getId(context, "close"));
        Button okay = (Button) findViewById(ResourceUtil.getId(context, "close_btn"));
        Button ok = (Button) findViewById(ResourceUtil.getId(context, "ok_btn"));
        close.setOnClickListener(view -> this.onCloseClicked(view));
        okay.setOnClickListener(view -> this.onExitClicked(view));
        ok.setOnClickListener(view -> this.onAgreeClicked(view));
    }

    /**
     * onCancel runs before the process is ended, so the listener always sees the refusal first.
     */
    private void onCloseClicked(View view) {
        listener.onCancel();
        // The process ends right after onCancel returns, so anything the listener needs to do on
        // refusal must finish inside that call.
        System.exit(0);
        android.os.Process.killProcess(android.os.Process.myPid());
        dismiss();
    }

    private void onExitClicked(View view) {
        // Same path as the close icon: report cancel, then end the process.
        listener.onCancel();
        System.exit(0);
        android.os.Process.killProcess(android.os.Process.myPid());
        dismiss();
    }

    private void onAgreeClicked(View view) {
        // The listener hears success before the flag is written; apply saves it in the background,
        // and the next checkUserAgreement then reads true and skips the dialog.
        listener.onSuccess();
        //修改首次进入游戏标识
        preferences.edit().putBoolean("UserAgreementResult", true).apply();
        dismiss();
    }

    @Override
    public void dismiss() {
        super.dismiss();
        if (instance != null) {
            instance.clear(); // 取消对弱引用的引用，避免内存泄漏
            instance = null;
        }

    }

    /**
     * 检测是否第一次进入游戏
     */
    public static void checkUserAgreement(Activity activity, final OnResultListener listener) {
        FirstPrivacyPolicyDialog.listener = listener;
        // The preferences file and the boolean key share the name UserAgreementResult; a missing
        // key reads as false, so a fresh install shows the dialog.
        preferences = activity.getSharedPreferences("UserAgreementResult", Context.MODE_PRIVATE);
        boolean firstCome = preferences.getBoolean("UserAgreementResult", false);
        if (!firstCome) {
            // The dialog is shown on the UI thread. If agreement was already given, onSuccess runs
            // synchronously on the caller's thread.
            activity.runOnUiThread(() -> {
                FirstPrivacyPolicyDialog.showDialog(activity);
            });
        } else {  //如果已经同意过用户协议，不再弹出用户协议弹窗
            FirstPrivacyPolicyDialog.listener.onSuccess();
        }
    }

    private static void showDialog(Activity activity) {
        // getInstance reuses the dialog already tracked for this activity, so a repeated call
        // while it is shown shows that same dialog rather than stacking a second one.
        FirstPrivacyPolicyDialog.getInstance(activity).show();
    }
}
