// Stand-in for the AppsFlyer attribution SDK (an ad service): plain, it sends nothing anywhere. It logs
// the events it is given (tag "AppsFlyer"), and startTracking registers lifecycle callbacks that hand the
// app's foreground changes to the committed AppsFlyerLib$5. Purchase validation is only logged: the
// stand-in validates nothing, so the validator listener hears no result.
package com.appsflyer;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import java.util.Map;
import java.util.WeakHashMap;

public class AppsFlyerLib {
    private static final AppsFlyerLib instance = new AppsFlyerLib();

    private final Map<Context, Integer> counts = new WeakHashMap<Context, Integer>();
    private Application application;
    private int count;

    public static AppsFlyerLib getInstance() {
        return instance;
    }

    public void startTracking(Application application, String devKey) {
        AFLogger.afInfoLog("startTracking " + devKey);
        if (this.application != application) {
            this.application = application;
            application.registerActivityLifecycleCallbacks(new s(new AppsFlyerLib$5(this)));
        }
    }

    public void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
        AFLogger.afInfoLog("trackEvent " + eventName + " " + eventValues);
    }

    public void registerValidatorListener(Context context, AppsFlyerInAppPurchaseValidatorListener listener) {
        AFLogger.afInfoLog("registerValidatorListener " + listener);
    }

    public void validateAndTrackInAppPurchase(Context context, String publicKey, String signature, String purchaseData,
                                              String price, String currency, Map<String, String> additionalParameters) {
        AFLogger.afInfoLog("validateAndTrackInAppPurchase " + purchaseData + " " + price + " " + currency + " " + additionalParameters);
    }

    static Context ˏ(Activity activity) {
        return activity.getApplicationContext();
    }

    static int ॱ(Context context) {
        Integer n = instance.counts.get(context);
        return n == null ? 0 : n;
    }

    void ˋ() {
        count++;
    }

    void ॱ(Activity activity, String s1, String s2) {
        Context context = ˏ(activity);
        counts.put(context, ॱ(context) + 1);
        AFLogger.afInfoLog(activity.getClass().getSimpleName() + " " + count + " " + s1 + " " + s2);
    }
}
