/*
 * Checks runtime permissions and, when any are missing, starts PermissionActivity with the
 * permission list, a numeric key and the tip options as intent extras. The listener waits in a
 * static map under that key, so the activity can get it back with fetchListener and drop it with
 * removeListener. When every permission is already granted, the listener is called at once and no
 * activity starts.
 */
package com.welbetec.gaeagame.base.permission;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import java.util.HashMap;

/**
 * Asks for permissions through PermissionActivity; listeners are kept under a key the activity carries.
 */
public class PermissionsUtil {
    /**
     * Shared by all callers; an entry stays until removeListener is called with its key.
     */
    private static final HashMap<String, PermissionListener> listenerMap = new HashMap<String, PermissionListener>();
    /**
     * Incremented before use, so keys run "1", "2", ... and each request that reaches the activity
     * gets its own map entry.
     */
    private static int keyCount = 0;

    public static void requestPermission(Activity activity, PermissionListener listener, String... permission) {
        // Defaults: show the tip after a denial, ask the user when something is missing, and use
        // the default tip text.
        requestPermission(activity, listener, permission, true, true, null);
    }

    /**
     * @param isShowTip 用户拒绝后是否弹出说明框（再次请求 / 取消）
     * @param isRequest 未全部授权时是否向用户请求；false 时只在已全部授权时回调 permissionGranted
     * @param tip       说明框的文字，null 时用默认文字
     */
    public static void requestPermission(Activity activity, PermissionListener listener, String[] permission, boolean isShowTip, boolean isRequest, String tip) {
        if (listener == null) {
            return;
        }
        // An empty permission array counts as all granted, because the loop in hasPermission never
        // finds a missing one.
        if (hasPermission(activity, permission)) {
            listener.permissionGranted(permission);
            return;
        }
        // With isRequest false, a missing permission ends the call silently, and neither listener
        // method runs.
        if (!isRequest) {
            return;
        }
        String key = String.valueOf(++keyCount);
        listenerMap.put(key, listener);
        Intent intent = new Intent(activity, PermissionActivity.class);
        intent.putExtra("permission", permission);
        intent.putExtra("key", key);
        intent.putExtra("showTip", isShowTip);
        intent.putExtra("tip", tip);
        activity.startActivity(intent);
    }

    public static PermissionListener fetchListener(String key) {
        return listenerMap.get(key);
    }

    static void removeListener(String key) {
        listenerMap.remove(key);
    }

    private static boolean hasPermission(Activity activity, String[] permission) {
        for (String p : permission) {
            if (activity.checkSelfPermission(p) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
