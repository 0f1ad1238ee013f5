/*
 * Runs the payment screen: it shows the product name and truncated price from the shared
 * PayService, hides the WeChat and QQ rows that PayService reports as unavailable, and starts a
 * payment through PayService.payByChannel when a channel button is pressed. Services are fetched
 * from SdkManager in onCreate and held in fields that the anonymous click and response listeners
 * reach through the static getters. Close and back both finish the screen and first report onStart
 * to the pay callback when one is set. A QQ payment result arrives through onNewIntent and either
 * reports onFinish to the pay callback or hands over to PayResultActivity. Each instance registers
 * with ActivityTracker in onCreate and leaves it in onDestroy.
 */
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

public final class PayActivity extends SdkBaseActivity {

    /**
     * The button fields are null until initViews looks them up, and setListeners checks each one
     * with checkNotNull before use, so a lookup that returns null fails there.
     */
    private Button wechatButton;
    private Button alipayButton;
    private Button qpayButton;
    private Button closeButton;

    /**
     * Filled by initServices from SdkManager and possibly null before that, which is why readers
     * check them first or, for errorHandler, skip the call when it is null.
     */
    private PayService payService;
    private LoginService loginService;
    private SdkHelper sdkHelper;
    private OnExceptionListener errorHandler;

    /**
     * The WeChat and QQ rows that initViews collapses when their channel is unavailable.
     */
    private RelativeLayout wechatPayLayout;
    private RelativeLayout qqPayLayout;

    public PayActivity() {}

    /**
     * Static accessors let the anonymous listeners below read the private fields; each returns the
     * current field value, which is null until initServices has run.
     */
    public static final SdkHelper getSdkHelper(PayActivity activity) {
        return activity.sdkHelper;
    }

    // Truncates (not rounds) the price to two decimal places.
    private final String formatPrice(String price) {
        // new BigDecimal throws NumberFormatException for text that is not a number, so an
        // unparseable price stops initViews. RoundingMode.DOWN moves toward zero: "12.999" gives
        // "12.99", "-3.456" gives "-3.45", and "5" is padded to "5.00" by the scale of 2.
        BigDecimal bigDecimal = new BigDecimal(price).setScale(2, RoundingMode.DOWN);

        Intrinsics.checkNotNullExpressionValue(bigDecimal, "bd.setScale(2, RoundingMode.DOWN)");
        return bigDecimal.toString();
    }

    public static final PayService getPayService(PayActivity activity) {
        return activity.payService;
    }

    public static final OnExceptionListener getErrorHandler(PayActivity activity) {
        return activity.errorHandler;
    }

    /**
     * Must run before initViews, which reads payService. The four values are not checked here, so
     * a null only shows up where each one is used.
     */
    public final void initServices() {
        this.sdkHelper = SdkManager.getInstance().getInitService();
        this.loginService = SdkManager.getInstance().getLoginService();
        this.payService = SdkManager.getInstance().getPayServiceNew();
        this.errorHandler = SdkManager.getInstance().getPayExceptionHandler();
    }

    /**
     * Looks up each view by its resource name through ResourceUtil.
     */
    public final void initViews() {
        Context context = this;
        TextView textView = findViewById(ResourceUtil.getId(context, "itemName"));
        Intrinsics.checkNotNullExpressionValue(textView, "itemName");
        // Copying the field into a local lets one null check cover both the name and the price
        // reads below; it throws if initServices left payService null.
        PayService payService = this.payService;
        Intrinsics.checkNotNull(payService);
        textView.setText(payService.getProductName());
        textView = findViewById(ResourceUtil.getId(context, "pay_cost"));
        // The price comes from getProductPrice() and is shown with a yen sign, for example "¥12.99".
        textView.setText("¥" + formatPrice(payService.getProductPrice()));
        // These lookups are not checked here; setListeners and the row collapse below check each
        // one before using it.
        this.closeButton = findViewById(ResourceUtil.getId(context, "close"));
        this.alipayButton = findViewById(ResourceUtil.getId(context, "alipayBtn"));
        this.wechatButton = findViewById(ResourceUtil.getId(context, "wechatBtn"));
        this.qpayButton = findViewById(ResourceUtil.getId(context, "qpayBtn"));
        this.wechatPayLayout = findViewById(ResourceUtil.getId(context, "wechat_pay_layout"));
        this.qqPayLayout = findViewById(ResourceUtil.getId(context, "qq_pay_layout"));

        // Unavailable pay options are hidden by collapsing their row to zero height.
        if (!payService.isWXPay()) {
            // The row stays VISIBLE and only its height becomes zero. The new
            // params also replace any margins set in the layout XML.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
            RelativeLayout wechatPayLayout = this.wechatPayLayout;
            Intrinsics.checkNotNull(wechatPayLayout);
            wechatPayLayout.setLayoutParams(layoutParams);
        }
        // Same collapse for the QQ row. Alipay has no availability flag and is not hidden here.
        if (!payService.isQQPay()) {
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
            RelativeLayout qqPayLayout = this.qqPayLayout;
            Intrinsics.checkNotNull(qqPayLayout);
            qqPayLayout.setLayoutParams(layoutParams);
        }
    }

    /**
     * Must run after initViews, because each button is read from its field and checked for null
     * first. Every pay handler passes an Exception from payByChannel to errorHandler and drops it
     * when errorHandler is null; a toast is shown instead when the needed app is missing.
     */
    public final void setListeners() {
        Button wechatButton = this.wechatButton;
        Intrinsics.checkNotNull(wechatButton);
        wechatButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View v) {
                        SdkHelper sdkHelper = PayActivity.getSdkHelper(PayActivity.this);
                        Intrinsics.checkNotNull(sdkHelper);
                        // WeChat needs its app installed; without it a toast is shown and
                        // payByChannel is not called. The sdkHelper check sits outside the try, so
                        // its failure does not reach errorHandler.
                        if (!sdkHelper.getWxApi().isWXAppInstalled()) {
                            ToastUtils.showToastMessage(ResourceUtil.getString(PayActivity.this, "bradaria_prompt_no_wechat_app"));
                        } else {
                            // The payService null check is inside the try, so a missing PayService
                            // also reaches errorHandler as an exception.
                            try {
                                PayService payService = PayActivity.getPayService(PayActivity.this);
                                Intrinsics.checkNotNull(payService);
                                payService.payByChannel(PayChannel.WeChatPay);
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
        alipayButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View v) {
                        // Alipay has no installed-app check and goes straight to payByChannel.
                        try {
                            PayService payService = PayActivity.getPayService(PayActivity.this);
                            Intrinsics.checkNotNull(payService);
                            payService.payByChannel(PayChannel.AliPay);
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
        qpayButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View v) {
                        SdkHelper sdkHelper = PayActivity.getSdkHelper(PayActivity.this);
                        Intrinsics.checkNotNull(sdkHelper);
                        // QQ pay passes two gates in order: the QQ app must be installed, then it
                        // must report support for the "pay" API. Each failed gate shows its own
                        // toast and skips payByChannel.
                        if (!sdkHelper.getTencentApi().isMobileQQInstalled()) {
                            ToastUtils.showToastMessage(ResourceUtil.getString(PayActivity.this, "bradaria_prompt_no_qq_app"));
                        } else {
                            if (sdkHelper.getTencentApi().isMobileQQSupportApi("pay")) {
                                try {
                                    PayService payService = PayActivity.getPayService(PayActivity.this);
                                    Intrinsics.checkNotNull(payService);
                                    payService.payByChannel(PayChannel.QQPay);
                                } catch (Exception e) {
                                    OnExceptionListener errorHandler = PayActivity.getErrorHandler(PayActivity.this);
                                    if (errorHandler != null) {
                                        errorHandler.onException(e);
                                    }
                                }
                            } else {
                                ToastUtils.showToastMessage(ResourceUtil.getString(PayActivity.this, "bradaria_prompt_not_support_qpay"));
                            }
                        }
                    }
                });
        Button closeButton = this.closeButton;
        Intrinsics.checkNotNull(closeButton);
        closeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View v) {
                        PayService payService = PayActivity.getPayService(PayActivity.this);
                        Intrinsics.checkNotNull(payService);
                        OnShareListener payCallback = payService.getPayCallback();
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
        // fill payService before initViews reads it, and initViews must set the buttons before
        // setListeners uses them.
        setContentView(ResourceUtil.getLayout(this, "bradaria_pay_act"));
        // Registers before the services and views are set up, so ActivityTracker.finishActivity
        // can ask this screen to close by its full class name.
        ActivityTracker.INSTANCE.track(this);
        initServices();
        initViews();
        setListeners();

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs after super.onDestroy and removes this instance from the tracker, balancing the
        // track call in onCreate so the list does not keep a destroyed activity.
        ActivityTracker.INSTANCE.untrack(this);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is handled here instead of by super: the callback, when present, gets onStart, the
        // screen finishes and false is returned. Every other key goes to super unchanged.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            PayService payService = this.payService;
            Intrinsics.checkNotNull(payService);
            if (payService.getPayCallback() != null) {
                OnShareListener payCallback = payService.getPayCallback();
                Intrinsics.checkNotNull(payCallback);
                payCallback.onStart();
            }
            finish();
        } else {
            return super.onKeyDown(keyCode, event);
        }
        // Reached only from the back branch.
        return false;
    }

    // The QQ payment result comes back to this activity as a new intent.
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return this new intent rather than the one that first started
        // the activity.
        setIntent(intent);
        SdkHelper sdkHelper = this.sdkHelper;
        Intrinsics.checkNotNull(sdkHelper);
        // There are three outcomes. A null response goes to onSuccess with getCode3011() and
        // "response is null.". A pay response whose isSuccess() is true and isSerialNumberMissing() is false goes to onFinish
        // and closes this screen. Every other response closes this screen and opens
        // PayResultActivity.
        sdkHelper.getTencentApi().handleIntent(intent, new IOpenApiListener() {
            @Override
            public final void onOpenResponse(BaseResponse baseResp) {
                if (baseResp == null) {
                    PayService payService = PayActivity.getPayService(PayActivity.this);
                    Intrinsics.checkNotNull(payService);
                    OnShareListener payCallback = payService.getPayCallback();
                    // This path requires a pay callback: the check throws when none is set,
                    // whereas the close and back paths skip the call.
                    Intrinsics.checkNotNull(payCallback);
                    SdkHelper sdkHelper = PayActivity.getSdkHelper(PayActivity.this);
                    Intrinsics.checkNotNull(sdkHelper);
                    payCallback.onSuccess(sdkHelper.getCode3011(), "response is null.");
                } else {
                    Intent intent;
                    // A response that is not a PayResponse is handled like a failed payment.
                    if (baseResp instanceof PayResponse) {
                        PayResponse payResponse = (PayResponse) baseResp;
                        if (payResponse.isSuccess()) {
                            if (!payResponse.isSerialNumberMissing()) {
                                PayService payService = PayActivity.getPayService(PayActivity.this);
                                Intrinsics.checkNotNull(payService);
                                OnShareListener payCallback = payService.getPayCallback();
                                Intrinsics.checkNotNull(payCallback);
                                // The code is the response's retCode as text. A null serial number
                                // makes the check below throw before onFinish is called.
                                String code = String.valueOf(baseResp.retCode);
                                String serialNumber = payResponse.serialNumber;
                                Intrinsics.checkNotNullExpressionValue(serialNumber, "payResponse.serialNumber");
                                // onFinish gets the retCode text, the serial number and the result
                                // built by createPayResult, and only then is the screen closed.
                                payCallback.onFinish(code, serialNumber, payService.createPayResult());
                                PayActivity.this.finish();
                            } else {
                                // finish only marks the activity to close, so the startActivity
                                // call below still runs from this context and opens the result
                                // screen.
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
