/*
 * Shows the pay result screen with two buttons that both ask the shared PayService to query the
 * order state, passing PayNextStep.PayFinish or PayNextStep.PayAgain as the next step. onCreate
 * sets the layout, registers with ActivityTracker, fetches PayService, looks up the buttons and
 * attaches the handlers, in that order. onDestroy removes the registration again.
 */
package com.bradaria.newsdkplay.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import kotlin.jvm.internal.Intrinsics;

import com.bradaria.newsdkplay.callback.SdkManager;
import com.bradaria.newsdkplay.core.PayNextStep;
import com.bradaria.newsdkplay.core.PayService;
import com.bradaria.sdkplay.activity.SdkBaseActivity;
import com.bradaria.sdkplay.util.ResourceUtil;

public final class PayResultActivity extends SdkBaseActivity {
    /**
     * Set by initServices and read by the handlers through the static getPayService accessor.
     */
    private PayService payService;
    private Button payFinishButton;
    private Button payAgainButton;

    public PayResultActivity() {}

    public static final PayService getPayService(PayResultActivity activity) {
        return activity.payService;
    }

    public final void initServices() {
        // This must run before either button is clicked, because both handlers null-check
        // payService.
        payService = SdkManager.getInstance().getPayServiceNew();
    }

    public final void initViews() {
        Context context = this;
        // Both buttons are looked up by resource name; setListeners checks each for null before
        // attaching a handler.
        payFinishButton = findViewById(ResourceUtil.getId(context, "payFinishBtn"));
        payAgainButton = findViewById(ResourceUtil.getId(context, "payAgainBtn"));
    }

    public final void setListeners() {
        Button payFinishBtn = payFinishButton;
        Intrinsics.checkNotNull(payFinishBtn);
        payFinishBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                PayService payService = getPayService(PayResultActivity.this);
                Intrinsics.checkNotNull(payService);
                // What follows the query is left to queryOrderState; neither handler finishes this
                // screen itself.
                payService.queryOrderState(PayNextStep.PayFinish);
            }
        });
        Button payAgainBtn = payAgainButton;
        Intrinsics.checkNotNull(payAgainBtn);
        payAgainBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                PayService payService = getPayService(PayResultActivity.this);
                Intrinsics.checkNotNull(payService);
                payService.queryOrderState(PayNextStep.PayAgain);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getLayout(this, "bradaria_pay_result_act"));
        // Registration lets ActivityTracker.finishActivity close this screen by its full class
        // name.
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


    // The back key is ignored on this screen.
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning before super.onKeyDown blocks the default finish, so the
        // user has to pick one of the two buttons.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }
}
