// Stand-in for the AppsFlyer SDK's in-app purchase validation callback. The AppsFlyer stand-in validates
// nothing, so it never calls it.
package com.appsflyer;

public interface AppsFlyerInAppPurchaseValidatorListener {
    void onValidateInApp();

    void onValidateInAppFailure(String error);
}
