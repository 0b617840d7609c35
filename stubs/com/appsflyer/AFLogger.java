// Stand-in for the AppsFlyer SDK's logger: writes to android.util.Log with tag "AppsFlyer", each line
// followed by the milliseconds since the last resetDeltaTime.
package com.appsflyer;

import android.os.SystemClock;
import android.util.Log;

public class AFLogger {
    private static long start = SystemClock.elapsedRealtime();

    public static void afInfoLog(String message) {
        Log.i("AppsFlyer", message + " +" + (SystemClock.elapsedRealtime() - start) + "ms");
    }

    public static void resetDeltaTime() {
        start = SystemClock.elapsedRealtime();
    }
}
