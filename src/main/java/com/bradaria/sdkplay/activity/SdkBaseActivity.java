/*
 * Registers each SDK screen with ActivityStack from onCreate until onDestroy, so a finishAll
 * reaches only screens that are still alive.
 */
package com.bradaria.sdkplay.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

/**
 * Base of the SDK's screens: their layouts send android:onClick="clickHandler" here, and a screen
 * with such buttons overrides it. Each screen joins ActivityStack, which a finished login, rebind or
 * real-name check closes with finishAll, and leaves it when destroyed.
 */
public class SdkBaseActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityStack.push(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityStack.remove(this);
    }

    /**
     * This empty default lets a layout's android:onClick="clickHandler" resolve on screens that do
     * not override it. Without a public method of this signature, the click would throw.
     */
    public void clickHandler(View view) {
    }
}
