package com.bradaria.sdkplay.activity;

import android.app.Activity;
import android.view.View;

/**
 * Base of the SDK's screens: their layouts send android:onClick="clickHandler" here, and a screen
 * with such buttons overrides it.
 */
public class SdkBaseActivity extends Activity {
    public void clickHandler(View view) {
    }
}
