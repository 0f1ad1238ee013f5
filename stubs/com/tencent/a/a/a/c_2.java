// Stand-in for the QQ wallet pay service (not served by any registry), under the short names the
// code uses: the factory of its API.
package com.tencent.a.a.a;

import android.content.Context;

public final class c_2 {
    private c_2() {
    }

    public static a_2 a(Context context, String appId) {
        return new a_2();
    }
}
