/*
 * Keeps a static list of activities that add and remove themselves.
 */
package com.dorralor.pinkelephant.base;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 记录已打开的 Activity
 */
public class ActivityCollector {

    /**
     * Static, so entries live as long as the process. Adding the same activity twice stores it
     * twice, and removing one that is absent does nothing.
     */
    private static List<Activity> activities = new ArrayList<>();

    public static void addActivity(Activity activity) {
        activities.add(activity);
    }

    public static void removeActivity(Activity activity) {
        activities.remove(activity);
    }
}
