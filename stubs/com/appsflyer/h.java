// Stand-in part of the AppsFlyer SDK (an ad service): plain, one shared Handler on the main looper and
// two Runnables that only log.
package com.appsflyer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

class h {
    private static h instance;

    final Handler ˊ = new Handler(Looper.getMainLooper());
    final Runnable ʼ = new Runnable() {
        public void run() {
            AFLogger.afInfoLog("h 1");
        }
    };
    final Runnable ˏ = new Runnable() {
        public void run() {
            AFLogger.afInfoLog("h 2");
        }
    };

    static synchronized h ˏ(Context context) {
        if (instance == null) {
            instance = new h();
        }
        return instance;
    }
}
