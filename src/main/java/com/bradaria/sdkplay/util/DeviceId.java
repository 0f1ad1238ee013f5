/*
 * Prefers the Android id and falls back to a random UUID only when StringUtils.isNullOrEmpty
 * rejects it. The UUID is saved the first time it is needed, so later calls return the same one
 * until the app's data is cleared. A later non-empty Android id still takes precedence.
 */
package com.bradaria.sdkplay.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import java.util.UUID;

/**
 * The device's Android id, or else an id made once and kept in the app's preferences.
 */
public final class DeviceId {
    private DeviceId() {
    }

    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (!StringUtils.isNullOrEmpty(id)) {
            return id;
        }
        SharedPreferences prefs = context.getSharedPreferences("bradaria_device", Context.MODE_PRIVATE);
        id = prefs.getString("device_id", "");
        if (id.isEmpty()) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("device_id", id).apply();
        }
        return id;
    }
}
