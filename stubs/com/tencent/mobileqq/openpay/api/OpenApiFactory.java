// Stand-in for the QQ wallet pay service (not served by any registry): the factory of its API.
package com.tencent.mobileqq.openpay.api;

import android.content.Context;

public final class OpenApiFactory {
    private OpenApiFactory() {
    }

    public static IOpenApi getInstance(Context context, String appId) {
        return new IOpenApi();
    }
}
