/*
 * Small string helpers: isNullOrEmpty treats null, the empty string and the four-letter text null
 * all as empty.
 */
package com.bradaria.sdkplay.util;

import android.annotation.TargetApi;
import android.text.TextUtils;

@TargetApi(8)
public class StringUtils {
    public static boolean isNullOrEmpty(String value) {
        return TextUtils.isEmpty(value) || "null".equals(value);
    }

    public static String nullToEmpty(String value) {
        return value == null ? "" : value;
    }
}
