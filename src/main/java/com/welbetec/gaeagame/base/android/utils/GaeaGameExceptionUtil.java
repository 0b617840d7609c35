/*
 * Logs an exception's full stack trace at error level under one tag. It does not rethrow, so
 * callers continue.
 */
package com.welbetec.gaeagame.base.android.utils;

import android.util.Log;

import com.welbetec.gaeagame.lib.log.GaeaLog;

public class GaeaGameExceptionUtil {
    private static final String TAG = "GaeaGameExceptionUtil";

    public static void handle(Exception e) {
        GaeaLog.e(TAG, Log.getStackTraceString(e));
    }
}
