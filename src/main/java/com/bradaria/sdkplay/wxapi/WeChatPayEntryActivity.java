/*
 * Receives WeChat Pay results and turns them into SDK pay callbacks and screen changes. onCreate
 * and onNewIntent feed the intent to the WeChat API, which calls onResp. Only pay responses are
 * acted on. Each outcome is handled 500 ms later through a Handler, while this activity finishes
 * at once. The pay screen is closed through ActivityTracker, and the result screen opens after
 * failure and cancel but not after success.
 */
package com.bradaria.sdkplay.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.bradaria.newsdkplay.callback.SdkManager;
import com.bradaria.newsdkplay.activity.ActivityTracker;
import com.bradaria.newsdkplay.activity.PayActivity;
import com.bradaria.newsdkplay.activity.PayResultActivity;
import com.bradaria.newsdkplay.core.PayService;
import com.bradaria.newsdkplay.core.SdkHelper;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

public class WeChatPayEntryActivity extends Activity implements IWXAPIEventHandler {

    private SdkHelper sdk;
    private PayService payService;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        sdk = SdkManager.getInstance().getInitService();
        payService = SdkManager.getInstance().getPayServiceNew();

        sdk.getWxApi().handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        sdk.getWxApi().handleIntent(intent, this);

    }

    @Override
    public void onReq(BaseReq req) {

    }

    @Override
    public void onResp(BaseResp resp) {
        // Non-pay responses are ignored and leave the activity open. For pay responses, ERR_OK
        // means success, ERR_USER_CANCEL means cancel, and every other code means failure.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                // The Handler keeps the delayed runnable, so it still runs after the finish() call
                // below.
                new Handler().postDelayed(this::onPaySucceeded, 500);
            } else if (resp.errCode != BaseResp.ErrCode.ERR_USER_CANCEL) {
                new Handler().postDelayed(this::onPayFailed, 500);
            } else {
                new Handler().postDelayed(this::onPayCancelled, 500);
            }

            finish();
        }
    }

    /**
     * Cancel informs no pay callback; it only swaps the pay screen for the result screen.
     */
    private void onPayCancelled() {
        ActivityTracker.INSTANCE.finishActivity(PayActivity.class.getName());
        startActivity(new Intent(WeChatPayEntryActivity.this, PayResultActivity.class));
    }

    private void onPayFailed() {
        // With no pay callback registered, nothing happens and the pay screen stays open.
        // Otherwise the code from sdk.getCode3020() and a failure message go to the callback's
        // onSuccess method.
        if (payService.getPayCallback() != null) {
            payService.getPayCallback().onSuccess(sdk.getCode3020(), "微信支付失败");
            ActivityTracker.INSTANCE.finishActivity(PayActivity.class.getName());
            startActivity(new Intent(WeChatPayEntryActivity.this, PayResultActivity.class));
        }
    }

    private void onPaySucceeded() {
        // Success closes the pay screen but opens no result screen. With no callback registered,
        // it does nothing.
        if (payService.getPayCallback() != null) {
            payService.getPayCallback().onFinish(sdk.getCode0(), "微信支付成功", payService.createPayResult());
            ActivityTracker.INSTANCE.finishActivity(PayActivity.class.getName());
        }
    }
}
