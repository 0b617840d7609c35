// Stand-in part of the AppsFlyer SDK (an ad service): the tracker that tells its listener when the app
// comes to the front (the first activity resumed after all were stopped) and when all its activities
// are stopped.
package com.appsflyer;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import java.lang.ref.WeakReference;

class s implements Application.ActivityLifecycleCallbacks {
    interface e {
        void ˊ(Activity activity);

        void ॱ(WeakReference<Context> reference);
    }

    private final e listener;
    private int started;
    private boolean foreground;

    s(e listener) {
        this.listener = listener;
    }

    public void onActivityStarted(Activity activity) {
        started++;
    }

    public void onActivityResumed(Activity activity) {
        if (!foreground) {
            foreground = true;
            listener.ˊ(activity);
        }
    }

    public void onActivityStopped(Activity activity) {
        if (--started == 0 && foreground) {
            foreground = false;
            listener.ॱ(new WeakReference<Context>(activity.getApplicationContext()));
        }
    }

    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    public void onActivityPaused(Activity activity) {
    }

    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    public void onActivityDestroyed(Activity activity) {
    }
}
