/*
 * Static helpers for the SDK's Android side: one loading dialog, an OK/Cancel prompt that reports
 * to an IGaeaDialogListener, a package presence check, a device id, the wlan0 MAC address, random
 * strings and immersive full screen. The loading dialog lives in the shared static progressDialog.
 * Both show and dismiss touch it only from runnables posted to the main looper, so calls from any
 * thread take effect in the order they were posted. Showing replaces any open dialog instead of
 * stacking a second one.
 */
package com.welbetec.gaeagame.base.android;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.Window;

import com.welbetec.gaeagame.base.android.utils.GaeaGameStringUtil;
import com.welbetec.gaeagame.base.sqlite.GaeaGameSharedPreferencesUtil;

import java.net.NetworkInterface;
import java.security.SecureRandom;
import java.util.Collections;

/**
 * 工具: 加载框, 提示框, 设备标识, 随机串
 */
public class GaeaGameUtil {
    /**
     * The 62 letters and digits that RandomString draws from.
     */
    private static final String CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    /**
     * One shared SecureRandom, so each call does not seed a new generator.
     */
    private static final SecureRandom RANDOM = new SecureRandom();
    private static GaeaGameUtil instance;
    /**
     * The single loading dialog, read and written only inside main-looper runnables; it is null
     * when none is showing.
     */
    private static Dialog progressDialog;

    /**
     * Lazily created and synchronized, so two threads cannot each build an instance. Only
     * showTipsDialog needs the instance; the other helpers are static.
     */
    public static synchronized GaeaGameUtil getInstance() {
        if (instance == null) instance = new GaeaGameUtil();
        return instance;
    }

    /**
     * 在 GaeaGame.CONTEXT 上显示加载框; message 为空时显示 "loading"
     */
    public static void showProgressDialog(final String message) {
        final Context context = GaeaGame.CONTEXT;
        // Without a context no dialog can be built, so the call does nothing and any dialog
        // already open stays.
        if (context == null) return;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // The old dialog is dismissed before its reference is overwritten; otherwise it
                // would stay on screen with nothing left to close it.
                if (progressDialog != null) progressDialog.dismiss();
                progressDialog = GameUtils.createLoadingDialog(context, message);
                progressDialog.show();
            }
        });
    }

    /**
     * Posted like show, so a dismiss issued right after a show runs after it and closes the new
     * dialog.
     */
    public static void dismissProgressDialog() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Does nothing when no dialog is open, so repeated calls are harmless.
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
            }
        });
    }

    /**
     * 确定/取消提示框
     */
    public void showTipsDialog(Context context, String message, final IGaeaDialogListener listener) {
        // listener must not be null, because both buttons call it without a check. Button labels
        // come from the dialog_ok and dialog_cancel resources.
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(GaeaGameStringUtil.resIdtoString(context, "dialog_ok"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.clickPositiveCallback();
                    }
                })
                .setNegativeButton(GaeaGameStringUtil.resIdtoString(context, "dialog_cancel"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.clickNegativeCallback();
                    }
                })
                .show();
    }

    /**
     * True when the package is installed. Only NameNotFoundException maps to false; any other
     * exception propagates.
     */
    public static boolean checkApkExist(Context context, String packageName) {
        try {
            context.getPackageManager().getApplicationInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * 设备标识: 允许收集时为 ANDROID_ID, 否则为本机保存的随机 id
     */
    public static String getLocalDeviceId(Context context) {
        // When collection is off, id stays null. That null, or an empty ANDROID_ID, falls back to
        // the udid stored in preferences.
        String id = GaeaGame.isCollectAndroidID ? Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID) : null;
        return GaeaGameStringUtil.isEmpty(id) ? GaeaGameSharedPreferencesUtil.getUdid(context) : id;
    }

    /**
     * wlan0 的 MAC 地址, 取不到时为 null
     */
    public static String getLocalMacAddress(Context context) {
        try {
            // Interfaces not named wlan0, or without a hardware address, are skipped, and the
            // first wlan0 with an address wins. Any exception, such as a null enumeration, yields
            // null.
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                byte[] mac = ni.getHardwareAddress();
                if (!"wlan0".equals(ni.getName()) || mac == null) continue;
                StringBuilder sb = new StringBuilder();
                // Each byte is masked to 0..255 and printed as two uppercase hex digits, joined by
                // colons; for example bytes 0x0A and 0xFF give 0A:FF.
                for (byte b : mac) sb.append(sb.length() > 0 ? ":" : "").append(String.format("%02X", b & 0xff));
                return sb.toString();
            }
        } catch (Exception e) {
            return null;
        }
        return null;
    }

    /**
     * Each character is drawn uniformly from CHARS. Length 0 gives "", and a negative length
     * throws from the StringBuilder constructor.
     */
    public static String RandomString(int length) {
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) sb.append(CHARS.charAt(RANDOM.nextInt(CHARS.length())));
        return sb.toString();
    }

    /**
     * 全屏沉浸 (隐藏状态栏和导航栏)
     */
    public static void setAutoFullScreen(Window window) {
        // The LAYOUT flags lay content out as if the bars were absent, so it does not jump when
        // they appear. IMMERSIVE_STICKY lets a swipe show the bars briefly before they hide again.
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }
}
