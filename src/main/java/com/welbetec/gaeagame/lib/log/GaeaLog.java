/*
 * Wraps android.util.Log and checks GaeaGame.isShowLog on every call, so toggling the switch takes
 * effect at once. String.valueOf turns a null message into "null".
 */
package com.welbetec.gaeagame.lib.log;

import android.util.Log;

import com.welbetec.gaeagame.base.android.GaeaGame;

/**
 * SDK 日志, 由 GaeaGame.isShowLog 开关
 */
public class GaeaLog {
    public static void d(String tag, String msg) {
        if (GaeaGame.isShowLog) Log.d(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        if (GaeaGame.isShowLog) Log.i(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        if (GaeaGame.isShowLog) Log.e(tag, String.valueOf(msg));
    }
}
