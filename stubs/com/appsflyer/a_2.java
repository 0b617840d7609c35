// Stand-in part of the AppsFlyer SDK (an ad service): plain, it only logs the context it is given.
package com.appsflyer;

import android.content.Context;

class a_2 {
    static void ˊ(Context context) {
        AFLogger.afInfoLog("a_2 " + (context == null ? null : context.getPackageName()));
    }
}
