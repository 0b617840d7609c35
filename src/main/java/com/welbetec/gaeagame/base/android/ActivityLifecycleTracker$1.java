package com.welbetec.gaeagame.base.android;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.welbetec.gaeagame.lib.log.GaeaLog;

/**
 * Activity lifecycle callbacks registered by ActivityLifecycleTracker: logs each step, and keeps the
 * SDK language on every Activity that comes to the front.
 */
class ActivityLifecycleTracker$1 implements Application.ActivityLifecycleCallbacks {
    private static final String TAG = "ActivityLifecycleTracker";

    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        GaeaLog.d(TAG, "onActivityCreated " + activity.getLocalClassName());
    }

    public void onActivityStarted(Activity activity) {
        GaeaLog.d(TAG, "onActivityStarted " + activity.getLocalClassName());
    }

    public void onActivityResumed(Activity activity) {
        GaeaLog.d(TAG, "onActivityResumed " + activity.getLocalClassName());
        GaeaGame.applyLanguage(activity);
    }

    public void onActivityPaused(Activity activity) {
        GaeaLog.d(TAG, "onActivityPaused " + activity.getLocalClassName());
    }

    public void onActivityStopped(Activity activity) {
        GaeaLog.d(TAG, "onActivityStopped " + activity.getLocalClassName());
    }

    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    public void onActivityDestroyed(Activity activity) {
        GaeaLog.d(TAG, "onActivityDestroyed " + activity.getLocalClassName());
    }
}
