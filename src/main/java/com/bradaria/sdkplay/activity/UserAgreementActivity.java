/*
 * Shows a user agreement page in a WebView and closes with result code 888 and the launching
 * intent when the close button or back key is used.
 */
package com.bradaria.sdkplay.activity;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import com.bradaria.newsdkplay.core.LoginServiceImpl;
import com.bradaria.sdkplay.util.ResourceUtil;

public class UserAgreementActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getLayout(this, "activity_user_agreement"));
        WebView agreementWebPage = findViewById(ResourceUtil.getId(this, ""));

        LoginServiceImpl accountService = new LoginServiceImpl(this);
        // The URL comes from app meta-data read through LoginServiceImpl; an empty result means
        // the built-in default page is loaded.
        String documentUrl = accountService.getMetaDataString(this, "");
        if (documentUrl.equals("")) {
            documentUrl = "https://agreement.example/userAgreement.html";
        }
        agreementWebPage.loadUrl(documentUrl);

        final UserAgreementActivity self = this;
        Button closeButton = (Button) findViewById(ResourceUtil.getId(this, "close"));
        closeButton.setOnClickListener(v -> self.onCloseClick(v));
    }

    /**
     * Back is consumed here and goes through closeWithResult, so the caller gets the same result
     * as from the close button.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            closeWithResult();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Each time the window regains focus on API 19 or later, the system UI visibility flags
        // are applied again.
        if (hasFocus && Build.VERSION.SDK_INT >= 19) {
            getWindow().getDecorView().setSystemUiVisibility(5894);
        }
    }

    private void closeWithResult() {
        setResult(888, getIntent());
        finish();
    }

    private void onCloseClick(@SuppressWarnings({"unused"}) View ignored) {
        closeWithResult();
    }
}
