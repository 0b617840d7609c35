/*
 * Reads and writes SDK flags in a private SharedPreferences file, including a random UUID that
 * identifies this install once it has been created.
 */
package com.welbetec.gaeagame.base.sqlite;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * SDK 的本地设置 (SharedPreferences "gaeagame")
 */
public class GaeaGameSharedPreferencesUtil {
    private static final String NAME = "gaeagame";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    /** 游客帐号是否已绑定到本机 id */
    public static boolean getBingoGid(Context context) {
        return prefs(context).getBoolean("bingo_gid", false);
    }

    public static void setBingoGid(Context context, boolean bingo) {
        prefs(context).edit().putBoolean("bingo_gid", bingo).apply();
    }

    /** 本机的随机 id, 第一次取时生成并保存 */
    public static synchronized String getUdid(Context context) {
        String udid = prefs(context).getString("udid", null);
        // The method is synchronized, so two first-time callers cannot each generate and store a
        // different UUID. apply() writes to disk asynchronously but updates the in-memory value at
        // once, so the next read already sees it.
        if (udid == null) {
            udid = UUID.randomUUID().toString();
            prefs(context).edit().putString("udid", udid).apply();
        }
        return udid;
    }
}
