/*
 * Reads the channel from the app's own manifest meta-data. It answers "" when the app has no
 * meta-data or no such entry, or when the package lookup fails.
 */
package com.bradaria.sdkplay.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * The game's distribution channel, from its "bradaria_channel" meta-data.
 */
public final class ChannelInfo {
    private ChannelInfo() {
    }

    public static String getChannel(Context context) {
        try {
            Bundle metaData = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            // getString(key, default) also gives "" when the entry is not a string, such as a
            // manifest value the platform stored as a number.
            return metaData == null ? "" : metaData.getString("bradaria_channel", "");
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
