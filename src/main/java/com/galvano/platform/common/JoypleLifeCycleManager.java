/*
 * Counts the app's started activities so that isForeground can tell whether at least one activity
 * sits between onStart and onStop. The first register call hooks the application's lifecycle
 * callbacks and seeds the count. From then on, onActivityStarted and onActivityStopped move the
 * count up and down. Every method that reads or changes the count synchronizes on the single
 * shared instance.
 */
package com.galvano.platform.common;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Follows the app's activities to tell whether the game is in the foreground.
 */
public class JoypleLifeCycleManager implements Application.ActivityLifecycleCallbacks {
    private static final JoypleLifeCycleManager INSTANCE = new JoypleLifeCycleManager();
    private Application mApplication;
    /**
     * Number of started activities. It never goes below zero because of the guard in
     * onActivityStopped.
     */
    private int mStarted;

    public static JoypleLifeCycleManager getInstance() {
        return INSTANCE;
    }

    /** Registers once; the activity that registers counts as started. */
    synchronized void register(Activity activity) {
        // Later calls return here, so the callbacks are not registered twice and the count is not
        // reset.
        if (mApplication != null) return;
        mApplication = activity.getApplication();
        mApplication.registerActivityLifecycleCallbacks(this);
        mStarted = 1;
    }

    public synchronized boolean isForeground() {
        return mStarted > 0;
    }

    @Override
    public synchronized void onActivityStarted(Activity activity) {
        mStarted++;
    }

    @Override
    public synchronized void onActivityStopped(Activity activity) {
        // A stop that arrives with the count already at zero leaves it at zero. For example, the
        // count goes 1, then 0, then stays 0 rather than -1, so isForeground stays false until a
        // later start.
        if (mStarted > 0) mStarted--;
    }

    /**
     * The remaining callbacks exist only to satisfy the interface; only starts and stops change
     * the count.
     */
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
