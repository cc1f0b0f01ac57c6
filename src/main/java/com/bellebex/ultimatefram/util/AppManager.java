package com.bellebex.ultimatefram.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

/**
 * Stack of the running activities.
 */
@SuppressWarnings("unused")
public class AppManager {

    /**
     * Created on the first getAppManager() call. Activities stay referenced here until
     * removeActivity or a finish method takes them out.
     */
    private static AppManager sInstance;
    private final Stack<Activity> mActivities = new Stack<>();

    private AppManager() {
    }

    public static synchronized AppManager getAppManager() {
        if (sInstance == null) {
            sInstance = new AppManager();
        }
        return sInstance;
    }

    public void addActivity(Activity activity) {
        mActivities.add(activity);
    }

    public void removeActivity(Activity activity) {
        mActivities.remove(activity);
    }

    /**
     * Finishes every activity except those of the given class.
     */
    public void finishAllActivityExcept(Class<?> cls) {
        // Iterates over a copy because finish() removes entries from mActivities during the loop.
        for (Activity activity : new ArrayList<>(mActivities)) {
            // Exact class match, so subclasses of cls are finished as well.
            if (!activity.getClass().equals(cls)) {
                finish(activity);
            }
        }
    }

    /**
     * Finishes every activity; the process keeps running, so a new activity may be started
     * afterwards.
     */
    public void finishAllActivityAndExit() {
        List<Activity> activities = new ArrayList<>(mActivities);
        // Cleared before finishing, so removeActivity calls made while the activities finish have
        // nothing left to remove.
        mActivities.clear();
        for (Activity activity : activities) {
            if (!activity.isFinishing()) activity.finish();
        }
    }

    private void finish(Activity activity) {
        mActivities.remove(activity);
        if (!activity.isFinishing()) activity.finish();
    }
}
