package com.bradaria.ui.resources;

import android.content.Context;

public class ResourceUtils {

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


}
