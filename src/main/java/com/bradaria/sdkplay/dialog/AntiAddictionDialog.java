/*
 * Shows one anti-addiction notice with a fixed block of tips text and a single confirm button.
 * showDialog stores the caller's listener in the static callback and shows the dialog that
 * getInstance builds or reuses through a weak static reference. Pressing confirm calls that
 * listener first and then dismisses. dismiss clears the static reference, so the next showDialog
 * builds a new dialog with the given activity, while the listener stays in the static field until
 * the next showDialog replaces it.
 */
package com.bradaria.sdkplay.dialog;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.bradaria.newsdkplay.callback.OnActionListener;
import com.bradaria.sdkplay.util.ResourceUtil;

import java.lang.ref.WeakReference;

/**
 * 防沉迷提示对话框
 */
public class AntiAddictionDialog extends BaseDialog {
    private static WeakReference<AntiAddictionDialog> instanceRef;
    /**
     * Must be set before confirm is pressed, because onConfirmClicked calls it with no null check;
     * showDialog sets it on every call.
     */
    public static OnActionListener callback;
    private final Context context;

    private AntiAddictionDialog(Context context) {
        super(context);
        this.context = context;
        instanceRef = new WeakReference<>(this);
    }

    public static AntiAddictionDialog getInstance(Context context) {
        ensureInstance(context);
        return instanceRef.get();
    }

    public static void showDialog(Activity activity, OnActionListener actionListener){
        callback = actionListener;
        AntiAddictionDialog.getInstance(activity).show();
    }

    /**
     * The listener runs while the dialog is still on screen, and dismiss follows even though the
     * listener returns nothing.
     */
    private void onConfirmClicked(View view) {
        callback.onAction();
        dismiss();
    }

    private void initTipsText() {
        TextView describeTextView = (TextView) findViewById(ResourceUtil.getId(context, "antiaddiction_tips_text"));
        // The line breaks inside this string lay out the headings and numbered rules as separate
        // lines in the TextView.
        String tips = "如果您是未成年人，请在家长监督下填写自己真实的身份证信息，根据国家新闻出版署《关于防止未成年人沉迷网络游戏的通知》和《关于进一步严格管理切实防止未成年人沉迷网络游戏的通知》，对您有以下限制：\n"
                + "游戏登录：\n"
                + "每周五、周六、周日和法定节假日每日晚20时至21时提供1小时网络游戏服务。其他时段将不以任何形式为未成年人提供网络游戏服务。\n"
                + "游戏充值：\n"
                + "1.未满8周岁的用户无法充值。\n"
                + "2.8周岁以上未满16周岁的用户，单次充值金额不得超过50元人民币，每月充值金额累计不得超过200元人民币。\n"
                + "3.16周岁以上未满18周岁的用户，单次充值金额不得超过100元人民币，每月充值金额累计不得超过400元人民币。\n"
                + "注意：法定节假日是指“元旦1天，春节3天，清明节1天，劳动节1天，端午节1天，中秋节1天，国庆节3天”共11天假期。\n";
        describeTextView.setText(tips);
    }

    private static void ensureInstance(Context context) {
        // A new dialog is built only when none exists or the last one was dismissed or collected;
        // the constructor stores itself in instanceRef.
        if (instanceRef == null || instanceRef.get() == null) {
            new AntiAddictionDialog(context);
        }
    }

    private void initConfirmButton() {
        // 确认
        final Button browseButton = (Button) findViewById(ResourceUtil.getId(context, "confirm_btn"));
        browseButton.setOnClickListener(view -> onConfirmClicked(view));
    }


    @Override
    public void dismiss() {
        super.dismiss();
        if (instanceRef != null) {
            instanceRef.clear();
            instanceRef = null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // BaseDialog.onCreate runs first, so window gravity, animation, cancel behaviour and font
        // scale are set before this layout is applied.
        super.onCreate(savedInstanceState);
        final String layoutName = "bradaria_antiaddiction_tips_dialog";
        setContentView(ResourceUtil.getLayout(context, layoutName));
        initTipsText();
        initConfirmButton();
    }
}
