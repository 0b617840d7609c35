package com.welbetec.gaeagame.base.permission;

import android.content.DialogInterface;

class PermissionActivity$3 implements DialogInterface.OnClickListener {
    final PermissionActivity permissionActivity;

    PermissionActivity$3(PermissionActivity activity) {
        this.permissionActivity = activity;
    }

    public void onClick(DialogInterface dialog, int which) {
        // Re-requests through the shared helper using the listener stored under this activity's
        // key, then reports the current denial right away.
        PermissionsUtil.requestPermission(this.permissionActivity, PermissionsUtil.fetchListener(this.permissionActivity.key), this.permissionActivity.permission, true, false, null);
        this.permissionActivity.permissionsDenied();
    }
}
