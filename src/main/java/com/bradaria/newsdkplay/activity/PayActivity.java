package com.bradaria.newsdkplay.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import kotlin.jvm.internal.Intrinsics;

import com.bradaria.newsdkplay.callback.OnExceptionListener;
import com.bradaria.newsdkplay.callback.OnShareListener;
import com.bradaria.newsdkplay.callback.SdkManager;
import com.bradaria.newsdkplay.core.LoginService;
import com.bradaria.newsdkplay.core.PayChannel;
import com.bradaria.newsdkplay.core.PayService;
import com.bradaria.newsdkplay.core.SdkHelper;
import com.bradaria.sdkplay.activity.SdkBaseActivity;
import com.bradaria.sdkplay.util.ResourceUtil;
import com.bradaria.sdkplay.util.ToastUtils;
import com.tencent.mobileqq.openpay.api.IOpenApiListener;
import com.tencent.mobileqq.openpay.data.base.BaseResponse;
import com.tencent.mobileqq.openpay.data.pay.PayResponse;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Payment chooser screen. It shows the item name and price from the current PayService and offers
 * WeChat, Alipay and QQ payment. Leaving through the close button or the back key reports to the
 * pay callback's onStart before finishing.
 */
public final class PayActivity extends SdkBaseActivity {

    private Button wechatButton;
    private Button alipayButton;
    private Button qpayButton;
    private Button closeButton;

    private PayService payOrder;
    private LoginService payInfo;
    private SdkHelper payApi;
    private OnExceptionListener errorHandler;

    private RelativeLayout wechatPayLayout;
    private RelativeLayout qqPayLayout;

    public PayActivity() {}

    /**
     * The static accessors let the anonymous click and result listeners below read this activity's
     * private fields.
     */
    public static final SdkHelper getPayApine(PayActivity activity) {
        return activity.payApi;
    }

    // Truncates (not rounds) the price to two decimal places.
    private final String formatPrice(String price) {
        // For example, "12.999" gives "12.99" and "5" gives "5.00". Text that is not a number
        // makes BigDecimal throw NumberFormatException, which propagates out of initViews and
        // onCreate.
        BigDecimal bigDecimal = new BigDecimal(price).setScale(2, RoundingMode.DOWN);

        Intrinsics.checkNotNullExpressionValue(bigDecimal, "bd.setScale(2, RoundingMode.DOWN)");
        return bigDecimal.toString();
    }

    public static final PayService getPayOrder(PayActivity view) {
        return view.payOrder;
    }

    public static final OnExceptionListener getErrorHandler(PayActivity view) {
        return view.errorHandler;
    }

    /**
     * This must run before initViews and setListeners, because both null-check these fields and
     * throw if they are unset.
     */
    public final void initServices() {
        this.payApi = SdkManager.getInstance().getInitService();
        this.payInfo = SdkManager.getInstance().getLoginService();
        this.payOrder = SdkManager.getInstance().getPayServiceNew();
        this.errorHandler = SdkManager.getInstance().getPayExceptionHandler();
    }

    public final void initViews() {
        Context view = (Context) this;
        TextView textView = (TextView) findViewById(ResourceUtil.getId(view, "itemName"));
        Intrinsics.checkNotNullExpressionValue(textView, "itemName");
        PayService payOrderService = this.payOrder;
        Intrinsics.checkNotNull(payOrderService);
        textView.setText(payOrderService.getProductName());
        textView = (TextView) findViewById(ResourceUtil.getId(view, "pay_cost"));
        PayService payOrderService1 = this.payOrder;
        Intrinsics.checkNotNull(payOrderService1);
        // The price comes from getProductPrice() and is shown with a yen sign, for example "¥12.99".
        textView.setText("¥" + formatPrice(payOrderService1.getProductPrice()));
        // Views are looked up by resource name at runtime. If a name has no matching view, the
        // field stays null and the null checks in initViews or setListeners throw.
        this.closeButton = (Button) findViewById(ResourceUtil.getId(view, "close"));
        this.alipayButton = (Button) findViewById(ResourceUtil.getId(view, "alipayBtn"));
        this.wechatButton = (Button) findViewById(ResourceUtil.getId(view, "wechatBtn"));
        this.qpayButton = (Button) findViewById(ResourceUtil.getId(view, "qpayBtn"));
        this.wechatPayLayout = (RelativeLayout) findViewById(ResourceUtil.getId(view, "wechat_pay_layout"));
        this.qqPayLayout = (RelativeLayout) findViewById(ResourceUtil.getId(view, "qq_pay_layout"));

        // Unavailable pay options are hidden by collapsing their row to zero height.
        PayService payOrder = this.payOrder;
        Intrinsics.checkNotNull(payOrder);
        if (!payOrder.isWXPay()) {
            // -1 is MATCH_PARENT. The row stays VISIBLE and only its height becomes zero. The new
            // params also replace any margins set in the layout XML.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, 0);
            RelativeLayout wechatPayLayout = this.wechatPayLayout;
            Intrinsics.checkNotNull(wechatPayLayout);
            wechatPayLayout.setLayoutParams((ViewGroup.LayoutParams) layoutParams);
        }
        payOrder = this.payOrder;
        Intrinsics.checkNotNull(payOrder);
        if (!payOrder.isQQPay()) {
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, 0);
            RelativeLayout qqPayLayout = this.qqPayLayout;
            Intrinsics.checkNotNull(qqPayLayout);
            qqPayLayout.setLayoutParams((ViewGroup.LayoutParams) layoutParams);
        }
    }

    /**
     * This requires initViews to have run first. On every pay button, an exception from
     * payByChannel goes to the pay exception handler when one is set. When no handler is set, the
     * exception is dropped silently.
     */
    public final void setListeners() {
        Button wechatButton = this.wechatButton;
        Intrinsics.checkNotNull(wechatButton);
        wechatButton.setOnClickListener((View.OnClickListener)
                new View.OnClickListener() {
                    @Override
                    public final void onClick(View v) {
                        SdkHelper sdkHelper = PayActivity.getPayApine(PayActivity.this);
                        Intrinsics.checkNotNull(sdkHelper);
                        // Without the WeChat app installed, only a toast is shown and payByChannel
                        // is not called.
                        if (!sdkHelper.getWxApi().isWXAppInstalled()) {
                            ToastUtils.showToastMessage(ResourceUtil.getString((Context) PayActivity.this, "bradaria_prompt_no_wechat_app"));
                        } else {
                            try {
                                PayService payOrder = PayActivity.getPayOrder(PayActivity.this);
                                Intrinsics.checkNotNull(payOrder);
                                payOrder.payByChannel(PayChannel.WeChatPay);
                            } catch (Exception e) {
                                OnExceptionListener errorHandler = PayActivity.getErrorHandler(PayActivity.this);
                                if (errorHandler != null) {
                                    errorHandler.onException(e);
                                }
                            }
                        }
                    }
                });
        Button alipayButton = this.alipayButton;
        Intrinsics.checkNotNull(alipayButton);
        alipayButton.setOnClickListener((View.OnClickListener)
                new View.OnClickListener() {
                    @Override
                    public final void onClick(View v) {
                        // Alipay has no app check, so payByChannel is called directly.
                        try {
                            PayService payOrder = PayActivity.getPayOrder(PayActivity.this);
                            Intrinsics.checkNotNull(payOrder);
                            payOrder.payByChannel(PayChannel.AliPay);
                        } catch (Exception e) {
                            OnExceptionListener errorHandler = PayActivity.getErrorHandler(PayActivity.this);
                            if (errorHandler != null) {
                                errorHandler.onException(e);
                            }
                        }
                    }
                });
        Button qpayButton = this.qpayButton;
        Intrinsics.checkNotNull(qpayButton);
        qpayButton.setOnClickListener((View.OnClickListener)
                new View.OnClickListener() {
                    @Override
                    public final void onClick(View v) {
                        SdkHelper sdkHelper = PayActivity.getPayApine(PayActivity.this);
                        Intrinsics.checkNotNull(sdkHelper);
                        // QQ goes through two checks, each with its own toast. If this first check
                        // fails, the no-QQ-app prompt is shown. If the second check, called with
                        // "pay", fails, the not-supported prompt is shown.
                        if (!sdkHelper.getTencentApi().isMobileQQInstalled()) {
                            ToastUtils.showToastMessage(ResourceUtil.getString((Context) PayActivity.this, "bradaria_prompt_no_qq_app"));
                        } else {
                            SdkHelper sdkHelper1 = PayActivity.getPayApine(PayActivity.this);
                            Intrinsics.checkNotNull(sdkHelper1);
                            if (sdkHelper1.getTencentApi().isMobileQQSupportApi("pay")) {
                                try {
                                    PayService payOrder = PayActivity.getPayOrder(PayActivity.this);
                                    Intrinsics.checkNotNull(payOrder);
                                    payOrder.payByChannel(PayChannel.QQPay);
                                } catch (Exception e) {
                                    OnExceptionListener errorHandler = PayActivity.getErrorHandler(PayActivity.this);
                                    if (errorHandler != null) {
                                        errorHandler.onException(e);
                                    }
                                }
                            } else {
                                ToastUtils.showToastMessage(ResourceUtil.getString((Context) PayActivity.this, "bradaria_prompt_not_support_qpay"));
                            }
                        }
                    }
                });
        Button closeButton = this.closeButton;
        Intrinsics.checkNotNull(closeButton);
        closeButton.setOnClickListener((View.OnClickListener)
                new View.OnClickListener() {
                    @Override
                    public final void onClick(View v) {
                        PayService payOrder = PayActivity.getPayOrder(PayActivity.this);
                        Intrinsics.checkNotNull(payOrder);
                        OnShareListener payCallback = payOrder.getPayCallback();
                        // The close button notifies the callback the same way as the back key,
                        // and like onKeyDown it skips the call when the callback is null.
                        if (payCallback != null) {
                            payCallback.onStart();
                        }
                        PayActivity.this.finish();
                    }
                });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The order matters: the layout must be set before findViewById works, initServices must
        // fill payOrder before initViews reads it, and initViews must set the buttons before
        // setListeners uses them.
        setContentView(ResourceUtil.getLayout(this, "bradaria_pay_act"));
        // Tracking lets ActivityTracker.finishActivity close this screen by class name. onDestroy
        // untracks it.
        ActivityTracker.INSTANCE.track(this);
        initServices();
        initViews();
        setListeners();

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityTracker.INSTANCE.untrack(this);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // For the back key, super.onKeyDown is skipped so default back handling does not run as
        // well. finish() runs after onStart has been notified.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            PayService payOrder = this.payOrder;
            Intrinsics.checkNotNull(payOrder);
            if (payOrder.getPayCallback() != null) {
                PayService payOrder1 = this.payOrder;
                Intrinsics.checkNotNull(payOrder1);
                OnShareListener payCallback = payOrder1.getPayCallback();
                Intrinsics.checkNotNull(payCallback);
                payCallback.onStart();
            }
            finish();
        } else {
            return super.onKeyDown(keyCode, event);
        }
        return false;
    }

    // The QQ payment result comes back to this activity as a new intent.
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Storing the intent makes later getIntent() calls return the QQ result intent rather than
        // the launch intent.
        setIntent(intent);
        SdkHelper sdkHelper = this.payApi;
        Intrinsics.checkNotNull(sdkHelper);
        // There are three outcomes. A null response goes to onSuccess with getQqPayNoResponseCode() and
        // "response is null.". A pay response whose isSuccess() is true and isSerialNumberMissing() is false goes to onFinish
        // and closes this screen. Every other response closes this screen and opens
        // PayResultActivity.
        sdkHelper.getTencentApi().handleIntent(intent, new IOpenApiListener() {
            @Override
            public final void onOpenResponse(BaseResponse baseResp) {
                if (baseResp == null) {
                    PayService payOrder = PayActivity.getPayOrder(PayActivity.this);
                    Intrinsics.checkNotNull(payOrder);
                    OnShareListener payCallback = payOrder.getPayCallback();
                    Intrinsics.checkNotNull(payCallback);
                    SdkHelper sdkHelper = PayActivity.getPayApine(PayActivity.this);
                    Intrinsics.checkNotNull(sdkHelper);
                    payCallback.onSuccess(sdkHelper.getQqPayNoResponseCode(), "response is null.");
                } else {
                    Intent intent;
                    if (baseResp instanceof PayResponse) {
                        PayResponse payResponse = (PayResponse) baseResp;
                        if (payResponse.isSuccess()) {
                            if (!payResponse.isSerialNumberMissing()) {
                                PayService payOrder = PayActivity.getPayOrder(PayActivity.this);
                                Intrinsics.checkNotNull(payOrder);
                                OnShareListener payCallback = payOrder.getPayCallback();
                                Intrinsics.checkNotNull(payCallback);
                                // The code is the response's retCode as text. A null serial number
                                // makes the check below throw before onFinish is called.
                                String code = String.valueOf(baseResp.retCode);
                                String serialNumber = payResponse.serialNumber;
                                Intrinsics.checkNotNullExpressionValue(serialNumber, "payResponse.serialNumber");
                                PayService payOrder1 = PayActivity.getPayOrder(PayActivity.this);
                                Intrinsics.checkNotNull(payOrder1);
                                payCallback.onFinish(code, serialNumber, payOrder1.createPayResult());
                                PayActivity.this.finish();
                            } else {
                                // finish() only schedules teardown, so starting the next activity
                                // from this context afterwards still works.
                                PayActivity.this.finish();
                                intent = new Intent(PayActivity.this, PayResultActivity.class);
                                PayActivity.this.startActivity(intent);
                            }
                        } else {
                            PayActivity.this.finish();
                            intent = new Intent(PayActivity.this, PayResultActivity.class);
                            PayActivity.this.startActivity(intent);
                        }
                    } else {
                        PayActivity.this.finish();
                        intent = new Intent(PayActivity.this, PayResultActivity.class);
                        PayActivity.this.startActivity(intent);
                    }
                }
            }
        });
    }
}
