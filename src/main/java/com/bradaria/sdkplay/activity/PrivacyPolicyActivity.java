/*
 * Shows a policy page in a WebView and closes on either the close button or the back key. The page
 * address comes from the app's "privacy_policy_url" meta-data through LoginServiceImpl, and a
 * built-in address is used when that lookup returns an empty string. Both ways out go through
 * closeWithResult, so the caller always gets the same result code and data.
 */
package com.bradaria.sdkplay.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.Button;

import com.bradaria.newsdkplay.core.LoginServiceImpl;
import com.bradaria.sdkplay.util.ResourceUtil;

public class PrivacyPolicyActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getLayout(this, "activity_privacy_policy"));
        WebView policyWebPage = findViewById(ResourceUtil.getId(this, "privacy_policy_web"));

        String documentUrl = new LoginServiceImpl(this).getMetaDataString(this, "privacy_policy_url");
        if (documentUrl.equals("")) {
            documentUrl = "https://agreement.example/privacyPolicy.html";
        }
        policyWebPage.loadUrl(documentUrl);

        Button closeButton = (Button) findViewById(ResourceUtil.getId(this, "close"));
        closeButton.setOnClickListener(v -> closeWithResult());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back key, so super never starts its own back handling and
        // the page closes only through closeWithResult.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            closeWithResult();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void closeWithResult() {
        // The caller gets back the intent that started this page, with result code 888.
        setResult(888, getIntent());
        finish();
    }
}
