/*
 * Looks up the host app's resources by name and type at run time. It also keeps a process-wide
 * click guard and a letter check for the login input.
 */
package com.bradaria.sdkplay.util;

import android.content.Context;

import java.util.regex.Pattern;

public class ResourceUtil {

    private static final long FAST_CLICK_MS = 500;
    /**
     * Set when the class loads, so a click within 500 ms of that is already treated as fast.
     */
    private static long startTime = System.currentTimeMillis();

    public static int getId(Context context, String id) {
        return getResourceId(context, id, "id");
    }

    /**
     * getIdentifier returns 0 when no resource of this name and type exists in the app package.
     */
    public static int getResourceId(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getLayout(Context context, String id) {
        return getResourceId(context, id, "layout");
    }

    public static int getStyle(Context context, String id) {
        return getResourceId(context, id, "style");
    }

    public static String getString(Context context, String id) {
        // An unknown name gives id 0, and getString(0) throws Resources.NotFoundException.
        return context.getString(getResourceId(context, id, "string"));
    }

    /**
     * True when the last accepted click was less than FAST_CLICK_MS ago; the clock restarts only on
     * an accepted click.
     */
    public static boolean isFastClick() {
        long now = System.currentTimeMillis();
        // With clicks at 1000, 1400 and 1520 ms, the first is accepted. The second is rejected
        // since 400 < 500, and the third is accepted because the clock stayed at 1000.
        if (now - startTime < FAST_CLICK_MS) {
            return true;
        }
        startTime = now;
        return false;
    }

    /** The login page's other accepted account: a user name that contains a letter. */
    public static boolean containsLetter(String text) {
        // find succeeds on any ASCII letter anywhere, so "guest1" passes and an all-digit phone
        // number does not.
        return Pattern.compile("[a-zA-Z]").matcher(text).find();
    }


}
