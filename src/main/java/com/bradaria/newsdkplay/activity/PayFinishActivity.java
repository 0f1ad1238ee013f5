/*
 * Shows a finish screen whose only control, the payAgainBtn button, closes it, as the back key
 * also does. onCreate sets the layout and registers the screen with ActivityTracker before the
 * button is looked up and wired, and onDestroy removes the registration.
 */
package com.bradaria.newsdkplay.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import kotlin.jvm.internal.Intrinsics;

import com.bradaria.sdkplay.activity.SdkBaseActivity;
import com.bradaria.sdkplay.util.ResourceUtil;

public final class PayFinishActivity extends SdkBaseActivity {
    private Button payAgainButton;

    public PayFinishActivity() {}

    public final void initViews() {
        this.payAgainButton = this.findViewById(ResourceUtil.getId(this, "payAgainBtn"));
    }

    public final void setListeners() {
        Button payAgainBtn = this.payAgainButton;
        // Throws when the layout has no payAgainBtn view, so initViews must run first.
        Intrinsics.checkNotNull(payAgainBtn);
        payAgainBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                PayFinishActivity.this.finish();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getLayout(this, "bradaria_pay_finish_act"));
        ActivityTracker.INSTANCE.track(this);
        initViews();
        setListeners();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing it here keeps ActivityTracker from holding the destroyed instance.
        ActivityTracker.INSTANCE.untrack(this);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the screen directly and is not passed on to super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.finish();
        } else {
            return super.onKeyDown(keyCode, event);
        }
        return false;
    }
}
