// Stand-in for the QQ wallet pay service (not served by any registry): its API. There is no QQ app
// unless a test's own call says so; a pay request pays nothing. The wallet's reply comes back as a
// new Intent to the paying activity, carrying RET_CODE and SERIAL_NUMBER extras; without them the
// reply is null.
package com.tencent.mobileqq.openpay.api;

import android.content.Intent;

import com.tencent.mobileqq.openpay.data.pay.PayApi;
import com.tencent.mobileqq.openpay.data.pay.PayResponse;

public class IOpenApi {
    public static final String RET_CODE = "qwallet_ret_code";
    public static final String SERIAL_NUMBER = "qwallet_serial_number";
    private static boolean installed;

    /** Test hook: whether a QQ app that can pay is on the device. */
    public static void setInstalled(boolean value) {
        installed = value;
    }

    /** Whether the QQ app is installed. */
    public boolean isMobileQQInstalled() {
        return installed;
    }

    /** Whether the installed QQ app supports this API. */
    public boolean isMobileQQSupportApi(String api) {
        return installed && "pay".equals(api);
    }

    /** Sends a pay request to the QQ app. */
    public boolean execApi(PayApi request) {
        return installed && request.checkParams();
    }

    /** Reads the wallet's reply from the intent. */
    public boolean handleIntent(Intent intent, IOpenApiListener listener) {
        if (intent == null || !intent.hasExtra(RET_CODE)) {
            listener.onOpenResponse(null);
            return false;
        }
        PayResponse response = new PayResponse();
        response.retCode = intent.getIntExtra(RET_CODE, -1);
        response.serialNumber = intent.getStringExtra(SERIAL_NUMBER);
        listener.onOpenResponse(response);
        return true;
    }
}
