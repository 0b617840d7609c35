/*
 * Callback pair through which a permission request reports the permission names it was asked
 * about.
 */
package com.welbetec.gaeagame.base.permission;

import android.support.annotation.NonNull;

/**
 * 权限请求的结果回调
 */
public interface PermissionListener {
    void permissionGranted(@NonNull String[] permissions);

    void permissionDenied(@NonNull String[] permissions);
}
