package com.bradaria.newsdkplay.activity;

import android.app.Activity;

import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Process-wide list of live SDK activities, so that one can be finished by class name from outside
 * its own code.
 */
public final class ActivityTracker {
    public static final ActivityTracker INSTANCE = new ActivityTracker();
    /**
     * Each activity is held by strong reference until untrack is called from its onDestroy.
     */
    private static List<Activity> activities = (List) (new ArrayList());

    private ActivityTracker() {
    }

    public final void track(Activity activity) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        ((List) activities).add(activity);
    }

    /**
     * Matching uses the full class name, for example
     * "com.bradaria.newsdkplay.activity.PayActivity". A match that is not yet finishing is only
     * asked to finish and stays listed until onDestroy untracks it. A match that is already
     * finishing is removed through the iterator, so the list is not changed behind the loop.
     */
    public final void finishActivity(String activityName) {
        Intrinsics.checkNotNullParameter(activityName, "activityName");

        Iterator<Activity> iterator = activities.iterator();
        while (iterator.hasNext()) {
            Activity activity = iterator.next();
            if (Intrinsics.areEqual((Object) activity.getClass().getName(), (Object) activityName)) {

                if (activity.isFinishing()) {
                    iterator.remove();
                } else {
                    activity.finish();
                }
            }
        }
    }

    public final void untrack(Activity activity) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        ((List) activities).remove(activity);
    }
}
