// Stand-in for iFlytek's SpeechUtility, the speech SDK's entry point (no registry serves the SDK):
// createUtility keeps the app's parameters ("appid=...") and makes the one utility getUtility returns.
// No speech service component comes with this stand-in: checkServiceInstalled answers false and
// getComponentUrl has no download address (null).
package com.iflytek.cloud;

import android.content.Context;

public class SpeechUtility {
    private static SpeechUtility utility;
    private final String params;

    private SpeechUtility(String params) {
        this.params = params;
    }

    public static SpeechUtility createUtility(Context context, String params) {
        utility = new SpeechUtility(params);
        return utility;
    }

    public static SpeechUtility getUtility() {
        return utility;
    }

    public boolean checkServiceInstalled() {
        return false;
    }

    public String getComponentUrl() {
        return null;
    }
}
