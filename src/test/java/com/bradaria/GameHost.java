package com.bradaria;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;

import java.lang.ref.WeakReference;
import java.util.function.BooleanSupplier;

import com.bradaria.newsdkplay.callback.SdkConfig;
import com.bradaria.newsdkplay.callback.SdkHolder;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

/**
 * The game's part in the tests: its manifest meta-data, its activity, and the SDK's init.
 */
public final class GameHost {
    /**
     * Only static helpers live here, so the class is never instantiated.
     */
    private GameHost() {
    }

    /** Puts the game's settings into its manifest meta-data and starts its activity. */
    public static Activity start(Bundle overrides) {
        Bundle meta = new Bundle();
        meta.putString("client_id", "game-client");
        meta.putString("client_secret", "game-1");
        meta.putString("bradaria_channel", "channel-1");
        meta.putString("wechat_app_id", "wx-app");
        // Stored as an int, yet InitTest expects getQqAppId to return the string "1101".
        meta.putInt("qq_app_id", 1101);
        meta.putBoolean("qq_login", true);
        meta.putBoolean("wx_login", true);
        meta.putBoolean("qq_pay", true);
        meta.putBoolean("wx_pay", true);
        // putAll runs last, so an override replaces the default for the same key; for example,
        // wx_pay set to false turns WeChat pay off.
        meta.putAll(overrides);
        PackageInfo info = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName());
        // This replaces any earlier meta-data as a whole rather than merging into it, so leftovers
        // from a previous start cannot survive.
        info.applicationInfo.metaData = meta;
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Starts the stand-in server and the game, and initialises the SDK with all four hosts there. */
    public static Activity init(Bundle overrides) {
        // Reset comes before start so each test begins with a fresh server.
        StandInServer.reset();
        String host = StandInServer.start();
        Activity game = start(overrides);
        // InitTest's order of these four hosts is login, pay, anti-addiction, and the newer
        // anti-addiction service. The final true turns anti-addiction on.
        SdkHolder.getSdk().antiAddiction(game, new SdkConfig(host, host, host, host, true));
        return game;
    }

    /** Whether garbage collection frees what the reference points to: nothing else holds it. */
    public static boolean collected(WeakReference<?> ref) {
        // System.gc is only a request, so it is retried up to 20 times and the loop stops as soon
        // as the referent is gone.
        for (int i = 0; i < 20 && ref.get() != null; i++) {
            System.gc();
        }
        return ref.get() == null;
    }

    /** Runs the main looper until the condition holds; the server answers on other threads. */
    public static void await(BooleanSupplier condition) {
        // The deadline is ten seconds of wall-clock time, measured from the first call.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // idle runs every task queued on the main looper, including callbacks that server
            // threads posted there.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                // Sleeping 20 ms between checks lets the other threads progress instead of
                // busy-spinning.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
