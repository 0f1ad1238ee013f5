// Stand-in for the QQ wallet pay service (not served by any registry): its API. There is no QQ app
// unless a test's own call says so; a pay request pays nothing. The wallet's reply comes back as a
// new Intent to the paying activity, carrying RET_CODE and SERIAL_NUMBER extras; without them the
// reply is null.
package com.tencent.a.a.a;

import android.content.Intent;

public class a_2 {
    public static final String RET_CODE = "qwallet_ret_code";
    public static final String SERIAL_NUMBER = "qwallet_serial_number";
    private static boolean installed;

    /** Test hook: whether a QQ app that can pay is on the device. */
    public static void setInstalled(boolean value) {
        installed = value;
    }

    /** Whether the QQ app is installed. */
    public boolean a() {
        return installed;
    }

    /** Whether the installed QQ app supports this API. */
    public boolean a(String api) {
        return installed && "pay".equals(api);
    }

    /** Sends a pay request to the QQ app. */
    public boolean a(com.tencent.a.a.b.b.a_2 request) {
        return installed && request.c();
    }

    /** Reads the wallet's reply from the intent. */
    public boolean a(Intent intent, com.tencent.a.a.a.b_2 listener) {
        if (intent == null || !intent.hasExtra(RET_CODE)) {
            listener.a(null);
            return false;
        }
        com.tencent.a.a.b.b.b_2 response = new com.tencent.a.a.b.b.b_2();
        response.c = intent.getIntExtra(RET_CODE, -1);
        response.l = intent.getStringExtra(SERIAL_NUMBER);
        listener.a(response);
        return true;
    }
}
