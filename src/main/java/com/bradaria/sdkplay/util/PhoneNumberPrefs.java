/*
 * Stores one phone number string in a private shared-preferences file and reads it back, returning
 * an empty string when nothing is stored or the context is null.
 */
package com.bradaria.sdkplay.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PhoneNumberPrefs {
    private static SharedPreferences prefs;

    public static void setPhoneNumber(Context context, String phoneNumber) {
        if (context == null) {
            return;
        }
        SharedPreferences pref = context.getSharedPreferences("com_bradaria_android", 0);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("key_sdk_phone_number", phoneNumber);
        // apply writes to disk in the background, but a read made right after already sees the new
        // value through the in-memory preferences.
        editor.apply();
    }

    public static String getPhoneNumber(Context context) {
        if (context == null) {
            return "";
        }

        SharedPreferences pref = context.getSharedPreferences("com_bradaria_android", 0);
        return pref.getString("key_sdk_phone_number", "");
    }
}
