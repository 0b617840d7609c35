// Stand-in for Unity's player (the engine that loads this plug-in): it keeps the running Activity
// and writes each message the Java side sends to the game as "obj.method: message" to the log and stdout.
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {
    public static Activity currentActivity;

    /**
     * Reaches no GameObject, unlike Unity.
     */
    public static void UnitySendMessage(String obj, String method, String message) {
        String line = obj + "." + method + ": " + message;
        Log.i("Unity", line);
        System.out.println(line);
    }
}
