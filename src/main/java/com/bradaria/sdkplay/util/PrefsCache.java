/*
 * Wraps the SDK's private preferences file, reached through the init service's activity. Every
 * getDefault makes a new wrapper, but Android hands back one shared SharedPreferences per file
 * name, so all wrappers see the same values.
 */
package com.bradaria.sdkplay.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.bradaria.newsdkplay.callback.SdkManager;

/**
 * The SDK's own preferences file in the game's activity.
 */
public final class PrefsCache {
    private final SharedPreferences prefs;

    private PrefsCache(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    public static PrefsCache getDefault() {
        return new PrefsCache(SdkManager.getInstance().getInitService().getActivity()
                .getSharedPreferences("bradaria_sdk", Context.MODE_PRIVATE));
    }

    public String getString(String key, String defValue) {
        return prefs.getString(key, defValue);
    }

    public void putString(String key, String value) {
        // apply changes memory at once and writes to disk in the background, so a read right after
        // already sees the new value.
        prefs.edit().putString(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defValue) {
        return prefs.getBoolean(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }
}
