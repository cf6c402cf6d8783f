package org.welnorel.gui.util;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentCallbacks2;
import android.content.res.Configuration;
import android.os.Bundle;

public class ActivityTracker implements Application.ActivityLifecycleCallbacks, ComponentCallbacks2 {

    public static boolean paused = false;

    public ActivityTracker() {

    }

    @Override
    public void onActivityCreated(Activity activity,
            Bundle savedInstanceState) {
        JobProgress.cancelNotifications(activity);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // No need to do anything here.
    }

    @Override
    public void onActivityPaused(Activity activity) {
        paused = true;
        JobProgress.showNotification(activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        if (paused) {
            paused = false;
            JobProgress.cancelNotifications(activity);
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity,
            Bundle outState) {
        // No need to do anything here.
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // No need to do anything here.
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // No need to do anything here.
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // No need to do anything here.
    }

    @Override
    public void onLowMemory() {
        // No need to do anything here.
    }

    @Override
    public void onTrimMemory(int level) {
        // No need to do anything here.
    }

}
