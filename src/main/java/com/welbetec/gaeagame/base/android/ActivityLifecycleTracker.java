/*
 * Registers one set of activity lifecycle callbacks on the Application, at most once per process.
 * The callbacks log each step with the activity's local class name. On every resume they apply the
 * SDK language to that activity. Only events after registration reach the callbacks.
 */
package com.welbetec.gaeagame.base.android;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.welbetec.gaeagame.lib.log.GaeaLog;

import java.util.concurrent.atomic.AtomicBoolean;

public class ActivityLifecycleTracker {
  private static final String TAG = ActivityLifecycleTracker.class.getCanonicalName();
  
  /**
   * Process-wide flag. No shown code resets it to false, so tracking cannot be started a second
   * time.
   */
  private static AtomicBoolean tracking = new AtomicBoolean(false);
  
  public static boolean isTracking() { return tracking.get(); }

  
  public static void startTracking(Application application) {
    // compareAndSet checks and sets in one atomic step. Of repeated or concurrent calls, only the
    // first registers callbacks; later ones return and ignore their Application argument.
    if (!tracking.compareAndSet(false, true))
      return; 
    application.registerActivityLifecycleCallbacks(new LifecycleCallbacks());
  }

  /**
   * Activity lifecycle callbacks registered by ActivityLifecycleTracker: logs each step, and keeps the
   * SDK language on every Activity that comes to the front.
   */
  static class LifecycleCallbacks implements Application.ActivityLifecycleCallbacks {
    private static final String TAG = "ActivityLifecycleTracker";

    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
      GaeaLog.d(TAG, "onActivityCreated " + activity.getLocalClassName());
    }

    public void onActivityStarted(Activity activity) {
      GaeaLog.d(TAG, "onActivityStarted " + activity.getLocalClassName());
    }

    public void onActivityResumed(Activity activity) {
      GaeaLog.d(TAG, "onActivityResumed " + activity.getLocalClassName());
      // Because this runs on resume, the language is applied again each time an activity returns
      // to the front, not only when it is created.
      GaeaGame.applyLanguage(activity);
    }

    public void onActivityPaused(Activity activity) {
      GaeaLog.d(TAG, "onActivityPaused " + activity.getLocalClassName());
    }

    public void onActivityStopped(Activity activity) {
      GaeaLog.d(TAG, "onActivityStopped " + activity.getLocalClassName());
    }

    /**
     * Nothing is logged or stored when instance state is saved.
     */
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    public void onActivityDestroyed(Activity activity) {
      GaeaLog.d(TAG, "onActivityDestroyed " + activity.getLocalClassName());
    }
  }
}
