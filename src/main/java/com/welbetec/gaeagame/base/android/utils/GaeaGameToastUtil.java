/*
 * Shows long toasts from any thread by posting to the main looper. The one-argument form uses
 * GaeaGame.CONTEXT.
 */
package com.welbetec.gaeagame.base.android.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.welbetec.gaeagame.base.android.GaeaGame;

public class GaeaGameToastUtil {
    public static void ShowLongInfo(String text) {
        ShowLongInfo(GaeaGame.CONTEXT, text);
    }

    /**
     * 任何线程都可调用, Toast 在主线程显示
     */
    public static void ShowLongInfo(final Context context, final String text) {
        // With a null context nothing is posted and no toast appears.
        if (context == null) return;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Toast needs a thread with a Looper, which is why it is created inside the posted
                // runnable.
                Toast.makeText(context, text, Toast.LENGTH_LONG).show();
            }
        });
    }
}
