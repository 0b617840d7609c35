/*
 * Implements the two callbacks of s.e. The one taking an Activity logs "onBecameForeground", calls
 * the shared AppsFlyerLib instance with that activity and resets the logger's delta time. The one
 * taking a weak Context reference passes the referenced context to a_2 and h.
 */
package com.appsflyer;

import android.app.Activity;
import android.content.Context;

import java.lang.ref.WeakReference;

final class AppsFlyerLib$5 implements s.e {
    private AppsFlyerLib appsFlyerLib;

    AppsFlyerLib$5(AppsFlyerLib lib) {
        this.appsFlyerLib = lib;
    }

    @Override
    public final void ˊ(Activity activity) {
        // The two h posts run only when AppsFlyerLib.ॱ returns less than 2 for this activity.
        if(2 > AppsFlyerLib.ॱ(AppsFlyerLib.ˏ(activity))){
            h instance = h.ˏ(activity);
            instance.ˊ.post(instance.ʼ);
            instance.ˊ.post(instance.ˏ);
        }

        AFLogger.afInfoLog("onBecameForeground");
        AppsFlyerLib.getInstance().ˋ();
        AppsFlyerLib.getInstance().ॱ(activity, null, null);
        AFLogger.resetDeltaTime();
    }

    @Override
    public final void ॱ(WeakReference<Context> reference) {
        // reference.get() is read once per call, so a referent cleared between the calls can give
        // h a null context.
        a_2.ˊ(reference.get());
        h instance = h.ˏ(reference.get());
        instance.ˊ.post(instance.ʼ);
    }
}
