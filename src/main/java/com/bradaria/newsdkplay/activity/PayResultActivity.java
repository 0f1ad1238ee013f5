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

/**
 * Opened by PayActivity for QQ pay results other than the onFinish case. Both buttons query the
 * order state and differ only in the PayNextStep they pass.
 */
public final class PayResultActivity extends SdkBaseActivity {
    private PayService payOrder;
    private Button payFinishButton;
    private Button payAgainButton;

    public PayResultActivity() {}

    public static final PayService getPayOrder(PayResultActivity view) {
        return view.payOrder;
    }

    public final void initServices() {
        // This must run before either button is clicked, because both handlers null-check
        // payOrder.
        payOrder = SdkManager.getInstance().getPayServiceNew();
    }

    public final void initViews() {
        Context view = (Context) this;
        payFinishButton = (Button) findViewById(ResourceUtil.getId(view, "payFinishBtn"));
        payAgainButton = (Button) findViewById(ResourceUtil.getId(view, "payAgainBtn"));
    }

    public final void setListeners() {
        Button payFinishBtn = payFinishButton;
        Intrinsics.checkNotNull(payFinishBtn);
        payFinishBtn.setOnClickListener((View.OnClickListener) new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                PayService payOrder1 = getPayOrder(PayResultActivity.this);
                Intrinsics.checkNotNull(payOrder1);
                // Neither handler finishes this screen itself.
                payOrder1.queryOrderState(PayNextStep.PayFinish);
            }
        });
        Button payAgainBtn = payAgainButton;
        Intrinsics.checkNotNull(payAgainBtn);
        payAgainBtn.setOnClickListener((View.OnClickListener) new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                PayService payOrder1 = getPayOrder(PayResultActivity.this);
                Intrinsics.checkNotNull(payOrder1);
                payOrder1.queryOrderState(PayNextStep.PayAgain);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getLayout(this, "bradaria_pay_result_act"));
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
        // 4 is KEYCODE_BACK. Returning before super.onKeyDown blocks the default finish, so the
        // user has to pick one of the two buttons.
        if (keyCode == 4) {
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }
}
