package com.bradaria;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import com.bradaria.newsdkplay.callback.SdkConfig;
import com.bradaria.newsdkplay.callback.SdkHolder;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The game's part in the tests: its manifest meta-data, its activity, and the SDK's init.
 */
public final class GameHost {
    private GameHost() {
    }

    /** Puts the game's settings into its manifest meta-data and starts its activity. */
    public static Activity start(Bundle overrides) {
        Bundle meta = new Bundle();
        meta.putString("client_id", "game-client");
        meta.putString("client_secret", "game-1");
        meta.putString("bradaria_channel", "channel-1");
        meta.putString("wechat_app_id", "wx-app");
        meta.putInt("qq_app_id", 1101);
        meta.putBoolean("qq_login", true);
        meta.putBoolean("wx_login", true);
        meta.putBoolean("qq_pay", true);
        meta.putBoolean("wx_pay", true);
        meta.putAll(overrides);
        PackageInfo info = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName());
        info.applicationInfo.metaData = meta;
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Starts the game and initialises the SDK with all four hosts at the given base URL. */
    public static Activity init(String host, Bundle overrides) {
        Activity game = start(overrides);
        SdkHolder.getSdk().antiAddiction(game, new SdkConfig(host, host, host, host, true));
        return game;
    }
}
