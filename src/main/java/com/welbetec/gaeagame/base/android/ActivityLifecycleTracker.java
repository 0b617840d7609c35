package com.welbetec.gaeagame.base.android;

import android.app.Application;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Registers activity lifecycle callbacks once per process.
 */
public class ActivityLifecycleTracker {
  private static final String TAG = ActivityLifecycleTracker.class.getCanonicalName();
  
  private static AtomicBoolean tracking = new AtomicBoolean(false);
  
  public static boolean isTracking() { return tracking.get(); }

  
  public static void startTracking(Application application) {
    // compareAndSet makes sure only the first caller registers, even with concurrent calls; later
    // calls return without registering again.
    if (!tracking.compareAndSet(false, true))
      return; 
    application.registerActivityLifecycleCallbacks(new ActivityLifecycleTracker$1());
  }
}
