/*
 * Keeps one process-wide stack of activities so one call can close them all: push adds, remove
 * drops, and finishAll finishes each non-null entry, then empties the stack.
 */
package com.bradaria.sdkplay.activity;

import android.app.Activity;

import java.util.Stack;

public class ActivityStack {

    private static Stack<Activity> activities = new Stack<>();

    /**
     * Finish all activities.
     */
    public static void finishAll() {
        for (Activity activity : activities) {
            if (activity != null) {
                activity.finish();
            }
        }
        activities.clear();
    }

    public static void push(Activity item){
        activities.push(item);
    }

    public static void remove(Activity item){
        activities.remove(item);
    }
}
